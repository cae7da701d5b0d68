/*
 * Drives one multi-party audio or video meeting at a time and reports its progress through an
 * RKCloudMeetingStateCallBack. The dial method validates input, sets the call state to 2 and posts
 * a getRoom HTTP request handled by RoomInfoCallback. Native-bridge events arrive through onEvent
 * and are queued onto a task thread: a register reply starts media, a state event connects or ends
 * the call, and conference events become main-thread messages that update the attendee store in
 * MeetingUserDao. Shared fields such as callState, callNo and the mute flags are read and written
 * from that task thread, the main-thread handler, HTTP callbacks and the dial timer. initCall must
 * run before dial, onEvent, hangup or releaseCall, because it creates the task thread, the
 * attendee store and the AudioManager they use.
 */
package com.calvodor.multiVoice.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.zaldavia.jni.ZaldaViaJNI;
import com.calvodor.foundation.common.util.TaskQueueThread;
import com.calvodor.multiVoice.RKCloudMeetingInfo;
import com.calvodor.multiVoice.RKCloudMeetingInvitedInfoBean;
import com.calvodor.multiVoice.RKCloudMeetingManager;
import com.calvodor.multiVoice.RKCloudMeetingMuteType;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.RKCloudMeetingType;
import com.calvodor.multiVoice.RKCloudMeetingUserBean;
import com.calvodor.multiVoice.RKCloudVMRslType;
import com.calvodor.multiVoice.RKMeetingCameraDevice;
import com.calvodor.multiVoice.RKVMVideoQuality;
import com.calvodor.multiVoice.crypto.MeetingUtil;
import com.calvodor.multiVoice.db.MeetingUserDao;
import com.calvodor.multiVoice.interfaces.RKCloudMeetingStateCallBack;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

/**
 * Process-wide singleton that implements both the native status listener (onEvent) and the RKCloud
 * message callback (onMessageReceive), so all meeting signalling for the app funnels through the
 * one instance returned by getInstance.
 */
