/*
 * Sends one multipart POST per call, with every file as a part named files, and maps each file's
 * name to its address in the JSON data object. upload and uploadBitmap do the network work on a
 * new thread and pass the result to deliverSuccess or deliverFailure, which post it to the main
 * looper. uploadFiles returns addresses in the order of the files, and upload relies on that to
 * set each address on the TopicImage at the same index. Any exception ends in one failure report
 * carrying its message.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.group.TopicImage;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads pictures to the image server and reports their addresses, in the order given. The
 * server answers {"result":1,"data":{"file name":"address",...}}.
 */
public class ImageUploader {

    public static final String UPLOAD_URL = "http://api.example/apis/other/uploadImage2";

    /**
     * Media type sent for every file part, whatever the file's actual format.
     */
    private static final MediaType IMAGE = MediaType.parse("image/*");

    /** Receives the result on the main thread; every method does nothing unless overridden. */
    public static abstract class ImageUploadCallback {

        /**
         * Both success methods are called, this one first, for the same result, so overriding
         * either is enough.
         */
        public void onSuccess(List<String> urls) {
        }

        public void onUploadSuccess(List<String> urls) {
        }

        /**
         * All three failure methods are called in turn with the same message, which is null when
         * the exception had none.
         */
        public void onFailure(String message) {
        }

        public void onError(String message) {
        }

        public void onUploadFailed(String message) {
        }
    }

    /**
     * Uploads the images, given as file paths or as {@link TopicImage}s (by local path; each gets
     * its address set).
     */
    public static void upload(Context context, final List<?> images, final ImageUploadCallback callback) {
        // Paths are built on the calling thread before the upload starts; an element that is not a
        // TopicImage becomes a path through String.valueOf, so a String is used as it is.
        final List<File> files = new ArrayList<File>();
        for (Object image : images) {
            if (image instanceof TopicImage) {
                files.add(new File(((TopicImage) image).getLocalPath()));
            } else {
                files.add(new File(String.valueOf(image)));
            }
        }
        // execute blocks, so the network work runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<String> urls = uploadFiles(files);
                    // uploadFiles gives one address per file and there is one file per image, so
                    // index i lines up; the TopicImages are changed on the upload thread before
                    // the callback is posted.
                    for (int i = 0; i < images.size(); i++) {
                        if (images.get(i) instanceof TopicImage) {
                            ((TopicImage) images.get(i)).setImgUrl(urls.get(i));
                        }
                    }
                    deliverSuccess(callback, urls);
                } catch (Exception e) {
                    deliverFailure(callback, e.getMessage());
                }
            }
        }).start();
    }

    /** Uploads the bitmap as a JPEG. */
    public static void uploadBitmap(final Context context, final Bitmap bitmap, final ImageUploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Timestamped name in the cache directory; the file only lives for this
                    // upload.
                    File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    List<File> files = new ArrayList<File>();
                    files.add(file);
                    List<String> urls;
                    try {
                        urls = uploadFiles(files);
                    } finally {
                        // Deleted in finally, so the temporary file goes whether the upload
                        // succeeds or throws.
                        file.delete();
                    }
                    deliverSuccess(callback, urls);
                } catch (Exception e) {
                    deliverFailure(callback, e.getMessage());
                }
            }
        }).start();
    }

    /** The addresses of the files, in order; throws when the upload fails or a file gets none. */
    static List<String> uploadFiles(List<File> files) throws Exception {
        // FORM sends multipart/form-data; all parts share the name files, so the server tells them
        // apart by file name.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (File file : files) {
            builder.addFormDataPart("files", file.getName(), RequestBody.create(IMAGE, file));
        }
        Request request = new Request.Builder().url(UPLOAD_URL).post(builder.build()).build();
        // A new client per call; this call blocks until the server answers.
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            JSONObject json = new JSONObject(response.body().string());
            // Any result but 1, a missing one included, fails with the server's msg or a fixed
            // message.
            if (json.optInt("result") != 1) {
                throw new Exception(json.optString("msg", "上传失败"));
            }
            JSONObject data = json.getJSONObject("data");
            List<String> urls = new ArrayList<String>();
            for (File file : files) {
                // Addresses are looked up by file name, so two files with the same name get the
                // same address.
                String url = data.optString(file.getName(), null);
                // One file missing from data fails the whole batch, even when the others got
                // addresses.
                if (url == null || url.length() == 0) {
                    throw new Exception("上传失败");
                }
                urls.add(url);
            }
            return urls;
        } finally {
            // Closes the response on success and after every throw.
            response.close();
        }
    }

    private static void deliverSuccess(final ImageUploadCallback callback, final List<String> urls) {
        // Without a callback the result is dropped, though the upload itself still ran.
        if (callback == null) {
            return;
        }
        // Posted to the main looper so callbacks can update views.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(urls);
                callback.onUploadSuccess(urls);
            }
        });
    }

    private static void deliverFailure(final ImageUploadCallback callback, final String message) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(message);
                callback.onError(message);
                callback.onUploadFailed(message);
            }
        });
    }
}
