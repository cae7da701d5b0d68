/*
 * Uploads an imported file into a shared cloud-disk folder described by shareFile and reports the
 * result to a caller-supplied Observer. The caller may pass a token; when it is empty, one is
 * fetched for this upload only. checkFileCrc sends the file's MD5 hex. uploadFile then either
 * posts a multipart form carrying the file with the share and folder ids or, when the server
 * already holds the content, calls uploadToShare, which registers the file in the share by hash,
 * size and name without sending bytes. Each chained step skips loading emissions and passes
 * failures to ApiResponse.handleError without notifying the observer.
 */
package com.elnoren.mobile.clouddisk.upload;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.clouddisk.Md5Hasher;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 外部导入文件上传器
 */
public class ImportFileUploader {

    private static ImportFileUploader instance;

    /**
     * Lazily creates the one shared instance, checking again under the class lock so racing
     * callers do not both construct it.
     */
    public static ImportFileUploader getInstance() {
        if (instance == null) {
            synchronized (ImportFileUploader.class) {
                if (instance == null) {
                    instance = new ImportFileUploader();
                }
            }
        }
        return instance;
    }

    public void upload(LifecycleOwner owner, String token, ImportFileInfo importFileInfo,
                       CloudDiskFile1 shareFile, Observer<Result> uploadObserver) {
        // ImportFileInfo is used wherever a File is expected below; a null or missing one returns
        // silently without calling the observer.
        if (importFileInfo == null || !importFileInfo.exists()) {
            return;
        }

        // An empty token triggers a fetch whose value serves only this upload; nothing is stored
        // for later calls.
        if (StringUtils.isEmpty(token)) {
            requestTokenAndCheck(owner, importFileInfo, shareFile, uploadObserver);
        } else {
            checkFileCrc(owner, token, importFileInfo, shareFile, uploadObserver);
        }
    }

