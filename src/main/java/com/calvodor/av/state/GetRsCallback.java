/*
 * Handles the getRs HTTP response for the caller. It checks the state and the status field, copies
 * the relay addresses and ICE credentials into the shared CallInfo, and configures the native
 * media server. It then starts registration, whose result CallerHandler handles as event 10. A
 * status of 0, a JSONException or a non-success HTTP result ends the call with hangup(-1).
 */
package com.calvodor.av.state;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.av.core.CallState;
import com.calvodor.av.model.CallInfo;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主叫获得RS的回调类
 * 
 */
@NBSInstrumented
final class GetRsCallback implements HttpCallback {
    /**
     * The callback reaches the caller's session, tag and state through this handler.
     */
    final CallerHandler handler;

    GetRsCallback(CallerHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onThreadResponse(Result result) {
        // A response that arrives after the state has left CALLING_PREPARE is logged and dropped.
        if (!(CallState.CALLING_PREPARE == handler.session.state())) {
            RKCloudLog.i(handler.tag, "recive get rs result, but current state : " + handler.session.state());
            return;
        }
        if (result.getResultCode() == Result.SUCCESS) {

            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(result.getJsonResult());

                // status defaults to 0, so a body without status is treated like status 0 and ends
                // the call with 3003. A body with "status":"1" goes on to parse the relay fields.
                int status = 0;
                if (json.has("status"))
                    status = Integer.parseInt(json.getString("status"));

                RKCloudLog.d(handler.tag, "----------mCallIdmCallIdmCallIdmCallIdmCallId---------->" + handler.session.info().callId);
                if (status == 0) {
                    handler.session.info().hangupReason = 3003;
                    handler.session.jni().hangup(-1);
                    return;
                }
                CallInfo info = handler.session.info();

                // A missing rs becomes an empty string, and optString gives empty strings for a
                // missing tcp, wss or tls. If both rs and tcp are missing, register receives just
                // ":".
                info.rs = json.has("rs") ? json.getString("rs") : "";

                info.tcp = json.optString("tcp");
                info.wss = json.optString("wss");
                info.tls = json.optString("tls");
                // ice, authnm and authpwd are required; a missing one throws JSONException, which
                // ends the call with a hangup.
                info.ice = json.getString("ice");
                info.authName = json.getString("authnm");
                info.authPwd = json.getString("authpwd");
                
                // The media server gets the ICE credentials before registration starts, and RTCP
                // is turned off with false.
                handler.session.jni().initMediaServer(info.ice, info.authName, info.authPwd);
                handler.session.jni().rkcall_media_rtcp(false);

                // The getRs step is marked successful before the registration step is marked as
                // started.
                info.mark("caller_getrs", true);
                info.mark("caller_sipreg");
                info.regId = handler.session.jni().register(info.callId, RKCloud.getUid(), RKCloud.getPwd(), info.rs + ":" + info.tcp);
                RKCloudLog.d(
                        handler.tag,
                        String.format("getRs--register info: username=%s, useruid=%s, pwd=%s, callId=%s, rs=%s, regid=%s",
                                RKCloud.getUserName(), RKCloud.getUid(), "******", info.callId, info.rs, info.regId));
            } catch (JSONException e) {
                e.printStackTrace();
                // The catch hangs up without setting a reason, so hangupReason keeps whatever
                // value it had.
                handler.session.jni().hangup(-1);
            }
        } else {
            // A non-success HTTP result marks getRs as failed and ends the call with 3009.
            handler.session.info().mark("caller_getrs", false);

            handler.session.info().hangupReason = 3009;
            handler.session.jni().hangup(-1);
        }
    }

    @Override
    public final void onThreadProgress(Progress progress) {
    }

}
