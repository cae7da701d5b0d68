/*
 * The server stand-in's routes for part "live": the replays the server holds, by stream name.
 * A replay is added as the server's own record of an ended live (addReplay); the app asks for the
 * second at which its recording starts (ApiUrls.liveReplayTimeUrl) before it plays the replay.
 */
package server;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class LiveRoutes {

    /** Per server: stream name -> second of the recording at which the replay starts. */
    private static final Map<AppServer, Map<String, Integer>> REPLAYS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, Integer>>());

    public static void install(AppServer server) {
        final Map<String, Integer> replays = new ConcurrentHashMap<>();
        REPLAYS.put(server, replays);
        // GET ?streamName=...: {"videoStartTime": seconds}; an unknown stream is refused.
        server.route("/apis/live/liveReplayTime", request -> {
            Integer start = replays.get(String.valueOf(request.params.get("streamName")));
            if (start == null) {
                request.send(AppServer.result(0, "no replay of this stream"));
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("videoStartTime", start);
            request.send(out);
        });
    }

    /** Records an ended live whose recording starts at videoStartTime seconds. */
    public static void addReplay(AppServer server, String streamName, int videoStartTime) {
        REPLAYS.get(server).put(streamName, videoStartTime);
    }
}
