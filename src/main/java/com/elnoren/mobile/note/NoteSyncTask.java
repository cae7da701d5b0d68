package com.elnoren.mobile.note;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteLongHolder;
import com.elnoren.mobile.note.model.SyncFinishEvent;
import com.elnoren.mobile.note.player.AttachmentUploadTask;
import com.elnoren.mobile.note.player.NoteSearchManager;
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
        if (!isSignedIn()) {
            return false;
        }
        NoteDao noteDao = NoteDao.getInstance(context);
        List<Note> notes = noteDao.getNotesToUpload();
        boolean allDone = true;
        if (notes != null) {
            for (Note note : notes) {
                queueMediaUploads(note);
                TData<String> result = AttachmentUploadTask.postNote(context, noteDao, note, new QClosure3(this));
                if (result == null || result.getResult() != 1) {
                    allDone = false;
                }
            }
        }
        return allDone;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        boolean ok = success != null && success;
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
            if (attachment.getAtt_voice() != null) {
                handler.post(new QClosure(this, upload));
            } else {
                handler.post(new QClosure2(this, upload));
            }
        }
    }

    private static UploadAttachment uploadOf(Attachment attachment) {
        String objectId = attachment.getAtt_voice() != null ? attachment.getAtt_voice().getObjectId()
                : attachment.getAtt_video().getObjectId();
        String localPath = attachment.getAtt_voice() != null ? attachment.getAtt_voice().getLocal_Path()
                : attachment.getAtt_video().getFile_path();
        if ((objectId != null && objectId.length() > 0) || localPath == null || localPath.length() == 0) {
            return null;
        }
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(attachment.getAttachmentType());
        return upload;
    }
}
