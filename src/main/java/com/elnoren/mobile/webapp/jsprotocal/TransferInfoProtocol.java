/*
 * Forwards content from the web page through the app's forward screens. handleProtocol chooses the
 * route: a non-blank cataid goes to handleShareContent, which builds the SourceData for that
 * cataid and starts the forward screen from the fragment with REQUEST_FORWARD. Without a cataid,
 * the forward-image attachment type takes the image from the local cache or downloads it with
 * Glide, saves it and launches the forward screen directly. onActivityResult turns the
 * REQUEST_FORWARD reply into a JSON result for the page. aid and sourceType are rewritten on every
 * share request.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转载资源
 */
@JsProtocol(protocolName = "CLIENT_TRANSFER_INFO")
@NBSInstrumented
public class TransferInfoProtocol extends BaseJsProtocol {
    private String aid;
    private int sourceType;
    /**
     * Public request code that onActivityResult uses to pick out replies to the share routes.
     */
    public static final int REQUEST_FORWARD = 65041;

    public TransferInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            String cataid = json.optString("cataid");
            JSONObject contentJson = json.optJSONObject("content");
            // -1 marks a missing attachment type, so only a payload without a cataid and with an
            // explicit type goes down the attachment route.
            int attachmentType = json.optInt("attachmentType", -1);
            // 有 cataid 时按资源转发,否则按 attachmentType 处理
            if (!StringUtils.isBlank(cataid))
                handleShareContent(contentJson, cataid, data);
            else if (attachmentType != -1) {
                // A cataid always wins over attachmentType; a payload with neither does nothing.
                handleAttachmentType(attachmentType, contentJson, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleAttachmentType(int attachmentType, JSONObject contentJson, String data) {
        // Without a content object there is no image URL, so nothing happens.
        if (contentJson == null) {
            return;
        }

        // Only the forward-image type is handled; any other attachment type is ignored.
        if (attachmentType == Attachment.TYPE_FORWARD_IMAGE) {
            String imgUrl = contentJson.optString("imageUrl");

            if (StringUtils.isBlank(imgUrl)) {
                return;
            }

            downloadImage(imgUrl);
        }

    }

    private void downloadImage(final String imgUrl) {
        // The cache path for this URL is used both to look for an earlier copy and as the place to
        // save a new download.
        final String localPath = CachePaths.getImagePath(imgUrl);

        // 本地已有缓存图片时直接转发
        if (!StringUtils.isBlank(localPath)) {
            File file = new File(localPath);
            // An existing cached file is forwarded at once, with no download and no loading
            // indicator.
            if (file.exists()) {
                forwardPicture(localPath, imgUrl);
                return;
            }
        }

        Glide.with(activity).load(imgUrl).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {

                // The loading indicator is shown only while the activity is still alive.
                if (activity != null && !activity.isFinishing()) {
                    webClient.showLoading();
                }

            }

            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> transition) {
                // If the activity has finished, the bitmap is neither saved nor forwarded.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                webClient.hideLoading();
                // The bitmap is saved to localPath before forwarding, because the picture info
                // sent to the forward screen carries that path.
                ActivityUtils.saveBitmap(resource, localPath);
                forwardPicture(localPath, imgUrl);
            }

            @Override
            public void onLoadFailed(Exception e, @Nullable Drawable placeholder) {
                // On failure the loading indicator is hidden, but nothing is forwarded and the
                // page gets no result.
                if (activity != null && !activity.isFinishing()) {
                    webClient.hideLoading();
                }
            }
        });

    }

    /**
     * Wraps the local path and the URL in a one-item picture list and launches the forward screen
     * through launchForwardActivity, not through the fragment route with REQUEST_FORWARD that the
     * share paths use.
     */
    private void forwardPicture(String localPath, String imgUrl) {
        List<ForwardPictureInfo> pictureInfoList = new ArrayList<ForwardPictureInfo>();

        ForwardPictureInfo forwardPictureInfo = new ForwardPictureInfo();
        forwardPictureInfo.setLocalPath(localPath);
        forwardPictureInfo.setImgUrl(imgUrl);
        pictureInfoList.add(forwardPictureInfo);

        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureInfoList);
        ForwardHelper2.launchForwardActivity(activity, 2, sourceData, null, 0);
    }

    /**
     * There are three routes: the chat course cataid, the cloud disk cataid, and a table of other
     * cataids mapped to source types. A cataid not in the table returns without launching
     * anything.
     */
    private void handleShareContent(JSONObject contentJson, String cataid, String data) {
        aid = contentJson.optString("aid");
        sourceType = 0;
        // The chat course route builds its attachment from the raw payload and sends a user object
        // that carries only the current uid.
        if ("100000022".equals(cataid)) {
            SourceData sourceData = new SourceData();
            sourceData.setSourceType(9);
            sourceData.setChatAttachment(buildChatAttachment(data));
            Account mAccount = new Account();
            mAccount.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
            sourceData.setUser(mAccount);
            ForwardHelper2.startForwardFromFragmentForResult(getFragment(), sourceData, REQUEST_FORWARD);

        } else if ("100000019".equals(cataid)) {
            Gson gson = GsonProvider.getGson();
            // The whole payload is decoded into a Resource; a null result stops the forward.
            Resource mResource = gson.fromJson(data, Resource.class);
            if (mResource == null) {
                return;
            }

            CloudDiskFile1 cloudDiskFile = CloudDiskFileUtils.fromResource(mResource);
            // If the resource cannot be converted into a cloud disk file, the forward stops.
            if (cloudDiskFile == null) {
                return;
            }

            SourceData sourceData = new SourceData();
            sourceData.setSourceType(18);
            sourceData.setCloudDiskFile(cloudDiskFile);

            ForwardHelper2.startForwardFromFragmentForResult(getFragment(), sourceData, REQUEST_FORWARD);

        } else {
            // Each known cataid maps to a fixed source type; for example, "100000005" gives 4 and
            // "100000026" gives 41.
            if ("100000001".equals(cataid)) {
                sourceType = 3;

            } else if ("100000005".equals(cataid)) {
                sourceType = 4;

            } else if ("100000008".equals(cataid)) {
                sourceType = 5;

            } else if ("100000006".equals(cataid)) {
                sourceType = 6;

            } else if ("100000018".equals(cataid)) {
                sourceType = 16;

            } else if ("100000015".equals(cataid)) {
                sourceType = 25;

            } else if ("100000026".equals(cataid)) {
                sourceType = 41;

            } else {
                // Any other cataid launches nothing, so the page never gets a CLIENT_TRANSFER_INFO
                // result for it.
                return;
            }

            SourceData sourceData = new SourceData();
            sourceData.setSourceType(sourceType);
            // The web-page cataid builds an AttWebPage from the content fields and keeps the raw
            // payload as resWebJson; every other mapped cataid keeps the raw payload as
            // subjectJson.
            if ("100000015".equals(cataid)) {
                AttWebPage attWebPage = new AttWebPage();
                String resTitle = contentJson.optString("resTitle");
                String resUrl = contentJson.optString("resUrl");
                String resLogo = contentJson.optString("resLogo");
                // toolbarType defaults to 2 when absent, and showContent defaults to 0.
                int toolbarType = contentJson.optInt("toolbarType", 2);
                int showContent = contentJson.optInt("showContent");
                attWebPage.setContent(contentJson.optString("resContent"));
                attWebPage.setTitle(resTitle);
                attWebPage.setLogo(resLogo);
                attWebPage.setUrl(resUrl);
                attWebPage.setShowContent(showContent);
                attWebPage.setToolbarType(toolbarType);
                sourceData.setAttWebPage(attWebPage);
                sourceData.setResWebJson(data);
            } else {
                sourceData.setSubjectJson(data);
            }
            ForwardHelper2.startForwardFromFragmentForResult(getFragment(), sourceData, REQUEST_FORWARD);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FORWARD) {
            try {
                JSONObject result = new JSONObject();
                // RESULT_OK gives result 1; any other code, such as a cancel, gives 0.
                if (resultCode == Activity.RESULT_OK) {
                    result.put("result", 1);
                    if (data != null && data.getExtras() != null) {
                        Bundle extras = data.getExtras();
                        String target = extras.getString("target");
                        // aid and target are added only when the returned target is exactly
                        // "shufang", which gives for example
                        // {"result":1,"aid":"a1","target":"shufang"}.
                        if (!StringUtils.isBlank(target) && StringUtils.isEqual(target, "shufang")) {
                            result.put("aid", extras.getString("aid"));
                            result.put("target", target);
                        }
                    }
                } else {
                    result.put("result", 0);
                }
                // The reply goes through notifyJs under the fixed name CLIENT_TRANSFER_INFO.
                webClient.notifyJs("CLIENT_TRANSFER_INFO", result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always returns an attachment of type TYPE_CHAT_COURSE. The course fields are filled only
     * when the cataid is "100000022"; after a JSON error the attachment carries an empty course
     * object.
     */
    public Attachment buildChatAttachment(String data) {
        Attachment attachment = new Attachment();
        Gson gson;
        AttChatCourse courseKnowledge = new AttChatCourse();
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            String cataid = json.optString("cataid");
            JSONObject contentJson = json.optJSONObject("content");
            JSONObject descriptionJson = contentJson.optJSONObject("description");
            Type type;
            gson = GsonProvider.getGson();
            type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // The description object is turned back into a string and decoded by Gson into a
            // String-to-Object map, which becomes the course description.
            Map<String, Object> resultMap = gson.fromJson(!(descriptionJson instanceof JSONObject) ? descriptionJson.toString() : NBSJSONObjectInstrumentation.toString(descriptionJson), type);
            if ("100000022".equals(cataid)) {
                courseKnowledge.setDescription((HashMap<String, Object>) resultMap);
                courseKnowledge.setSubTitle(contentJson.optString("subTitle"));
                // The title comes from the description's liveTitle, while the subtitle and logo
                // come from the content object.
                courseKnowledge.setTitle(descriptionJson.optString("liveTitle"));
                // The course type is fixed at 4 and the toolbar type at 2, whatever the payload
                // contains.
                courseKnowledge.setType(4);
                courseKnowledge.setToolbarType(2);
                courseKnowledge.setLogo(contentJson.optString("logo"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        attachment.setAttachmentType(Attachment.TYPE_CHAT_COURSE);
        attachment.setAtt_chat_course(courseKnowledge);
        return attachment;
    }

}
