/*
 * Defines the abstract surface of a call engine: registration, dialing, answering, hang-up, video
 * control, DTMF, SDP offer and answer, and per-call network and statistics queries. Callers never
 * construct it; getInstance returns whatever CallManager2.ensureInitialized yields, and all state
 * lives in that implementation, since this class has no fields. Many methods name a call by an int
 * such as callNo, and many return int values whose meaning the implementation sets.
 */
package com.zaldavia.jni;

import android.content.Context;

import com.zaldavia.jni.call.CallManager2;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;

import org.webrtc.SurfaceViewRenderer;

/**
 * The call engine's interface: register with the SIP server, dial, answer and hang up calls,
 * and drive their audio and video. CallEngine implements it over the SIP bridge
 * (ZaldaViaSipJNI) and a WebRTC peer client; getInstance() is the process-wide engine
 * (CallManager2). Events come back to one StatusListener as (type, json).
 */
public abstract class ZaldaViaJNI {

    /**
     * Has a single abstract method, so callers may pass a lambda or method reference wherever a
     * StatusListener is taken.
     */
    public interface StatusListener {
        void onEvent(int type, String json);
    }

    /**
     * Delegates on every call rather than caching a reference here, so the returned object is
     * whatever CallManager2 keeps at that moment.
     */
    public static ZaldaViaJNI getInstance() {
        return CallManager2.ensureInitialized();
    }

    public abstract boolean initialize(StatusListener listener, Context context);

    public abstract void initMediaServer(String serverHost, String serverUser, String serverPassword);

    /**
     * Both arguments are WebRTC SurfaceViewRenderer views, the first for the local picture and the
     * second for the remote one; the int result comes from the implementation.
     */
    public abstract int setVideoDisplay(SurfaceViewRenderer localRenderer, SurfaceViewRenderer remoteRenderer);

    public abstract boolean changeListener(StatusListener listener, Context context);

    public abstract int register(String callID, String registerUser, String registerPass, String host);

    public abstract void unregister(int callNo);

    public abstract int dail(String destUid, String host, String registerUserinfo, String callId, String ext, String extInfo);

    public abstract int directCall(String callId, String localName, String localPwd, String host, int port, String destUid, String ext);

    public abstract void hangup(int data0);

    public abstract void setcallerid(String callername, String callerusers);

    public abstract int getCurrentCallno();

    public abstract void answer(int callNo);

    public abstract void muteVideo(boolean b);

    public abstract int ConfigVideo(int iCallNo, int width, int height, int rate);

    public abstract int StartVideo(int video_send_recv, int opt);

    public abstract int StopVideo(int video_send_recv, int opt);

    public abstract int SetCamera(int nCall, int index, int option);

    public abstract int SendText(int voiceCall, String text);

    public abstract void updateNetStauts();

    public abstract int PreviewVideo(boolean bStart, int index, int option);

    public abstract int SetRotation(int rotation);

    public abstract int setCodecFormat(int media, int codec);

    public abstract int setLayout(int layout);

    public abstract void hold(int data0, int data1);

    public abstract void sendDtmf(int data0, String data1, int data2);

    public abstract void createOffer(boolean videoCall);

    public abstract void createAnswer(String sdp);

    public abstract void createAnswer(String sdp, boolean reset);

    public abstract void rkcall_media_rtcp(boolean bval);

    public abstract String getCallInfo(int callNo);

    public abstract void shutdown();

    public abstract int getNetLevel(int callNo);

    public abstract String getNetStat(int callNo);

    public abstract void setIaxRegInterval(int interval);
    /**
     * Statistics reach the callback as arrays of WebRTC StatsReport objects; intervalMs is a long
     * in milliseconds.
     */
    public abstract void getStatisticalData(boolean start, RKCallStatisticalCallBack callback, long intervalMs);
}
