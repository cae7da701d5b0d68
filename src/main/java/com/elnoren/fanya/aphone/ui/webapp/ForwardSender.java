/*
 * Bridges native pickers, the camera, the recorder and uploads back to a web page: each send
 * method packs a result into a JSON string and hands it to BaseJsBridge.triggerJs under a fixed
 * event name. Images are optionally recompressed and base64-encoded on a background AsyncTask,
 * which sends one event per image. Videos are first resolved by queryMediaInfo to a path, size and
 * metadata, then uploaded through CloudUploadTask or ResourceHelper, with an UploadProgressPopup
 * showing progress. The shared Handler delays popup dismissal on the thread that built this
 * object, so instances must be created on a thread with a Looper, such as the main thread. Several
 * failures on the web video path report a cancel event carrying result -1 to the bridge's own
 * handler name.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.elnoren.fanya.aphone.ui.course.AttachmentHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.ResourceHelper;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.UploadProgressPopup;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.downloadcenter.util.DownloadSizeFormatter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.util.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送微应用分享信息
 */
@NBSInstrumented
public class ForwardSender {
    /**
     * Bound to the Looper of the thread that constructs this object. It is used only to dismiss
     * popups 1000 ms after success or failure is shown, so construction must happen on a thread
     * that has a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Event name for the image, camera, video and third-party cloud results sent to the page.
     * Receivers must tell these results apart by their JSON fields.
     */
    public static final String CHOOSE_IMAGE_RESULT = "CLIENT_CHOOSE_IMAGE_RESULT";
    //Client选择图片结果
    public static final String SELECT_RESULT = "CLIENT_SELECT_RES";
    //Client选择笔记结果
    public static final String SELECT_NOTE = "CLIENT_SELECT_NOTE";
    //client选择云资源结果
    public static final String SELECT_CLOUDRES = "CLIENT_SELECT_CLOUDRES";
    //录音
    public static final String AUDIO_RECORD = "CLIENT_AUDIO_RECORD";
    //client专用选择群组结果
    public static final String SELECT_GROUP = "CLIENT_SELECT_GROUP";
    //client专用选择聊天窗口
    public static final String SELECT_CHAT = "CLIENT_SELECT_CHAT";

    // 压缩图片时计算采样率所用的参考边长
    public static final int MAX_IMAGE_SIZE = 850;

    private final static String KEY_NAME = "name";
    private final static String KEY_LINK = "link";

