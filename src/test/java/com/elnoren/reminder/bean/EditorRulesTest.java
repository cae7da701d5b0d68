/*
 * Checks two rules without any screen: the mail account loader, run against a GreenMail IMAP
 * server, stores credentials in the app's preferences only when the server accepts the login; and
 * a RemindBean written into an Intent and through a real Parcel comes back with every field, its
 * image list included.
 */
package com.elnoren.reminder.bean;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elnoren.email.config.AppConfig;
import com.elnoren.email.config.Constants;
import com.elnoren.email.loader.BindAccountLoader;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Rules of the editor part's classes: a reminder made in the reminder screen reaches the note
 * editor (and the forward screen) whole through an Intent, images included; a mail login the
 * server refuses keeps no credentials and gives no session, an accepted one keeps them in the
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    @Test
    public void onlyAnAcceptedMailLoginKeepsItsCredentials() {
        // A dynamic port keeps this IMAP server from clashing with anything else listening.
        GreenMail mailServer = new GreenMail(ServerSetupTest.IMAP.dynamicPort());
        mailServer.start();
        try {
            // The only account the server knows; any other password is refused.
            mailServer.setUser("pupil@mail.example", "pupil@mail.example", "right-pass");
            // The loader reads these static settings when it connects, so they are set before it
            // is created.
            AppConfig.mailServerName = "localhost";
            AppConfig.mailServerPort = mailServer.getImap().getPort();
            AppConfig.mailStoreProtocol = "imap";
            Context context = RuntimeEnvironment.getApplication();
            // The preferences the loader writes the account to; an accepted login is read back
            // from here.
            SharedPreferences prefs = context.getSharedPreferences(Constants.SP_CONFIG_INFO, Context.MODE_PRIVATE);
            // loadSession returns only once the login has been tried, so the preferences can be
            // checked right after.
            new BindAccountLoader(context, "pupil@mail.example", "wrong-pass", false).loadSession();
            // A refused login stores no password.
            assertNull(prefs.getString(Constants.SP_PASSWORD, null));
            new BindAccountLoader(context, "pupil@mail.example", "right-pass", false).loadSession();
            assertEquals("pupil@mail.example", prefs.getString(Constants.SP_USER_NAME, null));
            assertEquals("right-pass", prefs.getString(Constants.SP_PASSWORD, null));
            // A refused login after an accepted one reports no session (the earlier one is not handed back).
            assertNull(new BindAccountLoader(context, "pupil@mail.example", "wrong-pass", false).loadSession());
        } finally {
            mailServer.stop();
        }
    }

    @Test
    public void reminderCrossesAnIntentWhole() {
        // Positional arguments read back below as id 5, creation time 1000, happen time 2000 and
        // remind time 1500, then the text.
        RemindBean bean = new RemindBean(5, 1000L, 2000L, 1500L, "hand in the essay", 0);
        bean.setNeedNoti(1);
        bean.setNoteJsonString("{\"cid\":\"n1\"}");
        List<AttImage> images = new ArrayList<>();
        // The remote URL is null, so the round trip must also keep a null field null.
        images.add(new AttImage(1, 5, 0, "/sdcard/a.jpg", null));
        bean.setLocalImgs(images);

        Intent intent = new Intent().putExtra("reminder", bean);
        Parcel parcel = Parcel.obtain();
        // Writing the whole Intent, not just the bean, is the path an extra takes between
        // activities.
        intent.writeToParcel(parcel, 0);
        // The parcel's position sits at the end after writing; without the reset, reading would
        // start past the data.
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the bean's class loader, unparcelling the extras could not find the RemindBean
        // class.
        back.setExtrasClassLoader(RemindBean.class.getClassLoader());
        RemindBean read = back.getParcelableExtra("reminder");

        assertEquals(5, read.getId());
        assertEquals(Long.valueOf(1000L), read.getCreatTime());
        assertEquals(Long.valueOf(2000L), read.happenTime);
        assertEquals(Long.valueOf(1500L), read.getRemindTime());
        assertEquals("hand in the essay", read.remindContent);
        assertEquals(1, read.getNeedNoti());
        assertEquals("{\"cid\":\"n1\"}", read.getNoteJsonString());
        // The image list must keep its size and its entries' fields across the parcel.
        assertEquals(1, read.getLocalImgs().size());
        assertEquals("/sdcard/a.jpg", read.getLocalImgs().get(0).getLocalUrl());
        assertNull(read.getLocalImgs().get(0).getRomoteUrl());
    }
}
