/*
 * The server stand-in's routes for part "office": the punch clock's records. A punch is added as
 * the server's own record (addPunch: the punch endpoints themselves are signed with a key the
 * app holds only as a placeholder); the app lists a user's punches of a day
 * (FanyaUrls.punchUserListUrl). That request carries no session cookie (its host is not the login's):
 * the user is the signed query's uid, and a request without uid or enc is refused; the enc itself
 * cannot be checked here, the real key being absent.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfficeRoutes {

    private static final Map<AppServer, List<Map<String, Object>>> PUNCHES =
            Collections.synchronizedMap(new WeakHashMap<AppServer, List<Map<String, Object>>>());

    public static void install(AppServer server) {
        final List<Map<String, Object>> punches = new CopyOnWriteArrayList<>();
        PUNCHES.put(server, punches);
        // GET ?deptId&uid&clockinDate (yyyy-MM-dd): {"success":true,"data":{"clockinList":[...]}}.
        server.route("/api/apps/punch/user/list", request -> {
            Map<String, Object> out = new LinkedHashMap<>();
            if (request.params.get("enc") == null || request.params.get("uid") == null) {
                out.put("success", false);
                out.put("msg", "unsigned request");
                request.send(out);
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> punch : punches) {
                if (punch.get("deptId").equals(request.params.get("deptId"))
                        && punch.get("uid").equals(request.params.get("uid"))
                        && punch.get("day").equals(request.params.get("clockinDate"))) {
                    Map<String, Object> record = new LinkedHashMap<>(punch);
                    record.remove("day");
                    list.add(record);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("clockinList", list);
            out.put("success", true);
            out.put("data", data);
            request.send(out);
        });
    }

    /** Records a punch of user uid in department deptId on day (yyyy-MM-dd) at clockinDate (ms), over Wi-Fi wifiName. */
    public static void addPunch(AppServer server, String deptId, String uid, String day, long clockinDate, String wifiName) {
        List<Map<String, Object>> punches = PUNCHES.get(server);
        Map<String, Object> punch = new LinkedHashMap<>();
        punch.put("id", punches.size() + 1);
        punch.put("deptId", deptId);
        punch.put("uid", uid);
        punch.put("day", day);
        punch.put("clockinDate", clockinDate);
        punch.put("wifiName", wifiName);
        punches.add(punch);
    }
}
