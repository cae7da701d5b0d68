/*
 * Handles CLIENT_IM_ADD_PERSON_TO_GROUP by reading groupId from the JSON parameters and asking
 * ChatGroupCreator to sync that group. Its callback opens ChattingActivity for the group when the
 * result is 1. Whatever the result, the callback then reports result and errorMsg back to the page
 * under protocolName, unless the web client or activity is gone. A failure before the sync is
 * caught and answered with result 0; this covers a blank groupId and bad JSON.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.chat.manager.ChatGroupCreator;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_IM_ADD_PERSON_TO_GROUP")
public class AddPersonToGroup extends BaseJsProtocol {
    public AddPersonToGroup(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(final String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String groupId = jsonObject.optString("groupId");
            // A blank groupId is turned into an exception, so the catch below sends the page
            // result 0 rather than staying silent.
            if (StringUtils.isBlank(groupId)) {
                throw new Exception("groupId is null");
            }
            // The application context is captured for launching later. Starting an activity from a
            // non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is added below.
            final Context context = activity.getApplicationContext();
            ChatGroupCreator chatGroupCreator = new ChatGroupCreator(activity, new SelPersonInfo(),
                    new TaskCallbackAdapter() {
                        @Override
                        public void onPostExecute(Object task) {
                            // The callback may run after the page or activity has gone. In that
                            // case nothing is launched and nothing is sent.
                            if (webClient == null
                                    || getActivity() == null
                                    || getActivity().isFinishing()) {
                                return;
                            }
                            // The task object is cast to TData, and a result of 1 counts as
                            // success.
                            TData tdata = (TData) task;
                            if (tdata.getResult() == 1) {
                                Intent it = new Intent(context, ChattingActivity.class);
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                it.putExtra("imGroupName", groupId);
                                context.startActivity(it);
                            }
                            // This reply is sent for success and failure alike, so the page
                            // receives, for example, result 0 together with the error message.
                            JSONObject resultObject = new JSONObject();
                            try {
                                resultObject.put("result", tdata.getResult());
                                resultObject.put("errorMsg", tdata.getErrorMsg());
                                webClient.sendProtocolResult(protocolName, resultObject.toString());
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    });
            chatGroupCreator.syncGroup(groupId);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject object = new JSONObject();
            try {
                object.put("result", 0);
                webClient.sendProtocolResult(protocolName, object.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
