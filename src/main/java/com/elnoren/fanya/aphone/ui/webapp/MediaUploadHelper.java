/*
 * Collects media for a web page and sends the outcome back through a BaseJsBridge. The start
 * methods launch the video picker, the camera or the multi-image page with the caller's request
 * codes. The send methods take what comes back, read the video's path and size from its Uri, check
 * limits, and upload. Cloud-disk uploads use a CloudUploadTask with a progress popup that can
 * cancel or retry. Third-party cloud uploads use a ThirdCloudUploadTask behind a progress dialog.
 * Each outcome is built into JSON and passed to triggerJs under CHOOSE_IMAGE_RESULT, and the
 * shared handler closes finished popups a second later.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.ThirdCloudUploadTask;
import com.elnoren.mobile.clouddisk.UploadProgressPopup;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.downloadcenter.util.DownloadSizeFormatter;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.record.manager.RecordManager2;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The media side of a chapter card's CLIENT_CHOOSE_IMAGE: opens the video picker, the camera and
 * the multi-image page, uploads the picked video or images and sends the results to the page
 * under CLIENT_CHOOSE_IMAGE_RESULT (a cancel as {"result":-1,"camera":type}).
 */
public class MediaUploadHelper {

    public static final String CHOOSE_IMAGE_RESULT = "CLIENT_CHOOSE_IMAGE_RESULT";

    /**
     * new Handler() binds to the looper of the thread that builds this helper, so the helper must
     * be built on a looper thread such as the UI thread for dismissLater to work.
     */
    private Handler handler = new Handler();

