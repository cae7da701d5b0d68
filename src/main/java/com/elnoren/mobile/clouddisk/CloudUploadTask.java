/*
 * Uploads on an AsyncTask. onPreExecute calls onStart on the UI thread, and doInBackground fetches
 * the token and then posts the file. Bytes sent reach onProgress through publishProgress, and the
 * result goes to onComplete, or to onCancel after a cancel. doInBackground never throws: every
 * failure becomes status 0 with a message. The callback has to be set before execute() for onStart
 * to reach it.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.library.network.NetworkHelper;
import com.elnoren.library.network.okhttp.CookieJarAdapter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.clouddisk.upload.ProgressListener;
import com.elnoren.mobile.clouddisk.upload.ProgressRequestBody;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads one local file into the user's cloud disk ("upload/uploadfile", multipart: file, puid,
 * _token) after fetching the user's token ("api/token/uservalid"). The result carries the server's
 * JSON as raw data ({"result":true,"objectId":…,"resid":…,"puid":…}) and, when the answer holds a
 * "data" object, that file as a {@link CloudDiskFile1}; status is 1 when the server answered
 * result true. Progress is reported in bytes.
 */
public class CloudUploadTask extends AsyncTask<String, Integer, Result> {

    /** The cloud disk host, as CloudDiskApi.BASE_URL. */
    public static final String BASE_URL = "https://clouddisk.example/";

    /**
     * This may be null; doInBackground checks for that before any network call.
     */
    private final File file;

    private final String baseUrl = BASE_URL;

    /**
     * Both setters write this one field, and the last one called wins.
     */
    private UploadCallback callback;

    /** The context of the caller; the upload itself needs none. */
    public CloudUploadTask(File file, Context context) {
        this.file = file;
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public void setUploadCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected Result doInBackground(String... params) {
        // Status starts at 0 and becomes 1 only when the server's JSON says result true.
        Result result = new Result();
        result.setStatus(0);
        if (file == null || !file.exists()) {
            result.setMessage("file not found");
            return result;
        }
        // Each upload builds its own client. Read and write timeouts of 0 mean no limit in OkHttp,
        // so a long upload is not cut off; only connecting is limited to 30 s.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJarAdapter(NetworkHelper.getCookieJar())) // the login session, as NetworkManager's calls
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build();
        try {
            // The token is fetched with the same client and cookies, so it belongs to the
            // logged-in session.
            String token = fetchToken(client, baseUrl);
            if (token == null) {
                result.setMessage("no token");
                return result;
            }
            // A null puid is sent as an empty form field.
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize, boolean done) {
                    // This runs on the upload thread; publishProgress passes the two numbers to
                    // onProgressUpdate on the UI thread.
                    publishProgress((int) bytesWritten, (int) totalSize);
                }
            });
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .addFormDataPart("puid", puid == null ? "" : puid)
                    .addFormDataPart("_token", token)
                    .build();
            Request request = new Request.Builder().url(baseUrl + "upload/uploadfile").post(body).build();
            // execute() blocks, which is fine here on the background thread.
            Response response = client.newCall(request).execute();
            try {
                // The body can be read only once; the raw text is kept even when the HTTP status
                // is an error.
                String raw = response.body() != null ? response.body().string() : null;
                result.setRawData(raw);
                if (response.isSuccessful() && raw != null) {
                    JSONObject json = new JSONObject(raw);
                    // optBoolean gives false when "result" is missing, and optString gives "" when
                    // "msg" is missing.
                    result.setStatus(json.optBoolean("result") ? 1 : 0);
                    result.setMessage(json.optString("msg"));
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // The "data" object goes back to a string so that Gson can map it to
                        // CloudDiskFile1.
                        result.setData(GsonProvider.getGson().fromJson(data.toString(), CloudDiskFile1.class));
                    }
                } else {
                    result.setMessage("HTTP " + response.code());
                }
            } finally {
                // Closing in finally frees the connection even when the JSON parsing throws.
                response.close();
            }
        } catch (Exception e) {
            // Network, JSON and parse errors all end here as status 0, with the exception's
            // message, which can be null.
            result.setStatus(0);
            result.setMessage(e.getMessage());
        }
        return result;
    }

    /** The cloud disk's upload token (api/token/uservalid on the given host); null when the server gives none. */
    static String fetchToken(OkHttpClient client, String baseUrl) throws Exception {
        // Network errors are thrown to the caller; a non-2xx answer or an empty body gives null.
        Request request = new Request.Builder().url(baseUrl + "api/token/uservalid").get().build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            // A reply without a token field gives null from get_token(), which doInBackground
            // reports as "no token".
            UserToken userToken = GsonProvider.getGson().fromJson(response.body().string(), UserToken.class);
            return userToken != null ? userToken.get_token() : null;
        } finally {
            response.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only calls made with both bytes sent and total reach the callback.
        if (callback != null && values.length >= 2) {
            callback.onProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onComplete(result);
        }
    }

    /**
     * After cancel(), AsyncTask runs this in place of onPostExecute, so onComplete is not called.
     */
    @Override
    protected void onCancelled(Result result) {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Listeners override the names they use: onComplete hands on to onResult by default.
     */
    public interface UploadCallback {

        default void onStart() {
        }

        default void onProgress(int progress, int max) {
        }

        default void onComplete(Result result) {
            // A listener that overrides only onResult still gets the result; one that overrides
            // onComplete skips onResult unless it calls it.
            onResult(result);
        }

        default void onResult(Result result) {
        }

        default void onCancel() {
        }
    }
}
