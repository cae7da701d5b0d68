/*
 * Runs one WebRTC media session alongside native SIP signalling: registration, dialing, answering
 * and hangup go to the native SIP singleton, while offers, answers and video control go to a
 * PeerClient. Both sides share one CallState, which holds call numbers (-1 meaning none),
 * credentials, renderers and the current PeerClient. Dial, answer and hangup work is queued on one
 * worker thread so native calls run in order, and dail and directCall block their caller until
 * that task ends. Call order matters: initMediaServer, then setVideoDisplay, then createOffer or
 * createAnswer, because the dial methods do nothing until a PeerClient exists.
 */
package com.zaldavia.jni.call;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.zaldavia.jni.ZaldaViaJNI;
import com.zaldavia.jni.call.CallState.CallMode;
import com.zaldavia.jni.call.CallState.ConnectionState;
import com.zaldavia.sipjni.ZaldaViaSipJNI;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.foundation.common.util.WorkerThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.rtc.client.PeerClient;
import org.rtc.client.PeerConfig;
import org.rtc.client.SessionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * Implements the SIP status callback so that rk_initialize(this) routes native events back into
 * this engine.
 */
@NBSInstrumented
public abstract class CallEngine extends ZaldaViaJNI implements ZaldaViaSipJNI.StatusListener {
	protected String tag = getClass().getSimpleName();
	protected Context context;
	protected ZaldaViaSipJNI sipJni; 
	protected ZaldaViaJNI.StatusListener listener;
	/**
	 * Guards the one-time native initialization and also serves as the lock for the lazy sipJni
	 * lookup.
	 */
	protected AtomicBoolean initialized = new AtomicBoolean(false); 
	protected CallState callState = new CallState();
	/**
	 * Passed to the peer connection factory as its callback observer; its timer is cancelled on
	 * hangup and on createAnswer with reset set.
	 */
	protected PeerObserver callHelper;
	/**
	 * Single worker thread that keeps the queued dial, answer and hangup tasks in submission
	 * order.
	 */
	protected WorkerThread taskThread = new WorkerThread();

	/**
	 * The loop is started here so that tasks queued by any later method run without further setup.
	 */
	protected CallEngine() {
		super();
		taskThread.setName("rk_native_thread");
		taskThread.startLoop();
	}

	public final CallState getState() {
		return callState;
	}

	/**
	 * Fetches the SIP singleton if needed and calls rk_initialize once for the life of this
	 * engine; the lock makes concurrent first calls initialize only once.
	 */
	private void ensureInitialized() {
		synchronized (initialized) {
			if (sipJni == null) {
				sipJni = ZaldaViaSipJNI.getInstance();
			}
    		if (!initialized.get()) {
    			// The flag is set before the native call, so a later call never repeats
    			// initialization even if this first one throws.
    			initialized.set(true);
    			RKCloudLog.i(tag, "--rk_initialize-");
    			sipJni.rk_initialize(this);
    		}
    		
		}
	}
	
	/**
	 * Looks up the SIP singleton only, without the native initialization that ensureInitialized
	 * performs.
	 */
	protected final void ensureSipJni() {
		synchronized (initialized) {
			if (sipJni == null) {
				sipJni = ZaldaViaSipJNI.getInstance();
			}
    		
		}
	}

	@Override
	public boolean initialize(ZaldaViaJNI.StatusListener listener, Context context) {
		if (listener != null) {
			this.listener = listener;
		}
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		return true;
	}

	@Override
	public void initMediaServer(String serverHost, String serverUser, String serverPassword) {
		// reset also clears the renderers and the PeerClient, so setVideoDisplay must come after
		// this call, not before.
		this.callState.reset();
		this.callState.serverHost = serverHost;
		this.callState.serverUser = serverUser;
		this.callState.serverPassword = serverPassword;
	}

	@Override
	public int setVideoDisplay(final SurfaceViewRenderer localRenderer,
                               final SurfaceViewRenderer remoteRenderer) {
		// startSession reads these renderers, so they must be set before createOffer or
		// createAnswer.
		this.callState.localRenderer = localRenderer;
		this.callState.remoteRenderer = remoteRenderer;
		return 0;
	}

	@Override
	public boolean changeListener(ZaldaViaJNI.StatusListener listener, Context context) {
		if (listener != null) {
			this.listener = listener;
		}
		if (context != null) {
			this.context = context.getApplicationContext();
		}
		return true;
	}

