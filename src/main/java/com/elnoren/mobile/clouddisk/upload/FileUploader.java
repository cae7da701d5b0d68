/*
 * Uploads a local file to the cloud disk in up to three network steps and reports the outcome to a
 * caller-supplied Observer as a Result. When no token is cached, upload fetches one first.
 * checkFileCrc then sends the file's MD5 hex to ask whether the server already holds that content.
 * If it does not, uploadFile posts a multipart form with the file and parses the JSON reply; if it
 * does, notifyCheckResult reports the server's record without sending any bytes. A successful
 * Result carries a CloudDiskFile1 whose parentPath holds its objectId as JSON, and the token lives
 * in a static field shared by every caller.
 */
package com.elnoren.mobile.clouddisk.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;
import android.util.Log;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.clouddisk.Md5Hasher;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 文件上传器
 */
public class FileUploader {

    /**
     * Log tag for the exceptions swallowed in hashing and JSON handling.
     */
    private static final String TAG = "a";

    private static FileUploader instance;

    /**
     * Lazily creates one shared instance, checking again inside the class lock so two racing
     * callers do not both construct it.
     */
    public static FileUploader getInstance() {
        if (instance == null) {
            synchronized (FileUploader.class) {
                if (instance == null) {
                    instance = new FileUploader();
                }
            }
        }
        return instance;
    }

    public void upload(LifecycleOwner owner, File file, Observer<Result> uploadObserver) {
        // A null or missing file returns silently, so the observer is never called for it.
        if (file == null || !file.exists()) {
            return;
        }

        // Once a token is cached it is reused, so only the first call, or one made after a failed
        // token fetch, pays for the extra token request.
        if (StringUtils.isEmpty(cachedToken)) {
            requestTokenThenUpload(owner, file, uploadObserver);
        } else {
            checkFileCrc(owner, cachedToken, file, uploadObserver);
        }
    }

    /**
     * Static, so it is shared by all uploads in the process; it is written only when a token
     * response succeeds with data, and this class never clears it.
     */
    private static String cachedToken;

    /**
     * Fetches a token, caches it, then continues with the CRC check; if the response is not a
     * success or has no data, the chain stops and the observer hears nothing.
     */
    private void requestTokenThenUpload(final LifecycleOwner owner, final File file,
                                        final Observer uploadObserver) {
        NetworkManager.getInstance()
                .responseParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseUserToken(responseBody);
                    }

