/*
 * Static helpers that open the meeting screen, share a meeting link as a web-page card, and create
 * a meeting on the server. The launch methods build an Intent for MeetingActivity. Its extras
 * carry the room id, invite code, user id, password, relay URL and, for startMeetingWithParams, a
 * manager flag. joinMeetingWithWifiCheck may ask for confirmation first, then passes a JSON string
 * to joinMeetingFromJson, which pulls out the fields and calls startMeetingWithParams. The two
 * share methods build the same card: one sends it to the forward screen, the other attaches it to
 * a new note. createMeeting fetches asynchronously and reports either an Attachment or a message
 * string through the callback.
 */
package com.elnoren.mobile.meeting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MeetingHelper {
    public static final String LOG_TAG = "MeetingUtils";

    /**
     * An empty room id returns without launching anything. Otherwise the current account's puid
     * fills both the user and password extras, and the invite code is the empty string. No relay
     * URL or manager flag extra is put on this Intent.
     */
    public static void startMeeting(Context context, String meetRoomId) {
        if (StringUtils.isEmpty(meetRoomId)) {
            return;
        }

        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();

        Intent meetingIntent = new Intent(context, MeetingActivity.class);
        meetingIntent.putExtra("meetingRoomId", meetRoomId);
        meetingIntent.putExtra("mInviteCode", "");
        meetingIntent.putExtra("meetingUid", uid);
        meetingIntent.putExtra("meetingPwd", uid);

        context.startActivity(meetingIntent);
    }

    /**
     * Every argument goes straight into an extra, so the caller decides the user id, password,
     * relay URL and manager flag. An empty room id returns without starting anything.
     */
    public static void startMeetingWithParams(Context context, String meetRoomId,
                                        String roomCode, String transmitUrl,
                                        String meetingUid, String meetingPwd,
                                        boolean managerUser) {
        if (StringUtils.isEmpty(meetRoomId)) {
            return;
        }

        Intent meetingIntent = new Intent(context, MeetingActivity.class);
        meetingIntent.putExtra("meetingRoomId", meetRoomId);
        meetingIntent.putExtra("mInviteCode", roomCode);
        meetingIntent.putExtra("meetingUid", meetingUid);
        meetingIntent.putExtra("meetingPwd", meetingPwd);
        meetingIntent.putExtra("transmitUrl", transmitUrl);
        meetingIntent.putExtra("isManagerUser", managerUser);

        context.startActivity(meetingIntent);
    }


    /**
     * Builds the same extras as startMeeting plus the invite code and relay URL. It does not check
     * the room id and does not start the activity; launching the returned Intent is up to the
     * caller.
     */
    public static Intent createMeetingIntent(Context context, String meetRoomId, String roomCode, String transmitUrl) {
        String uid = AccountManager.getInstance().getCurrentAccount().getPuid();

        Intent meetingIntent = new Intent(context, MeetingActivity.class);
        meetingIntent.putExtra("meetingRoomId", meetRoomId);
        meetingIntent.putExtra("mInviteCode", roomCode);
        meetingIntent.putExtra("meetingUid", uid);
        meetingIntent.putExtra("meetingPwd", uid);
        meetingIntent.putExtra("transmitUrl", transmitUrl);

        return meetingIntent;
    }

    /**
     * 视频会议转发
     */
    public static void shareMeetingVideo(Context context, String meetingUrl) {
        AttWebPage attWebPage = new AttWebPage();
        final SourceData sourceData = new SourceData();
        sourceData.setSourceType(25);
        String name = AccountManager.getInstance().getCurrentAccount().getName();
        // Timestamp in month-day hour:minute form, using the device's default locale and time
        // zone; shareMeetingNote builds it the same way, so both cards read alike.
        String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())).toString();
        // Card body is the account's display name, four spaces, then the timestamp.
        attWebPage.setContent(name + "" + "    " + time);
        attWebPage.setTitle("视频会议");
        attWebPage.setLogo("http://home.meeting.example/res/images/home/zqq/sphy.png");
        attWebPage.setUrl(meetingUrl);
        attWebPage.setShowContent(1);
        sourceData.setAttWebPage(attWebPage);
        // Opens the forward picker for this card with request code 0.
        ForwardHelper2.startForwardForResult(context, sourceData, 0);
    }

    /**
     * Builds the same card as shareMeetingVideo, but converts it into an Attachment and opens the
     * note editor with it instead of forwarding.
     */
    public static void shareMeetingNote(Context context, String attachmentType, String meetingUrl) {
        AttWebPage attWebPage = new AttWebPage();

        String name = AccountManager.getInstance().getCurrentAccount().getName();
        String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(System.currentTimeMillis())).toString();
        attWebPage.setContent(name + "" + "    " + time);
        attWebPage.setTitle("视频会议");
        attWebPage.setLogo("http://home.meeting.example/res/images/home/zqq/sphy.png");
        attWebPage.setUrl(meetingUrl);
        attWebPage.setShowContent(1);

        NoteLauncher noteLauncher = new NoteLauncher(context);
        // Tag handed to the editor: for example, attachmentType "video" gives "meeting_video".
        String extraInputContent = "meeting" + "_" + attachmentType;
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(ForwardHelper2.attachmentFromWebPage(attWebPage));
        noteLauncher.openNoteEditor(2, extraInputContent,
                attachments,
                false, false,
                true,
                false,
                true,
                null);
    }

    /**
     * 带有wifi环境检测的视频会议加入
     */
    public static void joinMeetingWithWifiCheck(final Context context, final String webp){
        // An open floating meeting window blocks joining another meeting; only a toast is shown
        // and nothing is launched.
        if (MeetingWindowController.isFloating()) {
            Toast.makeText(context, "你有正在进行的会议，请先关闭...", Toast.LENGTH_SHORT).show();
        } else {
            // When isWifi returns false, the user must confirm in a dialog before joining.
            // Otherwise the meeting is joined directly.
            if (!NetworkUtils.isWifi(context)) {
                ConfirmDialog confirmDialog = new ConfirmDialog(context);
                confirmDialog.setTitle("提示");
                confirmDialog.setMessage(R.string.not_wifi_tip);
                // Not cancelable, so back or an outside tap cannot close it; the user must pick
                // Cancel, which only closes, or Continue, which joins.
                confirmDialog.setCancelable(false);
                confirmDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // context and webp are final parameters, so this listener can use them
                        // after the method has returned.
                        MeetingHelper.joinMeetingFromJson(context, webp);
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();

            } else {
                MeetingHelper.joinMeetingFromJson(context, webp);
            }

        }
    }
    /**
     * 从json加入会议
     */
    public static void joinMeetingFromJson(Context context, String webp) {
        Log.i("AppMeeting", "webp: " + webp);
        String meetingId = "";
        String roomCode = "";
        String transmitUrl = "";
        String appCreater = "";
        // Each key is read only if present, so an absent key leaves its field empty. A
        // JSONException stops parsing at the failing key and keeps the fields read before it. If
        // the text is not JSON at all, meetingId stays empty and startMeetingWithParams returns
        // without launching.
        try {
            JSONObject webpObj = NBSJSONObjectInstrumentation.init(webp);
            // id is read as an int and turned back into text, e.g. {"id":42} gives "42".
            meetingId = webpObj.has("id") ? "" + webpObj.getInt("id") : "";
            roomCode = webpObj.has("incode") ? webpObj.getString("incode") : "";
            transmitUrl = webpObj.has("transmitUrl") ? webpObj.getString("transmitUrl") : "";
            appCreater = webpObj.has("puid") ? webpObj.getString("puid") : "";
        } catch (JSONException e) {
        }

        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The manager flag is true when the current account's puid matches the JSON's puid field;
        // that same current puid is sent as both user id and password.
        boolean isManagerUser = StringUtils.isEqual(puid, appCreater);
        startMeetingWithParams(context, "" + meetingId, roomCode, transmitUrl, puid, puid, isManagerUser);
    }

    /**
     * 创建会议并将会议附件返回给回调
     */
    public static void createMeeting(final Context context,
                                     String sourceId, final int sourceType,
                                     final AttachmentCallback callback) {

        // sourceType and sourceId are appended to the query exactly as given; the reply arrives
        // later through the HttpCallback2 below.
        String url = "http://authen.meeting.example/apis/meet/createMeet?sourceType=" + sourceType + "&sourceId=" + sourceId;
        UrlFetcher.fetchText(url, new HttpCallback2() {

            @Override
            public void onResponse(String response) {
                // Defaults: result 0 counts as failure, errorMsg is a generic "creation failed"
                // text, id is 0 and incode stays empty because it is never read from the response.
                int result = 0;
                String errorMsg = "创建失败";
                int id = 0;
                String incode = "";
                if (!StringUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                        result = jsonObject.has("result") ? jsonObject.getInt("result") : 0;
                        if (jsonObject.has("errorMsg")) {
                            errorMsg = jsonObject.getString("errorMsg");
                        }

                        // data is read as a string and parsed again as JSON. A missing data key
                        // reports an error and stops. An empty data string skips the inner parse
                        // and leaves id at 0, so the result field alone decides success.
                        if (jsonObject.has("data")) {
                            String data = jsonObject.getString("data");
                            if (!TextUtils.isEmpty(data)) {
                                JSONObject dataObj = NBSJSONObjectInstrumentation.init(data);
                                if (dataObj.has("id")) {
                                    id = dataObj.getInt("id");
                                } else {
                                    // A data object with no id reports a message and returns, so
                                    // no attachment is built.
                                    callback.onUrlSelected("会议Id不存在");
                                    return;
                                }
                            }
                        } else {
                            callback.onUrlSelected("数据为空");
                            return;
                        }
                    } catch (JSONException e) {
                        // Malformed JSON in either the outer body or the data string ends here
                        // with a parse-error message.
                        if (callback != null) {
                            callback.onUrlSelected("解析异常");
                        }
                        return;
                    }

                    // On success, builds a type 36 attachment with the returned id and an empty
                    // incode. This branch runs only when no earlier error callback, such as a
                    // missing "data" field, has fired, so the callback fires once.
                    if (result == 1) {
                        AttMeeting attMeeting = new AttMeeting(id + "", incode);
                        Attachment attachment = new Attachment();
                        attachment.setAtt_meeting(attMeeting);
                        attachment.setAttachmentType(Attachment.TYPE_MEETING);
                        if (callback != null) {
                            callback.onAttachmentSelected(attachment);
                        }
                    } else {
                        // result other than 1 sends the server's errorMsg, or the default text
                        // when the body had none; e.g.
                        // {"result":0,"errorMsg":"X","data":"{\"id\":7}"} yields "X".
                        if (callback != null) {
                            callback.onUrlSelected(errorMsg);
                        }
                    }
                } else {
                    // A null or empty body is reported as a server error.
                    if (callback != null) {
                        callback.onUrlSelected("服务器返回错误");
                    }
                }
            }

            @Override
            public void onError(String error) {
                // Network failure passes the error text on, or a generic connection-failed text
                // when that text is empty.
                callback.onUrlSelected(StringUtils.isEmpty(error) ? "连接失败" : error);
            }
        });

    }

}