    /**
     * Fetches a token and goes straight on to the CRC check with it.
     */
    private void requestTokenAndCheck(final LifecycleOwner owner, final ImportFileInfo importFileInfo,
                                      final CloudDiskFile1 shareFile,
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
                        // Loading emissions are skipped, so only the final success or error state
                        // acts.
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    // The freshly fetched token is passed along but is not stored
                                    // anywhere.
                                    checkFileCrc(owner, response.data.get_token(), importFileInfo,
                                            shareFile, uploadObserver);
                                }
                            } else {
                                // Failure handling is left to the response, and the observer is
                                // not called on this path.
                                response.handleError();
                            }
                        }
                    }
                });
    }

    /**
     * Asks whether the server already has content with this file's MD5 for the current account; a
     * successful reply continues to uploadFile with the same token.
     */
    private void checkFileCrc(final LifecycleOwner owner, final String token, final ImportFileInfo importFileInfo,
                              final CloudDiskFile1 shareFile,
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
                        readFileAsString(importFileInfo))
                .observe(owner, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object responseT) {
                        handleResponse((ApiResponse) responseT);
                    }

                    public void handleResponse(@Nullable ApiResponse<FileCrcResponse> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    // The same token is carried into either the upload step or the
                                    // share step.
                                    uploadFile(owner, token, importFileInfo, response.data, shareFile, uploadObserver);
                                }
                            } else {
                                response.handleError();
                            }
                        }
                    }
                });
    }

    /**
     * Both paths read shareFile's share info for the folder's resource id and the share id.
     */
    private void uploadFile(LifecycleOwner owner, String token, ImportFileInfo importFileInfo,
                            FileCrcResponse fileCrcResponse,
                            CloudDiskFile1 shareFile, Observer uploadObserver) {
        if (!fileCrcResponse.isExist()) {
            // The imported file is streamed in chunks by the request body instead of being loaded
            // into memory.
            ProgressRequestBody fileBody = new ProgressRequestBody(importFileInfo, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize, boolean done) {
                }
            });

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("file", importFileInfo.getName(), fileBody); // 文件
            // fldid is the target folder's resource id taken from the share's read-write info;
            // shareid names the share itself.
            builder.addFormDataPart("fldid", shareFile.getShareInfo().getRw().getResid());
            builder.addFormDataPart("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
            builder.addFormDataPart("shareid", shareFile.getShareInfo().getShareid());
            builder.addFormDataPart("_token", token);

            // Timeouts set to the largest int keep connect and read limits from ending a long
            // upload; unlike the other steps, this reply comes through enqueue and is not tied to
            // the lifecycle owner.
            NetworkManager.getInstance()
                    .connectTimeout(Integer.MAX_VALUE)
                    .readTimeout(Integer.MAX_VALUE)
                    .baseUrl("https://pan-yz.elnoren.com/")
                    .create(CloudDiskApi.class)
                    .uploadShare(builder.build())
                    .enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // An empty body is ignored, and the observer is not called. A network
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
            // The server already has this content, so the file is linked into the share by its
            // hash instead of being uploaded again.
            uploadToShare(owner, token, fileCrcResponse, importFileInfo, shareFile, uploadObserver);
        }
    }

    /**
     * Creates the share entry from the hash the CRC check returned, the local file's length and
     * name, and the folder resource id, then reports the parsed reply.
     */
    private void uploadToShare(LifecycleOwner owner, String token, FileCrcResponse fileCrcResponse,
                               ImportFileInfo importFileInfo,
                               CloudDiskFile1 shareFile, Observer uploadObserver) {
        NetworkManager.getInstance()
                .responseParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseCloudUploadResponse(responseBody);
                    }

                    public CloudUploadResponse parseCloudUploadResponse(ResponseBody responseBody) throws IOException {
                        String responseData = responseBody.string();
                        CloudUploadResponse response = GsonProvider.getInstance().fromJson(responseData,
                                CloudUploadResponse.class);
                        return response;
                    }
                }).baseUrl("https://pan-yz.elnoren.com/")
                .create(CloudDiskApi.class)
                .createShareFileById(AccountManager.getInstance().getCurrentAccount().getPuid(),
                        shareFile.getShareInfo().getShareid(),
                        fileCrcResponse.getCrc(),
                        importFileInfo.length(),
                        importFileInfo.getName(),
                        shareFile.getShareInfo().getRw().getResid(),
                        token)
                .observe(owner, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object responseT) {
                        handleResponse((ApiResponse) responseT);
                    }

                    public void handleResponse(@Nullable ApiResponse<CloudUploadResponse> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    // Only a successful reply with data reaches the observer; a
                                    // success with null data ends silently.
                                    notifyUploadResult(response.data, uploadObserver);
                                }
                            } else {
                                response.handleError();
                            }
                        }
                    }
                });
    }

    /**
     * Status is 1 with the file record attached when result is true, and 0 with only the message
     * otherwise; the observer is called in both cases unless building the JSON fails.
     */
    private void notifyUploadResult(CloudUploadResponse uploadResponse, Observer uploadObserver) {
        Result result = new Result();
        try {
            result.setMessage(uploadResponse.getMsg());
            result.setStatus(uploadResponse.getResult() ? 1 : 0);
            if (uploadResponse.getResult()) {
                CloudDiskFile1 cloudDiskFile = uploadResponse.getData();
                JSONObject object = new JSONObject();
                object.put("objectId", cloudDiskFile.getObjectId());
                // parentPath is set to the record's id wrapped in JSON; for example, objectId
                // "abc" becomes {"objectId":"abc"}.
                cloudDiskFile.setParentPath(object.toString());
                result.setData(cloudDiskFile);
            }
            uploadObserver.onChanged(result);
        } catch (JSONException e) {
            // A JSON failure only prints the stack trace, and the observer is left uncalled.
            e.printStackTrace();
        }
    }

    /**
     * Parses the multipart upload reply; unlike notifyUploadResult, it calls the observer only
     * when "result" is true, and optBoolean treats a missing field as false.
     */
    private void handleUploadResponse(Response<String> response, Observer uploadObserver) {
        try {
            JSONObject object = new JSONObject(response.body());
            Result result = new Result();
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
            e.printStackTrace();
        }
    }

    // Hash of the file content, sent to the server for the CRC check
    private String readFileAsString(ImportFileInfo file) {
        // Runs on the calling thread while checkFileCrc builds the request, so the whole file is
        // read before the call is sent.
        String crc = "";
        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                crc = Md5Hasher.computeMd5Hex(stream);
            } finally {
                stream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A read or hash error leaves an empty string, which is still sent as the file's hash.
        return StringUtils.isNullOrEmpty(crc) ? "" : crc;
    }
}
