/*
 * Handles CLIENT_PREVIEW_IMAGES by building a TopicImage list from the page's imageUrls array and
 * opening the image viewer at showIndex for a result. If the viewer returns RESULT_OK with an
 * existing filePath, the file is uploaded through CloudUploadTask. On a successful response, its
 * name, MIME type, objectid and resid go back to the page under the same protocol name.
 * showReview, taken from the last image entry, decides whether the local file is deleted
 * afterwards.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.clouddisk.CloudUploadTask;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_PREVIEW_IMAGES")
public class PreviewImagesProtocol extends BaseJsProtocol {

    /**
     * Overwritten for every entry in the loop, so the last image's value is the one sendFileInfo
     * reads later.
     */
    private int showReview;

    private static final int REQUEST_CODE_PREVIEW = 0xff00;

    public PreviewImagesProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String param) {
        if (StringUtils.isBlank(param)) return;

        ArrayList<TopicImage> list = new ArrayList<TopicImage>();
        try {
            JSONObject json = new JSONObject(param);
            int showIndex = json.optInt("showIndex");
            // A missing imageUrls array gives null, and the loop then throws; the catch below
            // swallows it, so nothing opens.
            JSONArray imageUrls = json.optJSONArray("imageUrls");
            // Matches a path segment of two digit runs joined by an underscore, such as
            // "/200_300/".
            Pattern pattern = Pattern.compile("/[0-9]*[0-9]_[0-9]*[0-9]/");
            for (int i = 0; i < imageUrls.length(); i++) {
                TopicImage topicImage = new TopicImage();

                // A non-object entry yields null and throws on the next line, which aborts the
                // whole preview.
                JSONObject urlobj = imageUrls.optJSONObject(i);
                String imageUrl = urlobj.optString("imageUrl");
                int edit = urlobj.optInt("edit");
                String originUrl = urlobj.optString("originUrl");
                int resultType = urlobj.optInt("resultType");
                int getOriginSize = urlobj.optInt("getOriginSize");
                showReview = urlobj.optInt("showReview");
                // When no originUrl is given and the URL contains "star3" but not "/origin/", the
                // size segment is replaced: ".../star3/200_300/a.jpg" becomes
                // ".../star3/origin/a.jpg". A URL with no such segment comes back unchanged.
                if (StringUtils.isEmpty(originUrl) && imageUrl.contains("star3")) {//原尺寸获取
                    if (!imageUrl.contains("/origin/")) {
                        Matcher matcher = pattern.matcher(imageUrl);
                        originUrl = matcher.replaceAll("/origin/");
                    }
                }
                // Falls back to the shown URL when no original-size URL could be found.
                if (StringUtils.isEmpty(originUrl)){
                    originUrl = imageUrl;
                }
                PreviewConfig previewConfig = new PreviewConfig();
                previewConfig.setEdit(edit);
                previewConfig.setShowOpt(resultType);
                previewConfig.setShowReview(showReview);
                previewConfig.setGetOriginSize(getOriginSize);

                topicImage.setConfig(previewConfig);
                // litimg holds the URL as given, and imgUrl holds the original-size URL.
                topicImage.setLitimg(imageUrl);
                topicImage.setImgUrl(originUrl);
                list.add(topicImage);
            }
            // An empty array opens no viewer.
            if (!list.isEmpty()) {
                TopicImageViewerActivity.startForResult(getFragment(), list, showIndex, true, REQUEST_CODE_PREVIEW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes or a cancelled viewer are ignored, as is a path that is blank or no
        // longer exists.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == Activity.RESULT_OK) {//上传文件并返回给js
            if (data == null) return;
            String filePath = data.getStringExtra("filePath");
            if (StringUtils.isBlank(filePath) || !new File(filePath).exists()) {
                return;
            }
            uploadFile(filePath);
        }
    }

    /**
     * The upload runs on AsyncTask's thread pool, and start and progress are ignored. Only a
     * response whose "result" is true sends file info; an empty body or invalid JSON sends
     * nothing.
     */
    private void uploadFile(final String path) {
        ImportFileInfo importImageInfo = new ImportFileInfo(path);
        CloudUploadTask uploadTask = new CloudUploadTask(importImageInfo, activity.getApplicationContext());
        uploadTask.setCallback(new CloudUploadTask.UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int count, int total) {

            }

            @Override
            public void onComplete(Result result) {
                try {
                    if (StringUtils.isEmpty(result.getRawData())) {
                        return;
                    }
                    JSONObject json = new JSONObject(result.getRawData());
                    boolean uResult = json.optBoolean("result");
                    if (uResult) {
                        String objectId = json.optString("objectId");
                        String resid = json.optString("resid");
                        sendFileInfo(path, objectId, resid);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendFileInfo(String path, String objectId, String resid) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        try {
            String fileName = file.getName();
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            // The text after the last dot is the extension. A name without a dot uses the whole
            // name, and an unknown extension gives a null MIME type, which org.json's put treats
            // as removing "type".
            String type = fileName.substring(fileName.lastIndexOf(".") + 1);
            object.put("name", fileName);
            object.put("type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(type));
            object.put("objectid", objectId);
            object.put("resid", resid);
            array.put(object);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("files", array);
            trigger("CLIENT_PREVIEW_IMAGES", !(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
            // The uploaded file is deleted only when the last previewed image had showReview 1.
            if (showReview == 1) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
