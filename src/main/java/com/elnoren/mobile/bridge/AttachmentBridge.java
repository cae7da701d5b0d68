/*
 * Exposes cloud-disk and attachment upload services through one helper by delegating to
 * process-wide managers obtained with the application context. Listener and upload calls are split
 * between the voice upload manager and the video upload manager, so a listener must be removed
 * through the method that targets the same manager it was added to. Local files are uploaded by
 * background tasks whose events are relayed to a caller callback. File classification and parsing
 * go to static utilities, and the user token is fetched as observable network data tied to a
 * lifecycle owner.
 */
package com.elnoren.mobile.bridge;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.clouddisk.AttCloudDiskFile;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils2;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.ResourceHelper;
import com.elnoren.mobile.clouddisk.UploadCallback;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.hooks.callbacks.CloudDiskHelper;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class AttachmentBridge implements CloudDiskHelper {
    @Override
    public void addUploadListener(AttachmentListener listener) {
        VoiceUploadManager.getInstance(AppContextHolder.getContext()).addListener(listener);
    }

    @Override
    public void addStatusListener(AttachmentListener listener) {
        // Status listeners are the video manager's.
        VideoUploadManager2.getInstance(AppContextHolder.getContext()).addListener(listener);
    }

    @Override
    public void cancelUpload(UploadAttachment attachment) {
        VoiceUploadManager.getInstance(AppContextHolder.getContext()).enqueue(attachment);
    }

    @Override
    public void startUpload(UploadAttachment attachment) {
        // Uploads go through the video manager's queue.
        VideoUploadManager2.getInstance(AppContextHolder.getContext()).enqueueUpload(attachment);
    }

    @Override
    public void removeUploadListener(AttachmentListener listener) {
        // Upload listeners are the voice manager's.
        VoiceUploadManager.getInstance(AppContextHolder.getContext()).removeListener(listener);
    }

    @Override
    public void removeStatusListener(AttachmentListener listener) {
        VideoUploadManager2.getInstance(AppContextHolder.getContext()).removeListener(listener);
    }

    @Override
    public void upload(List<String> originals, final UploadCallback callback) {
        // A null or empty list returns before any task exists, so the callback gets no onStart or
        // result at all.
        if (originals == null || originals.isEmpty()) {
            return;
        }
        ResourceHelper helper = new ResourceHelper(originals);
        // Each listener method forwards only when the caller supplied a callback, so passing null
        // still runs the upload but reports nothing.
        helper.setListener(new ResourceHelper.Listener() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(Result result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onProgress(int finished, int total) {
                if (callback != null) {
                    callback.onProgress(finished, total);
                }
            }
        });
        // Running on the shared thread pool lets this list upload proceed alongside other
        // AsyncTask work instead of waiting in the default serial queue.
        helper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void upload(File original, final UploadCallback callback) {
        // A null or nonexistent file returns silently, with no callback, just like the empty-list
        // case.
        if (original == null || !original.exists()) {
            return;
        }

        // The task gets the application context, not a caller's activity.
        CloudUploadTask task = new CloudUploadTask(original, AppContextHolder.getContext());
        task.setCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onResult(Result result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            public void onProgress(int uploaded, int total) {
                if (callback != null) {
                    callback.onProgress(uploaded, total);
                }
            }
        });
        // Uses the default serial executor, unlike the list upload.
        task.execute();
    }

    @Override
    public boolean isImage(AttCloudDiskFile file) {
        return CloudDiskFileUtils.isImage(file);
    }

    @Override
    public boolean isVideo(AttCloudDiskFile file) {
        return CloudDiskFileUtils.isVideo(file);
    }

    /**
     * Width, height and the loading resource id pass straight through to the placeholder filler;
     * no scaling or defaults are added here.
     */
    @Override
    public String getThumbnailUrl(String url, int width, int height, int loadingId) {
        return CloudDiskFileUtils.fillOriginPlaceholder(url, width, height, loadingId);
    }

    @Override
    public int getDefaultIconResId(Context context, AttCloudDiskFile file) {
        return CloudDiskFileUtils2.getIconResId(context, file);
    }

    /**
     * Video attachments go to the video manager's toggle call, whereas voice attachments are
     * enqueued on the voice manager; extraInfo and code pass through unchanged in both.
     */
    @Override
    public void uploadVideo(Attachment attachment, String extraInfo, int code) {
        VideoUploadManager2.getInstance(AppContextHolder.getContext()).toggleAttachmentUpload(attachment, extraInfo, code);
    }

    @Override
    public void uploadVoice(Attachment attachment, String extraInfo, int code) {
        VoiceUploadManager.getInstance(AppContextHolder.getContext()).enqueueVoice(attachment, extraInfo, code);
    }

    @Override
    public ArrayList<CloudDiskFile1> parseCloudFiles(String response, Account account) {
        return CloudDiskFileUtils.parseFileList(response, account);
    }

    @Override
    public List<Attachment> createFileAttachments(ArrayList<CloudDiskFile1> list) {
        return CloudDiskFileUtils.toAttachments(list);
    }

    @Override
    public void fetchUserToken(Context activity, Observer<ApiResponse<UserToken>> observer) {
        // Nothing is requested, and the observer is never called, when the context or observer is
        // null or the context is not a LifecycleOwner, because the response is observed against
        // that owner.
        if (activity == null || observer == null) {
            return;
        }
        if (!(activity instanceof LifecycleOwner)) {
            return;
        }
        // A client is built with a converter that reads the whole response body as text and maps
        // it to UserToken with the shared Gson; the API's getUserToken result is then observed
        // with the caller's lifecycle owner and observer.
        NetworkManager.getInstance().converter(new ResponseBodyParser<UserToken>() {
            @Override
            public UserToken parse(ResponseBody body) throws IOException {
                // OkHttp's string() reads the entire body into memory and can be consumed only
                // once.
                String json = body.string();
                return GsonProvider.getGson().fromJson(json, UserToken.class);
            }
        }).baseUrl("https://cloud-disk.example/").create(CloudDiskApi.class).getUserToken().observe((LifecycleOwner) activity, observer);
    }
}
