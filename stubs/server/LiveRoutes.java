/*
 * The server stand-in's routes for part "live": the replays the server holds, by stream name.
 * A replay is added as the server's own record of an ended live (addReplay); the app asks for the
 * second at which its recording starts (ApiUrls.liveReplayTimeUrl) before it plays the replay.
 * A live's state (0 not started, 1 live, 4 ended) is set as the streamer's side sets it (setLiveStatus);
 * a live opened by its streamer's account (openLive) can be ended only by that account (updateLiveStatusUrl);
 * the player polls it (ApiUrls.liveStatusUrl) and pulls the stream while it is 1; attachment lists poll
 * the states of the lives their cards show in one post.
 * The server numbers each live it knows (liveId, asked for by the stream's name before a viewer's reward; liveDetail
 * gives a replay's, for the reward on a replay).
 * A report made with GroupReportActivity's form post (a live, a danmaku or a group topic) is recorded under its account.
 * A 1:1 call (the call SDK's CallerHandler) first asks for a relay server for its callee (getRs.do): a callee that
 * is no registered account cannot be reached (status 0); otherwise the server hands out its relay server and a
 * media server login made for that call. The SDK's requests carry no account of the caller (nothing in the app
 * signs in to the SDK), so the route answers by the callee alone; it records each callee asked for.
 * A video meeting's dial first asks for its room (getRoom.do): a room the server does not hold is refused with
 * 4008; a held room (openMeeting) answers its prefix, ports and media login. The app reads the room server's
 * address under a field name its code hides, so that field is not sent. Each room asked for is recorded.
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

    /** Per server: stream name -> live state. */
    private static final Map<AppServer, Map<String, Integer>> LIVES =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, Integer>>());

    /** Per server: stream name -> puid of the account that streams it. */
    private static final Map<AppServer, Map<String, String>> OWNERS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, String>>());

    /** Per server: the reports received, each "type sourceId reason by puid". */
    private static final Map<AppServer, java.util.List<String>> REPORTS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, java.util.List<String>>());

    /** Per server: the callees asked for by getRs.do, oldest first. */
    private static final Map<AppServer, java.util.List<String>> CALLEES =
            Collections.synchronizedMap(new WeakHashMap<AppServer, java.util.List<String>>());

    /** Per server: the meeting rooms the server holds, and the rooms asked for by getRoom.do, oldest first. */
    private static final Map<AppServer, java.util.Set<String>> MEETINGS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, java.util.Set<String>>());
    private static final Map<AppServer, java.util.List<String>> ROOMS_ASKED =
            Collections.synchronizedMap(new WeakHashMap<AppServer, java.util.List<String>>());

    public static void install(AppServer server) {
        final java.util.Set<String> meetings = ConcurrentHashMap.newKeySet();
        MEETINGS.put(server, meetings);
        final java.util.List<String> roomsAsked = new java.util.concurrent.CopyOnWriteArrayList<>();
        ROOMS_ASKED.put(server, roomsAsked);
        // POST room, uname[, type, rsltype]: {"code":4008} for a room the server does not hold; else the room.
        server.route("/3.0/getRoom.do", request -> {
            String room = String.valueOf(request.params.get("room"));
            roomsAsked.add(room);
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            if (!meetings.contains(room)) {
                out.put("code", 4008);
                request.send(out);
                return;
            }
            out.put("prefix", "meet");
            out.put("room", room);
            out.put("tcp", 3046);
            out.put("tls", 0);
            out.put("authnm", "media.rkcloud.example");
            request.send(out);
        });
        final java.util.List<String> callees = new java.util.concurrent.CopyOnWriteArrayList<>();
        CALLEES.put(server, callees);
        // POST dest: {"status":0} for a callee that is no account; else status 1, the relay (rs, tcp, wss, tls) and
        // the media server (ice) with a login made for this call (authnm, authpwd).
        server.route("/3.0/getRs.do", request -> {
            String dest = request.params.get("dest");
            callees.add(String.valueOf(dest));
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            if (dest == null || server.account(dest) == null) {
                out.put("status", 0);
                request.send(out);
                return;
            }
            out.put("status", 1);
            out.put("rs", "relay.rkcloud.example");
            out.put("tcp", "4569");
            out.put("wss", "443");
            out.put("tls", "5061");
            out.put("ice", "media.rkcloud.example");
            out.put("authnm", "call-" + callees.size());
            out.put("authpwd", java.util.UUID.randomUUID().toString());
            request.send(out);
        });
        final java.util.List<String> reports = new java.util.concurrent.CopyOnWriteArrayList<>();
        REPORTS.put(server, reports);
        // POST uid, puid, type, sourceId, reason, content: records the report; refused without a login or a reason.
        server.route("/apis/group/report", request -> {
            AppServer.Account account = request.account();
            String reason = request.params.get("reason");
            if (account == null || reason == null || reason.isEmpty()) {
                request.send(AppServer.result(0, "not reported"));
                return;
            }
            reports.add(request.params.get("type") + " " + request.params.get("sourceId") + " " + reason + " by " + account.puid);
            request.send(AppServer.result(1, null));
        });
        final Map<String, Integer> replays = new ConcurrentHashMap<>();
        REPLAYS.put(server, replays);
        final Map<String, Integer> lives = new ConcurrentHashMap<>();
        LIVES.put(server, lives);
        final Map<String, String> owners = new ConcurrentHashMap<>();
        OWNERS.put(server, owners);
        final Map<String, Integer> liveIds = new ConcurrentHashMap<>();
        // GET ?streamName=...&vdoid=...: {"livestatus":"n"}; an unknown stream is refused.
        // POST with a multipart "data" part (a JSON list of {streamName, vdoid}, as LiveStatusCache polls
        // attachment lists): {"message":"success","data":[{streamName, vdoid, livestatus}]} for the known ones.
        server.route("/apis/live/liveStatus", request -> {
            String batch = GroupRoutes.multipart(request).get("data");
            if (batch != null) {
                java.util.List<Map<String, Object>> found = new java.util.ArrayList<>();
                for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(batch).getAsJsonArray()) {
                    com.google.gson.JsonObject id = e.getAsJsonObject();
                    String stream = id.has("streamName") ? id.get("streamName").getAsString() : "";
                    Integer status = lives.get(stream);
                    if (status != null) {
                        Map<String, Object> one = new java.util.LinkedHashMap<>();
                        one.put("streamName", stream);
                        one.put("vdoid", id.has("vdoid") ? id.get("vdoid").getAsString() : null);
                        one.put("livestatus", status);
                        found.add(one);
                    }
                }
                Map<String, Object> out = new java.util.LinkedHashMap<>();
                out.put("message", "success");
                out.put("data", found);
                request.send(out);
                return;
            }
            Integer status = lives.get(String.valueOf(request.params.get("streamName")));
            if (status == null) {
                request.send(AppServer.result(0, "no such live"));
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("livestatus", String.valueOf(status));
            request.send(out);
        });
        // GET ?streamName=...&vdoid=...&status=...&endType=...: the streamer sets its live's state (4 ends it);
        // refused without a login, for an unknown stream, and for a live of another account.
        server.route("/apis/live/updateLiveStatus", request -> {
            String stream = String.valueOf(request.params.get("streamName"));
            AppServer.Account account = request.account();
            if (account == null || !lives.containsKey(stream) || !account.puid.equals(owners.get(stream))) {
                request.send(AppServer.result(0, "not your live"));
                return;
            }
            lives.put(stream, Integer.parseInt(request.params.get("status")));
            request.send(AppServer.result(1, null));
        });
        // GET ?streamName=...&vdoid=...: {"liveId": n}, the server's number of a live it knows; an unknown stream is refused.
        server.route("/apis/live/liveId", request -> {
            String stream = String.valueOf(request.params.get("streamName"));
            if (!lives.containsKey(stream)) {
                request.send(AppServer.result(0, "no such live"));
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("liveId", liveIds.computeIfAbsent(stream, s -> 501 + liveIds.size()));
            request.send(out);
        });
        // LiveReplay's reward (GET ?streamName=...&vdoid=...): {"liveId": n} for a live or a replay the server holds, the
        // same number liveId gives; an unknown stream is refused.
        server.route("/apis/live/liveDetail", request -> {
            String stream = String.valueOf(request.params.get("streamName"));
            if (!lives.containsKey(stream) && !replays.containsKey(stream)) {
                request.send(AppServer.result(0, "no such live"));
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("liveId", liveIds.computeIfAbsent(stream, s -> 501 + liveIds.size()));
            request.send(out);
        });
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

    /** Opens a live (state 1) that the account of puid streams; only it may change the state later. */
    public static void openLive(AppServer server, String streamName, String puid) {
        OWNERS.get(server).put(streamName, puid);
        LIVES.get(server).put(streamName, 1);
    }

    /** Sets a live's state as its streamer's side does (0 not started, 1 live, 4 ended). */
    public static void setLiveStatus(AppServer server, String streamName, int status) {
        LIVES.get(server).put(streamName, status);
    }

    /** A live's state as the server holds it (-1 for an unknown stream). */
    public static int liveStatus(AppServer server, String streamName) {
        Integer status = LIVES.get(server).get(streamName);
        return status == null ? -1 : status;
    }

    /** Holds a meeting room (as the meeting server's own create does). */
    public static void openMeeting(AppServer server, String room) {
        MEETINGS.get(server).add(room);
    }

    /** The meeting rooms the server was asked for (getRoom.do), oldest first. */
    public static java.util.List<String> roomsAsked(AppServer server) {
        return ROOMS_ASKED.get(server);
    }

    /** The callees the server was asked to reach (getRs.do), oldest first. */
    public static java.util.List<String> callees(AppServer server) {
        return CALLEES.get(server);
    }

    /** The reports the server has recorded, oldest first. */
    public static java.util.List<String> reports(AppServer server) {
        return REPORTS.get(server);
    }
}
