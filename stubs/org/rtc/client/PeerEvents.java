/* Stand-in for the RTC peer client library (not served): no RTC engine runs here, so a session reports an ICE error and closes. */
package org.rtc.client;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public interface PeerEvents {
    void onLocalDescription(SessionDescription sdp);

    void onIceCandidate(IceCandidate candidate);

    void onIceGatheringChange(PeerConnection.IceGatheringState state);

    void onIceConnected();

    void onPeerConnectionClosed();

    void onStats(StatsReport[] reports);

    void onIceError(String description);
}
