/*
 * Checks the chat helpers that the message and conversation lists use, under Robolectric.
 * TimeFormatUtil's list and message times are tested against a fixed base instant.
 * ConversationManager's sort must put reminder conversations first, and VoiceCallManager's
 * call-duration text must not change when the default time zone shifts.
 */
package com.elnoren.mobile.chat.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Rules of the chat part that the message and conversation lists rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /**
     * Builds epoch milliseconds in the default time zone from a month counted from one, since
     * Calendar counts months from zero. clear() runs first, so no seconds or milliseconds from the
     * current time leak in and the result is exact to the minute.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void listTimeIsToldAgainstTheBaseDay() {
        // There are four cases against a base of ten in the morning. The same day shows hours and
        // minutes only, and the previous day shows its fixed label. An earlier day of the same
        // year shows month and day, and an earlier year shows the full date.
        long base = at(2026, 3, 15, 10, 0);
        assertEquals("08:05", TimeFormatUtil.formatListTime(at(2026, 3, 15, 8, 5), base));
        assertEquals("昨天", TimeFormatUtil.formatListTime(at(2026, 3, 14, 23, 59), base));
        assertEquals("01-02", TimeFormatUtil.formatListTime(at(2026, 1, 2, 12, 0), base));
        assertEquals("2025-12-31", TimeFormatUtil.formatListTime(at(2025, 12, 31, 12, 0), base));
    }

    @Test
    public void messageTimeAddsTheTimeOfDay() {
        long base = at(2026, 3, 1, 10, 0);
        // The message format follows the list format's day rules but appends the time of day to
        // every label except the same-day one.
        assertEquals("09:30", TimeFormatUtil.format(at(2026, 3, 1, 9, 30), base));
        // The day before the 1st of March is the last day of February.
        assertEquals("昨天 21:00", TimeFormatUtil.format(at(2026, 2, 28, 21, 0), base));
        assertEquals("02-10 07:15", TimeFormatUtil.format(at(2026, 2, 10, 7, 15), base));
        assertEquals("2025-03-01 10:00", TimeFormatUtil.format(at(2025, 3, 1, 10, 0), base));
    }

    @Test
    public void aLongListWithSixRemindersSortsWithTheRemindersOnTop() {
        // Builds 27 conversations: indices 0 to 20 are single chats and 21 to 26 are reminders.
        // The last-message time falls as the index rises, so the six reminders are the oldest.
        // Only a sort that ranks type above time can lift all six to the top.
        List<ConversationInfo> list = new ArrayList<>();
        for (int i = 0; i < 27; i++) {
            ConversationInfo info = new ConversationInfo();
            info.setId("c" + i);
            info.setType(i < 21 ? ConversationInfo.TYPE_CHAT_SINGLE : ConversationInfo.TYPE_REMIND);
            info.setLastMsgTime(1000 - i);
            list.add(info);
        }
        ConversationManager.getInstance(RuntimeEnvironment.getApplication()).sortConversations(list);
        // The sort works in place and keeps all 27 entries.
        assertEquals(27, list.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(ConversationInfo.TYPE_REMIND, list.get(i).getType());
        }
    }

    @Test
    public void aCallsDurationIsElapsedTimeWhateverTheDevicesTimeZone() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // A zone with a half-hour offset would show up in the text if the duration were formatted
        // as a clock time. 65000 ms must read as one minute five seconds. The finally block
        // restores the previous default for later tests.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata")); // UTC+05:30
        try {
            assertEquals("01:05", com.elnoren.mobile.chat.manager.VoiceCallManager
                    .getInstance(RuntimeEnvironment.getApplication()).formatDuration(65000));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
