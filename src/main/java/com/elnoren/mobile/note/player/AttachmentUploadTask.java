package com.elnoren.mobile.note.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteSyncEvent;
import com.elnoren.mobile.util.ProgressListener;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one local note (params[0] is its cid): its voice and video files go to their upload
 * queues, then the note itself is posted to the server as the "json" form field
 * ({"mark":1 new / 2 existing, "note":{...}}). On success the note is stored as synced.
 * Null means nothing was sent (no signed-in user, or no such note).
 */
public class AttachmentUploadTask extends MyAsyncTask<String, Object, TData<String>> {

    final Context context;
    private final NoteDao noteDao;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TaskCallback listener;

    public AttachmentUploadTask(Context context) {
        this.context = context;
        noteDao = NoteDao.getInstance(context);
    }

    @Override
    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    @Override
    protected TData<String> doInBackground(String... params) {
        if (!isLoggedIn() || params == null || params.length == 0) {
            return null;
        }
        Note note = noteDao.getNoteByCid(params[0]);
        if (note == null) {
            return null;
        }
        queueMediaUploads(note);
        return postNote(context, noteDao, note, new SilentProgressListener(this));
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if (listener != null && values != null && values.length > 0) {
            listener.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(TData<String> result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
    }

    private void queueMediaUploads(Note note) {
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments == null) {
            return;
        }
        for (Attachment attachment : attachments) {
            UploadAttachment upload = pendingUpload(attachment);
            if (upload == null) {
                continue;
            }
            if (attachment.getAtt_voice() != null) {
                handler.post(new VoiceUploadRunnable(this, upload));
            } else {
                handler.post(new VideoUploadRunnable(this, upload));
            }
        }
    }

    /**
     * A voice or video attachment that has a local file but no object id on the server yet,
     * wrapped for its upload queue; null for any other attachment.
     */
    static UploadAttachment pendingUpload(Attachment attachment) {
        boolean pending = false;
        if (attachment.getAtt_voice() != null) {
            pending = TextUtils.isEmpty(attachment.getAtt_voice().getObjectId())
                    && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path());
        } else if (attachment.getAtt_video() != null) {
            pending = TextUtils.isEmpty(attachment.getAtt_video().getObjectId())
                    && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path());
        }
        if (!pending) {
            return null;
        }
        UploadAttachment upload = new UploadAttachment();
        upload.setAttachment(attachment);
        upload.setAttachmentType(attachment.getAttachmentType());
        upload.setIsUploaded(0);
        return upload;
    }

    static boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * Posts the note and, when the server accepts it, stores it as synced with the version the
     * server gives back. The progress listener is told when the request starts and ends, and
     * NoteSyncEvent tells the note's rows that it is syncing, then synced or not.
     */
    public static TData<String> postNote(Context context, NoteDao noteDao, Note note, ProgressListener progress) {
        JsonObject json = new JsonObject();
        json.addProperty("mark", note.getVersion() > 0 ? 2 : 1);
        json.add("note", GsonProvider.getGson().toJsonTree(note));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("json", json.toString()));
        EventBus.getDefault().post(new NoteSyncEvent(note.getCid(), NoteSyncEvent.STATUS_SYNCING));
        if (progress != null) {
            progress.onProgress(0);
        }
        String str = NetworkUtils.request(ApiUrls.getCreateNoteUrl(), params);
        if (progress != null) {
            progress.onProgress(100);
        }
        TData<String> result = new TData<>();
        result.setResult(0);
        if (TextUtils.isEmpty(str)) {
            EventBus.getDefault().post(new NoteSyncEvent(note.getCid(), NoteSyncEvent.STATUS_FAILED));
            return result;
        }
        try {
            JSONObject obj = new JSONObject(str);
            if (obj.optInt("result", 0) == 1) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null && data.has("version")) {
                    note.setVersion(data.optInt("version"));
                }
                // A note changed while it was sent (moved, edited) keeps its row and stays to upload;
                // only the row that was sent is kept as synced.
                synchronized (noteDao) {
                    if (note.equals(noteDao.getNoteByCid(note.getCid()))) {
                        note.setEditStatus(0);
                        noteDao.uploadNote(note);
                    }
                }
                result.setResult(1);
                result.setData(note.getCid());
            } else {
                result.setErrorMsg(obj.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new NoteSyncEvent(note.getCid(), result.getResult() == 1
                ? NoteSyncEvent.STATUS_SYNCED : NoteSyncEvent.STATUS_FAILED));
        return result;
    }

    /**
     * Runnable that hands one attachment to the voice upload queue, using the task's context.
     */
    static class VoiceUploadRunnable implements Runnable {
        final AttachmentUploadTask owner;

        final UploadAttachment attachment;

        VoiceUploadRunnable(AttachmentUploadTask owner, UploadAttachment attachment) {
            this.owner = owner;
            this.attachment = attachment;
        }

        @Override
        public void run() {
            VoiceUploadManager.getInstance(owner.context).enqueue(attachment);
        }
    }

    /**
     * Runnable that hands one attachment to the video upload queue, using the task's context.
     */
    static class VideoUploadRunnable implements Runnable {
        final AttachmentUploadTask owner;

        final UploadAttachment attachment;

        VideoUploadRunnable(AttachmentUploadTask owner, UploadAttachment attachment) {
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
     * Progress listener that ignores every update.
     */
    static class SilentProgressListener implements ProgressListener {
        final AttachmentUploadTask owner;

        SilentProgressListener(AttachmentUploadTask owner) {
            this.owner = owner;
        }

        @Override
        public void onProgress(long progress) {}
    }
}
