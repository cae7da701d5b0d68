/*
 * Routes upload broadcasts and note-save broadcasts to callbacks. Each constructor sets exactly
 * one of the two listeners. An instance therefore answers either the three upload actions, which
 * report an item ID, a URL or a percent, or the two save actions, which report a note ID, and it
 * ignores the rest.
 */
package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 上传文件完成发送的广播接收者
 */
public class UploadBroadCastReceiver extends BroadcastReceiver {
    /**
     * At most one of these two fields is non-null, because neither constructor sets both and there
     * is no setter.
     */
    private UploadCallback uploadListener;
    private SaveCallback saveListener;

    public static String ACTION_FINISH_UPLOAD = "com.selnevio.finish_upload";
    public static String ACTION_FINISH_ERROR = "com.selnevio.finish_error";
    public static String ACTION_UPLOADING = "com.selnevio.uploading";
    public static String ACTION_FINISH_SAVE = "com.selnevio.finish_save";
    public static String ACTION_ERROR_SAVE = "com.selnevio.error_save";

    public UploadBroadCastReceiver(UploadCallback l) {
        this.uploadListener = l;
    }

    public UploadBroadCastReceiver(SaveCallback l) {
        this.saveListener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Upload broadcasts carry the ID under itemId, while the save broadcasts below use noteId.
        // A sender must use the matching key, or the callback receives null.
        if (uploadListener != null) {
            // The separate ifs behave like an else-if chain because the action strings all differ,
            // so one broadcast reaches at most one callback.
            if (ACTION_FINISH_UPLOAD.equals(intent.getAction())) {
                Bundle b = intent.getExtras();
                String id = b.getString("itemId");
                String url = b.getString("url");
                uploadListener.onUploadFinished(id, url);
            }

            if (ACTION_FINISH_ERROR.equals(intent.getAction())) {
                String id = intent.getExtras().getString("itemId");
                uploadListener.onUploadError(id);
            }

            if (ACTION_UPLOADING.equals(intent.getAction())) {
                Bundle b = intent.getExtras();
                String id = b.getString("itemId");
                // A missing percent extra reads as 0, so the progress callback still runs with 0.
                int percent = b.getInt("percent");
                uploadListener.onUploadProgress(id, percent);
            }
        }

        if (saveListener != null) {
            if (ACTION_FINISH_SAVE.equals(intent.getAction())) {
                String id = intent.getExtras().getString("noteId");
                saveListener.onSaveFinished(id);
            }

            if (ACTION_ERROR_SAVE.equals(intent.getAction())) {
                String id = intent.getExtras().getString("noteId");
                saveListener.onSaveError(id);
            }
        }
    }


    public interface UploadCallback {
        void onUploadFinished(String id, String url);

        void onUploadError(String id);

        void onUploadProgress(String id, int percent);
    }

    public interface SaveCallback {
        void onSaveFinished(String noteId);

        void onSaveError(String noteId);
    }
}