    /**
     * Opens the video picker; its pick comes back under videoRequest as a "video_uri" extra.
     * fileRequest is kept for a file picker whose result would come back as the intent's data.
     */
    public static void startVideoSelect(Activity activity, int fileRequest, int videoRequest) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        activity.startActivityForResult(intent, videoRequest);
    }

    /**
     * Opens the photo and short-video camera for up to maxImages photos; while a voice call or a
     * recording runs the camera only shows why it cannot be used.
     */
    public void startJCamera(Activity activity, int maxImages, int requestCode) {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withMaxImage(maxImages);
        RecordManager2 recordManager = RecordManager2.getInstance();
        // A voice call is checked first; if a call and a recording are both active, only the call
        // message is set.
        if (VoiceCallManager.isInstanceActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (recordManager != null && recordManager.getState() == 1) {
            // The recording case sets status 257 as well as its message; the call case sets no
            // status.
            builder.withStatus(257);
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.start(activity, builder.build(), requestCode);
    }

    /**
     * Opens the multi-image page over the selected images; its result comes back to the fragment
     * as an "images" JSON extra.
     */
    public void openUploadList(Fragment fragment, List<ImageItem> images, int requestCode) {
        // Only null is refused; an empty list still opens the page.
        if (images == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), UploadListActivity.class);
        Bundle data = new Bundle();
        // Copied into a new ArrayList because putParcelableArrayList takes an ArrayList of
        // Parcelable.
        data.putParcelableArrayList("selectImage", new ArrayList<Parcelable>(images));
        data.putInt("mode", 1);
        intent.putExtras(data);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends the multi-image page's result: the camera type and the page's JSON as "files".
     */
    public void sendCameraResult(String json, int chooseType, BaseJsBridge bridge) {
        try {
            JSONObject data = new JSONObject();
            data.put("camera", chooseType);
            // The page's JSON is put in as a string, so "files" reaches the page as encoded text,
            // not as a nested array.
            data.put("files", json);
            bridge.triggerJs(CHOOSE_IMAGE_RESULT, data.toString());
        } catch (Exception e) {
            // On a JSON error the page receives nothing.
            e.printStackTrace();
        }
    }

    /**
     * Uploads the picked video to the cloud disk when it is within maxSize (0: no limit) and sends
     * its name, objectid, resid, type and size; an oversized video gets a cancel result.
     */
    public void sendVideoWithLimit(Activity activity, Uri uri, int chooseType, long maxSize, BaseJsBridge bridge) {
        VideoInfo info = readVideoInfo(activity, uri);
        // An unreadable video only shows a toast; unlike the oversize case, no cancel result is
        // sent.
        if (info == null || StringUtils.isEmpty(info.path)) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.video_no_tip));
            return;
        }
        // A maxSize of 0 skips the check. With a 50 MB limit, a 60 MB video gets a toast and a
        // cancel. A size of 0 (no SIZE column) always passes.
        if (maxSize != 0 && info.size > maxSize) {
            ToastUtils2.show(activity, "视频文件超过" + DownloadSizeFormatter.formatSize(maxSize));
            sendCancel(bridge, chooseType);
            return;
        }
        uploadVideo(activity, new File(info.path), info.size, chooseType, bridge);
    }

    /**
     * Uploads a video of up to 100 MB to the third-party cloud and sends its html, duration, size,
     * width and height.
     */
    public void sendThirdCloudVideo(final Activity activity, Uri uri, final BaseJsBridge bridge) {
        final VideoInfo info = readVideoInfo(activity, uri);
        if (info == null || StringUtils.isEmpty(info.path)) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.video_no_tip));
            return;
        }
        // 100 * 1024 * 1024 = 104857600 bytes; a larger video only gets a toast, and no cancel is
        // sent.
        if (info.size > 100 * 1024 * 1024) {
            ToastUtils2.show(activity, "视频文件超过100M");
            return;
        }
        List<String> paths = new ArrayList<>();
        paths.add(info.path);
        uploadToThirdCloud(activity, paths, new ThirdCloudResult() {
            @Override
            public void onUploaded(List<ThirdCloudData> data) throws Exception {
                // Only the first entry is used because exactly one path was uploaded.
                ThirdCloudData cloudData = data.get(0);
                JSONObject json = new JSONObject();
                json.put("html", cloudData.getHtml());
                // Duration, width and height come from readVideoInfo and stay 0 when the metadata
                // could not be read.
                json.put("duration", info.duration);
                json.put("size", info.size);
                json.put("width", info.width);
                json.put("height", info.height);
                bridge.triggerJs(CHOOSE_IMAGE_RESULT, json.toString());
            }
        });
    }

    /**
     * Uploads the images to the third-party cloud and sends {"files":[{html,width,heith,size}]};
     * compressed copies are deleted when the process ends.
     */
    public void sendThirdCloudImages(Activity activity, final List<ImageItem> images, final BaseJsBridge bridge) {
        if (images == null || images.isEmpty()) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (ImageItem item : images) {
            paths.add(item.getImagePath());
        }
        uploadToThirdCloud(activity, paths, new ThirdCloudResult() {
            @Override
            public void onUploaded(List<ThirdCloudData> data) throws Exception {
                JSONArray files = new JSONArray();
                for (ThirdCloudData cloudData : data) {
                    JSONObject item = new JSONObject();
                    item.put("html", cloudData.getHtml());
                    item.put("width", cloudData.getWidth());
                    // The height goes under the key "heith", so renaming the key changes what the
                    // page receives.
                    item.put("heith", cloudData.getHeight());
                    item.put("size", cloudData.getSize());
                    files.put(item);
                }
                JSONObject result = new JSONObject();
                result.put("files", files);
                bridge.triggerJs(CHOOSE_IMAGE_RESULT, result.toString());
                // Only images not uploaded as originals are scheduled for deletion; the user's
                // original files are left alone.
                for (ImageItem item : images) {
                    if (!item.isUploadOriginal()) {
                        new File(item.getImagePath()).deleteOnExit();
                    }
                }
            }
        });
    }

    /**
     * Allowed to throw so every JSON error in a result builder is caught and logged in one place,
     * in uploadToThirdCloud.
     */
    private interface ThirdCloudResult {
        void onUploaded(List<ThirdCloudData> data) throws Exception;
    }

    private void uploadToThirdCloud(final Activity activity, List<String> paths, final ThirdCloudResult callback) {
        // The dialog is shown from the task's onStart and dismissed in onResult.
        final ProgressDialog loading = new ProgressDialog(activity);
        loading.setMessage(activity.getString(R.string.common_please_wait));
        ThirdCloudUploadTask task = new ThirdCloudUploadTask(paths);
        task.setUploadListener(new ThirdCloudUploadTask.UploadListener() {
            @Override
            public void onStart() {
                loading.show();
            }

            @Override
            public void onResult(Result result) {
                // When the activity is finishing, the dialog is not dismissed and the callback
                // does not run.
                if (activity.isFinishing()) {
                    return;
                }
                loading.dismiss();
                // Any status other than 1 closes the dialog and sends nothing to the page.
                if (result.getStatus() == 1) {
                    try {
                        // The task's data is cast without a check to a list of ThirdCloudData.
                        callback.onUploaded((List<ThirdCloudData>) result.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgress(int currentProgress, int max) {
            }
        });
        // On the thread pool the upload can run alongside other AsyncTasks instead of waiting on
        // the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void uploadVideo(final Activity activity, final File file, final long size, final int chooseType,
                             final BaseJsBridge bridge) {
        // The popup is anchored to the activity's content view.
        final UploadProgressPopup popup = new UploadProgressPopup(activity,
                activity.getWindow().getDecorView().findViewById(android.R.id.content));
        // An AsyncTask can run only once, so each attempt, including a retry, builds a new task
        // and a new popup through this method.
        final CloudUploadTask task = new CloudUploadTask(file, activity);
        popup.setListener(new UploadProgressPopup.UploadActionListener() {
            @Override
            public void onCancel() {
                // The cancel result is sent right away, without waiting for the task to stop.
                task.cancel(true);
                sendCancel(bridge, chooseType);
            }

            @Override
            public void onRetry() {
                popup.dismiss();
                uploadVideo(activity, file, size, chooseType, bridge);
            }
        });
        task.setUploadCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                popup.show(Color.parseColor("#33000000"));
            }

            @Override
            public void onResult(Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                String raw = result.getRawData();
                // An empty raw response counts as failure: the popup shows failure, closes after a
                // second, and a cancel result is sent.
                if (StringUtils.isEmpty(raw)) {
                    popup.showFailure();
                    dismissLater(popup);
                    sendCancel(bridge, chooseType);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(raw);
                    // Success depends only on the boolean "result" in the server's JSON.
                    if (obj.optBoolean("result")) {
                        popup.showSuccess();
                        dismissLater(popup);
                        String name = file.getName();
                        JSONObject json = new JSONObject();
                        json.put("name", name);
                        json.put("objectid", obj.optString("objectId"));
                        json.put("resid", obj.optString("resid"));
                        // The camera type goes here as a string under "camare", while sendCancel
                        // sends it as a number under "camera".
                        json.put("camare", "" + chooseType);
                        // Takes the text after the last dot, so "clip.mp4" gives "mp4"; with no
                        // dot, lastIndexOf returns -1 and the whole name is used.
                        json.put("type", name.substring(name.lastIndexOf(".") + 1));
                        json.put("datasize", size);
                        bridge.triggerJs(CHOOSE_IMAGE_RESULT, json.toString());
                    } else {
                        // A server refusal shows its errorMsg, but no cancel result is sent to the
                        // page.
                        popup.showFailure();
                        dismissLater(popup);
                        ToastUtils2.show(activity, obj.optString("errorMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    popup.showFailure();
                    dismissLater(popup);
                    sendCancel(bridge, chooseType);
                }
            }

            @Override
            public void onProgress(int currentProgress, int max) {
                // Progress moves the popup's bar; the third-party path ignores progress.
                popup.updateProgress(currentProgress, max);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The 1000 ms delay keeps the success or failure state on screen for a second before the popup
     * closes.
     */
    private void dismissLater(final UploadProgressPopup popup) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 1000);
    }

    private void sendCancel(BaseJsBridge bridge, int chooseType) {
        try {
            JSONObject cancel = new JSONObject();
            // A result of -1 with the camera type is the page's cancel signal, used for oversize,
            // failed and user-cancelled uploads.
            cancel.put("result", -1);
            cancel.put("camera", chooseType);
            bridge.triggerJs(CHOOSE_IMAGE_RESULT, cancel.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields that cannot be read keep Java's defaults: null for path and 0 for the numbers.
     */
    private static class VideoInfo {
        String path;
        long size;
        long duration;
        int width;
        int height;
    }

    /**
     * Path and size of the video (from the content resolver for a content Uri, else the file),
     * with its duration and frame size when they can be read.
     */
    private VideoInfo readVideoInfo(Activity activity, Uri uri) {
        VideoInfo info = new VideoInfo();
        // A null Uri returns null, which both callers report with the "no video" toast.
        if (uri == null) {
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // Without a DATA column the path stays null, and the callers report the video as
                // unreadable.
                int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (pathIndex > -1) {
                    info.path = cursor.getString(pathIndex);
                }
                int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                if (sizeIndex > -1) {
                    info.size = cursor.getLong(sizeIndex);
                }
            } finally {
                // The finally block closes the cursor even on the early return when the cursor is
                // empty.
                cursor.close();
            }
        } else {
            // Any other scheme is read as a file path; a missing file gives length 0.
            File file = new File(uri.getPath());
            info.path = file.getAbsolutePath();
            info.size = file.length();
        }
        if (!StringUtils.isEmpty(info.path)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(info.path);
                // A missing key makes parseLong or parseInt throw on null. The catch keeps the
                // values already parsed, so with the duration read but no width, both width and
                // height stay 0.
                info.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                info.width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                info.height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // release() is wrapped on its own so a failure there does not escape
                    // readVideoInfo.
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }
}
