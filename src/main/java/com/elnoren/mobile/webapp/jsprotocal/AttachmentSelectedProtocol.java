/*
 * Takes the attachments a web page picked and hands them back to the activity that started this
 * one. The "message" array is decoded with Gson into Attachment objects and put into a result
 * intent under "attachmentList", and the hosting activity then finishes with RESULT_OK.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_ATTACHMENT_SELECTED")
public class AttachmentSelectedProtocol extends BaseJsProtocol {

    public AttachmentSelectedProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (com.gartetor.util.StringUtils.isBlank(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);

            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            // A missing "message" array makes optJSONArray return null, and the resulting
            // exception lands in the catch, so the activity then neither sets a result nor
            // finishes.
            ArrayList<Attachment> attachments = GsonProvider.getGson().fromJson(jsonObject.optJSONArray("message").toString(), type);

            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("attachmentList", attachments);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
