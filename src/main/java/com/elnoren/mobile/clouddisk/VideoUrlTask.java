/*
 * Looks up one video's play address on a worker thread. doInBackground picks an object id from the
 * video, fetches the status JSON for it and reads "http", and onPostExecute hands the Result to
 * the listener.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.bean.AttVideo;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;

import org.json.JSONObject;

/**
 * Finds the play address of a cloud-disk video: the status of its object ({@link ApiUrls#ananasStatusUrl})
 * holds it under "http". The result's data is that address (status 1); a video without an object id, an
 * answer without the address or a failed request gives status 0 with a message.
 */
public class VideoUrlTask extends AsyncTask<Void, Integer, Result> {

    /**
     * onStart and onProgress have empty defaults, so a caller may implement only onResult.
     */
    public interface VideoUrlListener {
        default void onStart() {
        }

        default void onProgress(int totalLength, int current) {
        }

        void onResult(Result result);
    }

    private final Context context;
    private final AttVideo video;
    private VideoUrlListener listener;

    public VideoUrlTask(Context context, AttVideo video) {
        this.context = context;
        this.video = video;
    }

    public void setListener(VideoUrlListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Result doInBackground(Void... params) {
        Result result = new Result();
        result.setStatus(0);
        // The second id is tried only when the first is empty. A null video or two empty ids ends
        // with status 0 and "no object id" before any request is made.
        String objectId = video == null ? null : video.getObjectId();
        if (TextUtils.isEmpty(objectId) && video != null) {
            objectId = video.getObjectId2();
        }
        if (TextUtils.isEmpty(objectId)) {
            result.setMessage("no object id");
            return result;
        }
        try {
            String raw = NetworkUtils.fetchString(ApiUrls.ananasStatusUrl(objectId));
            // The raw answer is kept even when it is later rejected, so a caller can see what the
            // server sent.
            result.setRawData(raw);
            if (TextUtils.isEmpty(raw)) {
                result.setMessage("no answer");
                return result;
            }
            JSONObject json = new JSONObject(raw);
            String url = json.optString("http");
            if (TextUtils.isEmpty(url)) {
                // optString gives "" when "http" is absent, which lands here. The message is the
                // server's "msg", or "no play address" when the answer has none.
                result.setMessage(json.optString("msg", "no play address"));
                return result;
            }
            result.setData(url);
            result.setStatus(1);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
