/*
 * Checks three local stores, each opened per uid through getInstance under Robolectric's
 * application. Reply drafts, the unread table and folder unread records each keep one row per key,
 * which a later save replaces. A second uid reads none of the first uid's rows.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;

import com.elnoren.mobile.group.GroupUnreadMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The group part's local stores: reply drafts per user and key, and the per-user unread table with
 * its remind switch (the switch stores the opposite of what isRemindEnabled reads).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDaoRulesTest {

    /**
     * Robolectric's application, so each store's data lives in the test runtime.
     */
    private Context context() {
        return RuntimeEnvironment.application;
    }

    @Test
    public void draftIsKeptPerUserAndKeyAndReplacedBySaving() {
        ReplyDao dao = ReplyDao.getInstance(context(), "u1");
        dao.saveDraft("topic_7", "first", "[]", "");
        // Same uid and key, so this save replaces the first row. Only "second", its at-list and
        // its images remain.
        dao.saveDraft("topic_7", "second", "[{\"uid\":\"3\"}]", "[\"a.jpg\"]");

        Map<String, String> draft = dao.getDraft("topic_7");
        assertEquals("second", draft.get("replyContent"));
        assertEquals("[\"a.jpg\"]", draft.get("images"));
        // findReplies reads the same draft row as getDraft, here for its atTo column.
        assertEquals("[{\"uid\":\"3\"}]", dao.findReplies("topic_7").get("atTo"));
        // Drafts are kept per uid, so u2 finds nothing under topic_7.
        assertNull(ReplyDao.getInstance(context(), "u2").getDraft("topic_7"));

        dao.deleteDraft("topic_7");
        assertNull(dao.getDraft("topic_7"));
    }

    @Test
    public void markReadStoresTheGroupsLastUpdateTime() {
        UnreadMessageDao dao = UnreadMessageDao.getInstance(context(), "u1");
        GroupUnreadMessage message = new GroupUnreadMessage();
        message.setGroupId("bbs1");
        message.setGroupName("Readers");
        message.setLastUpdateTime(1000L);
        // markRead stores the group at 1000. The save below overwrites that row, so 2000 is read
        // back with the name kept.
        dao.markRead(message);
        message.setLastUpdateTime(2000L);
        dao.saveMessage(message);

        GroupUnreadMessage stored = dao.findMessage("bbs1");
        assertEquals("Readers", stored.getGroupName());
        assertEquals(2000L, stored.getLastUpdateTime());
        assertNull(UnreadMessageDao.getInstance(context(), "u2").findMessage("bbs1"));
    }

    @Test
    public void remindIsOnUntilSuppressed() {
        UnreadMessageDao dao = UnreadMessageDao.getInstance(context(), "u3");
        // With no row for bbs2, reminding reads as on.
        assertTrue(dao.isRemindEnabled("bbs2"));
        // Passing true here turns reminding off; false turns it back on.
        dao.updateRemind("bbs2", true);
        assertFalse(dao.isRemindEnabled("bbs2"));
        dao.updateRemind("bbs2", false);
        assertTrue(dao.isRemindEnabled("bbs2"));
    }

    @Test
    public void folderUnreadRecordIsKeptPerFolderAndReplaced() {
        TopicFolderUnreadDao dao = TopicFolderUnreadDao.getInstance(context(), "u-folder");
        assertNull(dao.findByFolderId("7"));
        com.elnoren.mobile.group.TopicFolderUnreadMessage message = new com.elnoren.mobile.group.TopicFolderUnreadMessage();
        message.setFolderId("7");
        message.setGroupId("g1");
        message.setUid("u-folder");
        message.setLastUpdateTime(100L);
        message.setCancelUnreadMsgRemind(true);
        assertTrue(dao.save(message));
        message.setLastUpdateTime(200L);
        // Both saves report true. The second replaces folder 7's record, so it reads 200 and keeps
        // the group and the cancel flag.
        assertTrue(dao.save(message));
        com.elnoren.mobile.group.TopicFolderUnreadMessage stored = dao.findByFolderId("7");
        assertEquals(200L, stored.getLastUpdateTime());
        assertEquals("g1", stored.getGroupId());
        assertTrue(stored.isCancelUnreadMsgRemind());
        // Once deleted, the folder has no record again.
        assertTrue(dao.delete("7"));
        assertNull(dao.findByFolderId("7"));
    }
}
