/* Stand-in for the RTC peer client library (not served): no RTC engine runs here, so a session reports an ICE error and closes. */
package org.rtc.client;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

public class PeerClient {
    private static final PeerClient INSTANCE = new PeerClient();
    private PeerEvents events;
    private SessionDescription remoteDescription;

    public static PeerClient getInstance() {
        return INSTANCE;
    }

    public void createPeerConnectionFactory(Context context, PeerConfig config, PeerEvents events) {
        this.events = events;
    }

    public void createPeerConnection(EglBase.Context eglContext, SurfaceViewRenderer localRender,
                                     SurfaceViewRenderer remoteRender, SessionParams params) {
    }

    public void createOffer() {
        fail();
    }

    public void createAnswer() {
        fail();
    }

    public void setRemoteDescription(SessionDescription sdp) {
        this.remoteDescription = sdp;
    }

    public void reInvite() {
        fail();
    }

    public void setStatsEnabled(boolean enable, long periodMs) {
    }

    public void startVideoSource() {
    }

    public void stopVideoSource() {
    }

    public void startVideo() {
    }

    public void stopVideo() {
    }

    public void setCamera(int index) {
    }

    /** Closes on its own thread, as an engine would, and then reports the close. */
    public void close() {
        final PeerEvents target = events;
        if (target != null) {
            new Thread(target::onPeerConnectionClosed, "peer-close").start();
        }
    }

    private void fail() {
        if (events != null) {
            events.onIceError("no RTC engine is available");
        }
    }
}
