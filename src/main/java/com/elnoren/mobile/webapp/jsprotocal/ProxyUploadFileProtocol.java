/*
 * Uploads a local file for the page and reports the outcome back to it. The request is parsed on
 * the calling thread, and an empty url, a path that is not a file, or a file under the app's data
 * directory is answered with "file not found". Otherwise the upload runs on a new thread with a
 * lazily created client shared by all instances. Every outcome after a successful parse, including
 * exceptions, goes through sendResult, which builds the answer JSON and raises the event on the
 * activity's UI thread.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

import java.io.File;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * CLIENT_PROXY_UPLOADFILE {"url", "filePath", "fileKey" (default "file"), "params": {...}}: uploads a local file
 * for the page as a multipart POST (the page cannot read local files itself) and answers
 * {"status": 1, "filePath", "result": response body} or {"status": 0, "filePath", "msg"}.
 */
@JsProtocol(protocolName = "CLIENT_PROXY_UPLOADFILE")
public class ProxyUploadFileProtocol extends BaseJsProtocol {

    /**
     * Created on first use by getClient and then shared by every instance.
     */
    private static OkHttpClient client;

    public ProxyUploadFileProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        final String url;
        final String filePath;
        final String fileKey;
        final JSONObject params;
        // If the payload does not parse, the method returns before any answer, so the page hears
        // nothing.
        try {
            JSONObject object = new JSONObject(json);
            url = object.optString("url");
            filePath = object.optString("filePath");
            // "file" is used when the page sends no fileKey.
            fileKey = object.optString("fileKey", "file");
            params = object.optJSONObject("params");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // All four causes give the same message. With an empty filePath, the answer is
        // {"status":0,"filePath":"","msg":"file not found"}.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath) || !new File(filePath).isFile()
                || isPrivateFile(filePath)) {
            sendResult(filePath, false, null, "file not found");
            return;
        }
        // execute() blocks, so the upload runs on its own thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(url, filePath, fileKey, params);
            }
        }).start();
    }

    private void upload(String url, String filePath, String fileKey, JSONObject params) {
        try {
            File file = new File(filePath);
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                Iterator<String> keys = params.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString sends every param value as text, so 3 is sent as "3".
                    builder.addFormDataPart(key, params.optString(key));
                }
            }
            // The file part comes after all the params, named after the file on disk.
            builder.addFormDataPart(fileKey, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            Response response = getClient().newCall(request).execute();
            try {
                String body = response.body() == null ? "" : response.body().string();
                // A non-2xx response gives status 0, with the HTTP reason phrase as msg; its body
                // is read but not sent.
                sendResult(filePath, response.isSuccessful(), body, response.isSuccessful() ? null : response.message());
            } finally {
                // Closed in finally, so the connection is released even when reading the body
                // throws.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null exception message makes put remove "msg", so the answer then holds only
            // status and filePath.
            sendResult(filePath, false, null, e.getMessage());
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The appended
     * separator means that, for a data dir /d/app, the path /d/app/files/a matches but /d/app2/a
     * does not. Any error counts as private, so the file is refused.
     */
    private boolean isPrivateFile(String filePath) {
        try {
            String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(filePath).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Synchronized on the class, so two upload threads starting together still create a single
     * client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private void sendResult(String filePath, boolean success, String body, String message) {
        try {
            final JSONObject result = new JSONObject();
            result.put("status", success ? 1 : 0);
            result.put("filePath", filePath);
            if (success) {
                result.put("result", body);
            } else {
                result.put("msg", message);
            }
            // Read once into a local; with no activity the result is built but never sent.
            Activity host = activity;
            if (host != null) {
                // Hands the event to the UI thread, since this runs on the upload thread.
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        triggerEvent(result.toString());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
