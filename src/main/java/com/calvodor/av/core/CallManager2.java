/*
 * Singleton bridge between the app's call API, the call engine and the session's state machine.
 * dial, answer and hangup check the session's state on the caller's thread and queue numbered
 * events. The engine calls onEvent, which turns engine codes into events or posted tasks. All
 * state changes run in order on the session's single thread, and app notices go through the main
 * thread. init must run before calls are made, or calls work but leave no log.
 */
package com.calvodor.av.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.calvodor.av.RKCloudAVCallLog;
import com.calvodor.av.RKCloudAVManager;
import com.calvodor.av.calllog.CallLogDao;
import com.calvodor.av.interfaces.RKCloudAVNewCallCallBack;
import com.calvodor.av.interfaces.RKCloudAVStateCallBack;
import com.calvodor.av.model.CallEvent;
import com.calvodor.av.model.CallInfo;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.zaldavia.jni.ZaldaViaJNI;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The 1:1 call manager: starts calls, turns the call engine's events into the call's events (engine 100 local SDP
 * -> 0, engine 0 registration answer -> 10, engine 102 ICE failure -> 14, engine activity 4 answered -> 11,
 * engine activity 0 -> the call ends), writes each ended call into the account's call log and tells the app's
 * state callback on the main thread.
 */
public final class CallManager2 extends RKCloudAVManager implements ZaldaViaJNI.StatusListener {
    private static final String TAG = "CallManager2";

    /**
     * Created lazily under the class lock in getInstance, and kept for the life of the process.
     */
    private static CallManager2 instance;

    /** 2 once this side has offered a call (caller), 3 once a received call rings (callee); 0 otherwise. */
    public int role;
    /** The app's handler for call notices: 1 a call missed while talking (data: name, isVideoCall, time), 2 ring-back. */
    public Handler handler;

    /**
     * Holds the current call's info and state; every event and posted task runs on its one thread,
     * so handlers never overlap.
     */
    private final CallContext session = new CallContext();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until init finds an account, and null again after unInit; saveCallLog and
     * getAllCallLogs check it before use.
     */
    private CallLogDao callLogDao;
    private RKCloudAVNewCallCallBack newCallCallBack;
    private RKCloudAVStateCallBack stateCallBack;

    private CallManager2() {
    }

    public static synchronized CallManager2 getInstance() {
        if (instance == null) {
            instance = new CallManager2();
        }
        return instance;
    }

    /** Opens the call log of the SDK's account; without an account calls still run but none is logged. */
    public void init() {
        String uid = RKCloud.getUid();
        if (!TextUtils.isEmpty(uid)) {
            callLogDao = new CallLogDao(RKCloud.getContext());
            callLogDao.openDatabase(uid);
        }
    }

    public void unInit() {
        // The hang-up is only queued; the callbacks are cleared at once, so any state notice that
        // runs on the main thread after this finds no callback and is dropped.
        hangup();
        callLogDao = null;
        newCallCallBack = null;
        stateCallBack = null;
    }

    @Override
    public void setNewCallCallBack(RKCloudAVNewCallCallBack callBack) {
        newCallCallBack = callBack;
    }

    @Override
    public void setRKCloudAVStateCallBack(RKCloudAVStateCallBack callBack) {
        stateCallBack = callBack;
    }

    @Override
    public boolean dial(String account, boolean video) {
        // Reads the state outside the session thread; a second dial while the first is in
        // CALLING_PREPARE, or while a call is ending in HANGUP, returns false.
        if (TextUtils.isEmpty(account) || session.state() != CallState.IDLE) {
            RKCloudLog.w(TAG, "dial--no account, or a call is running.");
            return false;
        }
        CallInfo info = new CallInfo();
        // A fresh random id per call; ended writes it into the log row as realCallId.
        info.callId = UUID.randomUUID().toString();
        info.dest = account;
        info.video = video;
        info.outgoing = true;
        info.start = System.currentTimeMillis();
        // The listener is registered before the state changes so that the engine's answers to this
        // call reach onEvent.
        session.jni().changeListener(this, RKCloud.getContext());
        // Set directly rather than through an event, so a dial made right after this already sees
        // CALLING_PREPARE and is refused.
        session.begin(info, CallState.CALLING_PREPARE);
        notifyState(CallState.CALLING_PREPARE, 0);
        // Event 30 asks for the relay server; the CALLING_PREPARE handler takes it from here.
        dispatch(30);
        return true;
    }

    @Override
    public void answer() {
        // An answer in any other state is ignored without a trace.
        if (session.state() == CallState.CALLED_RINGING) {
            dispatch(31);
        }
    }

    @Override
    public void hangup() {
        if (session.state() != CallState.IDLE) {
            dispatch(32);
        }
    }

    @Override
    public List<RKCloudAVCallLog> getAllCallLogs() {
        // Without an open log, a new empty list, never null.
        return callLogDao == null ? new ArrayList<RKCloudAVCallLog>() : callLogDao.queryAllCallLogs();
    }

    /** Tells the server that this side ends the call it dialled (before it was answered). */
    public void finishCall(String dest, String callId) {
        finishCall(dest, callId, 0);
    }

