/*
 * Singleton call controller that turns native signaling events into updates on the shared call
 * state and into listener callbacks, and renegotiates the call when the network changes. The
 * constructor installs a PeerObserver as the peer-event helper and registers the instance as the
 * network-monitor observer, so peer-connection and network callbacks both arrive through this
 * object. onEvent receives JSON events from native code and re-posts their handling onto
 * taskThread, where it updates callState (call and registration numbers, SDPs, mode, peer client)
 * and forwards reshaped JSON to listener. A switch to Wi-Fi or 4G marks a dial as pending and asks
 * the peer client to re-invite; PeerObserver then calls modifyCall once ICE gathering finishes,
 * which sends the new local SDP.
 */
package com.zaldavia.jni.call;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;
import com.calvodor.sdkbase.RKCloudLog;

import org.rtc.client.PeerClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.NetworkMonitorAutoDetect;
import org.webrtc.SessionDescription;

/**
 * Extends CallEngine and uses its inherited fields callState, sipJni, taskThread, listener and tag
 * throughout; the class is final with a private constructor, so the eagerly built instance is the
 * only one.
 */
@NBSInstrumented
public final class CallManager2 extends CallEngine implements NetworkMonitorAutoDetect.Observer {

    /**
     * Built in the static initializer, so loading the class already runs the constructor and
     * registers with NetworkMonitorAutoDetect.
     */
    private static final CallManager2 instance;
    static {
        instance = new CallManager2();
    }

    /**
     * Installed or cleared by getStatisticalData and read by PeerObserver.onStats on taskThread;
     * while it is null, stats reports are dropped.
     */
    protected RKCallStatisticalCallBack statisticsCallback;

    private CallManager2() {
        // PeerObserver only keeps this reference and later reads callState, sipJni, listener and
        // taskThread through it.
        callHelper = new PeerObserver(this);
        // Routes connection type changes to onConnectionTypeChanged below.
        NetworkMonitorAutoDetect.setSdkObserver(this);
    }

    /**
     * Returns the existing singleton typed as ZaldaViaJNI; it creates and initializes nothing.
     */
    public static ZaldaViaJNI ensureInitialized() {
        return instance;
    }

    /**
     * Returns the same singleton as ensureInitialized; nothing is built here.
     */
    public static CallManager2 buildIceServers() {
        return instance;
    }

    /**
     * dialPending is set before reInvite and even when no peer client exists, so the next ICE
     * gathering callbacks in PeerObserver take the modifyCall branch instead of reporting event
     * 100. peerClient is read once into a local so the null check and the call use the same
     * reference.
     */
    final private void reInviteOnNetworkChange() {
        PeerClient peerClient = callState.peerClient;
        RKCloudLog.i(tag, "netWorkChanged reInvite ");
        callState.dialPending = true;
        if (peerClient != null) {
            peerClient.reInvite();
        }

    }

    /**
     * Sends the current local SDP, including candidates that PeerObserver.onIceCandidate spliced
     * in, as a modification of call veCallNo; the caller id is set first so it applies to this
     * request. PeerObserver calls this on taskThread.
     */
    public final void modifyCall() {
        String sdp = callState.localSdp;
        RKCloudLog.e(tag,
                "---------------------------------------modify-------------------------------------------");
        sipJni.rk_set_callerid(callState.callerUsers, callState.callerName);
        sipJni.rk_modify_call(callState.veCallNo, sdp);
    }

    /**
     * start=true installs the callback and enables stats at intervalMs; start=false clears it and
     * disables stats, passing intervalMs through unchanged. The callback field is updated even
     * when there is no peer client to switch.
     */
    @Override
    public final void getStatisticalData(boolean start, RKCallStatisticalCallBack callback,
            long intervalMs) {
        if (start) {
            statisticsCallback = callback;
        } else {
            statisticsCallback = null;
        }

        if (callState.peerClient != null) {
            callState.peerClient.setStatsEnabled(start, intervalMs);
        }
    }

