/*
 * Handles CLIENT_OPERATE_FRIEND by opening ValidateFriendActivity for the friend named in the
 * payload. When that screen returns, it reports the outcome and the friend's current status to the
 * page. handleRequest stores the ids in fields so that onActivityResult, which matches on the
 * request code, can use them later. The reply carries "friendid", "result" (1 when the screen
 * returned RESULT_OK) and "status". If the friend list has not been loaded yet, it is fetched from
 * the server first and the reply is sent from that callback.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDataList;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPERATE_FRIEND")
public class OperateFriendProtocol extends BaseJsProtocol{
    /**
     * Request code given to startActivityForResult; onActivityResult acts only on results carrying
     * this code.
     */
    private static final int VALIDATE_FRIEND_REQUEST = 0x9083;
    protected ContactManager contactManager;
    /**
     * Holds the id from the most recent request; onActivityResult and its fetch callback read it
     * when building the reply.
     */
    private String friendId;
    private String friendPid;
    public OperateFriendProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        contactManager = ContactManager.getInstance(activity);
    }

    @Override
    public void handleProtocol(String data) {
        handleRequest(data);
    }

    public void handleRequest(String data) {
        try {
            JSONObject dataObj = new JSONObject(data);
            friendId = dataObj.optString("friendid");
            friendPid = dataObj.optString("puid");
            // "operate" equal to 1 passes removeFriend = true; any other value, including a
            // missing field, passes false.
            boolean removeFriend = dataObj.optInt("operate") == 1;
            startValidateFriend(getFragment(), VALIDATE_FRIEND_REQUEST, friendId, friendPid, removeFriend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts the screen through the fragment, so its result is delivered to the fragment and from
     * there to onActivityResult. The fragment must be non-null because its context is read first.
     */
    public static void startValidateFriend(Fragment fragment, int code, String friendId, String friendPid, boolean removeFriend){
        Intent intent = new Intent(fragment.getContext(), ValidateFriendActivity.class);
        intent.putExtra("friendid", friendId);
        intent.putExtra("friendPid", friendPid);
        intent.putExtra("removeFriend", removeFriend);
        fragment.startActivityForResult(intent, code);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == VALIDATE_FRIEND_REQUEST){
            try {
                boolean result = resultCode == Activity.RESULT_OK;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("friendid", friendId);
                jsonObject.put("result", result ? 1 : 0);
                int status = 1;
                if(!TextUtils.isEmpty(friendId)){
                    // If the friend list is not loaded yet, it is fetched first, and the reply is
                    // built as subResult inside the callback instead of from jsonObject.
                    if(!ContactManager.isFriendsLoaded()){
                        contactManager.fetchFriendsFromServer(new TaskCallback(){
                            @Override
                            public void onUpdateProgress(Object progress) {

                            }

                            @Override
                            public void onPostExecute(Object result2) {
                                // Drops the reply if the activity is finishing by the time the
                                // fetch completes.
                                if(ActivityUtils.isActivityFinishing(getActivity()))
                                    return;
                                TDataList list = (TDataList) result2;
                                try {
                                    JSONObject subResult = new JSONObject();
                                    subResult.put("friendid", friendId);
                                    subResult.put("result", result ? 1 : 0);
                                    int status1 = 0;
                                    // If the fetch result is not 1, status stays 0, the same value
                                    // sent when no friend id was given.
                                    if(list.getResult() == 1){
                                        int status2 = contactManager.getFriendStatus(friendId);
                                        if(status2 == 1)
                                            status2 = 2;
                                        else if(status2 == 2)
                                            status2 = 3;
                                        // Same mapping as the loaded-list branch: a raw status of
                                        // 2 or 3 ends as 3 and is sent as 2, anything else is sent
                                        // as 1.
                                        status1 = status2 == 3 ? 2 : 1;
                                    }
                                    subResult.put("status", status1);
                                    webClient.notifyJs(protocolName, subResult.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPreExecute() {

                            }
                        });
                    }else {
                        // Raw status 1 becomes 2, 2 becomes 3, and other values are kept. The page
                        // then gets 2 only when the value is 3, so raw 2 or 3 is sent as 2, while
                        // raw 1 (becoming 2) or 0 is sent as 1.
                        status = contactManager.getFriendStatus(friendId);
                        if(status == 1)
                            status = 2;
                        else if(status == 2)
                            status = 3;
                        jsonObject.put("status", status == 3 ? 2 : 1);
                        webClient.notifyJs(protocolName, jsonObject.toString());
                    }
                }else {
                    // Without a friend id, status is reported as 0 without consulting the friend
                    // list.
                    jsonObject.put("status", 0);
                    webClient.notifyJs(protocolName, jsonObject.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
