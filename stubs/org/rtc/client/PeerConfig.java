/* Stand-in for the RTC peer client library (not served): no RTC engine runs here, so a session reports an ICE error and closes. */
package org.rtc.client;

public class PeerConfig {
    public final boolean videoCallEnabled;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final String videoCodec;
    public final String audioCodec;
    public final boolean useRtcp;

    public PeerConfig(boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps, String videoCodec,
                      String audioCodec, boolean useRtcp) {
        this.videoCallEnabled = videoCallEnabled;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.useRtcp = useRtcp;
    }
}