	@Override
	public int register(String callID, String registerUser,
                        String registerPass, String host) {
		RKCloudLog.i(tag, String
				.format("--register--callId : %s, uid : %s, pwd : %s, host : %s，keepalive : %d--",
						callID, registerUser, "***", host,
						30));
		// Credentials and host are stored before registering; dail later dials through this stored
		// signalServer.
		this.callState.callId = callID;
		this.callState.signalServer = host;
		this.callState.userName = registerUser;
		this.callState.password = registerPass;
		ensureInitialized();
		// host must be "server:port"; for "h:5060" the server is "h" and the port is 5060. Without
		// a colon, indexing [1] throws ArrayIndexOutOfBoundsException, and a non-numeric port
		// throws NumberFormatException.
		String[] serverAndPort = host.split(":");
		this.callState.mode = CallMode.REGISTERED;
		// The native registration number is kept for unregister, hangup and getCurrentCallno.
		this.callState.regCallNo = sipJni.rk_register(registerUser, registerPass, 30, 
				serverAndPort[0], Integer.parseInt(serverAndPort[1]), 1, 0x23);
		return this.callState.regCallNo;
	}

	@Override
	public void unregister(int callNo) {
		// A negative number means no registration, so the native call is skipped, but the mode
		// still falls back to IDLE.
		if (callNo >= 0) {
			RKCloudLog.i(tag, "--rk_unregister-" + this.callState.regCallNo);
			sipJni.rk_unregister(callNo);
			this.callState.regCallNo = -1;
		}
		this.callState.mode = CallMode.IDLE;
	}

