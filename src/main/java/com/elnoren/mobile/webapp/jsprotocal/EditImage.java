/*
 * Opens an image named by the web page in the image editor, then uploads any edited copy to the
 * cloud disk and reports the uploaded file back to the page. handleProtocol stores the colour and
 * output-type options in fields. loadImage then either reuses a cached file or downloads the
 * bitmap with Glide and saves it to the cache path, after which startEditor builds the editor
 * intent. The editor's result comes back through onActivityResult, matched on requestCode, which
 * hands the saved file to uploadFile. The upload callback parses the server reply and calls
 * reportUploadedFile, which sends the file's name, MIME type and ids through trigger under the
 * same protocol name.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.utils.Utils;
import com.elnoren.library.util.Md5Util;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片编辑
 */
@JsProtocol(protocolName = "CLIENT_EDIT_IMAGE")
public class EditImage extends BaseJsProtocol {
    public EditImage(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        // Blank input, invalid JSON or a blank imageUrl end the call without opening anything, and
        // a JSONException is only logged.
        if (StringUtils.isBlank(paramJson)) return;
        try {
            JSONObject json = new JSONObject(paramJson);
            String imageUrl = json.optString("imageUrl");
            if (StringUtils.isBlank(imageUrl)) return;
            // These values are kept in fields because startEditor reads them later, sometimes from
            // the download thread. Missing keys become empty strings, and a missing
            // resultImageType becomes 0.
            backgroundColor = json.optString("backgroundColor");
            canvasColor = json.optString("canvasColor");
            resultImageType = json.optInt("resultImageType");
            loadImage(imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String imagePath;
    private String backgroundColor;
    private String canvasColor;
    private int resultImageType;
    /**
     * Request code sent with the editor intent; onActivityResult ignores results that carry any
     * other code.
     */
    private int requestCode = 0xFF00;

    private void loadImage(String imageUrl) {
        // When a file already exists at this URL's cache path, it is edited directly and no
        // download happens.
        final String cachePath = CachePaths.getImagePath(imageUrl);
        if (!StringUtils.isBlank(cachePath)) {
            File cacheFile = new File(cachePath);
            if (cacheFile.exists()) {
                imagePath = cachePath;
                startEditor();
                return;
            }
        }

        // Otherwise Glide decodes the URL into a Bitmap. The loading indicator is shown on start
        // and hidden on both success and failure, and a failed load opens nothing.
        Glide.with(activity).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                if (webClient != null) {
                    webClient.showLoading();
                }
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                if (webClient != null) {
                    webClient.hideLoading();
                }

                // Saving the bitmap is file I/O, so it runs on a new thread. imagePath is set only
                // after the save, because startEditor returns early when the file does not exist.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtils.saveBitmap(resource, cachePath);
                        imagePath = cachePath;
                        startEditor();
                    }
                }).start();
            }

            @Override
            public void onLoadFailed(Exception e, @Nullable Drawable errorDrawable) {
                if (webClient != null) {
                    webClient.hideLoading();
                }
            }
        });
    }

    /**
     * Builds the editor intent from the stored fields; imagePath must name an existing file or
     * nothing is opened.
     */
    private void startEditor() {
        File imageFile = new File(imagePath);
        if (!imageFile.exists()) return;
        String imageFileName = imageFile.getName();
        // An MD5 hash of a fresh UUID gives the output file a new name for each edit.
        String uuid = Md5Util.md5(Utils.generaterUUID());
        // Bitmap.CompressFormat is declared JPEG, PNG, WEBP, so PNG's ordinal is 1. A
        // resultImageType of 1 gives a .png name, and any other value, including the default 0,
        // gives .jpg.
        String saveFileName = resultImageType == Bitmap.CompressFormat.PNG.ordinal() ? uuid + ".png" : uuid + ".jpg";
        // The output sits beside the source. For example, /cache/img/a1.jpg, whose name is a1.jpg,
        // becomes /cache/img/ followed by the new MD5 name and .png.
        String saveFilePath = imagePath.replace(imageFileName, saveFileName);

        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putExtra("backgroundcolor", backgroundColor);
        intent.putExtra("backCovercolor", canvasColor);
        intent.putExtra("returnImageType", resultImageType);
        intent.putExtra("file_path", imagePath);
        intent.putExtra("extra_output", saveFilePath);
        startForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results launched with other request codes belong to other callers and are left alone.
        if (requestCode != this.requestCode) return;
        // resultCode 为 -1（RESULT_OK）时表示编辑完成
        if (resultCode == Activity.RESULT_OK && data != null) {
            String saveFilePath = data.getStringExtra("save_file_path");
            // A file is uploaded only when the editor flags the image as changed and returns a
            // non-blank path to a file that exists. Cancelling, or finishing without changes,
            // uploads nothing.
            boolean isChanged = data.getBooleanExtra("image_is_edit", false);
            if (isChanged && !StringUtils.isBlank(saveFilePath)) {
                File saveFile = new File(saveFilePath);
                if (saveFile.exists()) {
                    uploadFile(saveFilePath);
                }
            }
        }
    }

    private void uploadFile(final String filePath) {
        ImportFileInfo fileInfo = new ImportFileInfo(filePath);
        CloudUploadTask uploadTask = new CloudUploadTask(fileInfo, activity.getApplicationContext());
        uploadTask.setCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {
                if (webClient != null) {
                    webClient.showLoading();
                }
            }

            @Override
            public void onProgress(int progress, int max) {

            }

            @Override
            public void onComplete(Result result) {
                if (webClient != null) {
                    webClient.hideLoading();
                }

                try {
                    // The reply must be JSON with result true and a data object that Gson maps to
                    // CloudDiskFile1. An empty reply, result false or a null mapping reports
                    // nothing, and malformed JSON is only logged.
                    if (StringUtils.isEmpty(result.getRawData())) return;
                    JSONObject json = new JSONObject(result.getRawData());
                    if (json.optBoolean("result")) {
                        Gson gson = GsonProvider.getGson();
                        String dataStr = json.optString("data");
                        CloudDiskFile1 diskFile1 = gson.fromJson(dataStr, CloudDiskFile1.class);
                        if (diskFile1 != null) {
                            reportUploadedFile(filePath, diskFile1.getObjectId(), diskFile1.getResid());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The task runs on AsyncTask's shared thread pool, so it can run in parallel with other
        // tasks instead of queueing on the serial executor.
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void reportUploadedFile(String filePath, String objectId, String resId) {
        File file = new File(filePath);
        // The file is read again only for its name; if it has gone since the upload, nothing is
        // reported.
        if (!file.exists()) {
            return;
        }
        try {
            String name = file.getName();
            JSONObject jFile = new JSONObject();
            // The extension is the text after the last dot, so a1.png gives png and a MIME type
            // such as image/png. A name with no dot is used whole, because lastIndexOf returns -1
            // and substring starts at 0.
            String extension = name.substring(name.lastIndexOf(".") + 1);
            jFile.put("name", name);
            jFile.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
            jFile.put("objectid", objectId);
            jFile.put("resid", resId);

            JSONObject jRequest = new JSONObject();
            // The page receives one object under the key file, holding name, type, objectid and
            // resid, sent under the CLIENT_EDIT_IMAGE name.
            jRequest.put("file", jFile);
            String json = jRequest.toString();
            trigger("CLIENT_EDIT_IMAGE", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
