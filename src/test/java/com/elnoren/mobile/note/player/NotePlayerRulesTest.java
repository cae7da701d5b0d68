/*
 * Checks AttachmentUploadTask.pendingUpload, which returns an UploadAttachment wrapping the given
 * Attachment when it is to be uploaded and null otherwise. The two builders make an Attachment
 * that holds one voice or one video, with the server object id and local path chosen per case.
 */
package com.elnoren.mobile.note.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules note sync rests on: only a voice or video attachment that has a local file and no server
 * object yet is queued for upload before its note is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class NotePlayerRulesTest {

    private static Attachment voice(String objectId, String localPath) {
        AttVoice voice = new AttVoice();
        voice.setObjectId(objectId);
        voice.setLocal_Path(localPath);
        Attachment attachment = new Attachment();
        attachment.setAtt_voice(voice);
        return attachment;
    }

    private static Attachment video(String objectId, String filePath) {
        AttVideo video = new AttVideo();
        video.setObjectId(objectId);
        video.setFile_path(filePath);
        Attachment attachment = new Attachment();
        attachment.setAtt_video(video);
        return attachment;
    }

    @Test
    public void localVoiceAndVideoWithoutObjectAreQueued() {
        Attachment voice = voice(null, "/sdcard/a.amr");
        UploadAttachment upload = AttachmentUploadTask.pendingUpload(voice);
        assertNotNull(upload);
        // assertSame shows that the upload wraps the very Attachment passed in.
        assertSame(voice, upload.getAttachment());
        // An empty object id counts as no object, the same as null, so a video with a file path is
        // queued.
        assertNotNull(AttachmentUploadTask.pendingUpload(video("", "/sdcard/b.mp4")));
    }

    @Test
    public void uploadedOrFilelessOrOtherAttachmentsAreNotQueued() {
        // A voice that already has a server object is not queued, even though its local file is
        // still set.
        assertNull(AttachmentUploadTask.pendingUpload(voice("obj-1", "/sdcard/a.amr")));
        // Having no object is not enough: a video without a file path yields null.
        assertNull(AttachmentUploadTask.pendingUpload(video(null, null)));
        // An Attachment with neither a voice nor a video yields null.
        assertNull(AttachmentUploadTask.pendingUpload(new Attachment()));
    }
}
