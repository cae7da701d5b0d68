/*
 * Publishes a resource from the web page to one group and reports the outcome back. handleProtocol
 * parses the payload and stores the tip messages. Only when cataid equals RES_PUBLISH_CATAID and
 * the target type is 0 does it build an attachment, the target group and the forward parameters,
 * then start the group editor for a result. onActivityResult reads that result and either shows
 * the success dialog and answers the page, or toasts the error tip. targetGroup, successMsg and
 * errorMsg carry state from the request to that later result, so a newer request overwrites what
 * an older one stored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardParams;
import com.elnoren.mobile.forward.ForwardToGroupEditorActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_RES_PUBLISH")
@NBSInstrumented
public class ResPublishProtocol extends BaseJsProtocol {
    /**
     * The payload's cataid is compared with this value, and it is the only value that leads to
     * publishing.
     */
    public static final String RES_PUBLISH_CATAID = "100000001";

    /**
     * Request code that lets onActivityResult recognise the reply from the group editor.
     */
    private static final int REQUEST_PUBLISH = 62854;
    private int sourceType;
    /**
     * Parsed from targetInfo in handleProtocol and read again only when the user taps through to
     * the group page after a successful publish.
     */
    private Group targetGroup;//单个群组时存入
    /**
     * Both tip messages are overwritten only when the payload has a tipMsg object; a payload
     * without one keeps the messages from an earlier call.
     */
    private String successMsg;//发布成功提示语
    private String errorMsg;//发布出错提示语

    /**
     * Bound to the main looper so that the reply to the page is sent on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public ResPublishProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        // An empty payload is ignored before any state changes.
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            String cataid = json.optString("cataid");
            JSONObject mTarget = json.optJSONObject("target");
            int type = mTarget.optInt("type");
            JSONObject tip = mTarget.optJSONObject("tipMsg");
            if (tip != null) {
                successMsg = tip.optString("sucMsg");
                errorMsg = tip.optString("errMsg");
            }
            // Reset on each call so that a value from an earlier request never carries over when
            // the cataid does not match.
            sourceType = 0;
            if (RES_PUBLISH_CATAID.equals(cataid)) {
                sourceType = 3;

                // The attachment is built from the whole raw payload, not only from the target
                // object.
                Attachment attachment = ForwardHelper2.attachmentFromJson(data, sourceType);

                // Only type 0 is handled; any other type keeps the tip messages but launches
                // nothing.
                if (type == 0) {
                    String targetStr = mTarget.optString("targetInfo");
                    Gson gson;
                    gson = GsonProvider.getGson();
                    // targetInfo arrives as a JSON string nested inside the payload and is decoded
                    // a second time into a Group.
                    targetGroup = gson.fromJson(targetStr, Group.class);
                    List<Attachment> forwardAttachments = new ArrayList<>();
                    forwardAttachments.add(attachment);

                    ArrayList<Group> selectedGroups = new ArrayList<>();
                    selectedGroups.add(targetGroup);

                    SourceData sourceData = new SourceData();
                    sourceData.setSubjectJson(data);
                    sourceData.setSourceType(sourceType);

                    ForwardParams forwardParams = new ForwardParams();
                    forwardParams.setAttachmentList(forwardAttachments);
                    forwardParams.setForwardMode(0);
                    forwardParams.setSourceType(sourceType);
                    forwardParams.setSourceData(sourceData);

                    Intent intent = new Intent(activity, ForwardToGroupEditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("forwardParams", forwardParams);
                    bundle.putParcelableArrayList("selectedGroups", selectedGroups);
                    intent.putExtras(bundle);

                    // Started through the fragment with REQUEST_PUBLISH so that onActivityResult
                    // can match the editor's reply.
                    getFragment().startActivityForResult(intent, REQUEST_PUBLISH);
                }
            }
        } catch (Exception e) {
            // Any failure, including bad JSON, is printed and nothing is launched.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or a missing result intent does nothing at all: no dialog, no toast
        // and no reply to the page.
        if (requestCode == REQUEST_PUBLISH && resultCode == Activity.RESULT_OK && data != null) {
            String isSuccess = data.getStringExtra("success");
            // A non-empty "success" extra counts as success; an empty or missing one shows the
            // stored error tip instead.
            if (!StringUtils.isEmpty(isSuccess)) {
                showResultDialog();
            } else {
                ToastUtils2.showToastIfNotEmpty(activity, errorMsg);
            }

        }
    }

    /**
     * The dialog appears only when a success tip was stored, but the reply {"result":1} is sent to
     * the page in both cases.
     */
    private void showResultDialog() {
        if (!StringUtils.isEmpty(successMsg)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setTitleText("提示");
            confirmDialog.setMessageText(successMsg);
            confirmDialog.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Closes the dialog before navigating, then opens the group that was saved
                    // from targetInfo.
                    openGroupPage();
                }
            });
            confirmDialog.setNegativeButton(activity.getString(R.string.dialog_btn_add_group_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            confirmDialog.show();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("result", 1);
            // Posted through mainHandler, so the page receives the result on the main thread once
            // the current work finishes.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    trigger(protocolName, !(result instanceof JSONObject) ? result.toString() : NBSJSONObjectInstrumentation.toString(result));
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses targetGroup from the latest type-0 request, which is the group the editor was opened
     * with.
     */
    private void openGroupPage() {
        GroupNavigator.openTopicListFromGroup(getActivity(), targetGroup);
    }
}
