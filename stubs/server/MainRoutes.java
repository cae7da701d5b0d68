/*
 * Stand-in for the app's server: the routes of part "main" (the app's update check, user profiles with
 * their invite codes, binding a user to an institution by the unit code the server issued). The releases it offers are the ones published to it (publishRelease, the
 * server's own release call).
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

    /** Each user's invite code, made on the first request for the user's profile. */
    private static final Map<String, String> inviteCodes = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.concurrent.atomic.AtomicInteger nextInviteCode = new java.util.concurrent.atomic.AtomicInteger(520001);

    /** The invite code of uid, made once from a counter. */
    public static String inviteCodeOf(String uid) {
        return inviteCodes.computeIfAbsent(uid, u -> String.valueOf(nextInviteCode.getAndIncrement()));
    }

    /** One institution (unit) and its home page config; the field names are those of study.home.InviteCode. */
    public static class Unit {
        public String fid;
        public String dwcode;
        public String displayname;
        public int isActive = 1;
        transient boolean used;
    }

    /** The unit codes the server issued, by code; each binds one user, once. */
    private static final Map<String, Unit> unitCodes = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.concurrent.atomic.AtomicInteger nextUnit = new java.util.concurrent.atomic.AtomicInteger(3001);

    /** Issues a unit code for the institution named name (the server's own admin call); returns the code. */
    public static String issueUnitCode(String name) {
        Unit unit = new Unit();
        unit.fid = String.valueOf(nextUnit.getAndIncrement());
        unit.dwcode = "U" + unit.fid;
        unit.displayname = name;
        unitCodes.put(unit.dwcode, unit);
        return unit.dwcode;
    }

    public static void install(AppServer server) {
        releases.clear();
        // InviteCodeApi.verifyInviteCode (https): a unit code the server issued and no one used binds the user to
        // its unit (result 2 with data.homeConfig, as InviteCodeResultParser reads it); any other is refused.
        server.route("/apis/right/verifyIncode.jspx", request -> {
            AppServer.Account user = request.account();
            Unit unit = unitCodes.get(String.valueOf(request.params.get("invitecode")));
            synchronized (unitCodes) {
                if (user == null || unit == null || unit.used) {
                    Map<String, Object> out = AppServer.result(0, user == null ? "not logged in"
                            : unit == null ? "no such unit code" : "unit code already used");
                    out.put("errorCode", -1);
                    out.put("msg", new LinkedHashMap<>());
                    request.send(out);
                    return;
                }
                unit.used = true;
            }
            user.fid = unit.fid;
            user.schoolname = unit.displayname;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("homeConfig", unit);
            data.put("invitecode", unit.dwcode);
            Map<String, Object> out = AppServer.result(2, null);
            out.put("msg", "bound to " + unit.displayname);
            out.put("data", data);
            request.send(out);
        });
        // ApiUrls.getUserUrl / getUserByUidUrl: the profile of targetPuid (or targetUid), for a logged-in user;
        // the field names are those of group.UserProfile.
        server.route("/apis/contacts/user", request -> {
            AppServer.Account viewer = request.account();
            AppServer.Account target = server.findAccount(request.params.get("targetUid"), request.params.get("targetPuid"));
            if (viewer == null || target == null) {
                request.send(AppServer.result(0, viewer == null ? "not logged in" : "no such user"));
                return;
            }
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("uid", target.uid);
            profile.put("puid", target.puid);
            profile.put("fid", target.fid);
            profile.put("name", target.name);
            profile.put("nick", target.nick);
            profile.put("schoolname", target.schoolname);
            if (target == viewer) {
                profile.put("phone", target.phone);
                profile.put("email", target.email);
                profile.put("inviteCode", inviteCodeOf(target.uid));
                profile.put("inviteCodeUrl", "http://contacts.elnoren.example/invite?code=" + inviteCodeOf(target.uid));
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", profile);
            request.send(out);
        });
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
