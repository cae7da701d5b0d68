/*
 * Handles the callee side while the call is ringing. It registers with the relay server, builds
 * the answer SDP after a successful registration, and starts an answer timeout. It ends the call
 * on timeout, rejection, registration failure or server messages. The timeout is a ScheduledFuture
 * from session.schedule whose task dispatches event 21 back through the session, and the paths
 * that leave ringing cancel it first. On user answer it switches state to CALLED_CONNECTING and
 * re-dispatches the same event, so that state's handler does the dial.
 */
package com.calvodor.av.state;

import android.content.Context;
import android.media.AudioManager;

import com.calvodor.av.core.CallContext;
import com.calvodor.av.core.CallManager2;
import com.calvodor.av.core.CallState;
import com.calvodor.av.media.MediaController;
import com.calvodor.av.model.AsrMessage;
import com.calvodor.av.model.CallEvent;
import com.calvodor.av.model.CallInfo;
import com.calvodor.av.model.RjcMessage;
import com.calvodor.av.model.RmcMessage;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;

import java.util.concurrent.ScheduledFuture;

public class CalleeRingHandler extends CallStateHandler {
    /**
     * A fixed one-letter log tag is used for every log line here.
     */
    private static final String TAG = "c";
    
    public CalleeRingHandler(CallContext session) {
        this.session = session;
    }

    /**
     * This is the pending answer timeout, or null when none is scheduled.
     */
    private ScheduledFuture<?> timerFuture;
    
    /**
     * cancel(false) lets a running task finish instead of interrupting it. Nulling the field makes
     * a second call a no-op.
     */
    private void cancelTimer()
    {
        if(timerFuture != null)
        {
            timerFuture.cancel(false);
            timerFuture = null;
        }
    }
    
    /**
     * The task feeds event 21 into session.dispatch, and case 21 of this handler turns it into a
     * 3006 hangup.
     */
    private Runnable waitingAnswerTask = new Runnable() {

        @Override
        public void run() {
            RKCloudLog.d(TAG, "--waitingAnswerTimerTask wake up--");
            CallEvent event = new CallEvent();
            event.type = 21;
            session.dispatch(event);
        }
    };

