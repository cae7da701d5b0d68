/* Stand-in for the ksyun live streamer (not served): no camera push or streaming service here; a started stream fails at once. */
package com.ksyun.media.streamer.logstats;

public class StatsLogReport {
    public interface OnLogEventListener {
        void onLogEvent(StringBuilder builder);
    }
}