    @Override
    public final void onEvent(final int type, final String json) {
        RKCloudLog.d(tag, "--onEvent  type : " + type + ", jsonEvent : " + json);
        // Type 3 events are discarded on the calling thread without posting, so the inner case 3
        // below is never reached for them; every other type is handled on taskThread.
        if (type == 3) return;
        // Handling leaves the native callback thread and runs on taskThread, the same executor
        // PeerObserver posts its callbacks to; a return inside run only ends this event's
        // handling.
        taskThread.post(new Runnable() {
            public void run() {
                switch (type) {
                    case 0:
                        RKCloudLog.i(tag, "--register eventJson = " + json);
                        // hasLocalVideo acts as a register-handled flag here: once it is set
                        // below, every later register event is ignored.
                        if (callState.hasLocalVideo) {
                            RKCloudLog.i(tag, "--recive register event, but processed....");
                            return;
                        }

                        try {
                            JSONObject registEvent = new JSONObject(json);
                            int id = registEvent.getInt("regid");
                            // Events for another registration id are dropped without a listener
                            // event.
                            if (id != callState.regCallNo) return;
                            // Caller id is pushed only when both user and name are non-empty.
                            if (!TextUtils.isEmpty(callState.callerUsers)
                                    && !TextUtils.isEmpty(callState.callerName)) {
                                sipJni.rk_set_callerid(callState.callerUsers, callState.callerName);
                            }
                            callState.hasLocalVideo = true;
                            // Native "state" becomes "reply" for the listener, e.g.
                            // {"regid":5,"state":200} with regCallNo 5 yields listener event 0
                            // with {"reply":200,"id":5}.
                            int reply = registEvent.getInt("state");

                            JSONObject jsRegister = new JSONObject();
                            jsRegister.put("reply", reply);
                            jsRegister.put("id", id);
                            if (listener != null)
                                listener.onEvent(0,
                                        jsRegister.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        int callNo, activity;
                        try {
                            JSONObject callNoOrStateEvent = new JSONObject(json);
                            callNo = callNoOrStateEvent.getInt("callNo");
                            activity = callNoOrStateEvent.getInt("state");
                            RKCloudLog.i(tag, "--callNo : " + callNo + ", state : " + activity + "-");
                            // Stays false in two cases: call free while a peer client is still
                            // open, and an answer while mode is already CALLING; in both no
                            // listener event 1 is sent.
                            boolean hasActivity = false;
                            JSONObject activityJson = new JSONObject();
                            switch (activity) {
                                case 0:
                                    RKCloudLog.i(tag, "--call_free-" + json);
                                    // A free event for another call number changes no state and
                                    // sends no event.
                                    if (callState.veCallNo != callNo) {
                                        RKCloudLog.w(tag,
                                                "--reciver call free, but callNo not equals.");
                                        return;
                                    }

                                    // veCallNo is cleared before the peer client is closed, so
                                    // PeerObserver.onPeerConnectionClosed skips its rk_hangup
                                    // branch (veCallNo >= 0) for a call the native side already
                                    // freed and only reports notifyActivityEnd.
                                    callState.veCallNo = -1;
                                    // Any active registration is dropped too and regCallNo reset
                                    // to -1, so a later register event with the old id no longer
                                    // matches.
                                    if (callState.regCallNo >= 0) {
                                        sipJni.rk_unregister(callState.regCallNo);
                                        callState.regCallNo = -1;
                                    }

                                    CallManager2.this.ensureSipJni();
                                    // Same lock that the answer path below and
                                    // PeerObserver.onIceError take around callState.
                                    synchronized (callState) {
                                        PeerClient peerConnectionClient = callState.peerClient;
                                        RKCloudLog.i(tag,
                                                "--callfree--peerConnectionClient.close()-step 1-");
                                        // Cleared before close() so code running meanwhile sees no
                                        // client to drive.
                                        callState.peerClient = null;
                                        if (peerConnectionClient != null) {
                                            // PeerObserver.onPeerConnectionClosed moves this to
                                            // STATE_CLOSED when the close completes.
                                            callState.connectionState = CallState.ConnectionState.STATE_CLOSING;
                                            RKCloudLog.i(tag,
                                                    "--callfree--peerConnectionClient.close()--step 2-");
                                            peerConnectionClient.close();
                                        } else {
                                            // With no client there is no close callback to report
                                            // the end, so the free event goes to the listener
                                            // here.
                                            hasActivity = true;
                                        }
                                    }
                                    break;
                                case 1:
                                    RKCloudLog.i(tag, "--call_out_going-" + json);
                                    hasActivity = true;
                                    break;
                                case 3:
                                    RKCloudLog.i(tag, "--call_ring_back-" + json);
                                    hasActivity = true;
                                    break;
                                case 2:
                                    RKCloudLog.i(tag, "--call_ring-");
                                    String info = callNoOrStateEvent.getString("info");
                                    // Empty info ends handling: veCallNo is not adopted and no
                                    // event is sent.
                                    if (TextUtils.isEmpty(info)) return;
                                    // Only the last line counts; String.split drops trailing empty
                                    // strings, so a trailing CRLF is ignored. E.g. info
                                    // "v=0\r\n...\r\ni={\"cid\":\"c9\",\"uid\":\"u2\"}" gives last
                                    // line i={...}, split on "=" into ["i","{...}"], so cid "c9"
                                    // goes into the event and destUid becomes "u2". A JSON part
                                    // containing '=' splits into more than two pieces and is
                                    // skipped.
                                    String[] results = info.split("\r\n");
                                    String inforStr = results[results.length - 1];
                                    String[] inforResult = inforStr.split("=");
                                    if (null != inforResult && 2 == inforResult.length) {
                                        if ("i".equals(inforResult[0])) {
                                            String callIdJson = inforResult[1];
                                            RKCloudLog.i(tag, "--callIdJson-Json-" + callIdJson);
                                            JSONObject jsonObject = new JSONObject(callIdJson);
                                            String value = jsonObject.optString("cid", "");
                                            callState.destUid = jsonObject.optString("uid", "");
                                            RKCloudLog.i(tag, "--callId-" + value);
                                            activityJson.put("cid", value);
                                        }
                                    }

                                    // The ringing call's number is adopted and the whole info
                                    // text, including any trailing i= line, is kept as remoteSdp.
                                    callState.veCallNo = callNo;
                                    callState.remoteSdp = info;
                                    RKCloudLog.i(tag, "--call_ring-veCallNo-" + callState.veCallNo);
                                    hasActivity = true;
                                    break;
                                case 4:
                                    RKCloudLog.i(tag, "--in_answer--");
                                    // An answer for another call number changes no state and sends
                                    // no event.
                                    if (callState.veCallNo != callNo) {
                                        RKCloudLog.w(tag,
                                                "--reciver in answer, but callNo not equals.");
                                        return;
                                    }

                                    String remoteSDP = callNoOrStateEvent.optString("info", "");

                                    // Only text starting with "v=" is applied, and only while a
                                    // peer client exists; otherwise just the mode switch below
                                    // happens.
                                    if (!TextUtils.isEmpty(remoteSDP) && remoteSDP.startsWith("v=")) {
                                        synchronized (callState) {
                                            PeerClient peerConnectionClient = callState.peerClient;
                                            if (peerConnectionClient != null) {
                                                callState.remoteSdp = remoteSDP;
                                                // Resolves to Type.ANSWER, so the remote SDP is
                                                // applied as an answer.
                                                SessionDescription.Type type = SessionDescription.Type
                                                        .fromCanonicalForm(SessionDescription.Type.ANSWER.name());
                                                peerConnectionClient.setRemoteDescription(new SessionDescription(
                                                        type, remoteSDP));
                                            }
                                        }

                                    }
                                    // mode is switched only once; PeerObserver.onIceConnected uses
                                    // the same guard, so whichever of answer or ICE connection
                                    // comes first marks the call as CALLING.
                                    if (callState.mode != CallState.CallMode.CALLING) {
                                        callState.mode = CallState.CallMode.CALLING;
                                        hasActivity = true;
                                    }
                                    break;
                                default:
                                    // Unknown activity codes are still forwarded to the listener
                                    // with the code unchanged.
                                    RKCloudLog.w(tag, "--call_other_event--" + json);
                                    hasActivity = true;
                                    break;
                            }
                            // This break leaves the outer switch, skipping the listener event.
                            if (!hasActivity) break;

                            activityJson.put("activity", activity);
                            // Reports veCallNo after processing, not the event's callNo; e.g. a
                            // call free with no peer client is reported with callNo -1.
                            activityJson.put("callNo", callState.veCallNo);
                            if (listener != null)
                                listener.onEvent(1,
                                        activityJson.toString());
                        } catch (JSONException e1) {
                            RKCloudLog.i(tag, "--parse error event = " + json);
                            e1.printStackTrace();
                        }
                        break;
                    case 2:
                        RKCloudLog.i(tag, "--receive call message : " + json);
                        try {
                            JSONObject infoEvent = new JSONObject(json);
                            // Called only so a missing or non-integer callNo raises JSONException;
                            // the value is discarded.
                            infoEvent.getInt("callNo");
                            String infoJsonText = infoEvent.getString("info");
                            // candidateIds is used to drop replays: an info text already seen is
                            // ignored even if it is a different message kind.
                            if (callState.candidateIds.contains(infoJsonText)) {
                                RKCloudLog.w(tag,
                                        "--reciver call message, but message was recived.");
                                return;
                            } else {
                                callState.candidateIds.add(infoJsonText);
                            }
                            JSONObject infoJson = new JSONObject(infoJsonText);
                            int messageType = infoJson.getInt("type");
                            // Only type 1 messages are acted on; other types are recorded above
                            // and then dropped without an event.
                            if (messageType == 1) {
                                int value = infoJson.getInt("value");
                                // Value 2 starts and value 4 stops video; every type 1 value,
                                // including these, goes to the listener as event 4, e.g.
                                // {"type":1,"value":2,"callNo":veCallNo}.
                                if (2 == value) {
                                    RKCloudLog.i(tag, "receive call message video start.");
                                    if (callState.peerClient != null) {
                                        callState.peerClient.startVideo();
                                    }

                                } else if (4 == value) {
                                    RKCloudLog.i(tag, "receive call message video stop.");
                                    if (callState.peerClient != null) {
                                        callState.peerClient.stopVideo();
                                    }
                                }
                                JSONObject jsDtmf = new JSONObject();
                                jsDtmf.put("type", messageType);
                                jsDtmf.put("value", value);
                                jsDtmf.put("callNo", callState.veCallNo);
                                if (listener == null) return;
                                listener.onEvent(4, jsDtmf.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        RKCloudLog.i(tag, "--onRecive Control Event-" + json);
                        // Control events use the same listener event code 4 as the call messages
                        // above and pass the native JSON through unchanged.
                        if (listener != null) listener.onEvent(4, json);
                        break;
                    case 3:
                    case 5:
                        break;
                    default:
                        // Other event types reach the listener with their original type and JSON.
                        if (listener != null) listener.onEvent(type, json);
                        break;
                }
            }
        });
    }

    @Override
    public final void onConnectionTypeChanged(NetworkMonitorAutoDetect.ConnectionType newConnectionType) {
        RKCloudLog.d(tag, "onConnectionTypeChanged  newConnectionType : " + newConnectionType);
        // Only Wi-Fi and 4G trigger a re-invite; every other connection type is only logged.
        switch (newConnectionType) {
            case CONNECTION_WIFI:
                reInviteOnNetworkChange();
                break;
            case CONNECTION_4G:
                reInviteOnNetworkChange();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onNetworkDisconnect(int networkHandle) {
        RKCloudLog.d(tag, "onNetworkDisconnect  networkHandle : " + networkHandle);
    }

    @Override
    public final void onNetworkConnect(NetworkMonitorAutoDetect.NetworkInformation networkInfo) {
        RKCloudLog.d(tag, "onNetworkConnect networkInfo : " + networkInfo);
    }
}