    /** Tells the server that the call ends, and why (reason 0: none given). */
    public void finishCall(String dest, String callId, int reason) {
        Request request = new Request(CallApiType.FINISH_CALL, RKCloud.getAPIHost(), "/3.0/finishCall.do");
        request.params = new HashMap<String, String>();
        // A null dest or id goes out as an empty value rather than being left out.
        request.params.put("dest", dest == null ? "" : dest);
        request.params.put("id", callId == null ? "" : callId);
        // Reason 0 omits the parameter; for example, reason 3 sends reason=3.
        if (reason != 0) {
            request.params.put("reason", String.valueOf(reason));
        }
        request.mHttpCallback = new HttpCallback() {
            @Override
            public void onThreadResponse(Result result) {
                RKCloudLog.d(TAG, "finishCall--result=" + result.getResultCode());
            }

            @Override
            public void onThreadProgress(Progress progress) {
            }
        };
        RKCloud.avRequest(request);
    }

    public boolean saveCallLog(RKCloudAVCallLog callLog) {
        return callLogDao != null && callLogDao.addCallLog(callLog);
    }

    public void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    public void postDelayed(int what, long delayMillis) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public void setVideoEnabled(boolean enabled) {
        // The engine's switch mutes, so it gets the inverse: enabled true gives muteVideo(false).
        session.jni().muteVideo(!enabled);
    }

    /** Gives the engine the local and remote video views; it needs them before the offer or answer. */
    public void startMedia() {
        Context context = RKCloud.getContext();
        session.jni().setVideoDisplay(new SurfaceViewRenderer(context), new SurfaceViewRenderer(context));
    }

    @Override
    public void onEvent(int type, String json) {
        RKCloudLog.d(TAG, "onEvent--type=" + type + ", json=" + json);
        // Captured at arrival; tasks posted below act on this call's info even if the state moves
        // on.
        final CallInfo info = session.info();
        try {
            switch (type) {
            case 0: // the registration's answer
                JSONObject register = new JSONObject(json);
                // Answers for another registration are dropped, e.g. regId 5 and id 4. A missing
                // id reads as -1 and matches the default regId -1.
                if (register.optInt("id", -1) != info.regId) {
                    return;
                }
                CallEvent registered = new CallEvent();
                registered.type = 10;
                // Only reply 0 counts as success; a missing reply reads as -1 and gives false.
                registered.put("key_register_event", register.optInt("reply", -1) == 0);
                session.dispatch(registered);
                break;
            case 100: // the local SDP is gathered
                // Stored before event 0 is queued, so the handler finds the SDP when it runs.
                info.sdp = json;
                dispatch(0);
                break;
            case 102: // ICE failed before any call was dialled
                dispatch(14);
                break;
            case 1:
                // A missing activity reads as -1, and neither branch runs.
                int activity = new JSONObject(json).optInt("activity", -1);
                if (activity == 4) {
                    answered(info);
                } else if (activity == 0) {
                    ended();
                }
                break;
            default:
                break;
            }
        } catch (JSONException e) {
            // A malformed event is logged and dropped; no state changes.
            RKCloudLog.w(TAG, "onEvent--bad event: " + e.getMessage());
        }
    }

    private void answered(final CallInfo info) {
        // The current state's handler sees event 11 first; the task below runs after it and moves
        // to CALL_ANSWER only if the call is still dialling or connecting.
        dispatch(11);
        session.post(new Runnable() {
            @Override
            public void run() {
                if (session.state() == CallState.CALLING_PREPARE || session.state() == CallState.CALLED_CONNECTING) {
                    info.answerTime = System.currentTimeMillis();
                    session.setState(CallState.CALL_ANSWER);
                    notifyState(CallState.CALL_ANSWER, 0);
                }
            }
        });
    }

    /** The engine has let the call go: log it, tell the app why it ended, and return to idle. */
    private void ended() {
        session.post(new Runnable() {
            @Override
            public void run() {
                // A second end notice after the call is already idle does nothing, so one call is
                // logged once.
                if (session.state() == CallState.IDLE) {
                    return;
                }
                // Other threads that read the state meanwhile see HANGUP, so a dial is refused
                // until the call has been logged.
                session.setState(CallState.HANGUP);
                CallInfo info = session.info();
                RKCloudAVCallLog log = new RKCloudAVCallLog();
                log.realCallId = info.callId;
                log.number = info.dest;
                log.isVideoCall = info.video;
                log.start = info.start;
                log.realStart = info.answerTime;
                if (info.outgoing) {
                    log.callType = RKCloudAVCallLog.CALLTYPE_OUTGOING;
                } else {
                    // A received call counts as incoming only if it was answered; otherwise it is
                    // missed.
                    log.callType = info.answerTime > 0 ? RKCloudAVCallLog.CALLTYPE_INCOMING : RKCloudAVCallLog.CALLTYPE_MISSED;
                }
                // Whole seconds since the answer. For example, answered at 10 000 ms and ended at
                // 75 500 ms gives 65; an unanswered call gives 0.
                log.duration = info.answerTime > 0 ? (int) ((System.currentTimeMillis() - info.answerTime) / 1000) : 0;
                saveCallLog(log);
                role = 0;
                session.setState(CallState.IDLE);
                // The state is IDLE before this notice reaches the app, so a dial made from the
                // callback is accepted.
                notifyState(CallState.HANGUP, info.hangupReason);
            }
        });
    }

    private void dispatch(int type) {
        CallEvent event = new CallEvent();
        event.type = type;
        session.dispatch(event);
    }

    private void notifyState(final CallState state, final int reason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The callback is read when the task runs, not when it was posted, so one cleared
                // in between gets nothing.
                if (stateCallBack != null) {
                    stateCallBack.onCallStateCallBack(state, reason);
                }
            }
        });
    }
}
