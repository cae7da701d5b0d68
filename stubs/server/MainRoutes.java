/*
 * Stand-in for the app's server: the routes of part "main" (the app's update check). The releases it
 * offers are the ones published to it (publishRelease, the server's own release call).
 */
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainRoutes {

    /** One published release of an app; the field names are those UpdateChecker2 reads from apkInfo. */
    public static class Release {
        public String appId;
        public String version;
        public String downloadurl;
        public String message;
        public String isForcedUpdate;
    }

    private static final List<Release> releases = new CopyOnWriteArrayList<>();

    public static void install(AppServer server) {
        releases.clear();
        // ApiUrls.getUpdateCheckUrl: the newest release of appId; none is answered as an error.
        server.route("/apis/common/updateCheck", request -> {
            Release newest = null;
            for (Release release : releases) {
                if (release.appId.equals(request.params.get("appId"))
                        && (newest == null || compareVersions(release.version, newest.version) > 0)) {
                    newest = release;
                }
            }
            if (newest == null) {
                request.send(AppServer.result(0, "no release of " + request.params.get("appId")));
                return;
            }
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("apkInfo", newest);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", msg);
            request.send(out);
        });
    }

    /** Publishes a release; forced says whether clients must install it before going on. */
    public static void publishRelease(String appId, String version, String downloadUrl, String message, boolean forced) {
        Release release = new Release();
        release.appId = appId;
        release.version = version;
        release.downloadurl = downloadUrl;
        release.message = message;
        release.isForcedUpdate = forced ? "1" : "0";
        releases.add(release);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }
}
