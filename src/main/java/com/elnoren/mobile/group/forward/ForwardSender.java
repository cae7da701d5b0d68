/*
 * Sends a forward to a remote service: it turns a ForwardParams into a JSON attachment string and
 * posts it with the current account's puid and a destination object. Calls run sendForwardByType →
 * parseForwardType → sendForward → postForwardMessage → postForwardRequest. Forward mode 2 builds
 * image entries from the source picture list, and other modes serialize the attachment list with
 * Gson. The request is queued asynchronously. A successful body is read and discarded, and
 * failures are ignored, so callers never learn the outcome.
 */
package com.elnoren.mobile.group.forward;

import com.elnoren.library.network.NetworkManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardApi;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class ForwardSender {
    /**
     * Eager singleton created when the class loads; the class has no instance fields, so every
     * caller shares it without per-call state.
     */
    private static ForwardSender instance = new ForwardSender();

    public static ForwardSender getInstance() {
        return instance;
    }

    /**
     * Converts the activity's type string to a numeric destination, then sends with it.
     */
    public void sendForwardByType(ForwardParams forwardParams, String forwardActivityType) {
        sendForward(forwardParams, parseForwardType(forwardActivityType));
    }


    // Maps a ForwardActivity type string to the destination type sent to the server.
    private int parseForwardType(String type) {
        // Null, blank or unrecognised strings fall back to TYPE_0; for example
        // ForwardActivity.FORWARD_TYPE_7 maps to TYPE_7 (7). The first matching branch wins, so if
        // two FORWARD_TYPE constants held the same string, the earlier branch would decide.
        int res = TYPE_0;
        if (type == null || StringUtils.isBlank(type)) {
            return res;
        }
        if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_11)) {
            res = TYPE_11;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_1)) {
            res = TYPE_1;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_2)) {
            res = TYPE_2;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_3)) {
            res = TYPE_3;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_7)) {
            res = TYPE_7;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_5)) {
            res = TYPE_5;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_15)) {
            res = TYPE_15;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_8)) {
            res = TYPE_8;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_9)) {
            res = TYPE_9;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_6)) {
            res = TYPE_6;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_12)) {
            res = TYPE_12;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_13)) {
            res = TYPE_13;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_14)) {
            res = TYPE_14;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_10)) {
            res = TYPE_10;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_4)) {
            res = TYPE_4;
        } else if (StringUtils.isEqual(type, ForwardActivity.FORWARD_TYPE_16)) {
            res = TYPE_16;
        }
        return res;
    }

    public void sendForward(ForwardParams forwardParams, int destinationType) {
        // A null request is dropped without sending anything.
        if (forwardParams == null) {
            return;
        }
        // Mode 2 is picture forwarding and reads only the source data's picture list; any other
        // mode reads only the attachment list.
        if (forwardParams.getForwardMode() == 2) {
            SourceData sourceData = forwardParams.getSourceData();
            if (sourceData == null) {
                return;
            }
            List<ForwardPictureInfo> pictureInfoList = sourceData.getPictureInfoList();
            // Nothing is posted when there are no pictures.
            if (pictureInfoList == null || pictureInfoList.isEmpty()) {
                return;
            }

            try {
                JSONArray jsarr = new JSONArray();
                for (ForwardPictureInfo pictureInfo : pictureInfoList) {
                    JSONObject js = new JSONObject();
                    // Each picture becomes an attachment entry of type TYPE_FORWARD_IMAGE with an att_image
                    // object.
                    js.put("attachmentType", Attachment.TYPE_FORWARD_IMAGE);
                    JSONObject jsAttImage = new JSONObject();
                    // A picture with a URL gets {"url":u,"native":0}, and one without gets
                    // {"native":1}. Two pictures, the first with URL "a", give
                    // [{...,"att_image":{"url":"a","native":0}},{...,"att_image":{"native":1}}].
                    if (!StringUtils.isEmpty(pictureInfo.getImgUrl())) {
                        jsAttImage.put("url", pictureInfo.getImgUrl());
                        jsAttImage.put("native", 0);
                    } else {
                        jsAttImage.put("native", 1);
                    }
                    js.put("att_image", jsAttImage);

                    jsarr.put(js);
                }
                // The whole array goes as one string. The current account is dereferenced
                // directly, so it must be signed in. A JSONException on any picture stops the
                // entire send.
                postForwardMessage(jsarr.toString(), AccountManager.getInstance().getCurrentAccount().getPuid(), destinationType);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            List<Attachment> attachmentList = forwardParams.getAttachmentList();
            // A null or empty attachment list sends nothing.
            if (attachmentList == null || attachmentList.isEmpty()) {
                return;
            }
            Gson gson = GsonProvider.getGson();
            // Gson serializes the attachments in list order.
            postForwardMessage(gson.toJson(attachmentList),
                    AccountManager.getInstance().getCurrentAccount().getPuid(), destinationType);
        }
    }

    /**
     * Wraps the destination code as a JSON object, e.g. 7 becomes {"destinationType":7}.
     */
    public void postForwardMessage(String attachment, String puid, int destinationType) {
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("destinationType", destinationType);
            postForwardRequest(attachment, puid, jsObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void postForwardRequest(String attachment, String puid, String destination) {
        try {
            // A Retrofit instance for the base URL is fetched from NetworkManager on every call.
            // enqueue returns at once, so this method finishes before the request does. Exceptions
            // while building the call are only printed.
            ForwardApi forwardApi = NetworkManager.getInstance()
                    .getRetrofit("https://forward.example/")
                    .create(ForwardApi.class);
            forwardApi.addForward(puid, attachment, destination).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // On success the body is read in full and the text is discarded; non-success
                    // responses and onFailure do nothing.
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        try {
                            body.string();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destination codes sent in destinationType. Each value equals its suffix, and TYPE_0 is the
     * fallback for unknown strings.
     */
    public final static int TYPE_0 = 0;
    public final static int TYPE_1 = 1;
    public final static int TYPE_2 = 2;
    public final static int TYPE_3 = 3;
    public final static int TYPE_4 = 4;
    public final static int TYPE_5 = 5;
    public final static int TYPE_6 = 6;
    public final static int TYPE_7 = 7;
    public final static int TYPE_8 = 8;
    public final static int TYPE_9 = 9;
    public final static int TYPE_10 = 10;
    public final static int TYPE_11 = 11;
    public final static int TYPE_12 = 12;
    public final static int TYPE_13 = 13;
    public final static int TYPE_14 = 14;
    public final static int TYPE_15 = 15;
    public final static int TYPE_16 = 16;

}