    /**
     * 发送图片
     */
    public void sendImages(final List<ImageItem> list, final BaseJsBridge bridge) {
        // A null list sends nothing. An empty list still starts the task, which then only clears
        // the list.
        if (list == null) return;

        // Runs on the thread pool, so several sends can encode in parallel. Progress and
        // completion callbacks come back on the main thread, where triggerJs is called.
        new AsyncTask<Void, String, List<String>>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected List<String> doInBackground(Void... voids) {
                return buildImages(voids);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                reportProgress(values);
            }

            @Override
            protected void onPostExecute(List<String> strings) {
                cleanUp(strings);
            }

            /**
             * 构造图片信息
             * @return 图片地址List
             */
            protected List<String> buildImages(Void... voids) {
                // Collects only the temporary compressed files, so cleanUp deletes those and never
                // the user's originals.
                List<String> dataList = new ArrayList<>();
                for (ImageItem i : list) {
                    JSONArray arr = new JSONArray();
                    JSONObject jo = new JSONObject();
                    try {
                        String path = i.getImagePath();
                        String imgName;
                        // Originals are sent untouched under their own file name. All other images
                        // are first shrunk to a JPEG in the app's zipimg folder.
                        if (i.isUploadOriginal()) {
                            imgName = new File(path).getName();
                        } else {
                            // The compressed copy is named after the current time to the
                            // millisecond, with a .jpg extension.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            String timeStr = sdf.format(new Date());
                            imgName = timeStr + ".jpg";
                            File zipFile = new File(AppConfig.BASE_DIR + "/topicimg/zipimg/", imgName);
                            // Creates the cache folder on first use so that saving the bitmap does
                            // not fail for a missing parent directory.
                            if (!zipFile.getParentFile().exists()) {
                                zipFile.getParentFile().mkdirs();
                            }
                            compressImage(path, zipFile.getAbsolutePath());
                            path = zipFile.getAbsolutePath();
                            imgName = zipFile.getName();
                            dataList.add(path);
                        }

                        // Takes the text after the last dot. A name without a dot yields the whole
                        // name as the extension, because lastIndexOf returns -1 and adding 1 gives
                        // 0.
                        String fileExt = imgName.substring(imgName.lastIndexOf(".") + 1);
                        jo.put("name", imgName);
                        jo.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt));
                        // The whole file is read into memory and base64-encoded, so a large
                        // original produces an equally large event payload.
                        jo.put("data", VideoUploadUtils.encodeFileToBase64(path));

                        arr.put(jo);
                        JSONObject result = new JSONObject();
                        result.put("files", arr);
                        // Each image is sent as its own {files:[{name,type,data}]} object as soon
                        // as it is encoded. An exception in this try block skips only that image;
                        // the loop continues with the next one.
                        publishProgress(!(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString(result));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                return dataList;
            }

            /**
             * 发送图片base64编码
             */
            protected void reportProgress(String... values) {
                // Runs on the main thread. values[0] is the single JSON string published for one
                // image.
                bridge.triggerJs(CHOOSE_IMAGE_RESULT, values[0]);
            }

            /**
             * 发送完成，清除压缩文件
             */
            protected void cleanUp(List<String> strings) {
                // Runs after every image has been processed, so the compressed copies are deleted
                // only once their base64 data has already been published.
                for (String s : strings) {
                    File del = new File(s);
                    if (del.exists()) {
                        del.delete();
                    }
                }
                // Clears the caller's list, so the same ImageItem list object is empty after
                // sending.
                list.clear();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The chosen result arrives in the fragment's onActivityResult under the given request code.
     * images must really be an ArrayList because of the cast below. Mode 1 is passed to
     * UploadListActivity unchanged.
     */
    public void openUploadList(Fragment fragment, List<ImageItem> images, int request) {
        if (images == null) return;

        Intent intent = new Intent(fragment.getContext(), UploadListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectImage", (ArrayList<ImageItem>) images);
        bundle.putInt("mode", 1);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, request);
    }

    public void sendCameraResult(String resultJson, int camera, BaseJsBridge bridge) {
        try {
            JSONObject result = new JSONObject();
            // resultJson is stored as a string value, not parsed, so the page must parse files
            // itself.
            result.put("camera", camera);
            result.put("files", resultJson);
            bridge.triggerJs(CHOOSE_IMAGE_RESULT, !(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void compressImage(String sourcePath, String targetPath) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel instead of four, which halves the memory of the
            // decoded bitmap.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // 只计算图片宽高
            options.inJustDecodeBounds = true;
            NBSBitmapFactoryInstrumentation.decodeFile(sourcePath, options);
            // Ratio of the longest side to 850. For example, a 4000x3000 photo gives about 4.7.
            float scaleValue = Math.max(options.outWidth, options.outHeight) * 1.0f / MAX_IMAGE_SIZE;
            // Rounds the ratio to a power of two for the sample size: above 8 gives 16, 6 to 8
            // gives 8, 3 to under 6 gives 4, and above 1.5 to under 3 gives 2. So 4.7 becomes 4,
            // and the 4000x3000 photo decodes at about 1000x750.
            if (scaleValue > 8) {
                scaleValue = 16;
            } else if (scaleValue >= 6) {
                scaleValue = 8;
            } else if (scaleValue >= 3) {
                scaleValue = 4;
            } else if (scaleValue > 1.5) {
                scaleValue = 2;
            }
            // Ratios of 1.5 or less, such as 1200/850 ≈ 1.41, leave the sample size at its default
            // and decode at full size.
            if (scaleValue >= 2) {
                options.inSampleSize = (int) scaleValue;
            }
            options.inJustDecodeBounds = false;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(sourcePath, options);
            // Writes the decoded bitmap to the target path as a JPEG at quality 30.
            ActivityUtils.saveBitmap(bitmap, targetPath, Bitmap.CompressFormat.JPEG, 30);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // Recycles the bitmap in every case, freeing its pixel memory right away.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 发送云盘文件选择结果
     */
    public void sendCloudDiskFiles(final ArrayList<CloudDiskFile1> list, BaseJsBridge bridge) {
        if (list == null) return;

        try {
            Gson gson = GsonProvider.get();
            // Serializes the selected files with the shared Gson instance from GsonProvider.
            String s = !(gson instanceof Gson) ? gson.toJson(list) : NBSGsonInstrumentation.toJson(gson, list);
            JSONObject result = new JSONObject();
            // selectInfo holds the Gson output as a string inside the outer JSON, so the page has
            // to decode it twice.
            result.put("selectInfo", s);
            bridge.triggerJs(SELECT_CLOUDRES, !(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startVideoSelect(Activity activity, int camera, int requestCode) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        // The chosen video comes back through the activity's onActivityResult with requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public void sendVideo(Activity activity, Uri uri, BaseJsBridge bridge) {
        // -50 marks a send with no camera value, which uploadVideo then leaves out of its result.
        // A size limit of 0 disables the size check.
        sendVideoWithLimit(activity, uri, -50, 0, bridge);
    }

    public void sendVideoWithLimit(Activity activity, Uri uri, int camera, long sizeLimit, BaseJsBridge bridge) {
        // queryMediaInfo returns null for a content URI with no matching row. That case is handled
        // below like a missing path.
        HashMap<String, Object> info = queryMediaInfo(activity, uri);

        String path = "";
        if (info != null && info.containsKey("path")) {
            path = (String) info.get("path");
        }

        if (StringUtils.isEmpty(path)) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.video_no_tip));
            return;
        }

        // size is unboxed as a long, so the info map must hold a size whenever a path was found.
        long size = (long) info.get("size");
        // For example, a limit of 20971520 with a 30 MB file shows a toast with the formatted
        // limit and sends a cancel event instead of uploading.
        if (sizeLimit != 0 && size > sizeLimit) {
            ToastUtils2.show(activity, "视频文件超过" + DownloadSizeFormatter.format(sizeLimit));
            sendCancelResult(bridge, camera);
            return;
        }
        uploadVideo(activity, new File(path), size, camera, bridge);
    }

    public void sendVideoToCourse(Activity activity, Uri uri, AttachmentHelper.StringCallback callback, View contentView) {
        // Same lookup as sendVideoWithLimit but without a size limit. The outcome goes to the
        // callback instead of the page.
        HashMap<String, Object> info = queryMediaInfo(activity, uri);

        String path = "";
        if (info != null && info.containsKey("path")) {
            path = (String) info.get("path");
        }

        if (StringUtils.isEmpty(path)) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.video_no_tip));
            return;
        }

        long size = (long) info.get("size");
        uploadVideoToCourse(activity, new File(path), size, callback, contentView);
    }

    /**
     * Returns a map with the keys path and size, plus duration, width and height when the metadata
     * can be read. It returns null only for a content URI whose query gives no cursor or no rows.
     */
    public HashMap<String, Object> queryMediaInfo(Activity activity, Uri uri) {
        HashMap<String, Object> video = null;
        if (uri.toString().startsWith("content://")) {
            // Queries all columns and reads only the first row.
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    video = new HashMap<>();
                    int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String pathname = "";
                    // getColumnIndex returns -1 when the provider has no such column. In that case
                    // path or size is simply absent from the map.
                    if (index > -1) {
                        pathname = cursor.getString(index);
                        video.put("path", pathname);
                    }
                    index = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                    if (index > -1) {
                        video.put("size", cursor.getLong(index));
                    }
                    // Without a path column, the empty path makes readVideoMetadata return at
                    // once.
                    readVideoMetadata(video, pathname);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        } else {
            File p = new File(uri.getPath());
            video = new HashMap<>();
            video.put("path", p.getAbsolutePath());
            video.put("size", p.length());
            readVideoMetadata(video, uri.getPath());
        }

        return video;
    }

    /**
     * 视频文件信息，width，height，duration
     */
    private void readVideoMetadata(HashMap<String, Object> video, String path) {
        // Nothing is added for an empty path.
        if (StringUtils.isEmpty(path)) return;

        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        Bitmap firstFrame = null;
        try {
            // Any failure from here on, such as an unreadable file or a missing duration, is
            // caught. The keys written so far stay in the map, and later keys are left absent.
            metadataRetriever.setDataSource(path);
            String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            video.put("duration", Long.parseLong(duration));
            // Takes the frame at 1 microsecond. Its real pixel size is preferred over the width
            // and height declared by the container.
            firstFrame = metadataRetriever.getFrameAtTime(1);
            if (firstFrame != null) {
                video.put("width", firstFrame.getWidth());
                video.put("height", firstFrame.getHeight());
                // The frame is recycled at once because only its size was needed.
                firstFrame.recycle();
            } else {
                String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                video.put("width", Integer.parseInt(width));
                video.put("height", Integer.parseInt(height));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release has its own try, so a failure there is only logged and not thrown to the
                // caller.
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadVideo(final Activity activity, final File file, final long size, final int camera, final BaseJsBridge bridge) {
        // The popup is anchored to the bridge's WebView. Each call builds a fresh popup and a
        // fresh task.
        final UploadProgressPopup popup = new UploadProgressPopup(activity, bridge.webView);
        final CloudUploadTask uploadTask = new CloudUploadTask(file, activity);
        popup.setListener(new UploadProgressPopup.UploadActionListener() {
            @Override
            public void onCancel() {
                // Cancelling stops the task and tells the page through the cancel event.
                uploadTask.cancel(true);
                sendCancelResult(bridge, camera);
            }

            @Override
            public void onRetry() {
                // Retry dismisses this popup and starts a complete new upload of the same file,
                // with a new popup, task and listeners.
                if (uploadTask != null) {
                    popup.dismiss();
                    uploadVideo(activity, file, size, camera, bridge);
                }
            }
        });

        uploadTask.setCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                // The popup is shown over a translucent black background when the upload starts.
                popup.show(Color.parseColor("#33000000"));
            }

            @Override
            public void onResult(Result result) {
                // Results that arrive after the activity has started finishing are dropped, so no
                // popup or toast touches a closing window.
                if (activity.isFinishing())
                    return;
                String data = result.getRawData();
                // An empty response counts as a failure. The popup shows failure and is dismissed
                // a second later, and the page receives the cancel event.
                if (StringUtils.isEmpty(data)) {
                    showFailureAndDismiss(popup);
                    sendCancelResult(bridge, camera);
                    return;
                }
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
                    // Only the result flag decides success. A missing flag reads as false.
                    boolean isSuccess = jsonObject.optBoolean("result");
                    if (isSuccess) {
                        popup.showSuccess();
                        // Dismisses the popup one second later so that the success state stays
                        // visible.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        String objectId = jsonObject.optString("objectId");
                        String resid = jsonObject.optString("resid");
                        JSONObject qr = new JSONObject();
                        String imgName = file.getName();
                        qr.put("name", imgName);
                        qr.put("objectid", objectId);
                        qr.put("resid", resid);
                        // Camera -50, as set by sendVideo, leaves out the camare key. Any other
                        // value is sent as a string.
                        if (camera != -50) {
                            qr.put("camare", camera + "");
                        }
                        // type is the file extension, for example mp4 for clip.mp4.
                        qr.put("type", imgName.substring(imgName.lastIndexOf(".") + 1));
                        // datasize is the size found by queryMediaInfo; the file is not read again
                        // here.
                        qr.put("datasize", size);
                        String videoInfo = !(qr instanceof JSONObject) ? qr.toString() : NBSJSONObjectInstrumentation.toString(qr);
                        bridge.triggerJs(CHOOSE_IMAGE_RESULT, videoInfo);
                    } else {
                        // When the result flag is false, the server's errorMsg is shown in a
                        // toast.
                        showFailureAndDismiss(popup);
                        ToastUtils2.show(activity, jsonObject.optString("errorMsg"));
                    }
                } catch (Exception e) {
                    // A malformed response is treated like an empty one, including sending the
                    // cancel event.
                    e.printStackTrace();
                    showFailureAndDismiss(popup);
                    sendCancelResult(bridge, camera);
                }
            }

            @Override
            public void onProgress(int progress, int size) {
                // Forwards the progress values to the popup exactly as the task reports them.
                popup.updateProgress(progress, size);
            }
        });
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showFailureAndDismiss(final UploadProgressPopup popup) {
        // Shows the failure state, then dismisses the popup after 1000 ms through the shared
        // handler.
        popup.showFailure();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 1000);
    }

    private void sendCancelResult(BaseJsBridge bridge, int camera) {
        // Nothing is sent when no bridge is given.
        if (bridge != null) {
            try {
                JSONObject result = new JSONObject();
                // result -1 and the camera value go to the bridge's own handlerName, not to
                // CHOOSE_IMAGE_RESULT.
                result.put("result", -1);
                result.put("camera", camera);
                bridge.triggerJs(bridge.handlerName, !(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as uploadVideo, but the popup is anchored to the given panel and the result goes
     * to the callback. Cancelling and failures call nothing on the callback.
     */
    public void uploadVideoToCourse(final Activity activity, final File file, final long size, final AttachmentHelper.StringCallback callback, final View accessoryPanel) {
        final UploadProgressPopup popup = new UploadProgressPopup(activity, accessoryPanel);
        final CloudUploadTask uploadTask = new CloudUploadTask(file, activity);
        popup.setListener(new UploadProgressPopup.UploadActionListener() {
            @Override
            public void onCancel() {
                uploadTask.cancel(true);
            }

            @Override
            public void onRetry() {
                if (uploadTask != null) {
                    popup.dismiss();
                    uploadVideoToCourse(activity, file, size, callback, accessoryPanel);
                }
            }
        });

        uploadTask.setCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                popup.show(Color.parseColor("#33000000"));
            }

            @Override
            public void onResult(Result result) {
                if (activity.isFinishing())
                    return;
                String data = result.getRawData();
                if (StringUtils.isEmpty(data)) {
                    showFailureAndDismiss(popup);
                    return;
                }
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
                    boolean isSuccess = jsonObject.optBoolean("result");
                    if (isSuccess) {
                        popup.showSuccess();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                popup.dismiss();
                            }
                        }, 1000);
                        String objectId = jsonObject.optString("objectId");
                        String resid = jsonObject.optString("resid");
                        JSONObject qr = new JSONObject();
                        String imgName = file.getName();
                        qr.put("name", imgName);
                        qr.put("objectid", objectId);
                        qr.put("resid", resid);
                        // camare is always "2" for course uploads.
                        qr.put("camare", "2");
                        qr.put("type", imgName.substring(imgName.lastIndexOf(".") + 1));
                        qr.put("datasize", size);
                        String videoInfo = !(qr instanceof JSONObject) ? qr.toString() : NBSJSONObjectInstrumentation.toString(qr);
                        Log.e("BottomPaneUtilVideo ", videoInfo);
                        // A null callback is allowed. The upload then only updates the popup.
                        if (callback != null) {
                            callback.onResult(videoInfo);
                        }
                    } else {
                        showFailureAndDismiss(popup);
                        ToastUtils2.show(activity, jsonObject.optString("errorMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showFailureAndDismiss(popup);
                }
            }

            @Override
            public void onProgress(int progress, int size) {
                popup.updateProgress(progress, size);
            }
        });
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 上传视频到第三方云盘并回传结果
     */
    public void sendThirdCloudVideo(final Activity activity, Uri uri, final BaseJsBridge bridge) {
        HashMap<String, Object> info = queryMediaInfo(activity, uri);
        // A null info map, which comes from a content URI with no row, shows the no-video toast.
        if (info == null) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.video_no_tip));
            return;
        }
        String path = (String) info.get("path");
        final long size = (long) info.get("size");
        // 104857600 is 100 x 1024 x 1024 bytes. Larger videos are refused with a toast, and no
        // event is sent.
        if(size > 104857600L){
            ToastUtils2.show(activity, "视频文件超过100M");
            return;
        }
        final HashMap<String, Object> finalInfo = info;
        List<String> paths = new ArrayList<String>();
        paths.add(path);
        // ResourceHelper uploads the list of paths, here a single video, and reports back through
        // ForwardApi.
        ResourceHelper helper = new ResourceHelper(paths);
        helper.setCallback(new ResourceHelper.ForwardApi() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result result) {
                if (activity.isFinishing())
                    return;
                // Status 1 is the only case that sends data. Any other status sends nothing to the
                // page.
                if (result.getStatus() == 1) {
                    ArrayList<ThirdCloudData> datas = (ArrayList<ThirdCloudData>) result.getData();
                    try {
                        // Only the first uploaded item is read, since exactly one path was given.
                        ThirdCloudData thirdCloudData = datas.get(0);
                        JSONObject jo = new JSONObject();
                        jo.put("html", thirdCloudData.getHtml());
                        // duration, width and height must have been found by readVideoMetadata. If
                        // one is missing, the unboxing throws, the exception is caught, and
                        // nothing is sent.
                        long duration = (long) finalInfo.get("duration");
                        int width = (int) finalInfo.get("width");
                        int height = (int) finalInfo.get("height");
                        jo.put("duration", duration);
                        jo.put("size", size);
                        jo.put("width", width);
                        jo.put("height", height);
                        String aimData = !(jo instanceof JSONObject) ? jo.toString() : NBSJSONObjectInstrumentation.toString(jo);
                        bridge.triggerJs(CHOOSE_IMAGE_RESULT, aimData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int size) {

            }
        });
        helper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 上传图片到第三方云盘并回传结果
     */
    public void sendThirdCloudImages(final Activity activity, final List<ImageItem> list, final BaseJsBridge bridge) {
        // A null or empty list starts no upload.
        if (list == null || list.isEmpty()) return;
        List<String> paths = extractImagePaths(list);
        ResourceHelper helper = new ResourceHelper(paths);
        helper.setCallback(new ResourceHelper.ForwardApi() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result result) {
                if (activity.isFinishing())
                    return;
                if (result.getStatus() == 1) {
                    // Produces one JSON item per returned ThirdCloudData, in the returned order,
                    // with the keys html, width, heith and size.
                    ArrayList<ThirdCloudData> datas = (ArrayList<ThirdCloudData>) result.getData();
                    try {
                        JSONObject jo = new JSONObject();
                        JSONArray dataArray = new JSONArray();
                        for (int i = 0; i < datas.size(); i++) {
                            ThirdCloudData thirdCloudData = datas.get(i);
                            String html = thirdCloudData.getHtml();
                            JSONObject itemObj = new JSONObject();
                            itemObj.put("html", html);
                            itemObj.put("width", thirdCloudData.getWidth());
                            itemObj.put("heith", thirdCloudData.getHeight());
                            itemObj.put("size", thirdCloudData.getSize());
                            dataArray.put(itemObj);
                        }
                        jo.put("files", dataArray);
                        String aimData = !(jo instanceof JSONObject) ? jo.toString() : NBSJSONObjectInstrumentation.toString(jo);
                        bridge.triggerJs(CHOOSE_IMAGE_RESULT, aimData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs whatever the status. Non-original images are only scheduled for deletion
                // when the process exits, through deleteOnExit; they are not deleted now.
                for (ImageItem i : list) {
                    if (!i.isUploadOriginal()) {
                        File del = new File(i.getImagePath());
                        del.deleteOnExit();
                    }
                }
            }

            @Override
            public void onProgress(int progress, int size) {

            }
        });
        helper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private List<String> extractImagePaths(List<ImageItem> list) {
        // Collects the image paths in list order.
        List<String> paths = new ArrayList<>();
        for (ImageItem i : list) {
            paths.add(i.getImagePath());
        }
        return paths;
    }

    /**
     * maxImage caps the number of photos. If a voice call is active, or the recorder is in state
     * 1, the camera opens with a message telling the user to try later.
     */
    public void startJCamera(Activity activity, int maxImage, int request) {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withMaxImage(maxImage);
        RecordManager2 instance = RecordManager2.getInstance();
        // A voice call is checked first, and in that case only its message is set, without a
        // status.
        if (VoiceCallManager.isInstanceActive()) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (instance != null && instance.getState() == 1) {
            // Status 257 is passed to JCameraConfig only in the recording case.
            builder.withStatus(257);
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        JCameraActivity.start(activity, builder.build(), request);
    }

    public void sendAudioInfo(ThirdCloudData data, BaseJsBridge bridge) {
        try {
            JSONObject object = new JSONObject();
            object.put("html", data.getHtml());
            object.put("size", data.getSize());
            object.put("duration", data.getDuration());
            // Any exception is swallowed without logging, so the page receives no event on
            // failure.
            bridge.triggerJs(AUDIO_RECORD, !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object));
        } catch (Exception e) {

        }
    }

    public void sendAudioRecord(String info, BaseJsBridge bridge) {
        // info is forwarded unchanged, so the caller must already supply the JSON the page
        // expects.
        bridge.triggerJs(AUDIO_RECORD, info);
    }

    public void sendGroups(List<Group> groups, BaseJsBridge bridge) {
        if (groups == null) return;

        JSONObject result = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            // Each group becomes an object with bbsid, id, imgUrl, ctype and a key written
            // literally as "name " with a trailing space.
            for (Group g : groups) {
                JSONObject o = new JSONObject();
                o.put("bbsid", g.getBbsid());
                o.put("id", g.getId());
                o.put("imgUrl", g.getLogo());
                o.put("name ", g.getName());
                // 群组类型
                o.put("ctype", g.getCtype());
                arr.put(o);
            }

            // The array is stored as a string under selectInfo, so the page has to parse it twice.
            result.put("selectInfo", !(arr instanceof JSONArray) ? arr.toString() : NBSJSONArrayInstrumentation.toString(arr));
            bridge.triggerJs(SELECT_GROUP, !(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendChats(ArrayList<ConversationInfo> conversationInfos, BaseJsBridge bridge) {
        if (conversationInfos == null) return;

        JSONObject result = new JSONObject();
        JSONArray arr = new JSONArray();
        try {
            for (ConversationInfo c : conversationInfos) {
                JSONObject o = new JSONObject();
                o.put("groupId", c.getId());
                o.put("groupName", c.getTitle());
                // The cast selects put(String, Object), so listPic is stored as whatever object
                // getListPic returns.
                o.put("listPic", (Object) c.getListPic());
                arr.put(o);
            }

            // As in sendGroups, the array is nested as a string under selectInfo and sent under
            // SELECT_CHAT.
            result.put("selectInfo", !(arr instanceof JSONArray) ? arr.toString() : NBSJSONArrayInstrumentation.toString(arr));
            bridge.triggerJs(SELECT_CHAT, !(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
