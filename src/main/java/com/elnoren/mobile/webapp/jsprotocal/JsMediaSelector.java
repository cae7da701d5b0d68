/*
 * Bridges a web page and the device's media, selection and upload features: each entry point takes
 * media or selections gathered by other screens, turns them into JSON strings, and hands them to a
 * BaseJsProtocol through trigger under one of the action names declared below. Images are either
 * base64-encoded locally, optionally after downsampling, or uploaded with ThirdCloudUploadTask.
 * Videos are first measured by readMediaInfo and then uploaded with CloudUploadTask behind an
 * UploadProgressPopup or with ThirdCloudUploadTask. Heavy work runs on
 * AsyncTask.THREAD_POOL_EXECUTOR, and results come back through callbacks. The shared handler
 * schedules popup dismissals, and the protocol's webClient shows and hides the loading state
 * around long operations.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.elnoren.core.AppContextHolder;
import com.elnoren.fanya.aphone.ui.course.AttachmentHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.clouddisk.ThirdCloudUploadTask;
import com.elnoren.mobile.clouddisk.UploadProgressPopup;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.downloadcenter.util.DownloadSizeFormatter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.resource.Resource;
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
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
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
 * The only instance state is the handler. Each method otherwise works on its own arguments, so one
 * instance can serve several protocols.
 */
@NBSInstrumented
public class JsMediaSelector {
    /**
     * Event names passed to BaseJsProtocol.trigger. Camera images, compressed images,
     * cloud-uploaded images and uploaded videos all report under chooseImageAction, so the page
     * tells them apart by the payload's fields rather than by the event name.
     */
    public static final String chooseImageAction = "CLIENT_CHOOSE_IMAGE_RESULT";
    public static final String selectResourceAction = "CLIENT_SELECT_RES";
    public static final String selectNoteAction = "CLIENT_SELECT_NOTE";
    public static final String selectCloudResAction = "CLIENT_SELECT_CLOUDRES";
    public static final String audioRecordAction = "CLIENT_AUDIO_RECORD";
    public static final String selectGroupAction = "CLIENT_SELECT_GROUP";
    public static final String selectChatAction = "CLIENT_SELECT_CHAT";

    /**
     * new Handler() binds to the Looper of the thread that creates this object, so the instance
     * must be built on a thread with a Looper (normally the main thread). The delayed popup
     * dismissals posted through it then run on that same thread.
     */
    private Handler handler = new Handler();

    //最大图片尺寸（长边）
    public static final int maxImageEdge = 850;

    /**
     * JSON keys shared by the note attachment objects built in buildNotesJson.
     */
    private static final String nameKey = "name";
    private static final String linkKey = "link";

    /**
     * Sends each image to the page as its own chooseImageAction event rather than one batch, so
     * the page receives a separate payload per image as soon as it is encoded. A null list is
     * ignored. The caller's list is cleared once all images have been processed.
     */
    public void compressAndSendImages(List<ImageItem> imgs, final BaseJsProtocol protocol) {
        if (imgs == null) {
            return;
        }
        // Raw AsyncTask type. The background work returns the list of temporary compressed files,
        // and each progress value is one finished JSON payload.
        AsyncTask imgCompressingTask = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                // Runs on the calling thread before the background work starts. cleanUp in
                // onPostExecute is the matching call that hides the loading state.
                protocol.webClient.showLoading(AppContextHolder.getString(R.string.common_please_wait));
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return compressInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                // The cast matches the list returned by compressInBackground, which contains only
                // files this task created itself.
                cleanUp((List<String>) result);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                // Progress updates are delivered on the main thread, so protocol.trigger is always
                // called there even though encoding happens in the background.
                sendResultChunk((String[]) values);
            }

