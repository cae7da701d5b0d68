/*
 * Saves attachments and local files into a cloud-disk folder by chaining asynchronous HTTP
 * requests. Each save first fetches a user token through a LiveData observed with the caller's
 * context. It then picks a request from the attachment type, from whether a dstFile is given, and
 * from what CloudDiskFileUtils.canModifyShare reports. Cloud files and folders are copied on the
 * server, video and voice attachments are copied by their stored object ids, and local files are
 * looked up by content hash and then either registered by crc or uploaded as multipart form data.
 * Each step starts the next from inside its observer or callback, so the order token, lookup, save
 * is fixed by nesting. Results reach the caller only as text through MessageCallback.
 */
package com.elnoren.mobile.clouddisk;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.library.network.NetworkClient;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.parser.ResponseParser;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudUploadResponse;
import com.elnoren.mobile.clouddisk.bean.FileCrcResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.clouddisk.upload.ProgressListener;
import com.elnoren.mobile.clouddisk.upload.ProgressRequestBody;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.AttVoice;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonUtil;
import com.gartetor.util.StringUtil;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class CloudDiskSaver {
    /**
     * Lazily created shared instance and the only field. A save keeps its state only in the
     * parameters its observers and callbacks capture, plus the account read from AccountManager
     * when each request is built.
     */
    private static CloudDiskSaver instance;

    /**
     * Creates the instance on the first call, under the class lock, and returns that same object
     * on every later call.
     */
    public static CloudDiskSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudDiskSaver.class) {
                if (instance == null)
                    instance = new CloudDiskSaver();
            }
        }
        return instance;
    }

    /**
     * Entry point for an attachment. cloudDiskFile supplies the resid, and for shared targets the
     * share id, that the save requests carry. A non-null dstFile decides through canModifyShare
     * which request is used; when dstFile is null, cloudDiskFile itself decides. The call returns
     * at once, and the outcome arrives later through messageCallback.
     */
    public void saveAttachment(Context context, Attachment attachment, CloudDiskFile1 cloudDiskFile, CloudDiskFile1 dstFile, MessageCallback messageCallback) {
        verifyUserAndSaveAttachment(context, attachment, cloudDiskFile, dstFile, messageCallback);
    }

    /**
     * Same contract for a local file. The file is hashed and looked up on the server, then either
     * registered by crc or uploaded in full, depending on what the lookup returns.
     */
    public void saveFile(Context context, File file, CloudDiskFile1 cloudDiskFile, CloudDiskFile1 dstFile, MessageCallback messageCallback) {
        verifyUserAndSaveFile(context, file, cloudDiskFile, dstFile, messageCallback);
    }

    /**
     * Returns the hex string that Md5Hasher.computeMd5Hex produces from the file's bytes, or an
     * empty string when any exception is thrown. checkCrcAndUpload sends this value as the lookup
     * key for getCrcStatus.
     */
    private String readFileAsString(File file) {
        String hash = "";
        try {
            // The stream is opened inside the outer try, so a missing, unreadable or null file is
            // caught below and yields the empty string.
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                hash = Md5Hasher.computeMd5Hex(fileInputStream);
            } finally {
                // Closing in finally releases the file handle even when hashing throws. An
                // exception from close after a successful hash is also caught below and leaves the
                // computed hash in place.
                fileInputStream.close();
            }
        }catch (Exception e){
            // Failures are only logged. The empty string is then sent to the server as the lookup
            // value.
            e.printStackTrace();
        }
        return StringUtil.isEmpty(hash) ? "" : hash;
    }

    /**
     * Fetches a user token, then routes by attachment type. A cloud file goes to
     * dispatchCopyAttachment, a cloud folder goes to dispatchShareCopy, and any other type goes to
     * routeAttachmentUpload. A null attachment, or a cloud file or folder whose payload is null,
     * ends the flow with no message.
     */
    private void verifyUserAndSaveAttachment(Context context, final Attachment attachment, final CloudDiskFile1 cloudDiskFile, final CloudDiskFile1 dstFile, final MessageCallback messageCallback) {
        // 调用token, uid接口获取token
        LiveData<ApiResponse<UserToken>> userToken = NetworkClient.newInstance().withParser(new ResponseParser<UserToken>() {
            @Override
            public UserToken parse(ResponseBody response) throws IOException {
                return parseUserToken(response);
            }

            // Reads the whole body as one string, which consumes it, then maps that string with
            // the shared Gson instance. A read failure surfaces as the declared IOException;
            // malformed JSON surfaces as Gson's unchecked exception.
            public UserToken parseUserToken(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, UserToken.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .getUserToken();

        // The cast requires the context to implement LifecycleOwner; otherwise a
        // ClassCastException is thrown before anything is observed. LiveData delivers only while
        // that owner is at least started and drops the observer when the owner is destroyed, so a
        // save started from a screen that closes may never report.
        userToken.observe((LifecycleOwner) context, new Observer<ApiResponse<UserToken>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<UserToken> featureListResponse) {
                handleTokenResponse(featureListResponse);
            }

            public void handleTokenResponse(@Nullable ApiResponse<UserToken> response) {
                // Loading emissions are ignored. The observer stays registered and acts on a later
                // emission.
                if (response.isLoading()) {
                    // 加载中...
                } else {
                    if (response.isSuccess()) {
                        // A successful call whose body parsed to null is reported below with a
                        // fixed user-verification error text.
                        if (response.data != null) {
                            if (attachment != null) {
                                if (Attachment.TYPE_CLOUD_FILE == attachment.getAttachmentType()) {
                                    AttCloudDiskFile attCloudDiskFile = attachment.getAtt_clouddisk();
                                    // A missing cloud-file payload stops here silently, and
                                    // messageCallback is not called.
                                    if (null == attCloudDiskFile) return;
                                    // The token and the current account are read when the result
                                    // is delivered, not when the save was requested.
                                    dispatchCopyAttachment(context, response.data.get_token(), AccountManager.getInstance().getAccount(),
                                            attCloudDiskFile, cloudDiskFile, dstFile, messageCallback);
                                } else if (Attachment.TYPE_CLOUD_FOLDER == attachment.getAttachmentType()) {
                                    CloudDiskFile1 folderDiskFile = attachment.getAtt_cloudFolder();
                                    // A missing folder payload also ends the flow without a
                                    // message.
                                    if (null == folderDiskFile) return;
                                    dispatchShareCopy(context, response.data.get_token(), AccountManager.getInstance().getAccount(),
                                            folderDiskFile, cloudDiskFile, dstFile, messageCallback);
                                } else {
                                    // Every other attachment type comes here. Only video and voice
                                    // lead to a save request there.
                                    routeAttachmentUpload(context, response.data.get_token(), AccountManager.getInstance().getAccount(),
                                            attachment, cloudDiskFile, dstFile, messageCallback);
                                }
                            }
                        } else {
                            // Fixed text for a successful token call whose body parsed to null.
                            messageCallback.onMessage("验证用户信息出错！");
                        }
                    } else if (response.isError()) {
                        //验证token出错！
                        messageCallback.onMessage(response.error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * File counterpart of the attachment flow. It makes the same token request and then hands the
     * token, the file and both folders to checkCrcAndUpload. A null file is hashed to an empty
     * string, the lookup still runs, and saveFileByCrc then stops without a message.
     */
    private void verifyUserAndSaveFile(Context context, final File file, final CloudDiskFile1 cloudDiskFile, final CloudDiskFile1 dstFile, final MessageCallback messageCallback) {
        // 调用token, uid接口获取token
        LiveData<ApiResponse<UserToken>> userToken = NetworkClient.newInstance().withParser(new ResponseParser<UserToken>() {
            @Override
            public UserToken parse(ResponseBody response) throws IOException {
                return parseUserToken(response);
            }

            public UserToken parseUserToken(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, UserToken.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .getUserToken();

        // Same LifecycleOwner requirement and the same delivery rules as the attachment path
        // above.
        userToken.observe((LifecycleOwner) context, new Observer<ApiResponse<UserToken>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<UserToken> featureListResponse) {
                handleTokenResponse(featureListResponse);
            }

            public void handleTokenResponse(@Nullable ApiResponse<UserToken> response) {
                if (response.isLoading()) {
                    // 加载中...
                } else {
                    if (response.isSuccess()) {
                        if (response.data != null) {
                            // The token is the only value taken from this response. The file hash
                            // is computed inside checkCrcAndUpload.
                            checkCrcAndUpload(context, response.data.get_token(),
                                    file, cloudDiskFile, dstFile, messageCallback);
                        } else {
                            // 验证token出错！
                            messageCallback.onMessage("验证用户信息出错！");
                        }
                    } else if (response.isError()) {
                        // 验证token出错！
                        messageCallback.onMessage(response.error.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Chooses the request for a cloud-folder attachment. At the only call site, cloudDiskFile
     * receives the attached folder and srcFile receives the caller's cloudDiskFile. With no
     * dstFile, a srcFile that canModifyShare rejects uses copyFileByShare, and one it accepts uses
     * copyShareResourceRw.
     */
    private void dispatchShareCopy(Context context, String _token, Account account, CloudDiskFile1 cloudDiskFile, CloudDiskFile1 srcFile, CloudDiskFile1 dstFile, MessageCallback messageCallback){
        if (dstFile == null) {
            if (!CloudDiskFileUtils.canModifyShare(srcFile)) {
                // 分享内部文件复制
                copyFileByShare(context, _token, account, cloudDiskFile, srcFile, messageCallback);
            } else {
                // 个人网盘文件复制
                copyShareResourceRw(context, account, _token, cloudDiskFile, srcFile, messageCallback);
            }
        } else {
            // When dstFile is given, its canModifyShare result alone decides, and srcFile's result
            // is not consulted.
            if (CloudDiskFileUtils.canModifyShare(dstFile)) {
                // 个人网盘文件复制
                copyShareResourceRw(context, account, _token, cloudDiskFile, srcFile, messageCallback);
            } else {
                // 分享内部文件复制
                copyFileByShare(context, _token, account, cloudDiskFile, srcFile, messageCallback);
            }
        }
    }

    /**
     * Sends saveShare with the attached folder's share id and resid, together with srcFile's
     * resid, so cloudDiskFile must carry share info. The server's own message text is forwarded. A
     * successful call with a null body sends nothing to messageCallback.
     */
    private void copyShareResourceRw(Context context, Account account, String _token, CloudDiskFile1 cloudDiskFile, CloudDiskFile1 srcFile, final MessageCallback messageCallback){
        NetworkClient.newInstance().withParser(new ResponseParser<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse parse(ResponseBody response) throws IOException {
                return parseCloudBaseResponse(response);
            }

            // Parses into CloudBaseResponse the same way the token parser does: the body is read
            // once as a string, then mapped by the shared Gson.
            public CloudBaseResponse parseCloudBaseResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .saveShare(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile.getShareInfo().getShareid(),
                        srcFile.getResid(), cloudDiskFile.getResid(), _token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> featureListResponse) {
                        handleCloudBaseResponse(featureListResponse);
                    }

                    public void handleCloudBaseResponse(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    // getMsg is passed through unchanged, so success or failure is
                                    // whatever text the server chose. The result flag is not
                                    // examined here.
                                    messageCallback.onMessage(response.data.getMsg());
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Sends saveShareToShare for targets that canModifyShare rejects. It reads
     * srcFile.getShareInfo().getRw(), so srcFile needs share info with a non-null rw entry.
     * cloudDiskFile supplies the second share id and the resid.
     */
    private void copyFileByShare(Context context, String _token, Account account, CloudDiskFile1 cloudDiskFile, CloudDiskFile1 srcFile, final MessageCallback messageCallback){
        NetworkClient.newInstance().withParser(new ResponseParser<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse parse(ResponseBody response) throws IOException {
                return parseCloudBaseResponse(response);
            }

            public CloudBaseResponse parseCloudBaseResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .saveShareToShare(AccountManager.getInstance().getAccount().getPuid(),
                        srcFile.getShareInfo().getRw().getResid(),
                        srcFile.getShareInfo().getShareid(),
                        cloudDiskFile.getShareInfo().getShareid(),
                        cloudDiskFile.getResid(), _token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> featureListResponse) {
                        handleCloudBaseResponse(featureListResponse);
                    }

                    public void handleCloudBaseResponse(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    messageCallback.onMessage(response.data.getMsg());
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Same two-level choice as dispatchShareCopy, for a single cloud-file attachment. For example,
     * a null dstFile with canModifyShare(cloudDiskFile) false gives copyAttachmentByShare. A
     * present dstFile with canModifyShare(dstFile) true gives copyAttachmentToFolder, whatever
     * cloudDiskFile reports.
     */
    private void dispatchCopyAttachment(Context context, String _token, Account account, AttCloudDiskFile attCloudDiskFile, CloudDiskFile1 cloudDiskFile, CloudDiskFile1 dstFile, MessageCallback messageCallback){
        if (dstFile == null) {
            if (!CloudDiskFileUtils.canModifyShare(cloudDiskFile)) {
                // 分享内部文件复制
                copyAttachmentByShare(context, _token, account, attCloudDiskFile, cloudDiskFile, messageCallback);
            } else {
                // 个人网盘文件复制
                copyAttachmentToFolder(context, account, _token, attCloudDiskFile, cloudDiskFile, messageCallback);
            }
        } else {
            if (CloudDiskFileUtils.canModifyShare(dstFile)) {
                // 个人网盘文件复制
                copyAttachmentToFolder(context, account, _token, attCloudDiskFile, cloudDiskFile, messageCallback);
            } else {
                // 分享内部文件复制
                copyAttachmentByShare(context, _token, account, attCloudDiskFile, cloudDiskFile, messageCallback);
            }
        }
    }

    /**
     * Copies a cloud-file attachment into cloudDiskFile1 with saveShareFrom. It sends the folder's
     * resid and the attachment's own puid, file id, resid and name; no share id is involved.
     */
    private void copyAttachmentToFolder(Context context, Account account, String _token, AttCloudDiskFile attCloudDiskFile, CloudDiskFile1 cloudDiskFile1, final MessageCallback messageCallback) {
        NetworkClient.newInstance().withParser(new ResponseParser<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse parse(ResponseBody response) throws IOException {
                return parseCloudBaseResponse(response);
            }

            public CloudBaseResponse parseCloudBaseResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .saveShareFrom(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile1.getResid(), attCloudDiskFile.getPuid(),
                        attCloudDiskFile.getFileId(), attCloudDiskFile.getResid(), attCloudDiskFile.getName(),
                        _token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> featureListResponse) {
                        handleCloudBaseResponse(featureListResponse);
                    }

                    public void handleCloudBaseResponse(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    // As in the other copy requests, the server's message is shown
                                    // as is, and a null body is silent.
                                    messageCallback.onMessage(response.data.getMsg());
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Share-side variant using saveToShare. It also sends the target's share id, so
     * cloudDiskFile1.getShareInfo() must be non-null. The attachment's name is not sent.
     */
    private void copyAttachmentByShare(Context context, String _token, Account account, AttCloudDiskFile attCloudDiskFile, CloudDiskFile1 cloudDiskFile1, final MessageCallback messageCallback){
        NetworkClient.newInstance().withParser(new ResponseParser<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse parse(ResponseBody response) throws IOException {
                return parseCloudBaseResponse(response);
            }

            public CloudBaseResponse parseCloudBaseResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .saveToShare(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile1.getResid(),
                        cloudDiskFile1.getShareInfo().getShareid(), attCloudDiskFile.getResid(),
                        attCloudDiskFile.getPuid(), attCloudDiskFile.getFileId(), _token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> featureListResponse) {
                        handleCloudBaseResponse(featureListResponse);
                    }

                    public void handleCloudBaseResponse(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    messageCallback.onMessage(response.data.getMsg());
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Looks the file up by content hash before any bytes are sent. readFileAsString runs while the
     * request is being built, on the thread that delivered the token result, so the whole file is
     * read before the lookup starts. A non-null result goes to saveFileByCrc; a null body or an
     * error produces a message instead.
     */
    private void checkCrcAndUpload(final Context context, final String _token, final File file, final CloudDiskFile1 cloudDiskFile, final CloudDiskFile1 dstFile, final MessageCallback messageCallback){
        NetworkClient.newInstance().withParser(new ResponseParser<FileCrcResponse>() {
            @Override
            public FileCrcResponse parse(ResponseBody response) throws IOException {
                return parseFileCrcResponse(response);
            }

            public FileCrcResponse parseFileCrcResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, FileCrcResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .getCrcStatus(AccountManager.getInstance().getAccount().getPuid(), _token, readFileAsString(file))
                .observe((LifecycleOwner) context, new Observer<ApiResponse<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<FileCrcResponse> featureListResponse) {
                        handleFileCrcResponse(featureListResponse);
                    }

                    public void handleFileCrcResponse(@Nullable ApiResponse<FileCrcResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    // The full FileCrcResponse is handed on, and its crc field
                                    // alone later decides between registering by crc and uploading
                                    // the bytes.
                                    saveFileByCrc(context, _token, response.data,
                                            AccountManager.getInstance().getAccount(), file, cloudDiskFile, dstFile, messageCallback);
                                } else {
                                    // Reached when the request succeeded but the body is null.
                                    // A generic save failure message is reported.
                                    messageCallback.onMessage("保存文件失败");
                                }
                            } else if (response.isError()) {
                                // Errors forward the network layer's message here, whereas the crc
                                // and upload requests further down use fixed failure texts.
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * For video and voice, reads objectId into md5Hex and objectId2 from the payload; a null
     * payload returns without a message. A blank objectId skips the lookup and passes the stored
     * objectId2 straight on. Otherwise objectId is sent to getCrcStatus, and the server's objectId
     * is used instead.
     */
    private void routeAttachmentUpload(final Context context, final String token, final Account account,
                                       final Attachment attachment, final CloudDiskFile1 cloudDiskFile,
                                       CloudDiskFile1 dstFile, final MessageCallback messageCallback){
        String md5Hex = "", objectId2 = "";
        if (Attachment.TYPE_VIDEO == attachment.getAttachmentType()) {
            AttVideo attVideo = attachment.getAtt_video();
            if (null == attVideo) return;
            md5Hex = attVideo.getObjectId();
            objectId2 = attVideo.getObjectId2();
        } else if (Attachment.TYPE_VOICE == attachment.getAttachmentType()) {
            AttVoice attVoice = attachment.getAtt_voice();
            if (null == attVoice) return;
            md5Hex = attVoice.getObjectId();
            objectId2 = attVoice.getObjectId2();
        }
        // For a type other than video or voice, both ids keep their empty initial values.
        // Whichever branch then runs, updateAttachmentObjectId matches neither type, so no save
        // request is ever made for such attachments.
        if (StringUtil.isBlank(md5Hex)) {
            updateAttachmentObjectId(context, token, objectId2,
                    account, attachment, cloudDiskFile, dstFile, messageCallback);
        } else {
            NetworkClient.newInstance().withParser(new ResponseParser<FileCrcResponse>() {
                @Override
                public FileCrcResponse parse(ResponseBody response) throws IOException {
                    return parseFileCrcResponse(response);
                }

                public FileCrcResponse parseFileCrcResponse(ResponseBody response) throws IOException {
                    String json = response.string();
                    Gson mGson = GsonUtil.getGson();
                    return mGson.fromJson(json, FileCrcResponse.class);
                }
            }).baseUrl("https://clouddisk.example/")
                    .create(CloudDiskApi.class)
                    .getCrcStatus(AccountManager.getInstance().getAccount().getPuid(), token, md5Hex)
                    .observe((LifecycleOwner) context, new Observer<ApiResponse<FileCrcResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<FileCrcResponse> featureListResponse) {
                            handleFileCrcResponse(featureListResponse);
                        }

                        public void handleFileCrcResponse(@Nullable ApiResponse<FileCrcResponse> response) {
                            if (response.isLoading()) {
                                // 加载中...
                            } else {
                                if (response.isSuccess()) {
                                    if (response.data != null) {
                                        // getObjectId from the lookup is passed in the objectId2
                                        // slot, so it overwrites the payload's stored objectId2
                                        // before the save request is built.
                                        updateAttachmentObjectId(context, token, response.data.getObjectId(),
                                                AccountManager.getInstance().getAccount(), attachment, cloudDiskFile, dstFile, messageCallback);
                                    } else {
                                        messageCallback.onMessage("保存文件失败");
                                    }
                                } else if (response.isError()) {
                                    messageCallback.onMessage(response.error.getMessage());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * A null file stops here without any message. An empty crc sends the file bytes through
     * dispatchUploadFile. A non-empty crc goes to dispatchUploadByCrc, whose requests carry the
     * crc, size and name but no file content.
     */
    private void saveFileByCrc(Context context, String token, FileCrcResponse crcResponse, Account account,
                               File file, CloudDiskFile1 cloudDiskFile, CloudDiskFile1 dstFile, MessageCallback messageCallback) {
        if (null == file) return;
        if (StringUtil.isEmpty(crcResponse.getCrc())) {
            dispatchUploadFile(context, token, file, cloudDiskFile, dstFile, messageCallback);
        } else {
            dispatchUploadByCrc(context, token, crcResponse, AccountManager.getInstance().getAccount(), file, cloudDiskFile,
                    dstFile, messageCallback);
        }
    }

    /**
     * Same dstFile and canModifyShare rule as the copy dispatchers. A false result picks
     * createShareFile through uploadNewFile, and a true result picks createNewFile through
     * uploadFileWithTimestamp.
     */
    private void dispatchUploadByCrc(Context context, String token, FileCrcResponse crcResponse, Account account,
                                     File file, CloudDiskFile1 cloudDiskFile, CloudDiskFile1 dstFile,
                                     MessageCallback messageCallback) {
        if (dstFile == null){
            if (!CloudDiskFileUtils.canModifyShare(cloudDiskFile)) {
                uploadNewFile(context, token, crcResponse, file, cloudDiskFile, messageCallback);
            } else {
                uploadFileWithTimestamp(context, token, crcResponse, file, cloudDiskFile, messageCallback);
            }
        } else {
            if (CloudDiskFileUtils.canModifyShare(dstFile)) {
                uploadFileWithTimestamp(context, token, crcResponse, file, cloudDiskFile, messageCallback);
            } else {
                uploadNewFile(context, token, crcResponse, file, cloudDiskFile, messageCallback);
            }
        }
    }

    /**
     * Registers the file in a shared target by crc. It sends the file length, name, the target's
     * share id, the crc and the target's resid. Only getResult() true counts as success. False, a
     * null body and an error all give the same fixed failure text, and no server message is shown.
     */
    private void uploadNewFile(Context context, String token, FileCrcResponse crcResponse, File file,
                               CloudDiskFile1 cloudDiskFile, final MessageCallback messageCallback){
        NetworkClient.newInstance().withParser(new ResponseParser<CloudUploadResponse>() {
            @Override
            public CloudUploadResponse parse(ResponseBody response) throws IOException {
                return parseCloudUploadResponse(response);
            }

            public CloudUploadResponse parseCloudUploadResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudUploadResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .createShareFile(AccountManager.getInstance().getAccount().getPuid(), file.length(), file.getName(), cloudDiskFile.getShareInfo().getShareid(), crcResponse.getCrc(), cloudDiskFile.getResid(), token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudUploadResponse> featureListResponse) {
                        handleCloudUploadResponse(featureListResponse);
                    }

                    public void handleCloudUploadResponse(@Nullable ApiResponse<CloudUploadResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    if (response.data.getResult()){
                                        messageCallback.onMessage("保存成功");
                                    } else {
                                        messageCallback.onMessage("保存文件失败");
                                    }
                                } else {
                                    messageCallback.onMessage("保存文件失败");
                                }
                            } else if (response.isError()) {
                                // A network error maps to the fixed failure text, and the error's
                                // own message is dropped, unlike in the copy requests.
                                messageCallback.onMessage("保存文件失败");
                            }
                        }
                    }
                });
    }

    /**
     * Personal-folder variant using createNewFile. The file name is sent in two slots, and
     * System.currentTimeMillis() taken when the request is built is sent as the timestamp. No
     * share id is sent. The result handling matches uploadNewFile.
     */
    private void uploadFileWithTimestamp(Context context, String token, FileCrcResponse crcResponse, File file,
                                         CloudDiskFile1 cloudDiskFile, final MessageCallback messageCallback){
        NetworkClient.newInstance().withParser(new ResponseParser<CloudUploadResponse>() {
            @Override
            public CloudUploadResponse parse(ResponseBody response) throws IOException {
                return parseCloudUploadResponse(response);
            }

            public CloudUploadResponse parseCloudUploadResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudUploadResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .createNewFile(AccountManager.getInstance().getAccount().getPuid(), file.length(), file.getName(), file.getName(),
                        System.currentTimeMillis(), crcResponse.getCrc(), cloudDiskFile.getResid(), token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudUploadResponse> featureListResponse) {
                        handleCloudUploadResponse(featureListResponse);
                    }

                    public void handleCloudUploadResponse(@Nullable ApiResponse<CloudUploadResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    if (response.data.getResult()){
                                        messageCallback.onMessage("保存成功");
                                    } else {
                                        messageCallback.onMessage("保存文件失败");
                                    }
                                } else {
                                    messageCallback.onMessage("保存文件失败");
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage("保存文件失败");
                            }
                        }
                    }
                });
    }

    /**
     * Choice for a full byte upload, using the same rule. A true canModifyShare result on the
     * deciding folder picks uploadFileMultipart; false picks uploadFileWithShare, which adds a
     * shareid part.
     */
    private void dispatchUploadFile(Context context, String _token, File file,
                                    CloudDiskFile1 cloudDiskFile, CloudDiskFile1 dstFile, MessageCallback messageCallback){
        if (dstFile == null){
            if (!CloudDiskFileUtils.canModifyShare(cloudDiskFile)) {
                uploadFileWithShare(context, _token, file, cloudDiskFile, messageCallback);
            } else {
                uploadFileMultipart(context, _token, file, cloudDiskFile, messageCallback);
            }
        } else {
            if (CloudDiskFileUtils.canModifyShare(dstFile)) {
                uploadFileMultipart(context, _token, file, cloudDiskFile, messageCallback);
            } else {
                uploadFileWithShare(context, _token, file, cloudDiskFile, messageCallback);
            }
        }
    }

    /**
     * Streams the file as multipart form data with fldid, puid and _token parts, posted through
     * uploadFile. It uses Retrofit enqueue with a plain Callback instead of LiveData, so no
     * lifecycle owner is involved, and the callback runs even after the starting screen has gone.
     */
    private void uploadFileMultipart(Context context, String _token, File file, CloudDiskFile1 cloudDiskFile,
                                     final MessageCallback messageCallback) {
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean done) {
            }
        });
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), progressRequestBody)
                .addFormDataPart("fldid", cloudDiskFile.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                .addFormDataPart("_token", _token);

        // Both the connect limit and the read limit are raised to Integer.MAX_VALUE, in whatever
        // unit NetworkClient applies.
        NetworkClient.newInstance().connectTimeout(Integer.MAX_VALUE)
                .readTimeout(Integer.MAX_VALUE)
                .baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .uploadFile(builder.build())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // A blank response body produces no callback message. In that case the
                        // caller is not told of the outcome.
                        if (!StringUtil.isBlank(response.body())) {
                            parseUploadResult(response, messageCallback);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Any transport failure maps to the fixed failure text, and the Throwable
                        // is not reported.
                        messageCallback.onMessage("保存失败");
                    }
                });
    }

    /**
     * Parses the raw body string as CloudBaseResponse. getResult() true gives the success text,
     * and false gives the failure text. Any exception, including a Gson syntax error or a body
     * that parses to null, also gives the failure text and is logged. This failure text differs
     * from the one used by uploadNewFile and uploadFileWithTimestamp, so callers matching on text
     * must expect both.
     */
    private void parseUploadResult(Response<String> response, MessageCallback messageCallback) {
        try {
            Gson gson = GsonUtil.getGson();

            CloudBaseResponse cloudDiskResponse = gson.fromJson(response.body(), CloudBaseResponse.class);

            if (cloudDiskResponse.getResult()) {
                messageCallback.onMessage("保存成功");
            } else {
                messageCallback.onMessage("保存失败");
            }
        } catch (Exception e) {
            messageCallback.onMessage("保存失败");
            e.printStackTrace();
        }
    }

    /**
     * Shared-target upload, posted through uploadShare. It sends the same parts as
     * uploadFileMultipart plus shareid from the target's share info, so
     * cloudDiskFile.getShareInfo() must be non-null. A blank response body again sends no message.
     */
    private void uploadFileWithShare(Context context, String _token, File file,
                                     CloudDiskFile1 cloudDiskFile, final MessageCallback messageCallback){
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(file, new ProgressListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean done) {
            }
        });
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), progressRequestBody)
                .addFormDataPart("fldid", cloudDiskFile.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                .addFormDataPart("shareid", cloudDiskFile.getShareInfo().getShareid())
                .addFormDataPart("_token", _token);

        NetworkClient.newInstance().connectTimeout(Integer.MAX_VALUE)
                .readTimeout(Integer.MAX_VALUE)
                .baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .uploadShare(builder.build())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (!StringUtil.isBlank(response.body())) {
                            parseUploadResult(response, messageCallback);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        messageCallback.onMessage("保存失败");
                    }
                });
    }

    /**
     * cloudDiskFile1 is the caller's target folder, and cloudDiskFile is its dstFile. The given id
     * is stored in the payload with setObjectId2, which changes the caller's attachment object,
     * and the save methods then read it back through getObjectId2. Types other than video and
     * voice fall through with no request and no message.
     */
    private void updateAttachmentObjectId(Context context, String _token, String objectId2,
                                          Account account, Attachment attachment, CloudDiskFile1 cloudDiskFile1,
                                          CloudDiskFile1 cloudDiskFile, MessageCallback messageCallback) {
        if (Attachment.TYPE_VIDEO == attachment.getAttachmentType()) {
            AttVideo attVideo = attachment.getAtt_video();
            if (null == attVideo) return;
            // Writing before dispatch is what makes the later getObjectId2 reads return this id.
            // If the write were moved after the calls, the previously stored id would be sent.
            attVideo.setObjectId2(objectId2);
            if (null == cloudDiskFile){
                if (!CloudDiskFileUtils.canModifyShare(cloudDiskFile1)) {
                    // 分享内部视频复制
                    saveVideoByShare(context, _token, account, attVideo, cloudDiskFile1, messageCallback);
                } else {
                    // 个人网盘视频复制
                    saveVideoToFolder(context, account, _token, attVideo, cloudDiskFile1, messageCallback);
                }
            } else {
                // With a dstFile present, only its canModifyShare result is consulted, as in the
                // other dispatchers.
                if (CloudDiskFileUtils.canModifyShare(cloudDiskFile)) {
                    // 个人网盘视频复制
                    saveVideoToFolder(context, account, _token, attVideo, cloudDiskFile1, messageCallback);
                } else {
                    // 分享内部视频复制
                    saveVideoByShare(context, _token, account, attVideo, cloudDiskFile1, messageCallback);
                }
            }
        } else if (Attachment.TYPE_VOICE == attachment.getAttachmentType()) {
            AttVoice attVoice = attachment.getAtt_voice();
            if (null == attVoice) return;
            // Same write-before-dispatch order as for video.
            attVoice.setObjectId2(objectId2);
            if (null == cloudDiskFile) {
                if (!CloudDiskFileUtils.canModifyShare(cloudDiskFile1)) {
                    // 分享内部音频复制
                    saveVoiceByShare(context, _token, account, attVoice, cloudDiskFile1, messageCallback);
                } else {
                    // 个人网盘音频复制
                    saveVoiceToFolder(context, account, _token, attVoice, cloudDiskFile1, messageCallback);
                }
            } else {
                if (CloudDiskFileUtils.canModifyShare(cloudDiskFile)) {
                    // 个人网盘音频复制
                    saveVoiceToFolder(context, account, _token, attVoice, cloudDiskFile1, messageCallback);
                } else {
                    // 分享内部音频复制
                    saveVoiceByShare(context, _token, account, attVoice, cloudDiskFile1, messageCallback);
                }
            }
        }
    }

    /**
     * Copies the video into a folder by object id through saveShareFrom. It sends an empty string
     * in the slot where copyAttachmentToFolder sends the attachment's puid, and passes objectId2
     * as the file id. Unlike the cloud-file copy, a successful call with a null body reports a
     * fixed not-found text.
     */
    private void saveVideoToFolder(Context context, Account account, String _token,
                                   AttVideo attVideo, CloudDiskFile1 cloudDiskFile1,
                                   MessageCallback messageCallback){
        String fileName = attVideo.getFileTitle();

        // Appends the type as an extension only when the title contains no dot anywhere. For
        // example, clip with a type of mp4 becomes clip.mp4, while clip.mov is kept, and so is any
        // title with a dot in the middle. An empty title is left unchanged.
        if (!StringUtil.isEmpty(fileName) && -1 == fileName.lastIndexOf(".")) {
            fileName = fileName + "." + attVideo.getType();
        }

        String finalFileName = fileName;
        NetworkClient.newInstance().withParser(new ResponseParser<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse parse(ResponseBody response) throws IOException {
                return parseCloudBaseResponse(response);
            }

            public CloudBaseResponse parseCloudBaseResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .saveShareFrom(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile1.getResid(),
                        "", attVideo.getObjectId2(), attVideo.getResid(),
                        finalFileName, _token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> featureListResponse) {
                        handleCloudBaseResponse(featureListResponse);
                    }

                    public void handleCloudBaseResponse(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    messageCallback.onMessage(response.data.getMsg());
                                } else {
                                    messageCallback.onMessage("文件不存在！");
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Share-side video copy through saveToShare. It sends the target's resid and share id, the
     * video's resid, an empty string in the puid slot, and objectId2 as the file id. A null body
     * sends no message, unlike saveVideoToFolder.
     */
    private void saveVideoByShare(Context context, String _token, Account account,
                                  AttVideo attVideo, CloudDiskFile1 cloudDiskFile1,
                                  MessageCallback messageCallback){
        NetworkClient.newInstance().withParser(new ResponseParser<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse parse(ResponseBody response) throws IOException {
                return parseCloudBaseResponse(response);
            }

            public CloudBaseResponse parseCloudBaseResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .saveToShare(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile1.getResid(),
                        cloudDiskFile1.getShareInfo().getShareid(), attVideo.getResid(),
                        "", attVideo.getObjectId2(), _token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> featureListResponse) {
                        handleCloudBaseResponse(featureListResponse);
                    }

                    public void handleCloudBaseResponse(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    messageCallback.onMessage(response.data.getMsg());
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Voice counterpart of saveVideoToFolder, with the same extension rule and the same not-found
     * text for a null body. Empty strings are sent for both the puid and the resid, so objectId2
     * and the name are the only identifiers of the source.
     */
    private void saveVoiceToFolder(Context context, Account account, String _token,
                                   AttVoice attVoice, CloudDiskFile1 cloudDiskFile1,
                                   MessageCallback messageCallback){
        String fileName = attVoice.getFileTitle();

        // For example, memo with a type of amr becomes memo.amr, and a title that already has any
        // dot is kept as it is.
        if (!StringUtil.isEmpty(fileName) && -1 == fileName.lastIndexOf(".")) {
            fileName = fileName + "." + attVoice.getType();
        }

        String finalFileName = fileName;
        NetworkClient.newInstance().withParser(new ResponseParser<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse parse(ResponseBody response) throws IOException {
                return parseCloudBaseResponse(response);
            }

            public CloudBaseResponse parseCloudBaseResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .saveShareFrom(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile1.getResid(),
                        "", attVoice.getObjectId2(), "",
                        finalFileName, _token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> featureListResponse) {
                        handleCloudBaseResponse(featureListResponse);
                    }

                    public void handleCloudBaseResponse(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    messageCallback.onMessage(response.data.getMsg());
                                } else {
                                    messageCallback.onMessage("文件不存在！");
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Share-side voice copy. Both the resid and puid slots are empty strings, which leaves
     * objectId2 as the only source identifier, sent alongside the target's resid and share id. A
     * null body sends no message.
     */
    private void saveVoiceByShare(Context context, String _token, Account account,
                                  AttVoice attVoice, CloudDiskFile1 cloudDiskFile1,
                                  MessageCallback messageCallback){
        NetworkClient.newInstance().withParser(new ResponseParser<CloudBaseResponse>() {
            @Override
            public CloudBaseResponse parse(ResponseBody response) throws IOException {
                return parseCloudBaseResponse(response);
            }

            public CloudBaseResponse parseCloudBaseResponse(ResponseBody response) throws IOException {
                String json = response.string();
                Gson mGson = GsonUtil.getGson();
                return mGson.fromJson(json, CloudBaseResponse.class);
            }
        }).baseUrl("https://clouddisk.example/")
                .create(CloudDiskApi.class)
                .saveToShare(AccountManager.getInstance().getAccount().getPuid(), cloudDiskFile1.getResid(),
                        cloudDiskFile1.getShareInfo().getShareid(), "",
                        "", attVoice.getObjectId2(), _token)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> featureListResponse) {
                        handleCloudBaseResponse(featureListResponse);
                    }

                    public void handleCloudBaseResponse(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            // 加载中...
                        } else {
                            if (response.isSuccess()) {
                                if (response.data != null) {
                                    messageCallback.onMessage(response.data.getMsg());
                                }
                            } else if (response.isError()) {
                                messageCallback.onMessage(response.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * The only channel for outcomes. It receives fixed texts, server messages or network error
     * messages. Some paths never call it, for example a null payload, a null file, a blank upload
     * body, or a null body from a copy request, so callers should not wait on a reply.
     */
    public interface MessageCallback {
        /**
         * Called from the LiveData observers and the Retrofit callbacks, once for each non-loading
         * result they handle.
         */
        void onMessage(String message);
    }
}
