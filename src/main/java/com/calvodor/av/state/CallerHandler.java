/*
 * Drives the caller side of a call from setup to hangup. Event 30 asks the server for relay
 * details, and GetRsCallback stores them and starts registration. A successful registration result
 * (event 10) creates the offer, and event 0 sends the newCall request, whose NewCallCallback
 * starts the answer timeout. Both callbacks read the package-private tag, session and timer
 * fields. The getRs, registration and newCall failures hang up with -1, while answer timeout, user
 * cancel and RJC use info.sessionId.
 */
package com.calvodor.av.state;

import android.text.TextUtils;

import com.calvodor.av.core.CallApiType;
import com.calvodor.av.core.CallContext;
import com.calvodor.av.core.CallManager2;
import com.calvodor.av.model.CallEvent;
import com.calvodor.av.model.CallInfo;
import com.calvodor.av.model.RjcMessage;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;

import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * Caller对于各个CallEvent的处理
 * 
 */
public final class CallerHandler extends CallStateHandler {
    /**
     * The tag is package-private so GetRsCallback and NewCallCallback log under the same tag.
     */
    String tag = getClass().getSimpleName();
    
    /**
     * NewCallCallback schedules this task after newCall succeeds. When it fires, event 21 cancels
     * the call with reason 3006.
     */
    Runnable waitingAnswerTask = new Runnable() {

        @Override
        public void run() {
            RKCloudLog.d(tag, "--waitingAnswerTimerTask wake up--");
            CallEvent event = new CallEvent();
            event.type = 21;
            session.dispatch(event);
        }
    };
    /**
     * Set by NewCallCallback; this is null when no answer timeout is pending.
     */
    ScheduledFuture<?> waitingAnswerFuture;

    /**
     * cancel(false) does not interrupt a running task, and clearing the field makes repeated
     * cancels no-ops.
     */
    private void cancelWaitingAnswerTask() {
		if (waitingAnswerFuture != null) {
			waitingAnswerFuture.cancel(false);
			waitingAnswerFuture = null;
        }
    }
    
    public CallerHandler(CallContext session) {
        this.session = session;
    }

    /**
     * When run, this task dispatches event 20, which ends the call with reason 3009 and
     * hangup(-1).
     */
    private Runnable registerTimeoutTask = new Runnable() {

        @Override
        public void run() {
            RKCloudLog.d(tag, "--registerTimerTask wake up--");

            CallEvent event = new CallEvent();
            event.type = 20;
            session.dispatch(event);
        }
    };

    @Override
    public final void handle(CallEvent event) {
        CallInfo info = session.info();
        switch (event.type) {
        case 30: // 获取RS
            CallInfo callInfo = session.info();
            RKCloudLog.d(tag, "----------getRs--begin----------");
            callInfo.mark("caller_getrs");
            
            // Asks the API host for relay server details for the destination. GetRsCallback
            // handles the response.
            Request request = new Request(CallApiType.GET_RS, RKCloud.getAPIHost(), "/3.0/getRs.do");
            request.params = new HashMap<String, String>();
            request.params.put("dest", callInfo.dest);
            request.mHttpCallback = new GetRsCallback(this);
            RKCloud.multiVoiceRequest(request);
            
            RKCloudLog.d(tag, "----------getRs--end----------");
            break;
            
        case 0: // SDP完成
            info.mark("caller_sdp", true);

            // Role 2 is set before newCall is sent. Event 32 uses it to decide whether the server
            // must be told through finishCall.
            CallManager2.getInstance().role = 2;
            String sdp4Server = session.info().sdp;
            session.info().mark("caller_newcall");

            RKCloudLog.d(tag, "----------newCall--begin----------");
            // newCall carries the relay and ICE details stored by GetRsCallback, plus the call id
            // and the local SDP.
            Request request2 = new Request(CallApiType.NEW_CALL, RKCloud.getAPIHost(), "/3.0/newCall.do");
            request2.params = new HashMap<String, String>();
            request2.params.put("rs", session.info().rs);
            request2.params.put("dest", session.info().dest);
            request2.params.put("id", session.info().callId);
            // isvideo is sent as 1 or 0.
            request2.params.put("isvideo", session.info().video ? "1" : "0");
            request2.params.put("ice", session.info().ice);
            request2.params.put("authnm", session.info().authName);
            String disName = RKCloud.notificationDisplayName();
            // srcname falls back to an empty string when no display name is set.
            request2.params.put("srcname", TextUtils.isEmpty(disName) ? "" : disName);
            
            request2.params.put("wss", session.info().wss);
            request2.params.put("tcp", session.info().tcp);
            request2.params.put("tls", session.info().tls);
            
            request2.params.put("authpwd", session.info().authPwd);
            request2.params.put("sdp", sdp4Server);
            request2.mHttpCallback = new NewCallCallback(this);
            RKCloud.avRequest(request2);
            RKCloudLog.d(tag, "----------newCall--end----------");
            break;
        case 21: // 应答超时
            // An answer timeout first stops the timer, then tells the server to stop the call, and
            // then ends the local session with 3006.
            cancelWaitingAnswerTask();
            
            // 取消呼叫，告诉服务器不用呼叫了
            CallManager2.getInstance().finishCall(session.info().dest, session.info().callId);
            session.info().hangupReason = 3006;
            session.jni().hangup(session.info().sessionId);
            break;
        case 20: // 注册超时
            session.info().hangupReason = 3009;
            // A registration timeout hangs up with -1, the same id that GetRsCallback and
            // NewCallCallback use on failure.
            session.jni().hangup(-1);
            break;

        case 10: // 注册结果
            boolean success = (Boolean) event.get("key_register_event");
            // 先保存注册的结果，成功失败处理不一样
            info.mark("caller_sipreg", success);
            if (success) {
                // 注册成功，需要手动call
                if (session.info().video) {
                    CallManager2.getInstance().startMedia();
                }
                // The offer's video flag follows info.video, and media is started beforehand only
                // for video calls.
                info.mark("caller_sdp");
                session.jni().createOffer(session.info().video);
            } else {
                // A failed registration ends the call with 3009.
                session.info().hangupReason = 3009;
                session.jni().hangup(-1);
            }
            break;

        case 11:
        case 12:
            // Events 11 and 12 only stop the answer timer.
            cancelWaitingAnswerTask();
            break;
        
        case 32: // 界面取消
            cancelWaitingAnswerTask();
            session.info().hangupReason = 3008;
            // 取消呼叫，告诉服务器不用呼叫了
            if (2 == CallManager2.getInstance().role) {
                // Without role 2 no newCall has been sent, so only the local session is hung up.
                CallManager2.getInstance().finishCall(session.info().dest, session.info().callId);
            }
            session.jni().hangup(session.info().sessionId);
            break;

        // 被叫发来JC结束的报文
        case 2:
            // The caller receives RjcMessage as event 2, while the callee handlers read it on
            // event 3. A different call id is ignored.
            final RjcMessage rjcMsg = (RjcMessage) event.get("key_rjc_msg");
            RKCloudLog.d(tag, "----------onRJC--begin----------");
            if (!rjcMsg.callId.equals(session.info().callId)) {
                RKCloudLog.d(tag, String.format("onRJC -- receive RJC, callId=%s, currCallId=%s", rjcMsg.callId, session.info().callId));
                return;
            }
            cancelWaitingAnswerTask();

            // The hangup reason is taken from the message.
            session.info().hangupReason = rjcMsg.reason;

            session.jni().hangup(session.info().sessionId);
            RKCloudLog.d(tag, "----------onRJC--end----------");
            break;
        }

    }
}
