/*
 * Handles call events on the callee side once the user has answered. It dials back to the caller
 * through the native layer, and it turns ICE failure, user rejection and server RMC, ASR and RJC
 * messages into hangups with a reason code. Both dial paths (event 0 and event 31) store the
 * returned id in info.sessionId, and the hangups here pass that id. CalleeRingHandler sets
 * info.iceFailed on event 14, and the answer path here reads it.
 */
package com.calvodor.av.state;

import android.os.Bundle;
import android.os.Message;

import com.calvodor.av.RKCloudAVCallLog;
import com.calvodor.av.core.CallContext;
import com.calvodor.av.core.CallManager2;
import com.calvodor.av.media.MediaController;
import com.calvodor.av.model.AsrMessage;
import com.calvodor.av.model.CallEvent;
import com.calvodor.av.model.CallInfo;
import com.calvodor.av.model.RjcMessage;
import com.calvodor.av.model.RmcMessage;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;

import java.util.Locale;

/**
 * 被叫收到RMC后的处理的Handler
 * 
 */
public final class CalleeDialHandler extends CallStateHandler {
    /**
     * The log tag is the runtime simple class name, so log lines read CalleeDialHandler.
     */
    private String tag = getClass().getSimpleName();

    
    public CalleeDialHandler(CallContext session) {
        this.session = session;
    }

