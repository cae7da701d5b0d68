/*
 * ShareTarget that acts only on a single JSON object shared from an Activity. It turns the JSON
 * into an Attachment with the shared Gson instance. When that attachment is of type
 * Attachment.TYPE_MEETING_NOTE, it forwards the attachment through ForwardHelper2 with the
 * caller's result code. The other five share entry points do nothing.
 */
package com.elnoren.mobile.study.sharing;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.study.share.api.ShareTarget;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享附件
 */
@NBSInstrumented
public class AttachmentShareHandler implements ShareTarget {

    private static final int INVALID_VALUE = -1;

    @Override
    public void shareArrayInContext(Context context, JSONArray jsonArray) {

    }

    @Override
    public void shareObjectInActivity(Activity activity, JSONObject json, int resultCode) {
        // A null object is ignored. Gson throws JsonSyntaxException when the fields do not fit
        // Attachment's types, and nothing here catches it.
        if (json != null) {
            Gson gson = GsonProvider.getGson();
            // json is non-null at this point, so the instanceof test always takes the
            // instrumentation helper branch.
            String text = json instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(json) : json.toString();
            Attachment attachment = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, text, Attachment.class) : gson.fromJson(text, Attachment.class);
            // Attachments of any other type, or a null parse result, are dropped without any
            // callback.
            if (attachment != null && attachment.getAttachmentType() == Attachment.TYPE_MEETING_NOTE) {
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(50);
                List<Attachment> attachments = new ArrayList<>();
                attachments.add(attachment);
                // Forwards a one-element list; resultCode is passed through so the caller can
                // match the result when it returns.
                ForwardHelper2.forward(activity, 1, sourceData, (ArrayList) attachments, resultCode);
            }
        }
    }

    @Override
    public void shareObjectInContext(Context context, JSONObject jsonObject) {
        return;
    }

    @Override
    public void shareArrayInActivity(Activity activity, JSONArray jsonArray, int resultCode) {

    }

    @Override
    public void shareObjectInFragment(Fragment fragment, JSONObject jsonObject, int resultCode) {

    }

    @Override
    public void shareArrayInFragment(Fragment fragment, JSONArray jsonArray, int resultCode) {

    }
}
