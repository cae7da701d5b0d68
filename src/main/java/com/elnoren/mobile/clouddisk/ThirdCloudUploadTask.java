/*
 * Sends each file in turn to the cloud disk's upload address as a multipart form, fetching the
 * user's token once for the whole batch. doInBackground holds the shared client, token and puid
 * and calls upload for each file; upload turns one server answer into a ThirdCloudData or null.
 * The first null or exception stops the batch. The listener hears onStart, per-file progress and
 * then the result, all on the main thread.
 */
package com.elnoren.mobile.clouddisk;

import android.os.AsyncTask;

import com.elnoren.mobile.clouddisk.upload.ProgressListener;
import com.elnoren.mobile.clouddisk.upload.ProgressRequestBody;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads local files (pictures, a video) for a web page: each file goes to the cloud disk
 * ("upload/uploadfile" with puid and the user's token) and the server's "data" for it is read as a
 * {@link ThirdCloudData} (the html the page inserts, size, width, height, duration). The result's data is
 * the ArrayList of them, in the order of the files; status 1 only when every file went up. Progress counts
 * files done of all files.
 */
public class ThirdCloudUploadTask extends AsyncTask<Void, Integer, Result> {

    /**
     * The caller's list is kept, not copied. A null list becomes an empty one, which still fetches
     * a token and then ends with status 1 and no data.
     */
    private final List<String> paths;
    private UploadListener listener;

    public ThirdCloudUploadTask(List<String> paths) {
        this.paths = paths == null ? new ArrayList<String>() : paths;
    }

    public void setUploadListener(UploadListener listener) {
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
        // Status starts at 0 and the data list is attached before any work, so every early return
        // still carries the files already uploaded; only the end of the loop sets 1.
        result.setStatus(0);
        ArrayList<ThirdCloudData> uploaded = new ArrayList<>();
        result.setData(uploaded);
        // Read and write timeouts of 0 mean no limit in OkHttp, so a large video is not cut off
        // mid-transfer; only connecting is limited, to 30 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build();
        try {
            String token = CloudUploadTask.fetchToken(client, CloudUploadTask.BASE_URL);
            if (token == null) {
                result.setMessage("no token");
                return result;
            }
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            // Example: with three paths where the second fails, the result has status 0, the
            // message "upload failed: " plus that file's name, one entry in data, and one progress
            // call (1, 3).
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                ThirdCloudData data = upload(client, file, puid, token);
                if (data == null) {
                    result.setMessage("upload failed: " + file.getName());
                    return result;
                }
                uploaded.add(data);
                publishProgress(i + 1, paths.size());
            }
            result.setStatus(1);
        } catch (Exception e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /**
     * Returns null when the file is missing, the HTTP status is not a success, the body is absent,
     * "result" is not true or "data" is not an object. Network and JSON errors are thrown to
     * doInBackground, which puts their message in the result.
     */
    private ThirdCloudData upload(OkHttpClient client, File file, String puid, String token) throws Exception {
        if (!file.exists()) {
            return null;
        }
        ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long bytesWritten, long totalSize, boolean done) {
            }
        });
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("puid", puid == null ? "" : puid)
                .addFormDataPart("_token", token)
                .build();
        Request request = new Request.Builder().url(CloudUploadTask.BASE_URL + "upload/uploadfile").post(body).build();
        Response response = client.newCall(request).execute();
        try {
            String raw = response.body() != null ? response.body().string() : null;
            if (!response.isSuccessful() || raw == null) {
                return null;
            }
            JSONObject json = new JSONObject(raw);
            JSONObject data = json.optJSONObject("data");
            if (!json.optBoolean("result") || data == null) {
                return null;
            }
            ThirdCloudData cloudData = GsonProvider.getGson().fromJson(data.toString(), ThirdCloudData.class);
            // Gson fills the fields by name from the "data" object; a size of 0 or less there is
            // replaced by the local file's length.
            if (cloudData.getSize() <= 0) {
                cloudData.setSize(file.length());
            }
            return cloudData;
        } finally {
            // Closing in finally frees the connection on every path, including the early returns
            // and a JSON error.
            response.close();
        }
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

    public interface UploadListener {
        void onStart();

        void onResult(Result result);

        void onProgress(int currentProgress, int max);
    }
}
