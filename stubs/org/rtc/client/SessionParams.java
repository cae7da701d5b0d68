/* Stand-in for the RTC peer client library (not served): no RTC engine runs here, so a session reports an ICE error and closes. */
package org.rtc.client;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

public class SessionParams {
    public final List<PeerConnection.IceServer> iceServers;
    public final boolean initiator;
    public final SessionDescription remoteDescription;

    public SessionParams(List<PeerConnection.IceServer> iceServers, boolean initiator, SessionDescription remoteDescription) {
        this.iceServers = iceServers;
        this.initiator = initiator;
        this.remoteDescription = remoteDescription;
    }
}
