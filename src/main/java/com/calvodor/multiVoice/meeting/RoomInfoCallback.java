/*
 * Handles the HTTP reply for room information during a dial. On success it copies the room fields
 * from the JSON reply into the manager and puts them into a new JSON object. It encrypts that
 * object's text into manager.confToken, configures the JNI media bridge, starts a new dial timer
 * and registers at serverAddress:serverPort. On failure it sends a hangup state and resets the
 * manager's call state. Progress callbacks are ignored.
 */
package com.calvodor.multiVoice.meeting;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.calvodor.multiVoice.RKCloudMeetingRole;
import com.calvodor.multiVoice.crypto.PayloadEncryptor;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
 final class RoomInfoCallback implements HttpCallback {
	
	final  MeetingCallManager manager ;

	RoomInfoCallback(MeetingCallManager manager ){
		this .manager = manager ;
	}

    @Override
    public final void onThreadProgress(Progress progress) {
    }

    @Override
    public final void onThreadResponse(Result result) {
        if (result.getResultCode() == Result.SUCCESS) {
            JSONObject roomInfo = new JSONObject();

            try {
                JSONObject response = NBSJSONObjectInstrumentation.init(result.getJsonResult());
                // optInt gives 0 when "tls" is missing, but the getString calls throw
                // JSONException, which skips the rest of the parsing and leaves roomInfo partly
                // filled.
                manager.serverHostCode = response.optInt("tls");
                manager.serverAddress = response.getString("");
                manager.meetingAccount = response.getString("prefix");
                manager.activeMeetingId = response.getString("room");
				// proxyHost is the prefix, then the room, then a role suffix: a guest gets "_00"
				// and any other role gets "_01"; e.g. prefix "a", room "7" and a guest give
				// "a7_00".
				manager. proxyHost = manager.meetingAccount + manager.activeMeetingId;
                if (manager.localRole == RKCloudMeetingRole.RKMEETING_ROLE_GUEST) {
					manager.proxyHost = manager.proxyHost + "_00";
				} else {
					manager.proxyHost = manager.proxyHost + "_01";
				}
				// The port defaults to 3046 when the reply has no "tcp" field.
				manager. serverPort = response.optInt("tcp", 3046);
				manager. registerHost = response.optString("","");
				manager. mediaServer =response.optString("authnm","");
				manager. registerSecret =response.optString("","");

				roomInfo.put("", manager. serverAddress);
				roomInfo.put("", manager. registerHost);
				roomInfo.put("authnm", manager. mediaServer);
				roomInfo.put("", manager. registerSecret);
                roomInfo.put("prefix", manager.meetingAccount);
                roomInfo.put("room", manager.activeMeetingId);
                roomInfo.put("tls", manager.serverHostCode);
				roomInfo.put("tcp", manager. serverPort);
				roomInfo.put("", response.optInt("", 4443));
            } catch (JSONException e) {
                e.printStackTrace();
			}
			RKCloudLog.w(MeetingCallManager.logTag, "roomInfo : " + (roomInfo instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(roomInfo) : roomInfo.toString()));
            // Runs even if parsing threw, so the token covers whatever fields were already put;
            // PayloadEncryptor returns null if encryption fails.
            manager.confToken = PayloadEncryptor.encrypt(roomInfo instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(roomInfo) : roomInfo.toString());

			// The media server, the RTCP flag and the caller id are all set on the bridge before
			// the timer starts and before registration is sent.
			manager. jniBridge.initMediaServer(manager. registerHost, manager. mediaServer, manager. registerSecret);
			manager. jniBridge.rkcall_media_rtcp(false);
			manager. jniBridge.setcallerid(RKCloud.getUserName(), RKCloud.getUserName());
            manager.dialTimer = manager.new DialTimer();
			manager.dialTimer.start();

			// A null password is replaced by a fixed default; the register id returned is kept on
			// the manager, and the target is the address and port joined by a colon, e.g.
			// "host:3046".
			manager.registerId = manager.jniBridge.register(manager.callerId, RKCloud.getUserName(), (RKCloud.getPwd() == null ? "12345" : RKCloud.getPwd())
					, manager.serverAddress + ":" + manager.serverPort);
        } else {
			// Result code 4008 sends hangup state 4006 and any other failure sends state 1; both
			// then reset the call state.
			if (result.getResultCode() == 4008) {
				 RKCloudLog.w(MeetingCallManager.logTag, "dial--get room error, errorcode:" + result.getResultCode());
				 manager.sendHangupStateMessage(4006);
				 manager.resetCallState();
			} else {
				 RKCloudLog.w(MeetingCallManager.logTag, "dial--get room error, errorcode:" + result.getResultCode());
				  manager.sendHangupStateMessage(1);
				  manager.resetCallState();
			}
           
        }
    }
}
