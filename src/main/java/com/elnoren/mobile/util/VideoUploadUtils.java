/*
 * Uploads a local video to cloud storage, turns the server's reply into a video Attachment, and
 * offers file helpers for Base64 encoding, reading, writing through a temp file, copying, deleting
 * and sizing. A video URI enters through uploadVideoUri, uploadVideoUriChecked or parseVideoUri.
 * These read title, path, duration and size either from a content-resolver cursor or from the file
 * with MediaMetadataRetriever, then call uploadVideoWithProgress or uploadVideoToCloudDisk. Those
 * run a CloudUploadTask whose JSON reply becomes an AttVideo delivered through AttachmentCallback.
 * The static fields uploadTask, progressDialog, uploadProgress, uploadProgressMax and coverUrl are
 * shared by every call, so a newer upload replaces the references held for an earlier one. The
 * UPLOAD_STATE_KEY preference is set true when a task starts and false when it finishes or its
 * popup is closed.
 */
package com.elnoren.mobile.util;

import com.elnoren.scan.DisplayUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.android.common.utils.NetworkUtils;
import com.elnoren.email.utils.NetworkChecker;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.UploadProgressPopup2;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.data.FileRelationDao;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传视频或文件附件
 */
public class VideoUploadUtils {
    /**
     * Activity request codes; callers compare the requestCode they get in onActivityResult with
     * these values to know which screen returned.
     */
    public static final int REQUEST_CODE_VIDEO_CAPTURE = 65331;
    // 选择视频的请求码
    public static final int REQUEST_CODE_VIDEO_SELECT = 65332;
    // 分段上传进度中总量所占的权重
    private static final float PROGRESS_SECOND_PHASE_RATIO = 0.2f;

    /**
     * Preference key for a Boolean. The progress upload paths write true in onStart and false in
     * onResult or when the popup's close listener runs.
     */
    public static final String UPLOAD_STATE_KEY = "UPLOADTASKSTATE";
    /**
     * One executor shared by the AsyncTasks in uploadFiles, uploadVideoWithProgress and
     * uploadFileToCloudDisk; uploadVideoToCloudDisk calls execute() instead and does not go
     * through it.
     */
    private static Executor executor = ExecutorFactory.newExecutor();
    private UploadTaskListener taskListener;
    /**
     * Holds the most recently created upload task. Each upload method overwrites it, and the close
     * listeners read it at the moment of closing, so they act on whichever task is stored then.
     */
    private static CloudUploadTask uploadTask;
    /**
     * Written asynchronously by uploadCoverImage on success and read when a video upload result
     * arrives. If the cover upload has not finished yet, the attachment gets the value left from
     * before: "" at first, or an earlier cover's URL.
     */
    private static String coverUrl = "";

    /**
     * 读取文件内容并转为Base64字符串，文件不存在时返回null
     */
    public static String encodeFileToBase64(String path) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream input = new FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        input.read(data);
        input.close();
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 将字符串写入文件
     */
    public static boolean writeStringToFile(String path, String content) throws Exception {
        // The string is turned into bytes with the platform default charset and written with no
        // progress listener, so it also goes through the temp-file-then-rename steps of
        // writeStreamToFile.
        return writeStreamToFile(path, new ByteArrayInputStream(content.getBytes()), null);
    }

