/*
 * The server stand-in's routes for part "media": the audios the server holds, by media id.
 * An audio is added as the server's own record (addAudio); the global audio player asks a list item's
 * mediaInfoUrl for the audio's mp3 address before it plays the item (SubjectAudioPlayer.loadAudio).
 * An audio channel (a series) is added with its episodes (addChannel); the series player pages through them.
 * A user's voice notes are added with their titles (addVoiceNote); the note list searches them.
 * A synced class holds the slides shown in it (addSlides); its slide list pages through them by offset.
 * A video series a web page hands the player by its list's address is added with its episodes (addVideoSeries).
 * A cloud-disk video is added with its clarities' addresses by object id (addCloudVideo); a class page asks its
 * play info before it plays it (a topic's video card asks its play state, api/ananasStatus; a voice card its mp3,
 * api/ananasAudioStatus). The recorder's upload (the fixed address UploadService names, brought here by the
 * JVM proxy) keeps a file and serves it back.
 */
package server;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class MediaRoutes {

    /** Per server: media id -> mp3 address. */
    private static final Map<AppServer, Map<String, String>> AUDIOS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, String>>());

    /** Per server: audio channel (series) id -> its episodes' audio addresses, episode 1 first. */
    private static final Map<AppServer, Map<String, java.util.List<String>>> CHANNELS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, java.util.List<String>>>());

    /** Per server: sync code -> the slides' picture addresses, in the order they were shown. */
    private static final Map<AppServer, Map<String, java.util.List<String>>> SLIDES =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, java.util.List<String>>>());

    /** Per server: puid -> the user's voice notes (noteId, title), newest last. */
    private static final Map<AppServer, Map<String, java.util.List<Map<String, Object>>>> VOICE_NOTES =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, java.util.List<Map<String, Object>>>>());

    /** Per server: cloud object id -> the video's addresses by clarity (hd, sd, md). */
    private static final Map<AppServer, Map<String, Map<String, String>>> CLOUD_VIDEOS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, Map<String, String>>>());

    /** Per server: video series id -> its episodes' mp4 addresses, episode 1 first. */
    private static final Map<AppServer, Map<String, java.util.List<String>>> VIDEO_SERIES =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, java.util.List<String>>>());

    public static void install(AppServer server) {
        installUpload(server);
        final Map<String, java.util.List<String>> videoSeries = new ConcurrentHashMap<>();
        VIDEO_SERIES.put(server, videoSeries);
        // GET ?seriesid: {"videolist":[{"title","videopathmp4"}]}, the series' episodes in order (none for an
        // unknown series), as the player's VideoSeriesParser reads a list given by its address (videoItemUrl).
        server.route("/apis/video/seriesList", request -> {
            java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
            java.util.List<String> episodes = videoSeries.getOrDefault(request.params.getOrDefault("seriesid", ""),
                    Collections.<String>emptyList());
            for (int i = 0; i < episodes.size(); i++) {
                Map<String, Object> episode = new java.util.LinkedHashMap<>();
                episode.put("title", "Episode " + (i + 1));
                episode.put("videopathmp4", episodes.get(i));
                list.add(episode);
            }
            request.send(Collections.singletonMap("videolist", list));
        });
        final Map<String, Map<String, String>> cloudVideos = new ConcurrentHashMap<>();
        CLOUD_VIDEOS.put(server, cloudVideos);
        // GET ?objectId: the cloud video's play info, {"status":"success","httphd","http","httpmd"} (HD, SD, MD
        // addresses); an unknown object is {"status":"fail"}.
        server.route("/api/cloudObject", request -> {
            Map<String, String> video = cloudVideos.get(request.params.getOrDefault("objectId", ""));
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            out.put("status", video == null ? "fail" : "success");
            if (video != null) {
                out.put("httphd", video.get("hd"));
                out.put("http", video.get("sd"));
            }
            request.send(out);
        });
        // GET ?objectId (ApiUrls.ananasStatusUrl): a stored object's play state, {"status":"success","http","httphd"}
        // (a cloud video's SD and HD addresses, an audio's mp3 as "http"); an unknown object is "fail" with a msg.
        server.route("/api/ananasStatus", request -> {
            String objectId = request.params.getOrDefault("objectId", "");
            Map<String, String> video = cloudVideos.get(objectId);
            String mp3 = AUDIOS.get(server).get(objectId);
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            out.put("status", video == null && mp3 == null ? "fail" : "success");
            if (video == null && mp3 == null) {
                out.put("msg", "no such object");
            }
            out.put("http", video == null ? mp3 : video.get("sd"));
            out.put("httphd", video == null ? mp3 : video.get("hd"));
            request.send(out);
        });
        final Map<String, java.util.List<Map<String, Object>>> voiceNotes = new ConcurrentHashMap<>();
        VOICE_NOTES.put(server, voiceNotes);
        // POST userid, index, limit[, searchkeyword]: {"statu":true,"data":[{noteId, title, userId}]}, the user's
        // notes whose title holds the keyword, from index on. The note module sends no session, only the user id
        // it was handed; a request without one is refused.
        server.route("/newnote/compoundsearch", request -> {
            String userid = request.params.getOrDefault("userid", "");
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            if (userid.isEmpty()) {
                out.put("statu", false);
                out.put("msg", "no user");
                request.send(out);
                return;
            }
            String keyword = request.params.getOrDefault("searchkeyword", "");
            java.util.List<Map<String, Object>> found = new java.util.ArrayList<>();
            for (Map<String, Object> note : voiceNotes.getOrDefault(userid, Collections.<Map<String, Object>>emptyList())) {
                if (String.valueOf(note.get("title")).contains(keyword)) {
                    found.add(note);
                }
            }
            int from = Math.min(found.size(), Integer.parseInt(request.params.getOrDefault("index", "0")));
            int limit = Integer.parseInt(request.params.getOrDefault("limit", "20"));
            out.put("statu", true);
            out.put("data", found.subList(from, Math.min(found.size(), from + limit)));
            request.send(out);
        });
        final Map<String, java.util.List<String>> slides = new ConcurrentHashMap<>();
        SLIDES.put(server, slides);
        // POST (a new note, its noteid "voice_...") or PUT (an update of a saved note) a JSON note {noteid, userid,
        // title, content, ...}: a new note is kept under a server id, an update replaces the user's note with
        // that id; {"statu":true}. A note without a user, or an update of a note the user has not, is refused.
        server.route("/newnote/savenote", request -> {
            com.google.gson.JsonObject note = com.google.gson.JsonParser.parseString(request.body).getAsJsonObject();
            String userid = note.has("userid") ? note.get("userid").getAsString() : "";
            String noteId = note.has("noteid") ? note.get("noteid").getAsString() : "";
            java.util.List<Map<String, Object>> notes = voiceNotes.computeIfAbsent(userid,
                    k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            Map<String, Object> old = null;
            for (Map<String, Object> n : notes) {
                if (noteId.equals(n.get("noteId"))) {
                    old = n;
                }
            }
            boolean create = "POST".equals(request.exchange.getRequestMethod());
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            out.put("statu", !userid.isEmpty() && (create || old != null));
            if (Boolean.TRUE.equals(out.get("statu"))) {
                Map<String, Object> saved = new java.util.LinkedHashMap<>();
                saved.put("noteId", create ? "n" + (notes.size() + 1) + "-" + userid : noteId);
                saved.put("title", note.has("title") ? note.get("title").getAsString() : "");
                saved.put("userId", userid);
                notes.remove(old);
                notes.add(saved);
            }
            request.send(out);
        });
        // POST synccode, offset: {"statu":true,"data":{"infos":[{pptpicsrc, index, operatetime}]}} from the
        // offset on; an unknown sync code is refused ({"statu":false}).
        server.route("/logserver/getdistributecontents", request -> {
            java.util.List<String> shown = slides.get(String.valueOf(request.params.get("synccode")));
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            out.put("statu", shown != null);
            if (shown != null) {
                java.util.List<Map<String, Object>> infos = new java.util.ArrayList<>();
                for (int i = Math.max(0, Integer.parseInt(request.params.getOrDefault("offset", "0"))); i < shown.size(); i++) {
                    Map<String, Object> info = new java.util.LinkedHashMap<>();
                    info.put("pptpicsrc", shown.get(i));
                    info.put("index", i + 1);
                    info.put("operatetime", "2026-01-01 08:00:00");
                    infos.add(info);
                }
                out.put("data", Collections.singletonMap("infos", infos));
            }
            request.send(out);
        });
        final Map<String, String> audios = new ConcurrentHashMap<>();
        AUDIOS.put(server, audios);
        final Map<String, java.util.List<String>> channels = new ConcurrentHashMap<>();
        CHANNELS.put(server, channels);
        // GET ?audioDxid=...&cpage=n&pagesHelper.pageSize=m: one page of a channel's episodes
        // {"audioItemList":[{audioDxid, dxid, audioAddr, item}], "pageInfo":{pages, count, cpage}};
        // an unknown channel has no episodes.
        server.route("/api/ird/showAudio.jspx", request -> {
            String dxid = String.valueOf(request.params.get("audioDxid"));
            java.util.List<String> episodes = channels.getOrDefault(dxid, Collections.<String>emptyList());
            int size = Math.max(1, Integer.parseInt(request.params.getOrDefault("pagesHelper.pageSize", "20")));
            int page = Math.max(1, Integer.parseInt(request.params.getOrDefault("cpage", "1")));
            java.util.List<Map<String, Object>> items = new java.util.ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(episodes.size(), page * size); i++) {
                Map<String, Object> item = new java.util.LinkedHashMap<>();
                item.put("audioDxid", dxid);
                item.put("dxid", dxid + "-" + (i + 1));
                item.put("audioAddr", episodes.get(i));
                item.put("item", i + 1);
                items.add(item);
            }
            Map<String, Object> pageInfo = new java.util.LinkedHashMap<>();
            pageInfo.put("pages", (episodes.size() + size - 1) / size);
            pageInfo.put("count", episodes.size());
            pageInfo.put("cpage", page);
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            out.put("audioItemList", items);
            out.put("pageInfo", pageInfo);
            request.send(out);
        });
        // GET ?objectId=... (ApiUrls.ananasAudioStatusUrl, a voice card's objectId2): {"result":1,"data":{"mp3":...}};
        // an unknown audio is refused with the errorMsg the voice player shows.
        server.route("/api/ananasAudioStatus", request -> {
            String mp3 = audios.get(String.valueOf(request.params.get("objectId")));
            Map<String, Object> out = AppServer.result(mp3 == null ? 0 : 1, null);
            out.put(mp3 == null ? "errorMsg" : "data", mp3 == null ? "no such audio" : Collections.singletonMap("mp3", mp3));
            request.send(out);
        });
        // GET ?mediaId=...: {"result":1,"data":{"mp3":...}}; an unknown audio is refused with a msg.
        server.route("/apis/audio/mediaInfo", request -> {
            String mp3 = audios.get(String.valueOf(request.params.get("mediaId")));
            if (mp3 == null) {
                Map<String, Object> out = AppServer.result(0, null);
                out.put("msg", "no such audio");
                request.send(out);
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", Collections.singletonMap("mp3", mp3));
            request.send(out);
        });
    }

    /** Records an audio whose sound is at the mp3 address. */
    public static void addAudio(AppServer server, String mediaId, String mp3) {
        AUDIOS.get(server).put(mediaId, mp3);
    }

    /** Records an audio channel whose episodes sound at the given addresses, episode 1 first. */
    public static void addChannel(AppServer server, String dxid, String... audioAddrs) {
        CHANNELS.get(server).put(dxid, java.util.Arrays.asList(audioAddrs));
    }

    /** Records the slides shown in the synced class with the given sync code, first shown first. */
    public static void addSlides(AppServer server, String synccode, String... pictures) {
        SLIDES.get(server).put(synccode, new java.util.ArrayList<>(java.util.Arrays.asList(pictures)));
    }

    /** Records a video series whose episodes play at the given addresses, episode 1 first. */
    public static void addVideoSeries(AppServer server, String seriesid, String... mp4s) {
        VIDEO_SERIES.get(server).put(seriesid, java.util.Arrays.asList(mp4s));
    }

    /** Records a cloud video with its HD and SD addresses. */
    public static void addCloudVideo(AppServer server, String objectId, String hd, String sd) {
        Map<String, String> video = new java.util.LinkedHashMap<>();
        video.put("hd", hd);
        video.put("sd", sd);
        CLOUD_VIDEOS.get(server).put(objectId, video);
    }

    /** The play addresses the server holds for a stored object: a cloud video's hd and sd, an audio's mp3 as sd; or null. */
    static Map<String, String> playInfo(AppServer server, String objectId) {
        Map<String, String> video = CLOUD_VIDEOS.get(server).get(objectId);
        String mp3 = AUDIOS.get(server).get(objectId);
        return video != null ? video : mp3 == null ? null : Collections.singletonMap("sd", mp3);
    }

    /** Records a voice note of the user with the given puid. */
    public static void addVoiceNote(AppServer server, String puid, String noteId, String title) {
        Map<String, Object> note = new java.util.LinkedHashMap<>();
        note.put("noteId", noteId);
        note.put("title", title);
        note.put("userId", puid);
        VOICE_NOTES.get(server).computeIfAbsent(puid, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(note);
    }

    /** The titles of the voice notes the server holds for the user with the given puid. */
    public static java.util.List<String> voiceNoteTitles(AppServer server, String puid) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (Map<String, Object> note : VOICE_NOTES.get(server).getOrDefault(puid, Collections.<Map<String, Object>>emptyList())) {
            titles.add(String.valueOf(note.get("title")));
        }
        return titles;
    }

    // ---- the recorder's file upload ----

    /** Per server: object id -> the uploaded file (its part of the request, as sent). */
    private static final Map<AppServer, Map<String, byte[]>> UPLOADS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<String, byte[]>>());

    /** The files uploaded to the server, by object id. */
    public static Map<String, byte[]> uploads(AppServer server) {
        return UPLOADS.get(server);
    }

    /**
     * UploadService's multipart POST of "file" to the fixed upload address (http://203.0.113.10/file-apis/upload,
     * which the JVM proxy brings here: it is answered by path and never dialled): the file is kept under a new object
     * id, {"status":"success","objectid"}; the same content again answers "exist" with the first id. The file is
     * then served at /download/<objectid>, the address the service writes into the note. No file part is refused.
     */
    private static void installUpload(AppServer server) {
        final Map<String, byte[]> files = new ConcurrentHashMap<>();
        UPLOADS.put(server, files);
        server.route("/file-apis/upload", request -> {
            byte[] file = request.part("file");
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            if (file == null) {
                out.put("status", "error");
                out.put("msg", "no file");
                request.send(out);
                return;
            }
            String objectId = null;
            for (Map.Entry<String, byte[]> each : files.entrySet()) {
                objectId = java.util.Arrays.equals(each.getValue(), file) ? each.getKey() : objectId;
            }
            out.put("status", objectId == null ? "success" : "exist");
            if (objectId == null) {
                objectId = java.util.UUID.randomUUID().toString().replace("-", "");
                files.put(objectId, file);
                final byte[] served = file;
                server.route("/download/" + objectId, r -> {
                    r.exchange.sendResponseHeaders(200, served.length);
                    r.exchange.getResponseBody().write(served);
                });
            }
            out.put("objectid", objectId);
            request.send(out);
        });
    }
}
