/*
 * Returns the member ids of a chat group to the page for CLIENT_GET_IMGROUP_PERSONS. The group id
 * comes from the payload's "groupid" field. The lookup runs in an AsyncTask on a shared executor:
 * it uses the locally stored group first and otherwise fetches the group from the server and saves
 * it. The result is delivered on the main thread as {"grouid": id, "users": [...]}. Nothing is
 * sent for an empty payload, a missing id, a failed fetch or a finishing activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.os.AsyncTask;

import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_GET_IMGROUP_PERSONS")
public class GroupPersonsProtocol extends BaseJsProtocol {
    /**
     * Static, so every instance of this protocol queues its background lookups on the same
     * executor.
     */
    private static Executor executor = ExecutorFactory.newExecutor();

    public GroupPersonsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(final String data) {
        if (StringUtils.isEmpty(data))
            return;
        try {
            JSONObject dataObj = new JSONObject(data);
            final String groupId = dataObj.optString("groupid");
            if (StringUtils.isEmpty(groupId))
                return;
            new AsyncTask<Void, Void, List<String>>() {
                @Override
                protected List<String> doInBackground(Void... params) {
                    EMGroup emGroup = ChatManager.getLocalGroup(groupId);
                    if (emGroup != null) {
                        List<String> ids = emGroup.getMembers();
                        // A locally stored group whose member list is null or empty counts as a
                        // miss, and the group is fetched from the server.
                        if (ids != null && !ids.isEmpty())
                            return ids;
                    }
                    //请求
                    try {
                        emGroup = ChatManager.fetchGroup(groupId);
                        ChatManager.saveGroup(emGroup);
                        // The fetched group is saved locally before its members are returned; a
                        // HyphenateException makes the task return null.
                        return emGroup.getMembers();
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(List<String> ids) {
                    // Runs on the main thread. It skips the reply when the lookup yielded null or
                    // the web client or activity is gone or finishing.
                    if (ids == null || webClient == null || getActivity() == null || getActivity().isFinishing())
                        return;
                    JSONObject object = new JSONObject();
                    try {
                        // The reply echoes the group id under the key "grouid", the name the page
                        // receives it by.
                        object.put("grouid", groupId);
                        object.put("users", new JSONArray(ids));
                        webClient.notifyJs(protocolName, object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(executor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
