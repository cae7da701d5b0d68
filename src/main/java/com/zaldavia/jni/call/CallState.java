/*
 * Holds the mutable state of one call, shared between the engine's worker thread and its callers:
 * server and ICE credentials, call numbers, SDP, renderers, the PeerClient and video settings.
 * Only peerClient is volatile; other fields have no synchronization of their own. reset brings
 * most fields back to their declared defaults between sessions.
 */
package com.zaldavia.jni.call;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.rtc.client.PeerClient;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SurfaceViewRenderer;

public final class CallState {
	private static int defaultAudioMode = 1;
	private static int defaultVideoMode = 1;
	public String localSdp;
	public String remoteSdp;
	public SurfaceViewRenderer localRenderer;
	public SurfaceViewRenderer remoteRenderer;
	public String serverHost;
	public String serverUser;
	public String serverPassword;
	public String destUid;
	public String userName;
	public String password;
	public String signalServer;
	public String extInfo;
	public EglBase eglBase;
	/**
	 * volatile so that unsynchronized readers such as muteVideo see a client set or cleared on the
	 * worker thread.
	 */
	public volatile PeerClient peerClient;
	public String callId;
	public int mode = CallMode.IDLE;
	/**
	 * -1 means no registration; unregister and hangup test for a value of 0 or more.
	 */
	public int regCallNo = -1;
	/**
	 * -1 means no active call; SendText and the video methods skip their work while it is
	 * negative.
	 */
	public int veCallNo = -1;
	public PeerConnection.IceGatheringState iceGatheringState = PeerConnection.IceGatheringState.NEW;
	public boolean callActive = false;
	public boolean videoEnabled = false;
	public boolean hasLocalVideo = false;
	public int rotation = 1;
	/**
	 * Starts as STATE_CLOSED, the only state in which getCurrentCallno reports real call numbers
	 * instead of 1.
	 */
	public ConnectionState connectionState = ConnectionState.STATE_CLOSED;
	public int videoWidth = 640;
	public int videoHeight = 480;
	public int frameRate = 15;

	public List<IceCandidate> localCandidates = new ArrayList<IceCandidate>();
	public List<IceCandidate> remoteCandidates = new ArrayList<IceCandidate>();
	public Set<String> candidateIds = new HashSet<String>();
	public String callerName = "";
	public String callerUsers = "";
	public List<IceCandidate> pendingCandidates = new ArrayList<IceCandidate>();
	public boolean useRtcp = true;
	public boolean dialPending = false;
    public enum ConnectionState {STATE_CONNECTED, STATE_CLOSING, STATE_CLOSED};
    
    /**
     * Restores the declared defaults but keeps pendingCandidates, callerName, callerUsers and
     * dialPending unchanged.
     */
    public void reset() {
		this.regCallNo = -1;
		this.veCallNo = -1;
		this.localSdp = null;
		this.remoteSdp = null;
		this.localRenderer = null;
		this.remoteRenderer = null;
		this.iceGatheringState = PeerConnection.IceGatheringState.NEW;
		this.serverHost = null;
		this.serverUser = null;
		this.serverPassword = null;
		this.callActive = false;
		this.videoEnabled = false;
		this.destUid = null;
		this.signalServer = null;
		this.extInfo = null;
		this.peerClient = null;
		this.eglBase = null;
		this.callId = null;
		this.userName = null;
		this.password = null;
		this.hasLocalVideo = false;
		this.rotation = 1;
		this.mode = CallMode.IDLE;
		this.useRtcp = true;
		this.videoWidth = 640;
		this.videoHeight = 480;
		this.frameRate = 15;
		this.connectionState = ConnectionState.STATE_CLOSED;
		this.localCandidates.clear();
		this.remoteCandidates.clear();
		this.candidateIds.clear();
	}
    
    /**
     * Plain int constants (1, 2, 3) stored in CallState.mode instead of an enum.
     */
    public static final class CallMode {
    	/**
    	 *call mode, stand by.
    	 */
    	public static final int REGISTERED = 0x00000001;
    	/**
    	 *call mode, idle.
    	 */
    	public static final int IDLE = 0x00000002;
    	/**
    	 *call mode, calling.
    	 */
    	public static final int CALLING = 0x00000003;
    	private static final int[] VALUES = new int[] {REGISTERED, IDLE, CALLING};

    	protected CallMode() {
    	}
    }
}