    @Override
    public final void handle(CallEvent event) {
        CallInfo info = session.info();
        switch (event.type) {
        case 0: // SDP收集完成
            RKCloudLog.i(tag, "recive sdp gather complete.");
            info.mark("callee_dial");
            // Appends an i= line to the local SDP that carries the call id and this user's uid as
            // JSON with backslash-escaped quotes. For callId abc and uid u1 the tail is
            // i={\"cid\":\"abc\",\"uid\":\"u1\"} followed by CRLF.
            String userInfo = info.sdp + String
                    .format(Locale.US, "i={\\\"cid\\\":\\\"%s\\\",\\\"uid\\\":\\\"%s\\\"}\r\n", session.info().callId, RKCloud.getUid());
            // Dials the caller at rs:tcp using uid:pwd credentials. The returned id becomes
            // info.sessionId, which every later hangup in this handler uses.
            info.sessionId = session.jni().dail(info.callerUid, info.rs + ":" + info.tcp, RKCloud.getUid() + ":" + RKCloud.getPwd(),
                    info.callId, "", userInfo);        
            
            // The password is replaced by asterisks before it is logged.
            RKCloudLog.d(
                    tag,
                    String.format("answer--callerUid=%s,rs=%s,userinfo=%s,cid=%s, iaxno=%s", info.callerUid, info.rs, RKCloud.getUid()
                            + ":" + "******", info.callId, info.sessionId));
            break;
        case 14: // ICE连接失败
            RKCloudLog.i(tag, "recive ice connect failed.");
            // Event 14 ends the call with reason 3007. Event 12 below records the same reason but
            // leaves the call up.
            info.hangupReason = 3007;
            session.jni().hangup(session.info().sessionId);
            break;
        case 12:
            info.hangupReason = 3007;
            break;
        case 31: // 界面接听
            // If ICE failed while ringing, media is stopped and a new answer is created from the
            // remote SDP with the extra true flag. In that case no dial happens in this pass.
            if (info.iceFailed) {
                RKCloudLog.i(tag, "CalledConnectingProcess ui answer, but ice connectedFailed.");
                MediaController.getInstance().stop();
                session.jni().createAnswer(info.remoteSdp, true);
                return;
            }
            
            // This is the same dial sequence as event 0, repeated for the answer path.
            info.mark("callee_dial");
            String userInfo2 = info.sdp + String
                    .format(Locale.US, "i={\\\"cid\\\":\\\"%s\\\",\\\"uid\\\":\\\"%s\\\"}\r\n", session.info().callId, RKCloud.getUid());
            info.sessionId = session.jni().dail(info.callerUid, info.rs + ":" + info.tcp, RKCloud.getUid() + ":" + RKCloud.getPwd(),
                    info.callId, "", userInfo2);        
            
            RKCloudLog.d(
                    tag,
                    String.format("answer--callerUid=%s,rs=%s,userinfo=%s,cid=%s, iaxno=%s", info.callerUid, info.rs,
                            RKCloud.getUid() + ":" + "******", info.callId, info.sessionId));
            break;
        case 32: // 界面拒绝
            // A rejection tells the server through finishCall with 3004 before the native session
            // is torn down.
            info.hangupReason = 3004;
            // 告知服务器通话结束
            CallManager2.getInstance().finishCall(info.dest, info.callId, 3004);
            session.jni().hangup(session.info().sessionId);
            break;
        case 1: // RMC
            final RmcMessage rmcMsg = (RmcMessage) event.get("key_rmc_msg");
            RKCloudLog.d(tag, "----------onRMC--begin----------");
            // An RMC for a different call id does not end the current call. It is written to the
            // call log with type 1 and zero duration.
            if (!rmcMsg.callId.equals(session.info().callId)) {
                
                RKCloudAVCallLog bLog = new RKCloudAVCallLog();
                bLog.realCallId = rmcMsg.callId;
                bLog.callType = 1;
                bLog.number = rmcMsg.number;
                bLog.duration = 0;
                // start is time multiplied by 1000, so 1000 gives 1000000. The L suffix keeps the
                // product in long, so a large int time cannot overflow.
                bLog.start = rmcMsg.time * 1000L;
                bLog.realStart = 0;
                bLog.isVideoCall = rmcMsg.isVideo;
                boolean result = CallManager2.getInstance().saveCallLog(bLog);
                
                // The UI is notified only if the log entry was saved and a handler is registered.
                // The bundle carries the raw time, not the multiplied start.
                if(result && CallManager2.getInstance().handler!=null)
                {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putString("name", rmcMsg.number);  // 通话人实时名称
                    bundle.putBoolean("isVideoCall", rmcMsg.isVideo);
                    bundle.putLong("time", rmcMsg.time);
                    
                    msg.setData(bundle);
                               
                    msg.what = 1;
                    CallManager2.getInstance().sendMessage(msg);
                }
            } else {
                // An RMC for the current call id ends the call with reason 3008.
                info.hangupReason = 3008;
                session.jni().hangup(session.info().sessionId);
            }
            RKCloudLog.d(tag, "----------onRMC--end----------");
            break;
        case 5: // ASR
            final AsrMessage asrMsg = (AsrMessage) event.get("key_rmc_asr");
            RKCloudLog.d(tag, "----------onASR--begin----------");
            // An ASR for another call id is logged and ignored, so a stale message cannot end this
            // call. RJC below follows the same check.
            if (!asrMsg.callId.equals(session.info().callId)) {
                RKCloudLog.d(tag, String.format("onASR -- receive RJC, callId=%s, currCallId=", asrMsg.callId, session.info().callId));
                return;
            }

            session.info().hangupReason = 3010;

            session.jni().hangup(session.info().sessionId);
            RKCloudLog.d(tag, "----------onASR--end----------");
            break;
            
        case 3: // RJC
            final RjcMessage rjcMsg = (RjcMessage) event.get("key_rjc_msg");
            RKCloudLog.d(tag, "----------onRJC--begin----------");
            if (!rjcMsg.callId.equals(session.info().callId)) {
                RKCloudLog.d(tag, String.format("onRJC -- receive RJC, callId=%s, currCallId=", rjcMsg.callId, session.info().callId));
                return;
            }

            // RJC copies the reason from the message instead of using a fixed code.
            session.info().hangupReason = rjcMsg.reason;

            session.jni().hangup(session.info().sessionId);
            RKCloudLog.d(tag, "----------onRJC--end----------");
            break;
            
        default:
            break;
        }
    }
}