    @Override
    public final void handle(CallEvent event) {
        final CallInfo info = session.info();
        switch (event.type) {
        case 0: // SDP完成
            info.mark("callee_sdp", true);
            
            // The speakerphone is switched on every time event 0 arrives, before the role check.
            AudioManager audioMgr = (AudioManager)RKCloud.getContext().getSystemService(Context.AUDIO_SERVICE);
            audioMgr.setSpeakerphoneOn(true);
            
            // 已是被叫角色时不再重复启动
            if(CallManager2.getInstance().role == 3)
            {
                // Clearing iceFailed lets a later answer take the normal dial path in
                // CalleeDialHandler instead of its ICE-failure branch.
                info.iceFailed = false;
                return;
            }
            
            // Role 3 marks the callee. Case 5 reads it to choose between reasons 3010 and -10000.
            CallManager2.getInstance().role = 3;
            MediaController.getInstance().setMode(2);
            
            CallManager2.getInstance().setVideoEnabled(info.video);
            
            // The answer timeout is started only on the first event 0.
            timerFuture = session.schedule(waitingAnswerTask);
            break;
        case 4: // 注册
            info.mark("callee_sipreg");
            // The registration id is kept in info.regId, and the result of registration is handled
            // in case 10.
            info.regId = session.jni().register(info.callId, RKCloud.getUid(), RKCloud.getPwd(), info.rs + ":" + info.tcp);
            break;
        case 14: // ICE连接失败
            RKCloudLog.d(TAG, "recive ice connect failed");
            // The flag is only set here. CalleeDialHandler checks it when the user answers.
            info.iceFailed = true;
            break;
        case 21: // 应答超时
            info.hangupReason = 3006;
            session.jni().hangup(info.sessionId);
            break;
        case 31: // 界面接听
            cancelTimer();
            // The state must change before the re-dispatch. Otherwise the event would come back to
            // this handler and loop.
            session.setState(CallState.CALLED_CONNECTING);
            session.dispatch(event);
            break;
        case 10: // 注册结果
            // Unboxing assumes the event carries a Boolean under this key.
            boolean success = (Boolean) event.get("key_register_event");
            info.mark("callee_sipreg", success);
            if (success) {
                if (info.video) {
                    CallManager2.getInstance().startMedia();
                }

                info.mark("callee_set_callersdp");
                
                // 注册成功，可以手动的answer
                info.mark("callee_sdp");

                // The answer is built from info.remoteSdp only after registration has succeeded.
                session.jni().createAnswer(info.remoteSdp);
            } else {
                // A failed registration and event 20 both end the call with reason -10000.
                info.hangupReason = -10000;
                session.jni().hangup(info.sessionId);
            }
            break;

        case 20: // 注册超时
            info.hangupReason = -10000;
            session.jni().hangup(info.sessionId);
            break;

        case 11:
        case 12:
            // Events 11 and 12 only stop the answer timer and leave the call up.
            cancelTimer();
            break;
        
        case 32: // 界面拒绝
            // 取消定时器
            cancelTimer();

            // A rejection cancels the timer, tells the server through finishCall with 3004, and
            // then hangs up the session.
            info.hangupReason = 3004;
            // 告知服务器通话结束
            CallManager2.getInstance().finishCall(info.dest, info.callId, 3004);
            session.jni().hangup(info.sessionId);
            break;

        case 1: // RMC
            final RmcMessage rmcMsg = (RmcMessage) event.get("key_rmc_msg");
            RKCloudLog.d(TAG, "----------onRMC--begin----------");
            // Unlike CalleeDialHandler, this handler ignores an RMC for another call id. Only a
            // matching one ends the call, with reason 3008.
            if (rmcMsg.callId.equals(session.info().callId)) {
                // 取消定时器
                cancelTimer();

                info.hangupReason = 3008;
                session.jni().hangup(session.info().sessionId);
            }
            RKCloudLog.d(TAG, "----------onRMC--end----------");
            break;
        case 5: // ASR
            final AsrMessage asrMsg = (AsrMessage) event.get("key_rmc_asr");
            RKCloudLog.d(TAG, "----------onASR--begin----------");
            if (!asrMsg.callId.equals(session.info().callId)) {
                RKCloudLog.d(TAG, String.format("onASR -- receive RJC, callId=%s, currCallId=", asrMsg.callId, session.info().callId));
                return;
            }

            // 取消定时器
            cancelTimer();
            
            CallInfo news = session.info();
            // Role becomes 3 only in case 0, so an ASR that arrives before the local SDP is done
            // ends the call with -10000 instead of 3010.
            if(CallManager2.getInstance().role == 3)
            {
                news.hangupReason = 3010;
            }
            else
            {
                news.hangupReason = -10000;
            }
            
            session.jni().hangup(session.info().sessionId);
            RKCloudLog.d(TAG, "----------onASR--end----------");
            break;
        case 3: // RJC
            final RjcMessage rjcMsg = (RjcMessage) event.get("key_rjc_msg");
            RKCloudLog.d(TAG, "----------onRJC--begin----------");
            if (!rjcMsg.callId.equals(session.info().callId)) {
                RKCloudLog.d(TAG, String.format("onRJC -- receive RJC, callId=%s, currCallId=", rjcMsg.callId, session.info().callId));
                return;
            }

            // 取消定时器
            cancelTimer();
            // The timer is cancelled before the reason is copied from the RJC and the session is
            // hung up.
            session.info().hangupReason = rjcMsg.reason;

            session.jni().hangup(session.info().sessionId);
            RKCloudLog.d(TAG, "----------onRJC--end----------");
            break;
        default:
            break;
        }
    }

}
