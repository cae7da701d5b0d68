/*
 * Checks single rules of the download and cloud-disk code under Robolectric: how a token and an
 * attachment card are read from JSON, how a file name is classed as an image, how a meeting-note
 * card shows its source, how DownloadManager2 lists and keeps tasks, how DownloadCallback2
 * forwards events, and how a chapter title picks its children. Each test builds its own inputs.
 * Only the download test touches shared state, the manager from getInstance, and it deletes its
 * tasks before it ends.
 */
package com.elnoren.mobile.downloadcenter.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentMeetingNote;
import com.elnoren.mobile.attachment.CardInfo;
import com.elnoren.mobile.attachment.MeetingNote;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.downloadspecial.ui.ChapterSelectFragment;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the clouddisk part: the cloud token's JSON field, the download centre's listing and
 * task records, and how a download event reaches listeners that use other names for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClouddiskRulesTest {

    @Test
    public void userTokenReadsTheUnderscoreTokenField() {
        // Gson maps the JSON key "_token" onto the bean, and get_token reads it back unchanged.
        UserToken token = new Gson().fromJson("{\"result\":true,\"_token\":\"t-42\"}", UserToken.class);
        assertEquals("t-42", token.get_token());
    }

    @Test
    public void aCloudFileCardWithoutResourceIdIsKnownByItsFileId() {
        // The att_clouddisk object has a fileId but no resource id, so getId falls back to the
        // fileId, here f-7.
        Attachment card = Attachment.getAttachmentsFromJson(
                "[{\"attachmentType\":18,\"att_clouddisk\":{\"fileId\":\"f-7\",\"name\":\"notes.pdf\"}}]").get(0);
        assertEquals("f-7", card.getId());
    }

    @Test
    public void aCloudFileNamedWithACapitalImageSuffixIsAnImage() {
        CloudDiskFile1 photo = new CloudDiskFile1();
        // The suffix check ignores case, so ".JPG" counts the same as ".jpg".
        photo.setName("Beach.JPG");
        assertTrue(CloudDiskFileUtils.isImage(photo));
    }

    @Test
    public void aMeetingNoteCardShowsASourceMatchedByAKeyWithASpace() {
        CardInfo info = new CardInfo();
        info.setSource("From TeamNotes");
        // The key has a space that the source text lacks, and bindData is still expected to show
        // the source text unchanged in tvGroup.
        info.setSourcekey("Team Notes");
        Attachment note = new Attachment();
        note.setCardInfo(info);
        note.setAtt_meeting_note(new MeetingNote());
        AttachmentMeetingNote view = new AttachmentMeetingNote(RuntimeEnvironment.getApplication());
        view.setAttachment(note);
        view.bindData();
        assertEquals("From TeamNotes", ((TextView) view.findViewById(R.id.tvGroup)).getText().toString());
    }

    @Test
    public void downloadCentreListsVisibleTasksAndKeepsKnownOnes() {
        DownloadManager2 manager = DownloadManager2.getInstance(RuntimeEnvironment.getApplication());
        // The two tasks differ in path, encryption value and last argument (0 against -2). Only
        // the first is expected from getAllTasks, while getTaskList holds both, so the two methods
        // do not return the same set.
        DownloadTask shown = new DownloadTask("special-1", "http://special.example/1.zip",
                DownloadPaths.SPECIAL_PATH, "special-1.zip", "Special one", null, "enc-1", 0);
        DownloadTask hidden = new DownloadTask("band-1", "http://band.example/data.bin",
                DownloadPaths.DOWNLOAD_DIR, "data.bin", "Band data", null, null, -2);
        manager.prepareTask(shown);
        manager.prepareTask(hidden);

        List<String> ids = new ArrayList<>();
        for (DownloadTask task : manager.getAllTasks()) {
            ids.add(task.getId());
        }
        assertEquals(1, ids.size());
        assertEquals("special-1", ids.get(0));
        assertEquals(2, manager.getTaskList().size());

        // A task already known (paused, as the app's start leaves unfinished ones) is not replaced or restarted by addTask.
        shown.setDownloadState(DownloadState.PAUSE);
        // This task has the same id but another URL and file. addTask must keep the registered
        // object (assertSame) and its PAUSE state, so adding a known id again changes nothing.
        DownloadTask again = new DownloadTask("special-1", "http://special.example/other.zip",
                DownloadPaths.SPECIAL_PATH, "other.zip", "Other", null, "enc-1", 0);
        manager.addTask(again);
        assertSame(shown, manager.getTask("special-1"));
        assertEquals(DownloadState.PAUSE, manager.getTask("special-1").getDownloadState());

        // The manager comes from getInstance, so these tasks are deleted here to keep them out of
        // other tests that use it. getTask then returns null for the removed id.
        manager.deleteTask(shown);
        manager.deleteTask(hidden);
        assertNull(manager.getTask("special-1"));
    }

    @Test
    public void completionReachesListenersUnderTheirOwnNames() {
        final List<String> seen = new ArrayList<>();
        DownloadCallback2 chapterStyle = new DownloadCallback2() {
            @Override
            public void onDownloadFinished(String taskId, String path) {
                seen.add("finished " + taskId + " " + path);
            }

            @Override
            public void onDownloadFailed(String taskId) {
                seen.add("failed " + taskId);
            }
        };
        // onComplete takes the path first and the id second, while onDownloadFinished takes the id
        // first. So onComplete("/sdcard/a.zip", "7") must arrive as taskId 7 with path
        // /sdcard/a.zip, and onFailure("8") as onDownloadFailed("8").
        chapterStyle.onComplete("/sdcard/a.zip", "7");
        chapterStyle.onFailure("8");
        assertEquals(2, seen.size());
        assertEquals("finished 7 /sdcard/a.zip", seen.get(0));
        assertEquals("failed 8", seen.get(1));
    }

    /** Picking chapter title 1 takes in its chapters 1.x, not those of chapter 10. */
    @Test
    public void aChapterTitleTakesInOnlyItsOwnNumberedChapters() {
        ChildrenBean one = new ChildrenBean();
        one.setLabel("1");
        ChildrenBean oneTwo = new ChildrenBean();
        oneTwo.setLabel("1.2");
        ChildrenBean tenOne = new ChildrenBean();
        tenOne.setLabel("10.1");
        ChapterSelectFragment chapters = new ChapterSelectFragment();
        // A plain prefix test would put "10.1" under "1". isParentOf must accept "1.2" and reject
        // "10.1", so a label belongs to a title only when the title's number is a whole dotted
        // part of it.
        assertTrue(chapters.isParentOf(one, oneTwo));
        assertFalse(chapters.isParentOf(one, tenOne));
    }
}
