/*
 * Runs one sync pass across AsyncTask's threads. The start event goes out on the main thread, and
 * note uploads run in order on a worker thread. Voice and video queueing is handed back to the
 * main thread through a Handler, and the finish step starts NoteSearchManager's sync before
 * posting the result. The sign-in check runs before uploading and again before that sync. Media
 * files are only queued, not awaited, so the reported result covers the note posts alone.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteLongHolder;
import com.elnoren.mobile.note.model.SyncFinishEvent;
import com.elnoren.mobile.note.player.AttachmentUploadTask;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.mobile.util.ProgressListener;
import com.gartetor.to.TData;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One sync run of NoteSyncManager: posts NoteLongHolder when it starts, uploads every note the
 * user edited locally (queueing their voice and video files), then pulls the notebooks, and posts
 * SyncFinishEvent with whether every upload went through. Guests and signed-out users do not
 * sync: the run ends at once as failed.
 */
class NoteSyncTask extends AsyncTask<String, Void, Boolean> {

    final Context context;
    /**
     * Bound to the main looper, so media queueing called from doInBackground's worker thread runs
     * on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    NoteSyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        EventBus.getDefault().post(new NoteLongHolder(System.currentTimeMillis()));
    }

    @Override
    protected Boolean doInBackground(String... options) {
        // A signed-out run still reaches onPostExecute, which posts SyncFinishEvent with false.
        if (!isSignedIn()) {
            return false;
        }
        NoteDao noteDao = NoteDao.getInstance(context);
        List<Note> notes = noteDao.getNotesToUpload();
        boolean allDone = true;
        // A null or empty list leaves allDone true, so a run with nothing to upload counts as a
        // success.
        if (notes != null) {
            for (Note note : notes) {
                queueMediaUploads(note);
                TData<String> result = AttachmentUploadTask.postNote(context, noteDao, note, new SilentProgressListener(this));
                // A null reply or any result but 1 fails the run without stopping the loop: with
                // three notes and the second failing, all three are posted and the task returns
                // false.
                if (result == null || result.getResult() != 1) {
                    allDone = false;
                }
            }
        }
        return allDone;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // A null result counts as failure.
        boolean ok = success != null && success;
        // Checked again on the main thread after the uploads; a sign-out in between skips
        // NoteSearchManager's sync.
        if (isSignedIn()) {
            NoteSearchManager.getInstance(context).startSync();
        }
        EventBus.getDefault().post(new SyncFinishEvent(ok));
    }

    private boolean isSignedIn() {
        String uid = com.elnoren.study.account.AccountManager.getInstance().getCurrentAccount().getUid();
        return uid != null && uid.length() > 0 && !"guest".equals(uid);
    }

    private void queueMediaUploads(Note note) {
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null) {
            return;
        }
        for (Attachment attachment : attachments) {
            if (attachment.getAtt_voice() == null && attachment.getAtt_video() == null) {
                continue;
            }
            UploadAttachment upload = uploadOf(attachment);
            if (upload == null) {
                continue;
            }
            // An attachment with both voice and video set goes to the voice manager.
            if (attachment.getAtt_voice() != null) {
                handler.post(new VoiceUploadRunnable(this, upload));
            } else {
                handler.post(new VideoUploadRunnable(this, upload));
            }
        }
    }

    private static UploadAttachment uploadOf(Attachment attachment) {
        // Precondition: voice or video is set, as queueMediaUploads checks; the video branch is
        // taken only when voice is null.
        String objectId = attachment.getAtt_voice() != null ? attachment.getAtt_voice().getObjectId()
                : attachment.getAtt_video().getObjectId();
        String localPath = attachment.getAtt_voice() != null ? attachment.getAtt_voice().getLocal_Path()
                : attachment.getAtt_video().getFile_path();
        // A non-empty objectId marks a file already on the server, and an empty or null local path
        // leaves nothing to send; both are skipped.
        if ((objectId != null && objectId.length() > 0) || localPath == null || localPath.length() == 0) {
            return null;
        }
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(attachment.getAttachmentType());
        return upload;
    }

    /**
     * Runnable that queues one attachment with VoiceUploadManager, using the owning task's context.
     */
    static class VoiceUploadRunnable implements Runnable {
        final NoteSyncTask owner;
        final UploadAttachment attachment;

        VoiceUploadRunnable(NoteSyncTask owner, UploadAttachment attachment) {
            this.owner = owner;
            this.attachment = attachment;
        }

        @Override
        public void run() {
            VoiceUploadManager.getInstance(owner.context).enqueue(attachment);
        }
    }

    /**
     * Runnable that queues one attachment with VideoUploadManager2. run() is annotated as requiring
     * API level KITKAT or above.
     */
    static class VideoUploadRunnable implements Runnable {
        final NoteSyncTask owner;
        final UploadAttachment attachment;

        VideoUploadRunnable(NoteSyncTask owner, UploadAttachment attachment) {
            this.owner = owner;
            this.attachment = attachment;
        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public void run() {
            VideoUploadManager2.getInstance(owner.context).enqueueUpload(attachment);
        }
    }

    /**
     * Progress listener tied to its NoteSyncTask. It ignores every progress value.
     */
    static class SilentProgressListener implements ProgressListener {
        final NoteSyncTask owner;

        SilentProgressListener(NoteSyncTask owner) {
            this.owner = owner;
        }

        /**
         * Progress from postNote is dropped, so the sync shows none.
         */
        @Override
        public void onProgress(long progress) {

        }
    }
}