    /**
     * 读取文件内容为字符串
     */
    public static String readFileToString(String path) throws Exception {
        // Reads the file in 51200-byte chunks until read returns -1 and decodes the collected
        // bytes with the default charset. The finally block closes the input even when a read
        // throws.
        FileInputStream input = new FileInputStream(path);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[51200];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return new String(output.toByteArray());
        } finally {
            input.close();
        }
    }

    /**
     * 将输入流写入文件，先写入临时文件，完成后再重命名
     */
    public static boolean writeStreamToFile(String path, InputStream input, FileCopyProgressListener listener) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Data is written to a sibling named path + ".temp" and is only renamed over the target
        // once the stream ends. A half-written file therefore carries the .temp name, and any
        // leftover from an earlier attempt is deleted first.
        File tempFile = new File(path + ".temp");
        if (tempFile.isFile()) {
            tempFile.delete();
        }
        File parentFile = file.getParentFile();
        // Creates the missing parent directories so that opening the temp file does not fail for a
        // new folder.
        if (!parentFile.isDirectory()) {
            parentFile.mkdirs();
        }
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(tempFile);
            byte[] buffer = new byte[51200];
            long total = 0;
            int read;
            // The listener gets the running byte total after each chunk, with hasTotalSize false
            // because a stream's length is not known. Example: a 120000-byte stream reports 51200,
            // 102400 and then 120000.
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
                total += read;
                if (listener != null) {
                    listener.onProgress(total, false);
                }
            }
            output.flush();
            // An existing target is removed so that the finished temp file can take its name.
            if (file.isFile()) {
                file.delete();
            }
            tempFile.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("download Error");
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The method closes the caller's input stream on every path, so the caller must not
            // reuse it afterwards.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns true once the copy has finished; false is returned only for an empty path, and
        // every other failure throws.
        return true;
    }

    /**
     * 拷贝文件，先拷贝到临时文件再重命名
     */
    public static void copyFile(File source, File target) {
        // Copies the whole source into target + ".temp" with a single channel transfer of
        // inChannel.size() bytes, then renames the temp file to the target. Every exception is
        // swallowed, so a caller can only check the target file to learn whether the copy worked.
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(source);
            FileChannel inChannel = input.getChannel();
            File tempFile = new File(target.getAbsoluteFile() + ".temp");
            output = new FileOutputStream(tempFile);
            FileChannel outChannel = output.getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            inChannel.close();
            input.close();
            outChannel.close();
            output.close();
            tempFile.renameTo(target);
        } catch (Exception e) {
            // 拷贝失败时忽略
        } finally {
            // On success the streams were already closed above; closing a file stream a second
            // time has no effect, and on failure these calls release whatever was opened.
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(output);
        }
    }

    /**
     * 删除文件或递归删除目录
     */
    public static void deleteFile(File file) {
        // Deletes depth-first: the children of a directory are removed before the directory
        // itself, because File.delete only removes empty directories.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        deleteFile(files[i]);
                    }
                }
            }
            // Runs for both files and directories; for a plain file that was already deleted it
            // just returns false.
            file.delete();
        }
    }

    /**
     * 上传文件
     */
    public static void uploadFiles(Context context, List<String> fileNames, final UploadResultCallback callback) {
        // Despite its name, the background step only looks up or creates one FileRelation per path
        // in fileNames, keeping their order. onPostExecute hands the list to the callback on the
        // main thread. The DAO field is set when the AsyncTask object is built, on the calling
        // thread.
        new AsyncTask<Void, Void, List<FileRelation>>() {
            FileRelationDao fileRelationDao = FileRelationDao.getInstance(context);

            @Override
            protected List<FileRelation> doInBackground(Void... params) {
                List<FileRelation> relations = new ArrayList<>();
                for (String localPath : fileNames) {
                    relations.add(findOrCreateRelation(fileRelationDao, localPath));
                }
                return relations;
            }

            @Override
            protected void onPostExecute(List<FileRelation> relations) {
                if (callback != null)
                    callback.onResult(relations);
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Returns the stored relation for this local path. If none exists, it returns a new one with
     * only localPath set, which is not saved here, so its URL stays empty until a fill step
     * inserts it.
     */
    static FileRelation findOrCreateRelation(FileRelationDao fileRelationDao, String localPath) {
        FileRelation fileRelation = fileRelationDao.queryByLocalPath(localPath);
        if (fileRelation == null) {
            fileRelation = new FileRelation();
            fileRelation.setLocalPath(localPath);
        }

        return fileRelation;
    }

    /**
     * Relations that already have a URL keep it, and each relation without one takes the next
     * entry of fileUrls and is inserted. Example: A (no URL), B (URL b), C (no URL) with fileUrls
     * [u1, u2] gives [u1, b, u2]. If fileUrls runs out, the remaining empty relations are left out
     * of the returned list.
     */
    private static List<String> fillUrls(FileRelationDao fileRelationDao, List<FileRelation> s, List<String> fileUrls) {
        List<String> urls = new ArrayList<>();
        int count = 0;
        for (FileRelation relation : s) {
            if (TextUtils.isEmpty(relation.getUrl())) {
                if (count < fileUrls.size()) {
                    relation.setUrl(fileUrls.get(count));
                    urls.add(relation.getUrl());
                    fileRelationDao.insert(relation);
                    count++;
                }
            } else {
                urls.add(relation.getUrl());
            }
        }

        return urls;

    }


    /**
     * Only relations whose URL and CRC are both empty take the next uploaded relation's URL, CRC,
     * suffix and object id, and are then inserted. Example: s = [A empty, B with URL, C empty] and
     * relations = [r1]: A copies r1, B is skipped, and C stays empty because r1 was the only
     * entry. The same list s is returned after these changes.
     */
    static List<FileRelation> fillRelations(FileRelationDao fileRelationDao, List<FileRelation> s, List<FileRelation> relations) {
        int count = 0;
        for (FileRelation relation : s) {
            if (TextUtils.isEmpty(relation.getUrl()) && TextUtils.isEmpty(relation.getCrc())) {
                if (count < relations.size()) {
                    FileRelation fileRelation = relations.get(count);
                    relation.setUrl(fileRelation.getUrl());
                    relation.setCrc(fileRelation.getCrc());
                    relation.setSuffix(fileRelation.getSuffix());
                    relation.setObjectid(fileRelation.getObjectid());
                    fileRelationDao.insert(relation);
                    count++;
                }

            }
        }

        return s;
    }

    //解析视频Uri，获取相关属性，上传后回调视频Attachment对象
    public static void parseVideoUri(Context context, Uri videoUri, AttachmentCallback callback) {
        if (videoUri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(videoUri, null, null, null, null);
            if (cursor != null) {
                // When the query returns no rows, only the cursor is closed and neither callback
                // method runs.
                if (cursor.moveToFirst()) {
                    String fileTitle = null;
                    String filePath = null;
                    int videoSize = 0;
                    long fileSize = 0l;
                    try {
                        // getColumnIndexOrThrow throws when the provider has no such column; that
                        // case closes the cursor, reports the parse error and returns before the
                        // close below.
                        fileTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        videoSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    } catch (Exception e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (callback != null)
                            callback.onError("解析视频文件失败!");
                        return;
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        File videoFile = new File(filePath);
                        // The name is the text after the last "/", and the type is the text after
                        // the name's last ".". Example: "a.b.mp4" gives "mp4". With no dot,
                        // lastIndexOf returns -1, so "clip" becomes the type "clip".
                        int start = filePath.lastIndexOf("/");
                        int end = filePath.length();
                        String fileName = filePath.substring(start + 1, end);
                        int type_start = fileName.lastIndexOf(".");
                        int type_end = fileName.length();
                        String fileType = fileName.substring(type_start + 1, type_end);
                        // This path uses uploadVideoToCloudDisk, which shows no progress popup and
                        // sets no cover URL.
                        uploadVideoToCloudDisk(context, videoFile, videoSize, fileSize, fileTitle, fileType, callback);
                    } else {
                        if (callback != null)
                            callback.onError("解析视频文件失败!");
                    }
                }
                cursor.close();
            }
        } else {
            File videoFile = new File(videoUri.getPath());
            if (videoFile.isFile()) {
                try {
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    String time;
                    try {
                        retr.setDataSource(videoUri.getPath());
                        // extractMetadata returns the duration as a string, or null. A null or
                        // non-numeric value makes parseLong throw, and the outer catch turns that
                        // into the parse error callback.
                        time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        retr.release();
                    }
                    int start = videoUri.getPath().lastIndexOf("/");
                    int end = videoUri.getPath().length();
                    String fileName = videoUri.getPath().substring(start + 1, end);
                    int type_start = fileName.lastIndexOf(".");
                    int type_end = fileName.length();
                    String fileType = fileName.substring(type_start + 1, type_end);
                    // Duration goes from milliseconds to seconds, so "93500" becomes 93. In the
                    // content branch above, the DURATION column value is converted the same way.
                    uploadVideoToCloudDisk(context, videoFile, Long.parseLong(time) / 1000, videoFile.length(), videoFile.getName(), fileType, callback);
                    // Returning here skips the error callback below. That callback is reached only
                    // when the path is not a file or when any step above threw.
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (callback != null)
                callback.onError("解析视频文件失败!");
        }
    }


    /**
     * Same as uploadVideoUriChecked with the flag set to true.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadVideoUri(Context context, Uri videoUri, AttachmentCallback callback, View contentView) {
        uploadVideoUriChecked(context, videoUri, callback, contentView, true);
    }


    /**
     * 上传之前显示网络提示
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadVideoUriChecked(Context context, Uri videoUri, AttachmentCallback callback, View contentView, boolean videoCompressEnabled) {
        // When offline, only a toast is shown and the callback is never called.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showText(context, "亲,请检查你的网络连接...");
            return;
        }
        if (videoUri.toString().startsWith("content://")) {
            // The columns are read the same way as in parseVideoUri. If a column is missing, the
            // code falls back to resolveAndUploadVideo instead of reporting an error.
            Cursor cursor = context.getContentResolver().query(videoUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String fileTitle = null;
                    String filePath = null;
                    int videoSize = 0;
                    long fileSize = 0l;
                    try {
                        fileTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // This is the MediaStore DURATION column in milliseconds, converted to
                        // seconds. The file-path branches divide their retriever value by 1000.
                        videoSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000;
                        fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    } catch (Exception e) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        resolveAndUploadVideo(videoUri, context, callback, contentView);
                        return;
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        // The cover frame is taken and its upload is started before the video
                        // upload. That upload finishes on its own schedule and fills coverUrl.
                        // getVideoFrame may return null, and the null is passed on as is.
                        Bitmap coverFrame = getVideoFrame(filePath);
                        uploadCoverImage(context, coverFrame);
                        File videoFile = new File(filePath);
                        int start = filePath.lastIndexOf("/");
                        int end = filePath.length();
                        String fileName = filePath.substring(start + 1, end);
                        int type_start = fileName.lastIndexOf(".");
                        int type_end = fileName.length();
                        String fileType = fileName.substring(type_start + 1, type_end);
                        // Runs the upload with a progress popup anchored to contentView.
                        uploadVideoWithProgress(context, videoFile, videoSize, fileSize, fileTitle, fileType, callback, contentView);
                    } else {
                        if (callback != null)
                            callback.onError("解析视频文件失败!");
                    }
                }
                cursor.close();
            }
        } else {
            File videoFile = new File(videoUri.getPath());
            if (videoFile.isFile()) {
                try {
                    Bitmap coverFrame = getVideoFrame(videoFile.getPath());
                    uploadCoverImage(context, coverFrame);
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    String time;
                    try {
                        retr.setDataSource(videoUri.getPath());
                        time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        retr.release();
                    }
                    int start = videoUri.getPath().lastIndexOf("/");
                    int end = videoUri.getPath().length();
                    String fileName = videoUri.getPath().substring(start + 1, end);
                    int type_start = fileName.lastIndexOf(".");
                    int type_end = fileName.length();
                    String fileType = fileName.substring(type_start + 1, type_end);
                    uploadVideoWithProgress(context, videoFile, Long.parseLong(time) / 1000, videoFile.length(), videoFile.getName(), fileType, callback, contentView);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (callback != null)
                callback.onError("解析视频文件失败!");
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void resolveAndUploadVideo(Uri videoUri, Context context, AttachmentCallback callback, View contentView) {
        // The path comes from the media store's DATA column. If the file is not found, the parse
        // error callback runs.
        String videoPath = DisplayUtils.getRealPath(context, videoUri);
        File videoFile = new File(videoPath);
        // The same steps as the file branch of uploadVideoUriChecked: cover frame, duration from
        // the retriever, type from the name, then an upload with progress.
        if (videoFile.isFile()) {
            try {
                Bitmap coverFrame = getVideoFrame(videoFile.getPath());
                uploadCoverImage(context, coverFrame);
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                String time;
                try {
                    retr.setDataSource(videoPath);
                    time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    retr.release();
                }
                int start = videoPath.lastIndexOf("/");
                int end = videoPath.length();
                String fileName = videoPath.substring(start + 1, end);
                int type_start = fileName.lastIndexOf(".");
                int type_end = fileName.length();
                String fileType = fileName.substring(type_start + 1, type_end);
                uploadVideoWithProgress(context, videoFile, Long.parseLong(time) / 1000, videoFile.length(), videoFile.getName(), fileType, callback, contentView);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callback != null)
            callback.onError("解析视频文件失败!");
    }

    private static void uploadCoverImage(Context context, Bitmap coverBitmap) {
        // Upload errors are ignored. On success the loop leaves the last URL in coverUrl, so
        // ["u1", "u2"] stores "u2", and an empty list keeps the previous value.
        ImageUploader.uploadBitmap(context, coverBitmap, new ImageUploader.ImageUploadCallback() {
            @Override
            public void onError(String s) {

            }

            @Override
            public void onSuccess(List<String> urls) {
                for (String coverUrl : urls) {
                    VideoUploadUtils.coverUrl = coverUrl;
                }
            }
        });
    }

    private static void uploadLocalVideo(Context context, File videoFile, long videoLength, long fileLength, String fileTitle, AttachmentCallback callback) {
        // The limit is 200 * 1024 * 1024 = 209715200 bytes, checked against the reported size
        // before any work starts.
        if (fileLength > 200 * 1024 * 1024) {
            if (callback != null)
                callback.onError("视频文件超过200M");
            return;
        }
        if (videoFile != null && videoFile.exists()) {
            final long startTime = System.currentTimeMillis();
            List<String> fileNames = new ArrayList<>();
            String filePath = videoFile.getAbsolutePath();
            fileNames.add(filePath);
            // The first relation gives the URL, the CRC stored as objectId, the object id stored
            // as objectId2, and the suffix stored as the type. An empty or null result returns
            // without calling the callback.
            uploadFiles(context, fileNames, new UploadResultCallback() {
                @Override
                public void onResult(List<FileRelation> result) {
                    if (result == null || result.isEmpty()) return;
                    FileRelation fileRelation = result.get(0);
                    AttVideo attVideo = new AttVideo();
                    attVideo.setCreateTime(startTime);
                    attVideo.setFileLength(fileLength);
                    attVideo.setVideoLength(videoLength);
                    attVideo.setUrl(fileRelation.getUrl());
                    attVideo.setObjectId(fileRelation.getCrc());
                    attVideo.setObjectId2(fileRelation.getObjectid());
                    attVideo.setFileTitle(fileTitle);
                    attVideo.setType(fileRelation.getSuffix());

                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(Attachment.TYPE_VIDEO);
                    attachment.setAtt_video(attVideo);
                    if (callback != null)
                        callback.onAttachment(attachment);
                }

                @Override
                public void onError(String message) {
                    if (callback != null)
                        callback.onError(message);
                }
            });
        } else {
            if (callback != null)
                callback.onError("视频文件不存在!");
        }
    }

    private static void uploadVideoToCloudDisk(Context context, File videoFile, long videoLength, long fileLength, String fileTitle, String fileType, AttachmentCallback callback) {
        // Uses the same size limit as the other upload paths. This variant ignores progress and
        // start events and does not set a cover URL on the AttVideo.
        if (fileLength > 200 * 1024 * 1024) {
            if (callback != null)
                callback.onError("视频文件超过200M");
            return;
        }
        final long startTime = System.currentTimeMillis();
        uploadTask = new CloudUploadTask(videoFile, context);
        uploadTask.setUploadCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Result result) {
                // An empty body is reported as a data-parse error.
                String source = result.getRawData();
                if (!TextUtils.isEmpty(source)) {
                    try {
                        // Builds a JSONObject from the raw body; malformed text throws the
                        // JSONException handled below.
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(source);
                        boolean success = jsonObject.optBoolean("result");
                        // Success needs both "result" true and a non-empty "objectId". The object
                        // id goes into objectId2 while url and objectId are set to "", and the
                        // create time is taken from the moment the upload was set up.
                        if (success) {
                            String objectId = jsonObject.optString("objectId");
                            String resid = jsonObject.optString("resid");
                            String puid = jsonObject.optString("puid");

                            if (!StringUtils.isEmpty(objectId)) {
                                AttVideo attVideo = new AttVideo();
                                attVideo.setResid(resid);
                                attVideo.setCreateTime(startTime);
                                attVideo.setFileLength(fileLength);
                                attVideo.setVideoLength(videoLength);
                                attVideo.setUrl("");
                                attVideo.setObjectId("");
                                attVideo.setObjectId2(objectId);
                                attVideo.setFileTitle(fileTitle);
                                attVideo.setType(fileType);

                                Attachment attachment = new Attachment();
                                attachment.setAttachmentType(Attachment.TYPE_VIDEO);
                                attachment.setAtt_video(attVideo);
                                if (callback != null)
                                    callback.onAttachment(attachment);
                            } else {
                                if (callback != null)
                                    callback.onError("上传失败!");
                            }
                        } else {
                            if (callback != null)
                                callback.onError("上传失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onError("解析数据异常!");
                    }
                } else {
                    if (callback != null)
                        callback.onError("解析数据异常!");
                }
            }

            @Override
            public void onProgress(int progress, int total) {
            }
        });
        uploadTask.execute();
    }

    /**
     * Shared popup. uploadVideoWithProgress creates a new one for each upload, and
     * restoreUploadProgress creates one only if none exists. uploadFileToCloudDisk uses it without
     * creating it, so it must already be non-null when that method runs.
     */
    private static UploadProgressPopup2 progressDialog = null;
    /**
     * The last progress and total reported by a task, kept so that restoreUploadProgress can
     * redraw the bar; only the restore close listener resets them to 0.
     */
    private static int uploadProgress = 0;
    private static int uploadProgressMax = 0;

    /**
     * 上传视频显示进度条
     */
    private static void uploadVideoWithProgress(Context context, File videoFile, long videoLength, long fileLength, String fileTitle, String fileType, AttachmentCallback callback, View contentView) {
        if (fileLength > 200 * 1024 * 1024) {
            if (callback != null)
                callback.onError("视频文件超过200M");
            return;
        }
        // Every call builds a new popup and replaces the static reference, so earlier popups are
        // no longer reachable through it.
        progressDialog = new UploadProgressPopup2(context, contentView);
        final long startTime = System.currentTimeMillis();
        uploadTask = new CloudUploadTask(videoFile, context);
        // Closing cancels the task with interruption only while its status is RUNNING, then clears
        // uploadTask so later closes do nothing. The preference is cleared in every case.
        progressDialog.setCloseListener(new UploadProgressPopup2.OnCloseListener() {
            @Override
            public void onClose() {
                if (uploadTask != null) {
                    if (uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
                        uploadTask.cancel(true);
                        uploadTask = null;
                    }
                }
                PreferenceUtils.saveValue(context, UPLOAD_STATE_KEY, Boolean.valueOf(false));
            }
        });
        uploadTask.setUploadCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                // The popup appears and the running flag is set only when the task reports its
                // start, not when this method returns.
                progressDialog.show();
                PreferenceUtils.saveValue(context, UPLOAD_STATE_KEY, Boolean.valueOf(true));
            }

            @Override
            public void onResult(Result result) {
                // The popup is dismissed and the flag cleared before the reply is parsed, so this
                // happens for both success and failure.
                progressDialog.dismiss();
                PreferenceUtils.saveValue(context, UPLOAD_STATE_KEY, Boolean.valueOf(false));
                String source = result.getRawData();
                if (!TextUtils.isEmpty(source)) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(source);
                        boolean success = jsonObject.optBoolean("result");
                        if (success) {
                            String objectId = jsonObject.optString("objectId");
                            String resid = jsonObject.optString("resid");
                            String puid = jsonObject.optString("puid");

                            if (!StringUtils.isEmpty(objectId)) {
                                AttVideo attVideo = new AttVideo();
                                attVideo.setResid(resid);
                                attVideo.setCreateTime(startTime);
                                attVideo.setFileLength(fileLength);
                                attVideo.setVideoLength(videoLength);
                                attVideo.setUrl("");
                                attVideo.setObjectId("");
                                attVideo.setObjectId2(objectId);
                                attVideo.setFileTitle(fileTitle);
                                attVideo.setType(fileType);
                                attVideo.setCoverUrl(coverUrl);

                                Attachment attachment = new Attachment();
                                attachment.setAttachmentType(Attachment.TYPE_VIDEO);
                                attachment.setAtt_video(attVideo);
                                if (callback != null)
                                    callback.onAttachment(attachment);
                            } else {
                                if (callback != null)
                                    callback.onError("上传失败!");
                            }
                        } else {
                            if (callback != null)
                                callback.onError("上传失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onError("解析数据异常!");
                    }
                } else {
                    // An empty body while offline ends silently, with no callback; with a
                    // connection it is reported as a parse error.
                    if (!NetworkChecker.isNetworkConnected(context)) {
                        return;
                    } else {
                        if (callback != null)
                            callback.onError("解析数据异常!");
                    }
                }
            }

            @Override
            public void onProgress(final int progress, final int total) {
                // Stored in the static fields so that a later restoreUploadProgress can show the
                // same position.
                uploadProgress = progress;
                uploadProgressMax = total;
                progressDialog.updateProgress(progress, total);
            }
        });
        uploadTask.executeOnExecutor(executor);
    }

    public void setTaskListener(UploadTaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * 视频上传到云盘空间
     */
    private static void uploadFileToCloudDisk(final File videoFile, final Context context, long videoLength, String fileTitle, String fileType, final AttachmentCallback callback) {
        uploadTask = new CloudUploadTask(videoFile, context);
        final long startTime = System.currentTimeMillis();
        // Unlike uploadVideoWithProgress, closing cancels without checking the status and does not
        // clear uploadTask, and onStart does not show the popup.
        progressDialog.setCloseListener(new UploadProgressPopup2.OnCloseListener() {
            @Override
            public void onClose() {
                uploadTask.cancel(true);
                PreferenceUtils.saveValue(context, UPLOAD_STATE_KEY, Boolean.valueOf(false));
            }
        });
        uploadTask.setUploadCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                PreferenceUtils.saveValue(context, UPLOAD_STATE_KEY, Boolean.valueOf(true));
            }

            @Override
            public void onResult(Result result) {
                progressDialog.dismiss();
                PreferenceUtils.saveValue(context, UPLOAD_STATE_KEY, Boolean.valueOf(false));
                String source = result.getRawData();
                if (!TextUtils.isEmpty(source)) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(source);
                        boolean success = jsonObject.optBoolean("result");
                        if (success) {
                            String objectId = jsonObject.optString("objectId");
                            String resid = jsonObject.optString("resid");
                            String puid = jsonObject.optString("puid");

                            if (!StringUtils.isEmpty(objectId)) {
                                AttVideo attVideo = new AttVideo();
                                attVideo.setResid(resid);
                                attVideo.setCreateTime(startTime);
                                // The file length is read when the result arrives, not passed in
                                // by the caller.
                                attVideo.setFileLength(videoFile.length());
                                attVideo.setVideoLength(videoLength);
                                attVideo.setUrl("");
                                attVideo.setObjectId("");
                                attVideo.setObjectId2(objectId);
                                attVideo.setFileTitle(fileTitle);
                                attVideo.setType(fileType);
                                attVideo.setCoverUrl(coverUrl);

                                Attachment attachment = new Attachment();
                                attachment.setAttachmentType(Attachment.TYPE_VIDEO);
                                attachment.setAtt_video(attVideo);
                                if (callback != null)
                                    callback.onAttachment(attachment);
                            } else {
                                if (callback != null)
                                    callback.onError("上传失败!");
                            }
                        } else {
                            if (callback != null)
                                callback.onError("上传失败!");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onError("解析数据异常!");
                    }
                } else {
                    if (!NetworkChecker.isNetworkConnected(context)) {
                        return;
                    } else {
                        if (callback != null)
                            callback.onError("解析数据异常!");
                    }
                }
            }

            @Override
            public void onProgress(final int progress, final int total) {
                uploadProgress = progress;
                uploadProgressMax = total;
                // The bar is shifted so that it starts at 20% of the total and spends the
                // remaining 80% on real progress. Example: with total 100, progress 0 shows 20,
                // progress 50 shows 50*0.8 + 100*0.2 = 60, and progress 100 shows 100.
                progressDialog.updateProgress((int) (progress * (1 - PROGRESS_SECOND_PHASE_RATIO) + total * PROGRESS_SECOND_PHASE_RATIO), total);
            }
        });
        uploadTask.executeOnExecutor(executor);
    }

    /**
     * 恢复上传进度条对话框
     */
    public static void restoreUploadProgress(final Context context, View contentView) {
        // Reuses the existing popup or creates one, then shows it with the last stored progress
        // values.
        if (progressDialog == null) {
            progressDialog = new UploadProgressPopup2(context, contentView);
        }
        progressDialog.show();
        progressDialog.showProgress(uploadProgress, uploadProgressMax);
        // Closing cancels whatever task is stored at that moment, resets the stored progress to 0,
        // clears the running flag and dismisses the popup.
        progressDialog.setCloseListener(new UploadProgressPopup2.OnCloseListener() {
            @Override
            public void onClose() {
                if (uploadTask != null) {
                    uploadTask.cancel(true);
                }
                uploadProgress = 0;
                uploadProgressMax = 0;
                PreferenceUtils.saveValue(context, UPLOAD_STATE_KEY, Boolean.valueOf(false));
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
    }


    public static void openVideoSelector(Activity activity) {
        // Opens VideoSelectActivity; its result comes back to the activity's onActivityResult with
        // REQUEST_CODE_VIDEO_SELECT.
        startVideoSelect(activity);
    }

    private static void startVideoSelect(Activity activity) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        activity.startActivityForResult(intent, VideoUploadUtils.REQUEST_CODE_VIDEO_SELECT);
    }


    public static boolean isSamsungDevice() {
        String brand = Build.MANUFACTURER;
        int version = Build.VERSION.SDK_INT;
        String model = Build.MODEL;
        // True only when the trimmed manufacturer contains the lowercase brand text, the SDK is 9
        // or higher, and the lowercased model does not contain "note2". Example: model "ABC-NOTE2"
        // lowercases to "abc-note2" and gives false. A manufacturer starting with a capital letter
        // fails because contains is case-sensitive.
        if (brand != null && brand.trim().contains("samsung") && version >= 9 && (model == null || !model.trim().toLowerCase().contains("note2")))
            return true;
        else
            return false;
    }


    /**
     * 文件拷贝监听器
     */
    public static interface FileCopyProgressListener {
        /**
         * 拷贝进度
         *
         * @param currentCopySize 已拷贝的字节数
         * @param hasTotalSize
         */
        public void onProgress(long currentCopySize, boolean hasTotalSize);

        /**
         * 取消拷贝
         */
        public void onCancel();

    }

    /**
     * @desc 获取本地文件大小的byte数。
     */
    public static long getFileSize(File file) {
        // A file returns its length, and a directory returns the sum of all its files, found by
        // recursing into subdirectories. When listFiles returns null, for example for a path that
        // does not exist, the result is 0.
        if (file.isFile()) {
            return file.length();
        } else {
            long result = 0;
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    result += files[i].isDirectory() ? getFileSize(files[i]) : files[i].length();
                }
            }

            return result;
        }
    }

    /**
     * @param videoPath 视频存储路径
     * @return Bitmap 视频的某一帧
     * @desc 获取视频的某一帧
     */
    public static Bitmap getVideoFrame(String videoPath) {
        // Returns the frame that getFrameAtTime() picks with no time given, or null if anything
        // fails. The retriever is released in the finally block, and the outer catch covers
        // failures in its constructor or in release.
        try {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoPath);
                return media.getFrameAtTime();
            } catch (Exception ex) {
                return null;
            } finally {
                media.release();
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 文件上传结果回调接口
     */
    public interface UploadResultCallback {
        /**
         * onResult runs on the main thread with one relation per input path, in input order.
         */
        void onResult(List<FileRelation> relations);

        void onError(String errorMsg);
    }

    /**
     * Every call in this class that reaches this callback checks first that it is not null; a
     * single parse and upload normally ends in either onAttachment with a TYPE_VIDEO attachment or
     * onError with a message.
     */
    public interface AttachmentCallback {
        void onAttachment(Attachment attachment);

        void onError(String errorMsg);
    }

    public interface UploadTaskListener {
        void onStart();

        void onFinish();

        void onCancel();
    }
}