@NBSInstrumented
public class MeetingCallManager extends RKCloudMeetingManager implements ZaldaViaJNI.StatusListener,
// 消息发送回调实现接口
RKCloud.MessageCallBack {
    static final String logTag = "c";
    /**
     * Created lazily by getInstance and never cleared, so later initCall or releaseCall cycles
     * reuse the same object and its fields.
     */
    private static MeetingCallManager instance = null;

    /**
     * Bridge to the native call engine; dial, register handling, hangup, camera and video
     * configuration all go through it.
     */
    ZaldaViaJNI jniBridge = null;

    // UI线程的handler，用来修改UI控件
    Handler uiHandler = new Handler(RKCloud.getContext().getMainLooper(), new Handler.Callback() {

        // Dispatches by msg.what: 1 forwards arg1 and arg2 as a call state and cause, 2 is a
        // per-member event, 3 requests a meeting-info sync, 4 carries a meeting-info JSON string
        // to parse, and 5 is a meeting-wide event. Because this runs on the main looper, attendee
        // database writes from codes 2 and 4 also happen on the main thread.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (stateCallback != null) {
                    stateCallback.onCallStateCallback(msg.arg1, msg.arg2);
                }
            } else if (msg.what == 2) {
                // The map is built in processConfEvent with userName and state stored as strings,
                // so the state has to be parsed back to an int here.
                HashMap infoMap = (HashMap) msg.obj;
                String userName = (String) infoMap.get("userName");
                int confState = Integer.parseInt((String) infoMap.get("state"));
                // 将会议事件状态转换为成员状态
                int memberState;
                // Conference event codes are mostly passed through unchanged, but 5 becomes member
                // state 7 and 7 becomes 9; unknown codes become 0. For example, conf state 5 leads
                // to member state 7, which processMemberStateChange stores as video_state 1.
                switch (confState) {
                    case 1:
                        memberState = 1;
                        break;
                    case 2:
                        memberState = 2;
                        break;
                    case 3:
                        memberState = 3;
                        break;
                    case 4:
                        memberState = 4;
                        break;
                    case 5:
                        memberState = 7;
                        break;
                    case 6:
                        memberState = 6;
                        break;
                    case 7:
                        memberState = 9;
                        break;
                    case 13:
                        memberState = 13;
                        break;
                    case 14:
                        memberState = 14;
                        break;
                    default:
                        memberState = 0;
                        break;
                }
                // Runs on the main thread after the mapping, so the database update and the member
                // callback happen together. For example, conf state 7 arrives here as 9 and
                // deletes that attendee.
                processMemberStateChange(userName, memberState);
            } else if (msg.what == 3) {
                // Code 3 is posted 500 ms after the call connects. It is dropped if the call has
                // already gone idle, and resetCallState also removes any pending code 3.
                if (callState != 0) {
                    syncMeetingInfo();
                }
            } else if (msg.what == 4) {
                // Parses the meeting-info JSON on the main thread and replaces the stored attendee
                // list.
                parseMeetingInfos((String) msg.obj);
            } else if (msg.what == 5) {
                // Meeting-wide codes 8 to 12 are handled only while a callback is registered, so
                // audioMuted and videoMuted change only in that case.
                int confState = Integer.parseInt((String) ((HashMap) msg.obj).get("state"));
                if (stateCallback != null) {
                    int meetingState;
                    // Example: code 9 sets audioMuted and reports meeting state 3; code 12 clears
                    // videoMuted and reports 6. Any other code reports 0.
                    switch (confState) {
                        case 8:
                            meetingState = 2;
                            break;
                        case 9:
                            audioMuted = true;
                            meetingState = 3;
                            break;
                        case 10:
                            audioMuted = false;
                            meetingState = 4;
                            break;
                        case 11:
                            videoMuted = true;
                            meetingState = 5;
                            break;
                        case 12:
                            videoMuted = false;
                            meetingState = 6;
                            break;
                        default:
                            meetingState = 0;
                            break;
                    }
                    stateCallback.onConfStateChangeCallBack(meetingState);
                }
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    // 语音通话状态相关
    int callNo = -1;
    /**
     * A register event whose "id" differs from this value is logged and ignored.
     */
    int registerId = -1;
    /**
     * Call state: 0 is treated as idle by every guard in this class, dial sets 2, a connected
     * event (activity 4) sets 3, and an end event sets 4 just before resetCallState brings it back
     * to 0.
     */
    int callState = 0;
    /**
     * Copied into the RKCloudMeetingInfo snapshot and cleared on reset.
     */
    private String extension;

    /**
     * Room from the latest dial; syncMeetingInfo sends it as the "room" parameter.
     */
    private String roomName;
    /**
     * Holds the same getMeetingType value as meetingTypeValue. This one is only reported by
     * getMeetingInfo, while meetingTypeValue drives the video setup and the createOffer flag.
     */
    private int meetingType;

    /**
     * Compared with the video type's value in processRegisterEvent, and with 2 for the createOffer
     * flag.
     */
    private int meetingTypeValue;
    /**
     * Meeting-wide audio mute as last seen from event code 9 or 10, or a cnfmute value other than
     * "1". It is cleared by hangup and reset.
     */
    private boolean audioMuted = false;
    /**
     * Meeting-wide video mute, driven by codes 11 and 12 or cnfvmute, in the same way as
     * audioMuted.
     */
    private boolean videoMuted = false;
    /**
     * Set when the call connects; 0 means not connected yet, which getMeetingProgressTime turns
     * into a 0-second duration.
     */
    private long callStartTime = 0;

    /**
     * Fetched once in initCall and kept. setAudioRouting depends on it, so resetCallState also
     * needs initCall to have run.
     */
    private AudioManager audioManager;
    /**
     * The local user's own audio mute as learned from member events. It seeds the self row that
     * parseMeetingInfos adds when the server list lacks this user.
     */
    private boolean localMuted = false;
    /**
     * Queue thread created by initCall and stopped by releaseCall. onEvent, onMessageReceive,
     * hangup and realDial hand work to it, so they need it to be non-null.
     */
    private TaskQueueThread eventDispatcher;
    /**
     * Local attendee store that every member-list change is written to. dial and resetCallState
     * clear it.
     */
    private MeetingUserDao attendeeManager;

    /**
     * A fresh request id drawn from MeetingUtil for each dial.
     */
    String callerId;// 发起呼叫时的ID
    /**
     * -1 means no camera. initCall picks 1 when more than one camera exists and 0 otherwise, and
     * setCamera overwrites it with the chosen device.
     */
    private int cameraId = -1;
    /**
     * When 1, the register handler stores the larger dimension as video height, otherwise as
     * width. It is also passed to SetCamera.
     */
    private int cameraOrientation = 1;
    /**
     * Cause reported when the native end event (activity 0) arrives: 0 after a local hangup, 1
     * after a register failure or a reset, and 4003 when the dial timer fires.
     */
    private int hangupReason = 0;

    /**
     * Static, so the dimensions outlive the singleton's call resets. processRegisterEvent reorders
     * them according to cameraOrientation.
     */
    private static int videoWidth = 0;
    private static int videoHeight = 0;
    /**
     * Zeroed by resetCallState along with answerTime.
     */
    private long dialStartTime = 0; // 呼叫发起时间
    private long answerTime = 0; // 应答时间
    /**
     * Created on a successful video registration and handed to the native side. resetCallState
     * does not clear it.
     */
    private SurfaceViewRenderer remoteRenderer;

    /**
     * Replaced on each successful-looking dial. Every report in this class checks it for null
     * first.
     */
    private RKCloudMeetingStateCallBack stateCallback;
    /**
     * Defaults to guest. It decides the role (2 for guest, 1 otherwise) of the self row that
     * parseMeetingInfos adds when needed.
     */
    RKCloudMeetingRole localRole = RKCloudMeetingRole.RKMEETING_ROLE_GUEST;

    /************************* 会议主要信息 ***********************/
    String activeMeetingId;// 活跃的会议ID
    /**
     * realDial reads proxyHost, serverAddress and serverPort. resetCallState nulls serverAddress,
     * proxyHost, activeMeetingId, meetingAccount and confToken but leaves the register and media
     * fields as they are. The control requests below return silently while activeMeetingId is
     * empty.
     */
    String registerHost;
    String registerSecret;
    String proxyHost;
    String mediaServer;
    String meetingAccount;
    String confToken;
    String serverAddress;
    int serverPort;
    int serverHostCode;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private MeetingCallManager() {
        jniBridge = ZaldaViaJNI.getInstance();
    }

    /**
     * Synchronized so that two threads calling it concurrently cannot create two managers.
     */
    public synchronized static MeetingCallManager getInstance() {
        if (null == instance) {
            instance = new MeetingCallManager();
        }
        return instance;
    }

    /********************* 会议操作接口 ********************/
    public final void initCall() {

        // The AudioManager is fetched only once, so calling initCall again keeps it.
        if (null == audioManager) {
            audioManager = (AudioManager) RKCloud.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // A new attendee store is created on every initCall, replacing any earlier one.
        attendeeManager = new MeetingUserDao(RKCloud.getContext());

        // Stops the previous queue thread first, so calling initCall twice does not leave two
        // dispatchers running.
        if (null != eventDispatcher) {
            eventDispatcher.stopDispatch();
        }

        // 初始化事件队列处理线程
        eventDispatcher = new TaskQueueThread();
        eventDispatcher.setName("metting_call_event_dispatcher");
        eventDispatcher.startDispatch();// 启动任务
        // Example: a device with two cameras gets 1, a device with one camera gets 0, and a device
        // without a usable camera gets -1.
        cameraId = MeetingUtil.isCameraAvailable() ? ((Camera.getNumberOfCameras() > 1) ? 1 : 0) : -1;
        // Registers this object with RKCloud under key 6, which is what routes messages into
        // onMessageReceive.
        RKCloud.setMessageCallBack(6, this);
    }

    /**
     * 释放会议资源
     */
    public final void releaseCall() {
        // Stops and drops the queue thread first. resetCallState then clears the call fields, the
        // attendee store and the audio mode, so initCall must have run earlier.
        if (null != eventDispatcher) {
            eventDispatcher.stopDispatch();
            eventDispatcher = null;
        }
        resetCallState();
    }

    /**
     * The received list is processed on the queue thread. Each message's "type" is read, and
     * messages of type "INV" are parsed into invitation beans and collected.
     */
    @Override
    public void onMessageReceive(final ArrayList<String> messageList) {
        eventDispatcher.execute(new Runnable() {

            @Override
            public void run() {
                // A null or empty list does nothing. Otherwise the list is copied before
                // iterating, so the loop is unaffected if the caller changes the list it passed
                // in.
                if ((null != messageList) && (messageList.size() > 0)) {
                    List<String> messages = new ArrayList<String>();
                    messages.addAll(messageList);
                    RKCloudLog.d(logTag, "----------processRecievedMsgs--begin----------");
                    int msgCount = messages.size();
                    ArrayList<RKCloudMeetingInvitedInfoBean> infos = new ArrayList<RKCloudMeetingInvitedInfoBean>(msgCount);
                    for (int i = 0; i < msgCount; i++) {
                        String message = messages.get(i);
                        String type;
                        try {
                            // A malformed message only prints its JSONException, and the loop
                            // continues with the next message.
                            type = NBSJSONObjectInstrumentation.init(message).getString("type");
                            if ("INV".equals(type)) {
                                RKCloudMeetingInvitedInfoBean invitedInfoBean = RKCloudMeetingInvitedInfoBean.parseJson(message);
                                if (null != invitedInfoBean) {
                                    infos.add(invitedInfoBean);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    RKCloudLog.d(logTag, "----------processRecievedMsgs--end----------");
                }
            }
        });
    }

    /**
     * 拨出会议
     *
     * @param roomName        会议房间号
     * @param role            当前登录会议类型
     * @param meetingType     会议类型
     * @param videoResType    会议分辨率
     * @param stateCallback   回调
     */
    @Override
    public void dial(final String roomName, RKCloudMeetingRole role, RKCloudMeetingType meetingType, RKCloudVMRslType videoResType, RKCloudMeetingStateCallBack stateCallback) {
        // Rejects an empty room, a room longer than 50 characters (a 51-character name fails) or a
        // missing callback. It reports state 4 with cause 3 only when a callback exists to receive
        // it.
        if (TextUtils.isEmpty(roomName) || (roomName.length() > 50) || (stateCallback == null)) {
            RKCloudLog.w(logTag, "dial--some params is error.");
            if (stateCallback != null) {
                stateCallback.onCallStateCallback(4, 3);
            }
            return;
        }

        // An uninitialized SDK is reported as state 4 with cause 4, and nothing else changes.
        if (!RKCloud.isSDKInitSuccess()) {
            RKCloudLog.w(logTag, "dial--SDK has not been initialized.");
            stateCallback.onCallStateCallback(4, 4);
            return;
        }

        // A call number of 0 or more means the native engine is already busy. The cause is 9 when
        // this manager is itself mid-meeting (callState not 0) and 8 otherwise.
        final int iaxNo = jniBridge.getCurrentCallno();
        if (iaxNo >= 0) {
            int sendCause = 0;
            if (callState != 0) {
                RKCloudLog.w(logTag, String.format("dial--curr time has meeting, iaxNo=%d, so return.", iaxNo));
                sendCause = 9;
            } else {
                RKCloudLog.w(logTag, String.format("dial--curr time has av call, iaxNo=%d, so return.", iaxNo));
                sendCause = 8;
            }
            stateCallback.onCallStateCallback(4, sendCause);
            return;
        }

        // 当前状态不是空闲时重置通话信息
        if (callState != 0) {
            // The native side is idle but the manager still holds a non-idle state, so it is reset
            // first. Otherwise stale server fields and attendees would carry into the new meeting.
            RKCloudLog.w(logTag, String.format("dial--iax is idle, but curr call state is %d, so need to reset call infos.", callState));
            resetCallState();
        }

        // 保存当前登录会议类型和会议模式
        this.meetingTypeValue = meetingType.getMeetingType();
        // Role and callback are stored before any reporting, so every later event of this meeting
        // goes to the new callback.
        this.localRole = role;
        this.stateCallback = stateCallback;
        this.callerId = MeetingUtil.nextRequestId();
        // Moves to state 2 and reports it with cause 4000 before the network request starts.
        callState = 2;
        stateCallback.onCallStateCallback(callState, 4000);
        dialStartTime = System.currentTimeMillis();

        // 第一步：获取会议服务器地址板
        // 清理数据库中的会议账号，准备接听时开始存储数据
        attendeeManager.clearAllUsers();

        // Points the native bridge's status events at this object, which is how onEvent starts
        // receiving them.
        jniBridge.changeListener(this, RKCloud.getContext());

        RKCloudLog.d(logTag, "----------getRoom--begin----------");
        this.roomName = roomName;
        this.meetingType = meetingType.getMeetingType();
        // The request is kept in a field so that hangup or an end event can cancel it. Type and
        // resolution are sent only for video meetings.
        getRoomRequest = new Request(MeetingEventType.firstCode, RKCloud.getAPIHost(), "/3.0/getRoom.do");
        getRoomRequest.params = new HashMap<>();
        getRoomRequest.params.put("room", roomName);
        getRoomRequest.params.put("uname", RKCloud.getUserName());
        if (meetingType == RKCloudMeetingType.MEETING_TYPE_VIDEO) {
            getRoomRequest.params.put("type", String.valueOf(meetingType.getMeetingType()));
            getRoomRequest.params.put("rsltype", String.valueOf(videoResType.getRslType()));
        }
        // The response is handled by RoomInfoCallback, which is given this manager.
        getRoomRequest.mHttpCallback = new RoomInfoCallback(this);
        RKCloud.multiVoiceRequest(getRoomRequest);
        RKCloudLog.d(logTag, "----------getRoom--end----------");
    }

    // 获取本次会议时长
    @Override
    public long getMeetingProgressTime() {
        // Example: connected 90,500 ms ago gives 90 seconds, because the millisecond difference is
        // divided by 1000 with integer truncation. Idle or not-yet-connected returns 0.
        if (callState == 0 || callStartTime == 0) {
            return 0;
        }
        return (System.currentTimeMillis() - callStartTime) / 1000;
    }

    @Override
    public Map<String, RKCloudMeetingUserBean> getAttendeeInfos() {
        // While idle, a new empty map is returned instead of querying the store.
        if (callState == 0) {
            return new HashMap<>();// 避免空指针异常
        }

        return attendeeManager.queryAllUsers();
    }

    /**
     * 获取会议本身的信息，主要是获取会议有关会议信息
     */
    @Override
    public RKCloudMeetingInfo getMeetingInfo() {
        RKCloudLog.d(logTag, "----------getMeetingInfo--begin----------");
        // Returns null while idle, so callers must handle a missing snapshot.
        if (callState == 0) {
            RKCloudLog.d(logTag, "getMeetingInfo--- mCurrCallState has idle");
            return null;
        }

        // A new snapshot object is built on each call. Its currentMeetingState is always true,
        // because the idle case has already returned.
        RKCloudMeetingInfo meetingInfo = new RKCloudMeetingInfo();
        meetingInfo.callState = callState;
        meetingInfo.currentMeetingState = true;
        meetingInfo.extension = extension;
        meetingInfo.meetingType = meetingType;
        meetingInfo.currentMeetingAudioState = audioMuted;
        meetingInfo.currentMeetingVedioState = videoMuted;
        RKCloudLog.d(logTag, "----------getMeetingInfo--end----------");
        return meetingInfo;
    }

    // 向服务器同步会议信息
    private void syncMeetingInfo() {
        RKCloudLog.d(logTag, "----------syncMeetingInfo--begin----------");
        // A sync is sent only once a meeting id is known. It queries getMeetingInfo.do for the
        // stored room and passes the reply to SyncInfoCallback.
        if (!TextUtils.isEmpty(activeMeetingId)) {
            Request meetingInfoReq = new Request(MeetingEventType.secondCode, RKCloud.getAPIHost(), "/3.0/getMeetingInfo.do");
            meetingInfoReq.params = new HashMap<>();
            meetingInfoReq.params.put("room", roomName);
            meetingInfoReq.mHttpCallback = new SyncInfoCallback(this);
            RKCloud.multiVoiceRequest(meetingInfoReq);
            RKCloudLog.d(logTag, "----------syncMeetingInfo--end----------");
        }
    }

    // 解析会议信息并保存与会人员列表，本人排在首位
    private void parseMeetingInfos(String json) {
        RKCloudLog.d(logTag, "----------parseMeetingInfos--begin----------");
        // hasSelf records whether the server list already contains this user, so that a self row
        // is added only when it is missing.
        boolean hasSelf = false;
        List<MeetingUser> attendees = null;
        try {
            JSONObject meetingObj = NBSJSONObjectInstrumentation.init(json);
            Message msg = uiHandler.obtainMessage();
            String confMute;
            // cnfmute "1" posts event code 5 with state 9, which the handler turns into meeting
            // state 3 and audioMuted true. Any other value clears audioMuted directly, without any
            // callback.
            if (meetingObj.has("cnfmute")) {
                confMute = meetingObj.getString("cnfmute");
                if (confMute.equals("1")) {
                    HashMap<String, String> muteMap = new HashMap<String, String>();
                    muteMap.put("state", "9");
                    msg.what = 5;
                    msg.obj = muteMap;
                    uiHandler.sendMessage(msg);
                } else {
                    audioMuted = false;
                }
            } else {
                confMute = "";
            }
            // cnfvmute works the same way: "1" posts state 11, which becomes meeting state 5 with
            // videoMuted true, and any other value clears videoMuted silently.
            if (meetingObj.has("cnfvmute")) {
                String confVideoMute = meetingObj.getString("cnfvmute");
                if (confVideoMute.equals("1")) {
                    Message videoMsg = uiHandler.obtainMessage();
                    HashMap<String, String> videoMuteMap = new HashMap<String, String>();
                    videoMuteMap.put("state", "11");
                    videoMsg.what = 5;
                    videoMsg.obj = videoMuteMap;
                    uiHandler.sendMessage(videoMsg);
                } else {
                    videoMuted = false;
                }
            }
            // A missing "mbs" key parses an empty string. Any parse or field failure jumps to the
            // catch below, so a partial list or no list still gets the self row and is stored.
            JSONArray members = NBSJSONArrayInstrumentation.init(meetingObj.has("mbs") ? meetingObj.getString("mbs") : "");
            int memberCount = members.length();
            if (memberCount > 0) {
                attendees = new ArrayList<MeetingUser>(memberCount);
                for (int i = 0; i < memberCount; i++) {
                    JSONObject memberItem = members.getJSONObject(i);
                    // Each element is turned back into a string and parsed again before its fields
                    // are read.
                    JSONObject memberObj = NBSJSONObjectInstrumentation.init(NBSJSONObjectInstrumentation.toString(memberItem));
                    MeetingUser attendee = new MeetingUser();
                    attendee.setAttendeeAccount(memberObj.has("un") ? memberObj.getString("un") : "");
                    // A missing "ste" gives member state 0.
                    attendee.memberState = memberObj.has("ste") ? memberObj.getInt("ste") : 0;
                    if (memberObj.has("role")) {
                        // Server role 0 is stored as 2. Any other value is stored as 1 and also
                        // reported as member state 13, the same code that processMemberStateChange
                        // stores as role 1.
                        if (memberObj.getInt("role") == 0) {
                            attendee.role = 2;
                        } else {
                            attendee.role = 1;
                            if (stateCallback != null) {
                                stateCallback.onConfMemberStateChangeCallBack(attendee.getAttendeeAccount(), 13);
                            }
                        }
                    }
                    if (memberObj.has("mute")) {
                        // mute 0 gives audioState 2. Any other value gives audioState 1 and is
                        // reported as member state 4, the code that processMemberStateChange
                        // treats as audio_state 1.
                        if (memberObj.getInt("mute") == 0) {
                            attendee.audioState = 2;
                        } else {
                            attendee.audioState = 1;
                            if (stateCallback != null) {
                                stateCallback.onConfMemberStateChangeCallBack(attendee.getAttendeeAccount(), 4);
                            }
                        }
                    }
                    if (memberObj.has("vmute")) {
                        // vmute 0 gives videoState 2. Any other value gives videoState 1 and is
                        // reported as member state 7, which processMemberStateChange maps to
                        // video_state 1.
                        if (memberObj.getInt("vmute") == 0) {
                            attendee.videoState = 2;
                        } else {
                            attendee.videoState = 1;
                            if (stateCallback != null) {
                                stateCallback.onConfMemberStateChangeCallBack(attendee.getAttendeeAccount(), 7);
                            }
                        }
                    }
                    // The local user is matched case-insensitively and moved to index 0, so the
                    // stored list starts with this user.
                    if (attendee.getAttendeeAccount().equalsIgnoreCase(RKCloud.getUserName())) {
                        hasSelf = true;
                        attendees.add(0, attendee);
                    } else {
                        attendees.add(attendee);
                    }
                }
            }
        } catch (Exception e) {
            RKCloudLog.w(logTag, "parseMeetingInfos--exception info=" + e.getMessage());
        }

        // If parsing failed before the list was created, an empty list is used so that the self
        // row can still be added.
        if (attendees == null) {
            attendees = new ArrayList<MeetingUser>();
        }
        // 成员列表中没有本人时补充本人信息
        if (!hasSelf) {
            // The self row is marked present (memberState 1) with audio and video state 2 and the
            // locally known mute flag. Its role is 2 for a guest and 1 otherwise.
            MeetingUser self = new MeetingUser();
            self.setAttendeeAccount(RKCloud.getUserName());
            if (localRole == RKCloudMeetingRole.RKMEETING_ROLE_GUEST) {
                self.role = 2;
            } else {
                self.role = 1;
            }
            self.memberState = 1;
            self.audioState = 2;
            self.videoState = 2;
            self.setMute(localMuted);
            attendees.add(0, self);
        }
        // The whole stored list is replaced, and only then is the sync callback fired, so
        // listeners read the new data.
        attendeeManager.syncAllUsers(attendees);
        if (stateCallback != null) {
            stateCallback.onConfStateSYNCallBack();
        }
        RKCloudLog.d(logTag, "----------parseMeetingInfos--end----------");
    }

    // 根据成员状态变化更新与会人员信息
    private void processMemberStateChange(String account, int state) {
        // State 1 inserts a new attendee with defaults: present, audio and video state 2, role 2.
        // An account already stored would get a second insert attempt.
        if (1 == state) {
            MeetingUser attendee = new MeetingUser();
            attendee.setAttendeeAccount(account);
            attendee.memberState = 1;
            attendee.audioState = 2;
            attendee.videoState = 2;
            attendee.role = 2;
            attendeeManager.insertUser(attendee);
        } else if (2 == state || 9 == state) {
            attendeeManager.deleteUser(account);
        } else if (4 == state || 3 == state) {
            ContentValues values = new ContentValues();
            values.put("audio_state", 4 == state ? 1 : 2);
            attendeeManager.updateUser(account, values);
            if (account.equalsIgnoreCase(RKCloud.getUserName())) {
                localMuted = (4 == state);
            }
        } else if (5 == state) {
            ContentValues values = new ContentValues();
            values.put("audio_state", 3);
            attendeeManager.updateUser(account, values);
            if (account.equalsIgnoreCase(RKCloud.getUserName())) {
                localMuted = (5 == state);
            }
        } else if (7 == state || 6 == state) {
            ContentValues values = new ContentValues();
            values.put("video_state", 7 == state ? 1 : 2);
            attendeeManager.updateUser(account, values);
        } else if (8 == state) {
            ContentValues values = new ContentValues();
            values.put("video_state", 3);
            attendeeManager.updateUser(account, values);
        } else if (13 == state || 14 == state) {
            ContentValues values = new ContentValues();
            values.put("role", 13 == state ? 1 : 2);
            attendeeManager.updateUser(account, values);
        }

        // The callback fires after the database change for every state, including 0 and others
        // that change nothing.
        if (stateCallback != null) {
            stateCallback.onConfMemberStateChangeCallBack(account, state);
        }
    }

    /**
     * Reports call state 4 with the given cause through the main-thread handler.
     */
    void sendHangupStateMessage(int callCause) {
        sendCallStateMessage(4, callCause);
    }

    /**
     * Native events are moved onto the queue thread, so they are handled in the order the
     * dispatcher runs them. Type 3 and unlisted types are only logged.
     */
    @Override
    public void onEvent(final int type, final String json) {
        eventDispatcher.execute(new Runnable() {

            @Override
            public void run() {
                RKCloudLog.i(logTag, String.format("onEvent--type=%s, json=%s", type, json));

                switch (type) {
                    case 0: // 注册对方应答事件
                        processRegisterEvent(json);
                        break;

                    case 3: // 发送源数据和对方推来的流
                        break;

                    case 1: // 通话状态改变
                        procesStateEvent(json);
                        break;

                    case 4:
                        processConfEvent(json);
                        break;

                    case 100:
                        realDial(json);
                        break;
                }
            }
        });
    }

    /**
     * Builds a DialTask from the proxy host, "address:port", "user:password" and the event JSON,
     * and queues it behind the current task on the same dispatcher.
     */
    private void realDial(String json) {
        RKCloudLog.d(logTag, "----------realDial--begin----------");

        String user = RKCloud.getUserName();
        String password = RKCloud.getPwd();
        eventDispatcher.execute(new DialTask(this, proxyHost, serverAddress + ":" + serverPort, user + ":" + password, json));

        RKCloudLog.d(logTag, "----------realDial--end----------");
    }

    /**
     * Ignored while idle. Otherwise it turns native conference text into main-thread messages, so
     * database writes and callbacks do not run on the queue thread.
     */
    private void processConfEvent(String json) {

        RKCloudLog.d(logTag, "----------processConfEvent--begin----------");

        if (callState == 0) {
            RKCloudLog.d(logTag, "processConfEvent--current call status has idle.");
        } else {
            RKCloudLog.d(logTag, "processConfEvent--content:" + json);
            try {
                JSONObject jsonobj = NBSJSONObjectInstrumentation.init(json);

                // "info" is split on single spaces: token 4 is the account and token 5 is the
                // event code. Example: a CNF line whose sixth token is "9" becomes event code 5
                // with state "9".
                String info = jsonobj.getString("info");
                if (info.startsWith("CNF")) {
                    String[] infos = info.split(" ");
                    // Nothing is posted when no callback is registered, so attendee updates from
                    // conference events are skipped as well.
                    if (stateCallback != null) {
                        int state = Integer.parseInt(infos[5]);
                        Message msg = uiHandler.obtainMessage();
                        // Member-level codes (1 to 7, 13, 14) carry the account and go to code 2.
                        // Meeting-wide codes 8 to 12 carry only the state and go to code 5.
                        switch (state) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 13:
                            case 14:
                                HashMap<String, String> infoMap = new HashMap<String, String>();
                                infoMap.put("userName", infos[4]); // 保存账号
                                infoMap.put("state", infos[5]); // 保存动作
                                msg.what = 2;
                                msg.obj = infoMap;
                                break;

                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                                HashMap<String, String> mapInfo = new HashMap<String, String>();
                                mapInfo.put("state", infos[5]);// 保存动作
                                msg.what = 5;
                                msg.obj = mapInfo;
                                break;

                            default:
                                break;
                        }
                        // For any other code, msg keeps what 0, which the handler matches to no
                        // branch.
                        uiHandler.sendMessage(msg);
                    }
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
            RKCloudLog.d(logTag, "----------processConfEvent--end----------");
        }
    }

    /**
     * Ignored while idle. Otherwise it handles the native register reply, but only for the id held
     * in registerId.
     */
    private void processRegisterEvent(String json) {
        RKCloudLog.d(logTag, "----------processRegisterEvent--begin----------");

        if (callState == 0) {
            RKCloudLog.d(logTag, "procesStateEvent--current call status has idle.");
        } else {
            RKCloudLog.d(logTag, "processRegisterEvent--eventstring=" + json);
            try {
                JSONObject eventobj = NBSJSONObjectInstrumentation.init(json);
                // 获取ID
                int recId = eventobj.optInt("id");
                if (recId != registerId) {
                    RKCloudLog.w(logTag, "recive register event, but register id not equals, recId : " + recId + ", regId : " + registerId);
                    return;
                }

                // 获取回复结果
                int result = eventobj.getInt("reply");

                // A nonzero reply sets cause 1 and hangs up the native call. The resulting end
                // event (activity 0) then reports state 4 with that cause.
                if (result != 0) {
                    RKCloudLog.w(logTag, "register failed.");
                    hangupReason = 1;
                    jniBridge.hangup(callNo);
                } else {
                    // 注册成功，开启音视频，发送invite
                    // 视频会议开启远程渲染
                    if (meetingTypeValue == RKCloudMeetingType.MEETING_TYPE_VIDEO.getMeetingType()) {
                        Context ctx = RKCloud.getContext();
                        SurfaceViewRenderer localRender = new SurfaceViewRenderer(ctx);
                        ctx = RKCloud.getContext();
                        remoteRenderer = new SurfaceViewRenderer(ctx);
                        jniBridge.setVideoDisplay(localRender, remoteRenderer);
                        // width becomes the smaller stored dimension and height the larger.
                        // Example: 640 by 480 with orientation 1 stores width 480 and height 640,
                        // and any other orientation stores width 640 and height 480.
                        final int width = videoWidth < videoHeight ? videoWidth : videoHeight;
                        final int height = videoWidth > videoHeight ? videoWidth : videoHeight;
                        if (1 == cameraOrientation) {
                            videoHeight = height;
                            videoWidth = width;
                        } else {
                            videoHeight = width;
                            videoWidth = height;
                        }
                        // Reports state 1 with cause 4000, then applies the low preset of 352x288
                        // at 15 fps before the offer is created.
                        sendCallStateMessage(1, 4000);
                        setVideoQuality(RKVMVideoQuality.VIDEO_QUALITY_LOW);
                    }
                    // The offer flag is true only when meetingTypeValue equals 2.
                    jniBridge.createOffer(meetingTypeValue == 2 ? true : false);
                }

            } catch (Exception e) {
                RKCloudLog.e(logTag, "register json error." + e.getMessage(), e);
            }
            RKCloudLog.d(logTag, "----------processRegisterEvent--end----------");
        }
    }

    /**
     * Ignored while idle. Otherwise the event's "activity" either ends the call (0), connects it
     * (4) or leaves the state unchanged (1 to 3).
     */
    private void procesStateEvent(String json) {
        RKCloudLog.d(logTag, "----------procesStateEvent--begin----------");

        if (callState == 0) {
            RKCloudLog.d(logTag, "procesStateEvent--current call status has idle.");
        } else {
            RKCloudLog.d(logTag, "procesStateEvent--eventcontent=" + json);
            // 从json串中取出数据
            String jsonStr = json.replace("[", "^").replace("]", "*");
            try {
                JSONObject jObj = NBSJSONObjectInstrumentation.init(jsonStr);

                int activity = jObj.getInt("activity"); // 获取状态信息
                // callNo is overwritten from every state event, and later hangup and setCamera
                // calls use this number.
                callNo = jObj.getInt("callNo"); // 更新当前通话号码

                // 根据不同的状态信息，信息改变当前通话状态
                switch (activity) {
                    // End of call: the pending getRoom request is cancelled, state 4 is reported
                    // with the current hangupReason (0 after a local hangup), and everything is
                    // reset to idle.
                    case 0:
                        cancelGetRoomRequest();

                        callState = 4;
                        sendCallStateMessage(4, hangupReason);
                        resetCallState();
                        break;

                    case 1:
                    case 2:
                    case 3:
                        break;

                    // Connected: the dial timer is stopped, the audio mode is switched, the start
                    // time is recorded, and state 3 is reported. A meeting-info sync is scheduled
                    // 500 ms later through handler code 3.
                    case 4:
                        if (dialTimer != null) {
                            dialTimer.stop();
                            dialTimer = null;
                        }
                        // 切换到通话音频模式
                        setAudioRouting(true);
                        // 设置挂断原因
                        hangupReason = 0;
                        // 设置开始通话时间
                        callStartTime = System.currentTimeMillis();
                        // 设置通话状态为通话中
                        callState = 3;
                        sendCallStateMessage(callState, 4000);
                        uiHandler.sendEmptyMessageDelayed(3, 500);
                        break;
                }

                if (callState == 4) {
                    resetCallState();
                }
            } catch (Exception e) {
                RKCloudLog.i(logTag, "procesStateEvent--exception info=" + e.getMessage());
                sendCallStateMessage(4, 1);
                resetCallState();
            }
            RKCloudLog.d(logTag, "----------procesStateEvent--end----------");
        }
    }

    // 改变声音路由
    private void setAudioRouting(boolean speaker) {
        // Both branches leave the speakerphone off. true selects MODE_IN_COMMUNICATION on API
        // levels above GINGERBREAD_MR1 (MODE_IN_CALL otherwise) and sets it only if the mode
        // differs; false restores MODE_NORMAL.
        if (speaker) {
            audioManager.setSpeakerphoneOn(false);
            int audioMode = Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL;
            if (audioManager.getMode() != audioMode) {
                audioManager.setMode(audioMode);
            }
        } else {
            // 把音频路由恢复到之前的模式
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // 设置为听筒播放
            audioManager.setSpeakerphoneOn(false);
        }
    }

    // 将当前通话状态信息重置
    final void resetCallState() {
        // hangupReason becomes 1, so a later end event with no reason set since the reset reports
        // cause 1.
        extension = null;
        hangupReason = 1;
        callState = 0;
        audioMuted = false;
        videoMuted = false;
        callStartTime = 0;
        callNo = -1;
        serverAddress = null;
        proxyHost = null;
        activeMeetingId = null;
        meetingAccount = null;
        localMuted = false;
        confToken = null;
        // Also empties the attendee store, so getAttendeeInfos returns nothing after a reset even
        // before callState is checked.
        attendeeManager.clearAllUsers();
        dialStartTime = 0;
        answerTime = 0;

        if (null != dialTimer) {
            dialTimer.stop();
            dialTimer = null;
        }

        // 设置声音路由为听筒
        setAudioRouting(false);
        // Pending meeting-info syncs are dropped, so a sync cannot fire for a call that has just
        // ended. Other queued codes are left in place.
        uiHandler.removeMessages(3);
    }

    /**
     * Posts message code 1 to the main-thread handler, so the state callback always runs on the
     * main looper whichever thread reports.
     */
    final void sendCallStateMessage(int callState, int callCause) {
        Message msg = uiHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = callState;
        msg.arg2 = callCause;
        msg.sendToTarget();
    }

    /* ****************************************************************************** */
    /* ********************** 业务请求并处理请求结果 ***************************** */
    /* ****************************************************************************** */

    /**
     * 获取会议基本信息
     */
    private Request getRoomRequest;
    /**
     * Stopped and nulled when the call connects and on reset. While scheduled, it ends the call
     * after 15 s.
     */
    DialTimer dialTimer;

    /**
     * Cancels and forgets the getRoom request, and does nothing when there is none. It runs from
     * hangup and from the end event.
     */
    private void cancelGetRoomRequest() {
        if (null != getRoomRequest) {
            getRoomRequest.cancelRequest();
            getRoomRequest = null;
        }
    }

    // 本地或媒体发起关闭连接
    @Override
    public void hangup() {
        // The request is cancelled right away, but the native hangup is queued with reason 0. The
        // end event (activity 0) that follows then reports state 4 with cause 0 and resets.
        RKCloudLog.d(logTag, "----------hangup--begin----------");
        cancelGetRoomRequest();// 取消获取会议信息的请求

        // 本地挂断
        eventDispatcher.execute(new Runnable() {

            @Override
            public void run() {
                RKCloudLog.d(logTag, String.format("hangup--iaxno=%s", callNo));
                hangupReason = 0;
                jniBridge.hangup(callNo);
                audioMuted = false;
                videoMuted = false;
            }
        });

        RKCloudLog.d(logTag, "----------hangup--end----------");
    }

    /*
     * 关闭会议
     */
    @Override
    public void meetingClose(String room) {
        // Returns without any callback when no meeting id is known. Otherwise it posts
        // closeMeeting.do and reports result code 5000.
        RKCloudLog.d(logTag, "----------meetingClose--begin----------");

        if (TextUtils.isEmpty(activeMeetingId)) {
            return;
        }
        Request closeMeetingReq = new Request(MeetingEventType.fifthCode, RKCloud.getAPIHost(), "/3.0/closeMeeting.do");
        closeMeetingReq.params = new HashMap<>();
        closeMeetingReq.params.put("uname", RKCloud.getUserName());
        closeMeetingReq.params.put("room", room);
        closeMeetingReq.mHttpCallback = new HttpCallback() {
            @Override
            public void onThreadResponse(Result result) {
                // Result mapping: success gives 0, server code 4007 gives 4004, and anything else
                // gives 1.
                int sendResult = 1;
                switch(result.getResultCode())
                {
                    case Result.SUCCESS:
                        RKCloudLog.d(logTag, "meetingClose success-->" + result.getJsonResult());
                        sendResult = 0;
                        break;

                    case 4007:
                        RKCloudLog.d(logTag, "meetingClose failed-->" + result.getJsonResult());
                        sendResult = 4004;
                        break;

                    default:
                        RKCloudLog.d(logTag, "meetingClose failed-->" + result.getJsonResult());
                        break;
                }

                if (stateCallback != null) {
                    stateCallback.onConfControlResultCallBack(5000, sendResult);
                }
            }

            @Override
            public void onThreadProgress(Progress progress) {
            }
        };
        RKCloud.multiVoiceRequest(closeMeetingReq);

        RKCloudLog.d(logTag, "----------meetingClose--end----------");
    }

    /*
     * 禁言
     */
    @Override
    public void meetingMute(String room, boolean mute) {

        // Returns silently without a meeting id. Otherwise it sends mutestate "1" or "0" and
        // reports result code 5001.
        RKCloudLog.d(logTag, "----------meetingMute--begin----------");
        if (TextUtils.isEmpty(activeMeetingId)) {
            return;
        }

        Request muteMeetingReq = new Request(MeetingEventType.sixthCode, RKCloud.getAPIHost(), "/3.0/muteMeeting.do");
        muteMeetingReq.params = new HashMap<>();
        muteMeetingReq.params.put("uname", RKCloud.getUserName());
        muteMeetingReq.params.put("room", room);
        if (mute) {
            muteMeetingReq.params.put("mutestate", "1");
        } else {
            muteMeetingReq.params.put("mutestate", "0");
        }

        muteMeetingReq.mHttpCallback = new HttpCallback() {

            @Override
            public void onThreadResponse(Result result) {
                // Result mapping: success gives 0, 4007 gives 4004, 4009 gives 4005, and anything
                // else gives 1.
                int sendResult = 1;
                switch(result.getResultCode())
                {
                    case Result.SUCCESS:
                        RKCloudLog.d(logTag, "meetingMute success-->" + result.getJsonResult());
                        sendResult = 0;
                        break;

                    case 4007:
                        sendResult = 4004;
                        break;

                    case 4009:
                        sendResult = 4005;
                        break;

                    default:
                        RKCloudLog.d(logTag, "meetingMute failed-->" + result.getJsonResult());
                        break;
                }

                if (stateCallback != null) {
                    stateCallback.onConfControlResultCallBack(5001, sendResult);
                }

            }

            @Override
            public void onThreadProgress(Progress progress) {
            }
        };
        RKCloud.multiVoiceRequest(muteMeetingReq);

        RKCloudLog.d(logTag, "----------meetingMute--end----------");
    }

    /*
     * 开启或关闭视频
     */
    @Override
    public void lookVideo(String room, String lookUserName, boolean look) {
        // Returns silently without a meeting id. The target user goes in "uname" and this user in
        // "ctluname", and the result is reported under code 5003.
        RKCloudLog.d(logTag, "----------lookVideo--begin----------");

        if (TextUtils.isEmpty(activeMeetingId)) {
            return;
        }

        Request lookVideoReq = new Request(MeetingEventType.seventhCode, RKCloud.getAPIHost(), "/3.0/lookMemberVideo.do");
        lookVideoReq.params = new HashMap<>();
        lookVideoReq.params.put("uname", lookUserName);
        lookVideoReq.params.put("room", room);
        lookVideoReq.params.put("ctluname", RKCloud.getUserName());
        if (look) {
            lookVideoReq.params.put("lookstate", "1");
        } else {
            lookVideoReq.params.put("lookstate", "0");
        }

        lookVideoReq.mHttpCallback = new HttpCallback() {

            @Override
            public void onThreadResponse(Result result) {
                // Result mapping: success gives 0, 4007 gives 4004, and anything else gives 1.
                int sendResult = 1;
                switch(result.getResultCode())
                {
                    case Result.SUCCESS:
                        RKCloudLog.d(logTag, "lookVideo success-->" + result.getJsonResult());
                        sendResult = 0;
                        break;

                    case 4007:
                        sendResult = 4004;
                        break;

                    default:
                        RKCloudLog.d(logTag, "lookVideo failed-->" + result.getJsonResult());
                        break;
                }

                if (stateCallback != null) {
                    stateCallback.onConfControlResultCallBack(5003, sendResult);
                }
            }

            @Override
            public void onThreadProgress(Progress progress) {

            }
        };
        RKCloud.multiVoiceRequest(lookVideoReq);

        RKCloudLog.d(logTag, "----------lookVideo--end----------");
    }

    @Override
    public void kickOut(String room, String kickUserName, boolean kick) {
        // Returns silently without a meeting id. kickstate "1" or "0" is sent with target and
        // controller names, and the result is reported under code 5004.
        RKCloudLog.d(logTag, "----------kickOut--begin----------");
        if (TextUtils.isEmpty(activeMeetingId)) {
            return;
        }

        Request kickUserReq = new Request(MeetingEventType.ninthCode, RKCloud.getAPIHost(), "/3.0/kickMember.do");
        kickUserReq.params = new HashMap<>();
        kickUserReq.params.put("uname", kickUserName);
        kickUserReq.params.put("room", room);
        kickUserReq.params.put("ctluname", RKCloud.getUserName());
        if (kick) {
            kickUserReq.params.put("kickstate", "1");
        } else {
            kickUserReq.params.put("kickstate", "0");
        }

        kickUserReq.mHttpCallback = new HttpCallback() {

            @Override
            public void onThreadResponse(Result result) {
                // Result mapping: success gives 0, 4002 gives 4001, 4007 gives 4004, and anything
                // else gives 1.
                int sendResult = 1;
                switch(result.getResultCode())
                {
                    case Result.SUCCESS:
                        RKCloudLog.d(logTag, "kickOut success-->" + result.getJsonResult());
                        sendResult = 0;
                        break;

                    case 4002:
                        sendResult = 4001;
                        break;

                    case 4007:
                        sendResult = 4004;
                        break;

                    default:
                        RKCloudLog.d(logTag, "kickOut failed-->" + result.getJsonResult());
                        break;
                }

                if (stateCallback != null) {
                    stateCallback.onConfControlResultCallBack(5004, sendResult);
                }
            }

            @Override
            public void onThreadProgress(Progress progress) {

            }
        };
        RKCloud.multiVoiceRequest(kickUserReq);
        RKCloudLog.d(logTag, "----------kickOut--end----------");
    }

    /*
     * 设置与会人员mute状态及取消Mute
     */
    @Override
    public void mute(String room, boolean mute, RKCloudMeetingMuteType muteType, String muteUserName) {
        // Returns silently without a meeting id. It sets or clears one member's audio or video
        // mute, and the result is reported under code 5002.
        RKCloudLog.d(logTag, "----------mute--begin----------");
        if (TextUtils.isEmpty(activeMeetingId)) {
            return;
        }

        Request muteUserReq = new Request(MeetingEventType.eighthCode, RKCloud.getAPIHost(), "/3.0/muteMemberMedia.do");
        muteUserReq.params = new HashMap<>();
        muteUserReq.params.put("uname", muteUserName);
        muteUserReq.params.put("room", room);
        muteUserReq.params.put("ctluname", RKCloud.getUserName());
        if (mute) {
            muteUserReq.params.put("mutestate", "1");
        } else {
            muteUserReq.params.put("mutestate", "0");
        }
        // mediatype is "0" for audio and "1" for video. Any other mute type sends no mediatype
        // parameter.
        if (RKCloudMeetingMuteType.MEETING_MUTE_TYPE_AUDIO == muteType) {
            muteUserReq.params.put("mediatype", "0");
        } else if (RKCloudMeetingMuteType.MEETING_MUTE_TYPE_VIDEO == muteType) {
            muteUserReq.params.put("mediatype", "1");
        }

        muteUserReq.mHttpCallback = new HttpCallback() {

            @Override
            public void onThreadResponse(Result result) {
                // Result mapping: success gives 0, 4002 gives 4001, 4007 gives 4004, 4010 and 4012
                // give 4005, 4011 gives 4007, and anything else gives 1.
                int sendResult = 1;
                switch(result.getResultCode())
                {
                    case Result.SUCCESS:
                        RKCloudLog.d(logTag, "mute success-->" + result.getJsonResult());
                        sendResult = 0;
                        break;

                    case 4002:
                        sendResult = 4001;
                        break;

                    case 4007:
                        sendResult = 4004;
                        break;

                    case 4010:
                    case 4012:
                        sendResult = 4005;
                        break;

                    case 4011:
                        sendResult = 4007;
                        break;

                    default:
                        RKCloudLog.d(logTag, "mute failed-->" + result.getJsonResult());
                        break;
                }

                if (stateCallback != null) {
                    stateCallback.onConfControlResultCallBack(5002, sendResult);
                }
            }

            @Override
            public void onThreadProgress(Progress progress) {
            }
        };
        RKCloud.multiVoiceRequest(muteUserReq);

        RKCloudLog.d(logTag, "----------mute--end----------");
    }

    /*
     * 设置视频画面质量
     */
    @Override
    public void setVideoQuality(RKVMVideoQuality quality) {
        // Presets passed to the native engine: low is 352x288 at 15 fps, medium is 640x480 at 15
        // fps, and high is 1280x720 at 25 fps, each with first argument 0.
        switch (quality) {
            case VIDEO_QUALITY_LOW:
                jniBridge.ConfigVideo(0, 352, 288, 15);
                break;
            case VIDEO_QUALITY_MEDIUM:
                jniBridge.ConfigVideo(0, 640, 480, 15);
                break;
            case VIDEO_QUALITY_HIGH:
                jniBridge.ConfigVideo(0, 1280, 720, 25);
                break;
        }
    }

    /*
     * 切换摄像头
     */
    @Override
    public int setCamera(RKMeetingCameraDevice camera) {
        // Without camera hardware, the current cameraId is returned unchanged (possibly -1).
        // Otherwise the native side gets the current callNo, the device value and the orientation,
        // and the new value is stored and returned.
        RKCloudLog.d(logTag, "----------setCamera--begin----------");
        if (!MeetingUtil.isCameraAvailable()) {
            RKCloudLog.w(logTag, "setCamera--has not camera hardware.");
            return cameraId;
        }
        RKCloudLog.d(logTag, String.format("setCamera--iaxno=%s,cameraId=%s", callNo, cameraId));
        final int cameraVal = camera.getCamera();
        jniBridge.SetCamera(callNo, cameraVal, cameraOrientation);
        RKCloudLog.d(logTag, "----------setCamera--end----------");

        cameraId = cameraVal;
        return cameraId;
    }

    @Override
    public SurfaceViewRenderer getRemoteRenderer() {
        // Null until the first successful video registration, and not cleared by resetCallState.
        return remoteRenderer;
    }

    /**
     * 计时器类
     *
     */
    final class DialTimer {
        /**
         * Null until start creates it, so stop must only be called after start.
         */
        private Timer timer;

        public DialTimer() {
            timer = null;
        }

        /**
         * Each start creates a new one-shot Timer. After 15000 ms it sets cause 4003, hangs up the
         * native call and clears both mute flags, and the end event then reports that cause.
         */
        public final void start() {
            RKCloudLog.d(logTag, "start---dialtimer schedule begin");
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    RKCloudLog.i(logTag, "start---dialtimer schedule run");
                    hangupReason = 4003;
                    jniBridge.hangup(callNo);
                    audioMuted = false;
                    videoMuted = false;
                }
            }, 15000);
            RKCloudLog.d(logTag, "start---dialtimer schedule end");
        }

        /**
         * Cancels the pending hangup, which does nothing if it has already run. stop is called
         * when the call connects or is reset.
         */
        public final void stop() {
            timer.cancel();
            RKCloudLog.d(logTag, "stop---dialtimer cancle");
        }
    }
}