                    public UserToken parseUserToken(ResponseBody responseBody) throws IOException {
                        String responseData = responseBody.string();
                        return GsonProvider.getInstance().fromJson(responseData, UserToken.class);
                    }
                }).baseUrl("https://pan-yz.elnoren.com/")
                .create(CloudDiskApi.class)
                .getToken()
                .observe(owner, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object responseT) {
                        handleResponse((ApiResponse) responseT);
                    }

                    public void handleResponse(@Nullable ApiResponse<UserToken> response) {
                        if (response.isSuccess()) {
                            if (response.data != null) {
                                // Stored before the CRC check starts, so later uploads can skip
                                // the token request.
                                cachedToken = response.data.get_token();
                                checkFileCrc(owner, response.data.get_token(), file, uploadObserver);
                            }
                        }
                    }
                });
    }

    /**
     * Asks the server about the file's MD5 for the current account; a successful reply with data
     * moves on to uploadFile, and anything else ends the chain silently.
     */
    private void checkFileCrc(final LifecycleOwner owner, final String token, final File file,
                              final Observer uploadObserver) {
        NetworkManager.getInstance()
                .responseParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseFileCrcResponse(responseBody);
                    }

                    public FileCrcResponse parseFileCrcResponse(ResponseBody responseBody) throws IOException {
                        String responseData = responseBody.string();
                        return GsonProvider.getInstance().fromJson(responseData, FileCrcResponse.class);
                    }
                }).baseUrl("https://pan-yz.elnoren.com/")
                .create(CloudDiskApi.class)
                .getCrcStatus(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        token,
                        readFileAsString(file))
                .observe(owner, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object responseT) {
                        handleResponse((ApiResponse) responseT);
                    }

                    public void handleResponse(@Nullable ApiResponse<FileCrcResponse> response) {
                        if (response.isSuccess()) {
                            if (response.data != null) {
                                // The token passed in is reused for the upload form, so a freshly
                                // fetched token and a cached one follow the same path.
                                uploadFile(token, file, response.data, uploadObserver);
                            }
                        }
                    }
                });
    }

    /**
     * Chooses between sending the bytes and reporting the server's existing copy, based on isExist
     * from the CRC check.
     */
    private void uploadFile(String token, File file, FileCrcResponse fileCrcResponse, Observer uploadObserver) {
        if (!fileCrcResponse.isExist()) {
            Map<String, RequestBody> map = new HashMap<>();
            MultipartParams.putString(map, "puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            MultipartParams.putString(map, "_token", token);
            // Wraps the file so its bytes are streamed chunk by chunk when the request is written,
            // instead of being loaded into memory first.
            ProgressRequestBody fileBody = new ProgressRequestBody(file, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize, boolean done) {
                }
            });

            // Form parts: the file under "file" with its own name, plus the account puid and the
            // token as plain fields.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("file", file.getName(), fileBody); // 文件
            builder.addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            builder.addFormDataPart("_token", token);

            // Timeouts are set to the largest int so connect and read limits do not end a long
            // upload; enqueue runs the call asynchronously, and its reply is not tied to the
            // lifecycle owner.
            NetworkManager.getInstance()
                    .connectTimeout(Integer.MAX_VALUE)
                    .readTimeout(Integer.MAX_VALUE)
                    .baseUrl("https://pan-yz.elnoren.com/")
                    .create(CloudDiskApi.class)
                    .uploadFile(builder.build())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // An empty body produces no callback to the observer. A network
                            // failure reports a status 0 result to the observer.
                            if (!StringUtils.isEmpty(response.body())) {
                                handleUploadResponse(response, uploadObserver);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            Result result = new Result();
                            result.setMessage(throwable.getMessage());
                            result.setStatus(0);
                            uploadObserver.onChanged(result);
                        }
                    });
        } else {
            // The server already holds identical content, so its check reply is reported instead
            // of uploading again.
            notifyCheckResult(fileCrcResponse, uploadObserver);
        }
    }

    /**
     * Builds a Result from the check reply: status 1 with the file record when result is true,
     * status 0 with only the message otherwise, and the observer is called in both cases.
     */
    private void notifyCheckResult(FileCrcResponse fileCrcResponse, Observer uploadObserver) {
        try {
            Result result = new Result();
            result.setMessage(fileCrcResponse.getMsg());
            result.setStatus(fileCrcResponse.getResult() ? 1 : 0);
            if (fileCrcResponse.getResult()) {
                CloudDiskFile1 cloudDiskFile = fileCrcResponse.getData();
                JSONObject object = new JSONObject();
                object.put("objectId", cloudDiskFile.getObjectId());
                // parentPath becomes the record's id wrapped in JSON; for example, objectId "abc"
                // gives {"objectId":"abc"}.
                cloudDiskFile.setParentPath(object.toString());
                result.setData(cloudDiskFile);
            }
            uploadObserver.onChanged(result);
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Parses the upload reply body as JSON; the observer is called only when the "result" field is
     * true.
     */
    private void handleUploadResponse(Response<String> response, Observer uploadObserver) {
        try {
            JSONObject object = new JSONObject(response.body());
            Result result = new Result();
            // optBoolean yields false when "result" is absent or not a boolean, so such replies
            // count as failures.
            boolean isSuccess = object.optBoolean("result");
            result.setMessage(object.optString("msg"));
            result.setStatus(isSuccess ? 1 : 0);
            if (isSuccess) {
                JSONObject dataObject = object.optJSONObject("data");
                // The data object is turned back into text so Gson can map it into CloudDiskFile1.
                CloudDiskFile1 cloudDiskFile = GsonProvider.getInstance().fromJson(dataObject.toString(),
                        CloudDiskFile1.class);
                JSONObject object1 = new JSONObject();
                object1.put("objectId", cloudDiskFile.getObjectId());
                cloudDiskFile.setParentPath(object1.toString());
                result.setData(cloudDiskFile);
                uploadObserver.onChanged(result);
            }
        } catch (JSONException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    // Hash of the file content, sent to the server for the CRC check
    private String readFileAsString(File file) {
        // Hashing reads the whole file on the calling thread, because checkFileCrc evaluates it
        // while building the request.
        String crc = "";
        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                crc = Md5Hasher.computeMd5Hex(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // On any read or hash error the result is an empty string, and that empty string is still
        // sent to the server as the hash.
        return StringUtils.isNullOrEmpty(crc) ? "" : crc;
    }
}