	@Override
	public int dail(String destUid, String host, String registerUserinfo,
                    String callId, String ext, String extInfo) {
		final String destName = destUid;
		final String userInfo = registerUserinfo;
		final String cid = callId;
		final String signalServer = host;
		final String dst= ext;
		final String dialParam = extInfo;
		// The latch makes this method synchronous: the caller waits until the worker task has run.
		// On interrupt it stops waiting and returns whatever veCallNo holds at that moment.
		CountDownLatch dialDone = new CountDownLatch(1);
		taskThread.execute(new Runnable() {
			@Override
			public final void run() {
				// Dials only once a PeerClient exists, i.e. after createOffer or createAnswer;
				// otherwise veCallNo is returned unchanged (-1 after a reset).
				if (callState.peerClient != null) {
					RKCloudLog
							.i(tag,
									String.format(
											"--dail--destUid : %s, registerUserinfo : %s, cid : %s, host : %s, ext : %s--",
											destName, userInfo, cid,
											signalServer, dst));
					callState.dialPending = false;
					callState.callActive = true;
					callState.destUid = destName;
					callState.extInfo = dst;
					callState.callId = cid;
					// The dial uses callState.signalServer as set by register; the host argument
					// of this method is only logged.
					callState.veCallNo = sipJni.rk_dial(
							callState.destUid, callState.signalServer, dialParam,
							60);
				}
				dialDone.countDown();
			}

		});
		try {
			dialDone.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return callState.veCallNo;
	}

	@Override
	public int directCall(String callId, String localName, String localPwd,
                          String host, int port, String destUid, String ext) {
		final String callid_param = callId;
		final String localName_param = localName;
		final String localPwd_param = localPwd;
		final String host_param = host;
		final int port_param = port;
		final String destUid_param = destUid;
		final String ext_param = ext;
		CountDownLatch dialDone = new CountDownLatch(1);
		taskThread.execute(new Runnable() {
			@Override
			public final void run() {
				if (callState.peerClient != null) {
					RKCloudLog
							.i(tag,
									String.format(
											"--direct--dail--localName : %s, localPwd : %s  destUid : %s, signalServer : %s, signalPort : %d, cid : %s",
											localName_param, "***",
											destUid_param, host_param,
											port_param, callid_param));
					ensureInitialized();
					callState.dialPending = false;
					callState.callActive = true;
					callState.userName = localName_param;
					callState.password = localPwd_param;
					// Stored as "host:port" (e.g. "h" and 5060 give "h:5060"), the same form that
					// register splits.
					callState.signalServer = host_param + ":" + port_param;
					callState.destUid = destUid_param;
					callState.callId = callid_param;
					sipJni.rk_set_callerid(callState.callerUsers,
							callState.callerName);
					callState.veCallNo = sipJni.rk_dial_direct(localName_param,
							localPwd_param, host_param, port_param , 1,
							destUid_param, ext_param, 0x23);
				}
				dialDone.countDown();
			}

		});
		try {
			dialDone.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return callState.veCallNo;
	}

	/**
	 * Builds the whole peer connection: one EglBase shared by both renderers, then factory,
	 * connection and offer or answer, in that order.
	 */
	private void startSession(SessionParams sessionParams) {
		EglBase eglBase = EglBase.create();
		callState.eglBase = eglBase;
        if (callState.localRenderer != null) {
            callState.localRenderer.init(eglBase.getEglBaseContext(), null);
        }
        if (callState.remoteRenderer != null) {
            callState.remoteRenderer.init(eglBase.getEglBaseContext(), null);
        }
        callState.peerClient = PeerClient.getInstance();
        PeerConfig peerConfig = new PeerConfig(
                callState.videoEnabled,
                callState.videoWidth,
                callState.videoHeight,
                callState.frameRate,
                "VP8",
                "OPUS",
                callState.useRtcp);
        // The factory has to exist before createPeerConnection; the PeerConfig values come from
        // the current CallState, so ConfigVideo and rkcall_media_rtcp only affect sessions started
        // later.
        callState.peerClient.createPeerConnectionFactory(context, peerConfig, callHelper);
        callState.peerClient.createPeerConnection(eglBase.getEglBaseContext(),
                callState.localRenderer, callState.remoteRenderer, sessionParams);
        
        // The caller clears both candidate lists before making an offer; the answerer keeps local
        // candidates, and it must set the remote offer before createAnswer.
        if (sessionParams.initiator){
        	callState.localCandidates.clear();
        	callState.remoteCandidates.clear();
        	RKCloudLog.i(tag, "--createOffer()-");
            callState.peerClient.createOffer();
        } else{
        	callState.remoteCandidates.clear();
        	RKCloudLog.i(tag, "--createAnswer()-");
            callState.peerClient.setRemoteDescription(sessionParams.remoteDescription);
            callState.peerClient.createAnswer();
        }
		
	}

	@Override
	public void hangup(final int data0) {
		taskThread.execute(new Runnable() {
			@Override
			public void run() {
				if (callHelper != null){
					callHelper.cancelTimer();
				}
				PeerClient leavePeerClient;
				synchronized (callState) {
						// With no peer connection and no call number there is nothing to tear
						// down, so only the registration is dropped and the end event is sent.
						if (callState.peerClient == null && callState.veCallNo < 0) {
							unregister(callState.regCallNo);
							ensureSipJni();
							notifyActivityEnd();
							RKCloudLog.i(tag, "--rk_hangup, not any call so just free anything-");
							return;
						}
				}
				RKCloudLog.d(tag, "--rk_hangup---" + callState.veCallNo);
				int voiceCall = callState.veCallNo;
				if(voiceCall >= 0){
					sipJni.rk_hangup(voiceCall);
				}
				// Clearing veCallNo before the peer close makes SendText, StartVideo and StopVideo
				// do nothing from here on.
				callState.veCallNo = -1;
				callState.dialPending = false;
				unregister(callState.regCallNo);
				synchronized (callState) {
					// The PeerClient is taken and nulled under the lock, so each client is closed
					// only once. When a client exists, state becomes STATE_CLOSING and no end
					// event is sent on this path; without one the end event is sent at once.
					leavePeerClient = callState.peerClient;
					callState.peerClient = null;
					RKCloudLog.d(tag, "--peerConnectionClient.close()-");
					if (leavePeerClient != null){
						RKCloudLog.d(tag, "--peerConnectionClient.close()-step two");
						callState.connectionState = ConnectionState.STATE_CLOSING;
						leavePeerClient.close();
					} else {
						notifyActivityEnd();
					}
					
				}

				ensureSipJni();
			}
		});
	}

	@Override
	public void setcallerid(String callername, String callerusers) {
		RKCloudLog.i(tag, "--setcallerid name : " + callername + ", users : "
				+ callerusers);
		ensureInitialized();
		callState.callerName = callername;
		callState.callerUsers = callerusers;
	}

	@Override
	public int getCurrentCallno() {
		synchronized (callState) {
			RKCloudLog.i(tag, "--getCurrentCallno-WebRTCClostState-" + callState.connectionState);
			if (ConnectionState.STATE_CLOSED != callState.connectionState){
				return 1;
			}
		}
		RKCloudLog.d(tag, "--getCurrentCallno-callVE = "
						+ callState.veCallNo + ", regId = "
						+ callState.regCallNo);
		if (callState.regCallNo >= 0) {
			return callState.regCallNo;
		} else {
			return callState.veCallNo;
		}
	}

	@Override
	public void answer(final int callNo) {
		taskThread.execute(new Runnable() {
			@Override
			public void run() {
				
				synchronized (callState) {
					PeerClient peerClient = callState.peerClient;
					if (peerClient != null) {
            	        SessionDescription sdpRemote = new SessionDescription(
            	        		SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.ANSWER.name()),
            	        		callState.remoteSdp);
						peerClient.setRemoteDescription(sdpRemote);
						sipJni.rk_answer(
								callState.veCallNo, " ",
								20);
					}
				}
			}
		});
	}

	@Override
	public void muteVideo(boolean b) {
        if (callState.peerClient != null && callState.veCallNo >= 0 && (callState.mode == CallMode.CALLING)) {
            if (b) {
                callState.peerClient.stopVideoSource();
	            } else {
	            	callState.peerClient.startVideoSource();
	            }
	        }		
	}

	@Override
	public int ConfigVideo(int iCallNo, int width, int height, int rate) {
		this.callState.videoWidth = width;
		this.callState.videoHeight=height;
		this.callState.frameRate = rate;
		RKCloudLog.i(tag, String.format("--ConfigVideo--width : %d, height : %d, rate : %d", width, height, rate));
		return 0;
	}

	@Override
	public int StartVideo(int video_send_recv, int opt) {
		if (callState.peerClient != null && callState.veCallNo >= 0 && (callState.mode == CallMode.CALLING)) {
			callState.peerClient.startVideoSource();
			// Locale.US keeps the %d digits in ASCII whatever the device locale is.
			SendText(callState.veCallNo, String.format(Locale.US,
					"{\\\"type\\\":1,\\\"value\\\":2,\\\"time\\\":%d}",
					System.currentTimeMillis()));
		}
		return 0;
	}

	@Override
	public int StopVideo(int video_send_recv, int opt) {
		// Mirrors StartVideo but stops the source and sends value 4 instead of 2.
		if (callState.peerClient != null && callState.veCallNo >= 0 && (callState.mode == CallMode.CALLING)) {
			callState.peerClient.stopVideoSource();
			SendText(callState.veCallNo, String.format(Locale.US,
					"{\\\"type\\\":1,\\\"value\\\":4,\\\"time\\\":%d}",
					System.currentTimeMillis()));
		}
		return 0;
	}

	@Override
	public int SetCamera(int nCall, int index, int option) {
        if (callState.peerClient != null) {
            callState.peerClient.setCamera(index);
        }
		return 0;
	}

	/**
	 * Sends listener event 1 with the payload {"activity":4,"callNo":<veCallNo>}. If JSON building
	 * fails, the trace is printed and no event is sent.
	 */
	protected final void notifyActivityStart() {
		JSONObject lReportEvent = new JSONObject();
		try {
			lReportEvent.put("activity", 4);
			lReportEvent.put("callNo", callState.veCallNo);
			if (listener != null) {
				listener.onEvent(
						1,
						!(lReportEvent instanceof JSONObject) ? lReportEvent
								.toString() : NBSJSONObjectInstrumentation
								.toString(lReportEvent));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like notifyActivityStart but with activity 0; hangup sends it while veCallNo is still set or
	 * already -1, depending on the path.
	 */
	protected final void notifyActivityEnd() {
		JSONObject lReportEvent = new JSONObject();
		try {
			lReportEvent.put("activity", 0);
			lReportEvent.put("callNo", callState.veCallNo);
			if (listener != null) {
				listener.onEvent(
						1,
						!(lReportEvent instanceof JSONObject) ? lReportEvent
								.toString() : NBSJSONObjectInstrumentation
								.toString(lReportEvent));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends event 101 with activity 0 and the current call number.
	 */
	protected final void notifyMediaEvent() {
		JSONObject lReportEvent = new JSONObject();
		try {
			lReportEvent.put("activity", 0);
			lReportEvent.put("callNo", callState.veCallNo);
			if (listener != null) {
				listener.onEvent(
						101,
						!(lReportEvent instanceof JSONObject) ? lReportEvent
								.toString() : NBSJSONObjectInstrumentation
								.toString(lReportEvent));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends event 102 with activity 0 and the current call number.
	 */
	protected final void notifyVideoEvent() {
		JSONObject lReportEvent = new JSONObject();
		try {
			lReportEvent.put("activity", 0);
			lReportEvent.put("callNo", callState.veCallNo);
			if (listener != null) {
				listener.onEvent(
						102,
						!(lReportEvent instanceof JSONObject) ? lReportEvent
								.toString() : NBSJSONObjectInstrumentation
								.toString(lReportEvent));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int SendText(int voiceCall, String text) {
		if (callState.veCallNo >= 0) {
			RKCloudLog
					.i(tag,
							"--real_send_text-"
									+ text
									+ ", veCallNo : "
									+ callState.veCallNo
									+ ", called : "
									+ callState.destUid
									+ ", signalServer : "
									+ callState.signalServer);
			sipJni.rk_send_text(callState.veCallNo,
					callState.destUid ==null ? "" : callState.destUid, callState.signalServer, text);
		}		
		return 0;
	}
	
	/**
	 * No server host gives an empty list; otherwise there are two entries, e.g. host "h:3478"
	 * yields "stun:h:3478" and "turn:h:3478", the TURN entry with the stored user and password.
	 */
	private List<PeerConnection.IceServer> buildIceServers() {
		if (TextUtils.isEmpty(callState.serverHost)) {
			return new ArrayList<PeerConnection.IceServer>();
		} else {
			LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<PeerConnection.IceServer>();
			iceServers.add(new PeerConnection.IceServer("stun:" +callState.serverHost));
			iceServers.add(new PeerConnection.IceServer("turn:" + callState.serverHost, callState.serverUser, callState.serverPassword));
			return iceServers;
		}
	}
	
	/**
	 * Up to setIaxRegInterval, every override here does nothing or returns 0 or null, except
	 * createOffer, the two createAnswer methods and rkcall_media_rtcp.
	 */
	@Override
	public void updateNetStauts() {}
	
	@Override
	public int PreviewVideo(boolean bStart, int index, int option) {
		return 0;}
	
	@Override
	public int SetRotation(int rotation) {
		return 0;
	}
	
	@Override
	public int setCodecFormat(int media, int codec) {
		return 0;
	}
	
	@Override
	public int setLayout(int layout) {
		return 0;
	}
	
	@Override
	public void hold(int data0, final int data1) {}
	
	@Override
	public void sendDtmf(final int data0, final String data1, final int data2) {}
	
	@Override
	public void createOffer(boolean videoCall) {
		callState.videoEnabled = videoCall;
        SessionParams sessionParams = new SessionParams(buildIceServers(), true, null);
        startSession(sessionParams);
	}
	
	@Override
	public void createAnswer(String sdp) {
		// Delegates with reset false, so any running timer is kept.
		createAnswer(sdp, false);
	}
	
	@Override
	public void createAnswer(String sdp, boolean reset) {
		// With reset set, the pending timer is cancelled before a new session is built.
		if (reset && callHelper != null) {
			callHelper.cancelTimer();
		}
		// Video is enabled when the offer carries a video section.
		callState.videoEnabled = sdp.contains("m=video");
		// Process the offer.
		callState.remoteSdp = sdp;
		SessionDescription sdpRemote = new SessionDescription(
    		SessionDescription.Type.fromCanonicalForm(SessionDescription.Type.OFFER.name()),
    		callState.remoteSdp);
		SessionParams sessionParams = new SessionParams(buildIceServers(), false, sdpRemote);
		startSession(sessionParams);
	}
	
	@Override
	public void rkcall_media_rtcp(boolean bval){
		callState.useRtcp = bval;
	}
	
	@Override
    public String getCallInfo(int callNo) {
        return null;
    }
	
	@Override
	public void shutdown() {}
	
	@Override
	public int getNetLevel(int callNo) {
		return 0;
	}

	@Override
	public String getNetStat(int callNo) {
		return null;
	}
	
	@Override
	public void setIaxRegInterval (int interval) {}


}