            // Items marked upload-original are sent from their own file under their own name. All
            // other items are downsampled into a timestamp-named JPEG under
            // AppConfig.rootDir/topicimg/zipimg, and that copy is sent instead. A failure on one
            // image is logged and the loop moves on to the next, so no event is sent for the
            // failed image.
            protected List<String> compressInBackground(Void... params) {
                List<String> zipedFiles = new ArrayList<String>();
                for (ImageItem item : imgs) {
                    JSONArray arr = new JSONArray();
                    JSONObject obj = new JSONObject();
                    try {
                        String imgPath = item.getImagePath();
                        String imgName;
                        // Original files are not added to zipedFiles, so cleanUp never deletes a
                        // user's own image.
                        if (item.isUploadOriginal()) {
                            File file = new File(imgPath);
                            imgName = file.getName();
                        } else {
                            // The name has millisecond resolution, for example
                            // 20240101120000123.jpg, and always ends in .jpg. The MIME lookup
                            // below therefore resolves to the JPEG type.
                            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                            imgName = df.format(new Date()) + ".jpg";
                            File tmpFile = new File(AppConfig.rootDir + "/topicimg/zipimg/", imgName);
                            if (!tmpFile.getParentFile().exists()) {
                                tmpFile.getParentFile().mkdirs();
                            }
                            // The compressed file is recorded for deletion only after
                            // compressBitmapFile returns.
                            compressBitmapFile(imgPath, tmpFile.getAbsolutePath());
                            imgPath = tmpFile.getAbsolutePath();
                            imgName = tmpFile.getName();
                            zipedFiles.add(imgPath);
                        }
                        // Takes the text after the last dot, so "photo.png" gives "png". A name
                        // with no dot gives lastIndexOf -1, and substring(0) returns the whole
                        // name as the extension.
                        String fileType = imgName.substring(imgName.lastIndexOf(".") + 1);
                        obj.put("name", imgName);
                        obj.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType));
                        // The full file content is embedded as base64, so payload size grows with
                        // image size. This is why non-original images are downsampled first.
                        obj.put("data", VideoUploadUtils.encodeFileToBase64(imgPath));
                        arr.put(obj);

                        JSONObject data = new JSONObject();
                        data.put("files", arr);
                        // arr and obj are created fresh for every item, so each published payload
                        // has the form {"files":[ one object ]}.
                        publishProgress(new String[]{data.toString()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return zipedFiles;
            }

            protected void sendResultChunk(String... values) {
                protocol.trigger(chooseImageAction, values[0]);
            }

            // Runs after every item has been handled. It deletes the temporary JPEGs, empties the
            // caller's imgs list and ends the loading state begun in onPreExecute.
            protected void cleanUp(List<String> result) {
                for (String path : result) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                imgs.clear();
                protocol.webClient.hideLoading();
            }
        };
        // Uses the shared thread pool so that this compression can run alongside other AsyncTasks
        // instead of waiting behind them on the serial executor.
        imgCompressingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The context is cast to Activity, so it must be an Activity. The list is cast to ArrayList,
     * so callers must pass an ArrayList. A null list starts nothing.
     */
    public void openUploadListForContext(Context context, List<ImageItem> imgs, int requestCode) {
        if (imgs == null) {
            return;
        }
        Intent intent = new Intent(context, UploadListActivity.class);
        Bundle data = new Bundle();
        // The selected items travel to UploadListActivity as Parcelables under the "selectImage"
        // key. The result comes back through the caller's onActivityResult with requestCode.
        data.putParcelableArrayList("selectImage", (ArrayList<? extends Parcelable>) imgs);
        data.putInt("mode", 1);
        intent.putExtras(data);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Same as openUploadListForContext, except the result is delivered to the fragment's
     * onActivityResult.
     */
    public void openUploadListForFragment(Fragment fragment, List<ImageItem> imgs, int requestCode) {
        if (imgs == null) {
            return;
        }
        Intent intent = new Intent(fragment.getContext(), UploadListActivity.class);
        Bundle data = new Bundle();
        data.putParcelableArrayList("selectImage", (ArrayList<? extends Parcelable>) imgs);
        data.putInt("mode", 1);
        intent.putExtras(data);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike compressAndSendImages, this puts jsonImgs under "files" as a plain string, not a JSON
     * array, so the page receives the camera JSON as text nested in the payload. The screenMode is
     * sent as "camera".
     */
    public void sendCameraImageResult(String jsonImgs, int screenMode, BaseJsProtocol protocol) {
        try {
            JSONObject data = new JSONObject();
            data.put("camera", screenMode);
            data.put("files", jsonImgs);
            protocol.trigger(chooseImageAction, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the bounds, to pick a power-of-two
     * inSampleSize from the ratio of the long edge to maxImageEdge. The second pass decodes at
     * that reduced size, and the result is saved as JPEG at quality 30. An OutOfMemoryError is
     * logged and leaves the destination unwritten.
     */
    private void compressBitmapFile(String sourcePath, String destinationPath) {
        Bitmap resZipedBitmap = null;
        try {
            BitmapFactory.Options oldOpt = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel and keeps no alpha, which halves decode memory
            // compared with ARGB_8888.
            oldOpt.inPreferredConfig = Bitmap.Config.RGB_565;
            oldOpt.inJustDecodeBounds = true;// 只获取图片长宽值
            BitmapFactory.decodeFile(sourcePath, oldOpt);
            // Uses the longer side, so portrait and landscape images of the same size are treated
            // alike.
            int bitmapMaxEdge = oldOpt.outWidth > oldOpt.outHeight ? oldOpt.outWidth : oldOpt.outHeight;
            // For example, a 4000 by 3000 photo gives 4000 / 850 ≈ 4.71.
            float quotient = bitmapMaxEdge / (float) maxImageEdge;
            // The ratio is snapped into buckets: above 8 gives 16; 6 up to 8 gives 8; 3 up to 6
            // gives 4; above 1.5 up to 3 gives 2. Continuing the example, 4.71 becomes 4, so the
            // photo decodes at about 1000 by 750. A 1200-pixel edge gives about 1.41, which
            // matches no bucket and stays 1.41.
            if (quotient > 8f) {
                quotient = 16;
            } else if (quotient >= 6f) {
                quotient = 8;
            } else if (quotient >= 3f) {
                quotient = 4;
            } else if (quotient > 1.5) {
                quotient = 2;
            }
            // Ratios of 1.5 or less never reach 2, so such images decode at full size.
            // inSampleSize is only set for snapped values of 2 or more.
            if (quotient >= 2) {
                oldOpt.inSampleSize = (int) quotient;
            }
            // Must be reset, or the second decode would again return only bounds and no pixels.
            oldOpt.inJustDecodeBounds = false;
            resZipedBitmap = BitmapFactory.decodeFile(sourcePath, oldOpt);
            // The bitmap is recycled in finally right after saving, so it is not used after this
            // call.
            ActivityUtils.saveBitmap(resZipedBitmap, destinationPath, Bitmap.CompressFormat.JPEG, 30);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } finally {
            if (resZipedBitmap != null) {
                resZipedBitmap.recycle();
            }
        }
    }

    /**
     * The list is copied first, so Gson serialises a snapshot of the caller's list. The resulting
     * JSON text is stored as the string value of "selectInfo", which makes the page parse it a
     * second time.
     */
    public void sendSelectedResources(List<Resource> list, BaseJsProtocol protocol) {
        if (list == null) {
            return;
        }
        List<Resource> selectList = new ArrayList<Resource>();
        selectList.addAll(list);
        try {
            Gson gson = GsonProvider.getGson();
            JSONObject data = new JSONObject();
            data.put("selectInfo", gson.toJson(selectList));
            protocol.trigger(selectResourceAction, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list sends nothing. An empty list still triggers selectNoteAction with an empty
     * selectInfo array string.
     */
    public void sendSelectedNotes(Context context, List<Note> notes, BaseJsProtocol protocol) {
        if (notes == null) {
            return;
        }
        protocol.trigger(selectNoteAction, buildNotesJson(context, notes));
    }

    /**
     * Builds one attachment object per note. Extra creator fields are added only when the note is
     * a NoteInfo. If any put throws inside the loop, selectInfo is never set and the method
     * returns "{}".
     */
    private String buildNotesJson(Context context, List<Note> noteList) {
        JSONObject dataObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Note note : noteList) {
                //构造笔记附件内容的JSON
                JSONObject attObj = new JSONObject();
                attObj.put(nameKey, note.getNoteTitle(context));
                attObj.put(linkKey, String.format("https://notes.example/share/note/%s/note_detail?from=special", note.getCid()));
                attObj.put("title", note.getTitle());
                attObj.put("noteCid", note.getCid());
                attObj.put("shareUrl", note.getShareUrl());
                // Only NoteInfo exposes creator data. Plain Note objects produce objects without
                // the creator keys.
                if (note instanceof NoteInfo) {
                    NoteInfo noteInfo = (NoteInfo) note;
                    attObj.put("createrName", noteInfo.getCreaterName());
                    attObj.put("createrId ", noteInfo.getCreaterId());
                    attObj.put("createrPuid ", noteInfo.getCreaterPuid());
                }

                array.put(attObj);
            }
            // As with the other selectors, the array is stored as a string, not as a nested JSON
            // array.
            dataObject.put("selectInfo", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataObject.toString();
    }

    /**
     * Serialises whatever element type the caller passes, with the same selectInfo-as-string
     * format as sendSelectedResources.
     */
    public void sendSelectedCloudFiles(List<?> fileList, BaseJsProtocol protocol) {
        if (fileList == null) {
            return;
        }
        try {
            Gson gson = GsonProvider.getGson();
            JSONObject data = new JSONObject();
            data.put("selectInfo", gson.toJson(fileList));
            protocol.trigger(selectCloudResAction, data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens VideoSelectActivity for a result. The chosen video comes back in the caller's
     * onActivityResult, typically as a Uri handed on to selectVideo or selectVideoWithLimit.
     */
    public static void startVideoSelectActivity(Activity activity, int screenMode, int requestCode) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant of startVideoSelectActivity. The result returns to the fragment's
     * onActivityResult.
     */
    public static void startVideoSelectFragment(Fragment fragment, int screenMode, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), VideoSelectActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public void selectVideo(Activity activity, Uri uri, BaseJsProtocol protocol) {
        // -50 表示结果中不带 camare 字段，0 表示不限制大小
        selectVideoWithLimit(activity, uri, -50, 0, protocol);
    }

    /**
     * Validates the picked video and uploads it through uploadVideoFile. A size above a non-zero
     * sizeLimit shows a toast and sends a cancel result, so the page is not left waiting. A
     * missing video only shows a toast and sends no event.
     */
    public void selectVideoWithLimit(Activity activity, Uri uri, int screenMode, long sizeLimit, final BaseJsProtocol protocol) {
        HashMap<String, Object> map = readMediaInfo(activity, uri);
        // If map is null, path becomes "", and the isEmpty check below returns before map.get is
        // reached. This short-circuit is what prevents a null dereference.
        String path = map != null && map.containsKey("path") ? (String) map.get("path") : "";
        // A path without a size column counts as no video too.
        if (StringUtils.isEmpty(path) || map.get("size") == null) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.video_no_tip));
            return;
        }
        // readMediaInfo stores the size as a Long, so this unboxing cast matches.
        long size = (Long) map.get("size");
        // For example, with a 50 MB limit a 60 MB file is rejected, while sizeLimit 0 skips this
        // check entirely.
        if (sizeLimit != 0 && size > sizeLimit) {
            ToastUtils2.show(activity, "视频文件超过" + DownloadSizeFormatter.formatSize(sizeLimit));
            sendCancelResult(protocol, screenMode);
            return;
        }
        // screenMode is passed through so that the success and cancel payloads can report it.
        uploadVideoFile(activity, new File(path), size, screenMode, protocol);
    }

    /**
     * Course variant: the same validation as selectVideoWithLimit but with no size limit. The
     * result goes to callback instead of the page, and the popup is anchored on the given layout.
     */
    public void handleCourseVideo(Activity activity, Uri uri, AttachmentHelper.StringCallback callback, View layout) {
        HashMap<String, Object> map = readMediaInfo(activity, uri);
        String path = map != null && map.containsKey("path") ? (String) map.get("path") : "";
        if (StringUtils.isEmpty(path) || map.get("size") == null) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.video_no_tip));
            return;
        }
        // No size limit applies on this path.
        long size = (Long) map.get("size");
        uploadCourseVideoFile(activity, new File(path), size, callback, layout);
    }

    /**
     * 读取视频路径、大小、时长与宽高
     */
    public HashMap<String, Object> readMediaInfo(Activity activity, Uri uri) {
        // Returns a map with "path" (String), "size" (Long), and where readable "duration" (Long),
        // "width" and "height" (Integer). It returns null only for a content Uri whose query
        // yields no cursor or no rows. Any key can be absent, so callers must check before
        // unboxing.
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            //直接返回，没找到
            if (cursor == null) {
                return null;
            }
            // Only the first row is read. A content Uri is expected to identify a single item.
            if (cursor.moveToFirst()) {
                HashMap<String, Object> hashMap = new HashMap<>();
                //视频文件绝对路径
                String videopath = "";
                // getColumnIndex returns -1 when the provider has no such column. In that case the
                // key is left out of the map instead of being stored empty.
                int path = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (path > -1) {
                    videopath = cursor.getString(path);
                    hashMap.put("path", videopath);
                }
                int size = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                if (size > -1) {
                    hashMap.put("size", cursor.getLong(size));
                }
                //获取并放入时长、高度以及宽度
                fillVideoMetadata(hashMap, videopath);
                // The cursor is closed on both the found and empty-result paths. Only the
                // null-cursor case returns without closing, because there is nothing to close.
                cursor.close();
                return hashMap;
            }
            cursor.close();
        } else {
            // Any non-content Uri, such as a file Uri, is treated as a direct filesystem path.
            File file = new File(uri.getPath());
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("path", file.getAbsolutePath());
            // File.length() returns 0 for a missing file, so this branch always sets a non-null
            // size, even when the path does not exist.
            hashMap.put("size", file.length());
            fillVideoMetadata(hashMap, uri.getPath());
            return hashMap;
        }
        // Reached only when the content query returned a cursor with no rows.
        return null;
    }

    /**
     * 读取视频文件时长宽高信息
     */
    private void fillVideoMetadata(HashMap<String, Object> metadata, String videopath) {
        // Skips the retriever when no path was found, leaving duration, width and height absent.
        if (StringUtils.isEmpty(videopath)) {
            return;
        }
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        try {
            m.setDataSource(videopath);
            //时长
            long duration = Long.parseLong(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // Stored before the size is read, so a later failure still leaves the duration in the
            // map.
            metadata.put("duration", duration);

            //尺寸
            Bitmap frameAtTime = m.getFrameAtTime(1);
            // The size is taken from a frame decoded near the start, in microseconds. If no frame
            // is available, the container's width and height metadata are parsed instead. A parse
            // failure is caught below and leaves both keys absent.
            if (frameAtTime != null) {
                metadata.put("width", frameAtTime.getWidth());
                metadata.put("height", frameAtTime.getHeight());
                frameAtTime.recycle();
            } else {
                // extractMetadata returns strings; Integer.parseInt throws on null or non-numeric
                // values, and that throw ends up in the catch.
                String width = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                metadata.put("width", Integer.parseInt(width));
                metadata.put("height", Integer.parseInt(height));
            }
        } catch (Exception e) {
            // Any failure is only logged, so callers receive a partly filled map.
            e.printStackTrace();
        } finally {
            try {
                // Release is in finally so the retriever's native resources are freed even after a
                // failure. Release errors are swallowed so they cannot hide the result.
                m.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uploads with CloudUploadTask behind an UploadProgressPopup placed over the web client's
     * content view. On success, name, objectid, resid, type and datasize are triggered under
     * chooseImageAction. Cancel, an empty response or an unparseable response sends a cancel
     * result. A server reply whose result flag is false shows its errorMsg as a toast.
     */
    private void uploadVideoFile(final Activity activity, final File file, final long size, final int screenMode, final BaseJsProtocol protocol) {
        // A new popup and task are created for every call, including retries, so no upload state
        // is shared between attempts.
        final UploadProgressPopup uploadProgressPopup = new UploadProgressPopup(activity, protocol.webClient.getContentView());
        final CloudUploadTask task = new CloudUploadTask(file, activity);
        // Popup buttons control the task: cancel stops the upload and tells the page; retry
        // discards this popup and calls this method again with the same arguments.
        uploadProgressPopup.setListener(new UploadProgressPopup.UploadActionListener() {
            @Override
            public void onCancel() {
                // cancel(true) also requests an interrupt of the worker thread. The cancel result
                // is sent directly here, not by the upload callback.
                task.cancel(true);
                sendCancelResult(protocol, screenMode);
            }

            @Override
            public void onRetry() {
                if (task != null) {
                    uploadProgressPopup.dismiss();
                    // Recursion starts a brand-new task, since an AsyncTask can be executed only
                    // once.
                    uploadVideoFile(activity, file, size, screenMode, protocol);
                }
            }
        });
        // Upload callbacks drive the popup: onStart shows it, onProgress updates the bar, and
        // onResult switches it to success or failure and then dismisses it.
        task.setUploadCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                uploadProgressPopup.show(Color.parseColor("#33000000"));
            }

            @Override
            public void onResult(Result result) {
                // If the activity is finishing when the reply arrives, nothing is updated and no
                // event is sent.
                if (activity.isFinishing()) {
                    return;
                }
                // The raw server body is parsed here. Only a boolean "result" of true counts as
                // success.
                String resultStr = result.getRawData();
                if (!StringUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject obj = NBSJSONObjectInstrumentation.init(resultStr);
                        if (obj.optBoolean("result")) {
                            uploadProgressPopup.showSuccess();
                            // The success state stays visible for one second before the popup
                            // closes. The result is triggered straight away, not after the delay.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadProgressPopup.dismiss();
                                }
                            }, 1000);
                            // optString returns "" for a missing key, so objectid and resid are
                            // always present in the payload, possibly empty.
                            String objectId = obj.optString("objectId");
                            String resId = obj.optString("resid");
                            JSONObject resultObj = new JSONObject();
                            String name = file.getName();
                            resultObj.put("name", name);
                            resultObj.put("objectid", objectId);
                            resultObj.put("resid", resId);
                            // -50 is the marker from selectVideo: with it, no "camare" field is
                            // added. Any other screenMode is sent as a string.
                            if (screenMode != -50) {
                                resultObj.put("camare", "" + screenMode);
                            }
                            // "clip.mp4" gives "mp4". The raw extension is sent, not a MIME type.
                            String fileType = name.substring(name.lastIndexOf(".") + 1);
                            resultObj.put("type", fileType);
                            resultObj.put("datasize", size);
                            protocol.trigger(chooseImageAction, NBSJSONObjectInstrumentation.toString(resultObj));
                        } else {
                            // On a server-side failure the popup and a toast report it, but no
                            // event is sent to the page on this path.
                            showFailureAndDismiss(uploadProgressPopup);
                            ToastUtils2.show(activity, obj.optString("errorMsg"));
                        }
                    } catch (Exception e) {
                        // A parse or put failure is treated like a failed upload and also sends a
                        // cancel result to the page.
                        e.printStackTrace();
                        showFailureAndDismiss(uploadProgressPopup);
                        sendCancelResult(protocol, screenMode);
                    }
                } else {
                    showFailureAndDismiss(uploadProgressPopup);
                    sendCancelResult(protocol, screenMode);
                }
            }

            @Override
            public void onProgress(int currentProgress, int max) {
                uploadProgressPopup.updateProgress(currentProgress, max);
            }
        });
        // Runs on the shared pool, so a long upload does not block other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the failure state for one second and then dismisses the popup on the handler's thread.
     */
    private void showFailureAndDismiss(final UploadProgressPopup popup) {
        popup.showFailure();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        }, 1000);
    }

    /**
     * Triggers the event named by the protocol's own protocolName, not one of the action
     * constants, with {"result":-1,"camera":screenMode}. A null protocol is skipped, and JSON
     * errors are only logged.
     */
    private void sendCancelResult(BaseJsProtocol protocol, int screenMode) {
        if (protocol != null) {
            try {
                JSONObject cancel = new JSONObject();
                cancel.put("result", -1);
                cancel.put("camera", screenMode);
                protocol.trigger(protocol.protocolName, NBSJSONObjectInstrumentation.toString(cancel));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like uploadVideoFile, but the success JSON goes to callback, the popup is anchored on
     * containerView, and no cancel result is sent on any path.
     */
    public void uploadCourseVideoFile(final Activity activity, final File file, final long size, final AttachmentHelper.StringCallback callback, final View containerView) {
        final UploadProgressPopup uploadProgressPopup = new UploadProgressPopup(activity, containerView);
        final CloudUploadTask task = new CloudUploadTask(file, activity);
        uploadProgressPopup.setListener(new UploadProgressPopup.UploadActionListener() {
            @Override
            public void onCancel() {
                // Cancelling only stops the task; callback is not told.
                task.cancel(true);
            }

            @Override
            public void onRetry() {
                if (task != null) {
                    uploadProgressPopup.dismiss();
                    uploadCourseVideoFile(activity, file, size, callback, containerView);
                }
            }
        });
        // Same callback flow as uploadVideoFile. Failure paths only update the popup and, for a
        // server error, show a toast.
        task.setUploadCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                uploadProgressPopup.show(Color.parseColor("#33000000"));
            }

            @Override
            public void onResult(Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                String resultStr = result.getRawData();
                if (!StringUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject obj = NBSJSONObjectInstrumentation.init(resultStr);
                        if (obj.optBoolean("result")) {
                            uploadProgressPopup.showSuccess();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uploadProgressPopup.dismiss();
                                }
                            }, 1000);
                            String objectId = obj.optString("objectId");
                            String resId = obj.optString("resid");
                            JSONObject resultObj = new JSONObject();
                            String name = file.getName();
                            resultObj.put("name", name);
                            resultObj.put("objectid", objectId);
                            resultObj.put("resid", resId);
                            // The course path always reports "camare" as "2", whatever the source
                            // of the video.
                            resultObj.put("camare", "2");
                            String fileType = name.substring(name.lastIndexOf(".") + 1);
                            resultObj.put("type", fileType);
                            resultObj.put("datasize", size);
                            String resultJson = resultObj.toString();
                            Log.e("BottomPaneUtilVideo ", resultJson);
                            // callback may be null, in which case the upload still completes and
                            // only the popup shows the outcome.
                            if (callback != null)
                                callback.onResult(resultJson);
                        } else {
                            // The server's errorMsg is shown as a toast and callback is not
                            // invoked.
                            showFailureAndDismiss(uploadProgressPopup);
                            ToastUtils2.show(activity, obj.optString("errorMsg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showFailureAndDismiss(uploadProgressPopup);
                    }
                } else {
                    showFailureAndDismiss(uploadProgressPopup);
                }
            }

            @Override
            public void onProgress(int currentProgress, int max) {
                uploadProgressPopup.updateProgress(currentProgress, max);
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 发送带时长的视频数据到网页
     */
    public void sendVideoWithDuration(final Activity activity, Uri uri, final BaseJsProtocol protocol) {
        final HashMap<String, Object> map = readMediaInfo(activity, uri);
        // A null map or a missing size is reported as no video.
        if (map == null || map.get("size") == null) {
            ToastUtils2.show(activity, activity.getResources().getString(R.string.video_no_tip));
            return;
        }
        // Unlike selectVideo there is no empty-path check here.
        String path = (String) map.get("path");
        // A null size was rejected above, so this unboxing is safe here.
        final long size = (Long) map.get("size");
        // 100 * 1024 * 1024 = 104857600 bytes. A larger file only shows a toast, and no event
        // reaches the page.
        if (size > 100 * 1024 * 1024) {
            ToastUtils2.show(activity, "视频文件超过100M");
            return;
        }
        // ThirdCloudUploadTask takes a list of paths; a single-element list uploads just this
        // video.
        List<String> fileList = new ArrayList<>();
        fileList.add(path);
        ThirdCloudUploadTask task = new ThirdCloudUploadTask(fileList);
        task.setUploadListener(new ThirdCloudUploadTask.UploadListener() {
            @Override
            public void onStart() {
                // Loading starts when the upload starts and is hidden in onResult after every
                // outcome, except when the activity is finishing.
                protocol.webClient.showLoading(activity.getString(R.string.common_please_wait));
            }

            @Override
            public void onResult(Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                // Status 1 is the only success path. Other statuses send nothing but still hide
                // the loading state.
                if (result.getStatus() == 1) {
                    ArrayList<ThirdCloudData> data = (ArrayList<ThirdCloudData>) result.getData();
                    try {
                        ThirdCloudData cloudData = data.get(0);
                        JSONObject json = new JSONObject();
                        json.put("html", cloudData.getHtml());
                        // The duration, width and height must all have been filled by
                        // fillVideoMetadata. If one is missing, the unboxing throws, the exception
                        // is caught below, and no event is sent.
                        long duration = (long) map.get("duration");
                        int width = (int) map.get("width");
                        int height = (int) map.get("height");
                        json.put("duration", duration);
                        json.put("size", size);
                        json.put("width", width);
                        json.put("height", height);
                        protocol.trigger(chooseImageAction, NBSJSONObjectInstrumentation.toString(json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both success and failure so the page never stays stuck in loading,
                // unless the early return above was taken.
                protocol.webClient.hideLoading();
            }

            @Override
            public void onProgress(int currentProgress, int max) {

            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Uploads the images' current paths, without local compression. It reports all returned items
     * in one chooseImageAction event with a "files" array. A null or empty list does nothing.
     */
    public void uploadImagesToCloud(Activity activity, final List<ImageItem> imgs, final BaseJsProtocol protocol) {
        if (imgs == null || imgs.isEmpty()) {
            return;
        }
        // The path order matches imgs, and the page receives the items in the order the task
        // returns them.
        List<String> fileList = extractImagePaths(imgs);
        ThirdCloudUploadTask task = new ThirdCloudUploadTask(fileList);
        task.setUploadListener(new ThirdCloudUploadTask.UploadListener() {
            @Override
            public void onStart() {
                protocol.webClient.showLoading(activity.getString(R.string.common_please_wait));
            }

            @Override
            public void onResult(Result result) {
                if (activity.isFinishing()) {
                    return;
                }
                // Only status 1 produces an event. Other outcomes still run the cleanup and hide
                // loading below.
                if (result.getStatus() == 1) {
                    ArrayList<ThirdCloudData> data = (ArrayList<ThirdCloudData>) result.getData();
                    try {
                        JSONObject resultObj = new JSONObject();
                        JSONArray arr = new JSONArray();
                        // Each uploaded item becomes an object with html, width, height under the
                        // key "heith" as written, and size.
                        for (int i = 0; i < data.size(); i++) {
                            ThirdCloudData cloudData = data.get(i);
                            String imgSrc = cloudData.getHtml();
                            JSONObject item = new JSONObject();
                            item.put("html", imgSrc);
                            item.put("width", cloudData.getWidth());
                            item.put("heith", cloudData.getHeight());
                            item.put("size", cloudData.getSize());
                            arr.put(item);
                        }
                        resultObj.put("files", arr);
                        protocol.trigger(chooseImageAction, resultObj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs whatever the upload outcome. Images not marked upload-original are
                // scheduled for deletion with deleteOnExit, which acts only when the JVM exits.
                for (ImageItem item : imgs) {
                    if (!item.isUploadOriginal()) {
                        File imgFile = new File(item.getImagePath());
                        imgFile.deleteOnExit();
                    }
                }
                protocol.webClient.hideLoading();
            }

            @Override
            public void onProgress(int currentProgress, int max) {

            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps the same order and length as imgs. A null path is added as null.
     */
    private List<String> extractImagePaths(List<ImageItem> imgs) {
        List<String> result = new ArrayList<>();
        for (ImageItem item : imgs) {
            result.add(item.getImagePath());
        }
        return result;
    }

    /**
     * Configures JCameraActivity from the device's current audio state. An active voice call takes
     * precedence over recording. The result returns through the activity's onActivityResult with
     * requestCode.
     */
    public void openCameraActivity(Activity activity, int maxImgCount, int requestCode) {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withMaxImage(maxImgCount);
        // 判断是语音录音还是通话
        RecordManager2 recordManager = RecordManager2.getInstance();
        // Checked before the recorder state, so during a call only the message is set and the
        // status stays unchanged.
        boolean isInVoiceCall = VoiceCallManager.isInstanceActive();
        if (isInVoiceCall) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else {
            if (recordManager != null) {
                // Only recorder state 1 changes the camera configuration; any other state opens
                // the camera unrestricted.
                if (recordManager.getState() == 1) {
                    builder.withStatus(257);
                    builder.withSingleOptMessage("正在录音，请稍后再试");
                }
            }
        }
        // The max-image count applies in every case; the audio checks only add restrictions.
        JCameraActivity.start(activity, builder.build(), requestCode);
    }

    /**
     * Fragment variant of openCameraActivity with identical configuration logic. The result goes
     * to the fragment.
     */
    public void openCameraFragment(Fragment fragment, int maxImgCount, int requestCode) {
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.withMaxImage(maxImgCount);
        // 判断是语音录音还是通话
        RecordManager2 recordManager = RecordManager2.getInstance();
        boolean isInVoiceCall = VoiceCallManager.isInstanceActive();
        if (isInVoiceCall) {
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else {
            if (recordManager != null) {
                if (recordManager.getState() == 1) {
                    builder.withStatus(257);
                    builder.withSingleOptMessage("正在录音，请稍后再试");
                }
            }
        }
        // Passing the fragment routes the result to its own onActivityResult instead of the host
        // activity's.
        JCameraActivity.start(fragment, builder.build(), requestCode);
    }

    /**
     * Sends an uploaded recording's html, size and duration under audioRecordAction.
     */
    public void sendAudioRecordData(ThirdCloudData cloudData, BaseJsProtocol protocol) {
        try {
            JSONObject result = new JSONObject();
            result.put("html", cloudData.getHtml());
            result.put("size", cloudData.getSize());
            result.put("duration", cloudData.getDuration());
            // Any exception, including a null cloudData, is swallowed without logging, and the
            // page then receives nothing.
            protocol.trigger(audioRecordAction, NBSJSONObjectInstrumentation.toString(result));
        } catch (Exception e) {
        }
    }

    /**
     * Sends the path itself as the payload, not wrapped in JSON, so the page must handle both this
     * form and the JSON from sendAudioRecordData under the same event.
     */
    public void sendAudioRecordPath(String path, BaseJsProtocol protocol) {
        protocol.trigger(audioRecordAction, path);
    }

    /**
     * 发送选中的群组信息到网页
     */
    public void sendSelectedGroups(List<Group> groups, BaseJsProtocol protocol) {
        // A null list sends nothing. An empty list sends an empty selectInfo array string.
        if (groups == null) {
            return;
        }
        // Uses the same selectInfo-as-string format as buildNotesJson. Because trigger is inside
        // the try, any put failure means no event is sent at all.
        JSONObject dataObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Group group : groups) {
                //构造群组信息的JSON
                JSONObject attObj = new JSONObject();
                attObj.put("bbsid", group.getBbsid());
                attObj.put("id", group.getId());
                attObj.put("imgUrl", group.getLogo());
                attObj.put("name ", group.getName());
                attObj.put("ctype", group.getCtype());

                array.put(attObj);
            }
            // The array is serialised to text before being stored, so the page parses it a second
            // time.
            dataObject.put("selectInfo", array.toString());
            protocol.trigger(selectGroupAction, dataObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送选中的聊天信息到网页
     */
    public void sendSelectedChats(ArrayList<ConversationInfo> chats, BaseJsProtocol protocol) {
        // A null list is ignored; each ConversationInfo becomes an object with groupId, groupName
        // and listPic.
        if (chats == null) {
            return;
        }
        JSONObject dataObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // Every conversation is written with the same three keys, whatever kind of
            // conversation it is.
            for (ConversationInfo group : chats) {
                //构造会话信息的JSON
                JSONObject attObj = new JSONObject();
                attObj.put("groupId", group.getId());
                attObj.put("groupName", group.getTitle());
                attObj.put("listPic", group.getListPic());

                array.put(attObj);
            }
            // As with groups, any failure while building skips the trigger, so the page gets
            // either the whole list or nothing.
            dataObject.put("selectInfo", array.toString());
            protocol.trigger(selectChatAction, dataObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
