/*
 * The server stand-in's routes for part "media": the audios the server holds, by media id.
 * An audio is added as the server's own record (addAudio); the global audio player asks a list item's
 * mediaInfoUrl for the audio's mp3 address before it plays the item (SubjectAudioPlayer.loadAudio).
 * An audio channel (a series) is added with its episodes (addChannel); the series player pages through them.
 * A synced class holds the slides shown in it (addSlides); its slide list pages through them by offset.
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

    public static void install(AppServer server) {
        final Map<String, java.util.List<String>> slides = new ConcurrentHashMap<>();
        SLIDES.put(server, slides);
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
}
