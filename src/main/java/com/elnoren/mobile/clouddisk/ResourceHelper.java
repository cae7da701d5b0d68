package com.elnoren.mobile.clouddisk;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads local files one after another to the cloud (as {@link CloudUploadTask} does) and hands
 * back what the upload server says of each as {@link ThirdCloudData} (html, size, duration, width,
 * height read from its answer). The result's status is 1 when every file was uploaded, its data
 * the list in the order of the paths; progress counts finished files.
 */
public class ResourceHelper extends AsyncTask<Void, Integer, Result> {

    private final List<String> paths;

    private Listener listener;

    public ResourceHelper(List<String> paths) {
        this.paths = paths != null ? new ArrayList<>(paths) : new ArrayList<String>();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCallback(Listener listener) {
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
        ArrayList<ThirdCloudData> uploaded = new ArrayList<>();
        int total = paths.size();
        for (int i = 0; i < total; i++) {
            if (isCancelled()) {
                break;
            }
            String path = paths.get(i);
            File file = TextUtils.isEmpty(path) ? null : new File(path);
            Result one = new CloudUploadTask(file, null).doInBackground();
            if (one.getStatus() != 1) {
                result.setStatus(0);
                result.setMessage(one.getMessage());
                result.setRawData(one.getRawData());
                result.setData(uploaded);
                return result;
            }
            ThirdCloudData data = GsonProvider.getGson().fromJson(one.getRawData(), ThirdCloudData.class);
            if (data == null) {
                data = new ThirdCloudData();
            }
            if (data.getSize() <= 0) {
                data.setSize(file.length());
            }
            uploaded.add(data);
            publishProgress(i + 1, total);
        }
        result.setStatus(uploaded.size() == total && total > 0 ? 1 : 0);
        result.setData(uploaded);
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null && values.length >= 2) {
            listener.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public interface Listener {

        void onStart();

        void onResult(Result result);

        void onProgress(int finished, int total);
    }

    /** The name the forwarding code uses for {@link Listener}. */
    public interface ForwardApi extends Listener {
    }
}
