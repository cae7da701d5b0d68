/*
 * The server stand-in's routes for part "media": the audios the server holds, by media id.
 * An audio is added as the server's own record (addAudio); the global audio player asks a list item's
 * mediaInfoUrl for the audio's mp3 address before it plays the item (SubjectAudioPlayer.loadAudio).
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

    public static void install(AppServer server) {
        final Map<String, String> audios = new ConcurrentHashMap<>();
        AUDIOS.put(server, audios);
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
}
