/*
 * Stand-in for the app's server: the routes of part "main" (the app's update check, user profiles with
 * their invite codes, the follow state and flower scores of users, push clients, points, the feedback conversation, a user's notes on the profile page, binding a user to an institution by the unit code the server issued). The releases it offers are the ones published to it (publishRelease, the
 * server's own release call).
 */
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainRoutes {

    /** One published release of an app; the field names are those UpdateChecker reads from apkInfo. */
    public static class Release {
        public String appId;
        public String version;
        public String downloadurl;
        public String message;
        public String isForcedUpdate;
    }

    private static final List<Release> releases = new CopyOnWriteArrayList<>();

    /** The push token each user's device registered (addClient), by uid. */
    private static final Map<String, String> pushTokens = new java.util.concurrent.ConcurrentHashMap<>();

    /** The push token uid's device registered, or null. */
    public static String pushTokenOf(String uid) {
        return pushTokens.get(uid);
    }

    /** Each user's points total, by uid (awardPoints adds to it). */
    private static final Map<String, Integer> points = new java.util.concurrent.ConcurrentHashMap<>();

    /** Awards uid n points (the server's own call when the user does something that earns them). */
    public static void awardPoints(String uid, int n) {
        points.merge(uid, n, Integer::sum);
    }

    /** Each user's feedback conversation, by uid: messageType 0 the user's, 1 a reply of the product's staff. */
    private static final Map<String, List<Map<String, Object>>> feedbacks = new java.util.concurrent.ConcurrentHashMap<>();

    private static final java.util.concurrent.atomic.AtomicInteger nextFeedbackId = new java.util.concurrent.atomic.AtomicInteger(801);

    private static Map<String, Object> addFeedback(String uid, int messageType, String content) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", nextFeedbackId.getAndIncrement());
        message.put("messageType", messageType);
        message.put("mediaType", 1);
        message.put("content", content);
        message.put("time", System.currentTimeMillis());
        feedbacks.computeIfAbsent(uid, u -> new CopyOnWriteArrayList<>()).add(message);
        return message;
    }

    /** The staff's reply to uid's feedback (the server's own call); returns the reply's id. */
    public static int replyFeedback(String uid, String content) {
        return (int) addFeedback(uid, 1, content).get("id");
    }

    /** The contents of uid's feedback conversation, in order. */
    public static List<String> feedbackOf(String uid) {
        List<String> out = new java.util.ArrayList<>();
        for (Map<String, Object> message : feedbacks.getOrDefault(uid, new CopyOnWriteArrayList<>())) {
            out.add((String) message.get("content"));
        }
        return out;
    }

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
        pushTokens.clear();
        points.clear();
        feedbacks.clear();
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
        // ApiUrls.attentionStatusUrl (AttentionStatusLoader): whether the user follows targetUid (isFollower) and
        // targetUid follows the user (isFollowed), from the follows the contacts routes keep.
        server.route("/apis/contacts/attentionStatus", request -> {
            AppServer.Account user = request.account();
            if (user == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            String target = request.params.get("targetUid");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isFollower", ContactsRoutes.of(server).follows(user.uid, target));
            data.put("isFollowed", ContactsRoutes.of(server).follows(target, user.uid));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // ApiUrls.getAddClientUrl / getCancelClientUrl (XgNotificationHelper): the user's device takes (or gives up)
        // pushes under its token; a blank token or no login is refused.
        server.route("/apis/common/addClient", request -> {
            AppServer.Account user = request.account();
            String token = request.params.get("token");
            if (user == null || token == null || token.isEmpty()) {
                request.send(AppServer.result(user == null ? 2 : 0, user == null ? "not logged in" : "no token"));
                return;
            }
            boolean known = token.equals(pushTokens.put(user.uid, token));
            request.send(AppServer.result(known ? 3 : 1, known ? "client already added" : "client added"));
        });
        server.route("/apis/common/cancelClient", request -> {
            AppServer.Account user = request.account();
            boolean removed = user != null && pushTokens.remove(user.uid) != null;
            request.send(AppServer.result(removed ? 1 : 0, removed ? "client cancelled" : "no client"));
        });
        // PointsApi.getPointsInfo (https, rec.app.example): the user's points total and the page that lists them.
        server.route("/api/points/info", request -> {
            AppServer.Account user = request.account();
            if (user == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("totalPoints", points.getOrDefault(user.uid, 0));
            data.put("pageUrl", "https://rec.app.example/points.html?uid=" + user.uid);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // FlowerRepository: the flower scores of the users named by "uids"/"puids" (comma lists), for a logged-in
        // user: folowCount who follow them and subCount whom they follow, from the follows the contacts routes keep
        // (as friendFlower counts them); the field names are those of UserFlower and UserFlowerData.
        AppServer.Handler userTong = request -> {
            if (request.account() == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            String asked = "," + request.params.get("uids") + "," + request.params.get("puids") + ",";
            List<Map<String, Object>> flowers = new java.util.ArrayList<>();
            for (AppServer.Account person : server.accounts()) {
                if (!asked.contains("," + person.uid + ",") && !asked.contains("," + person.puid + ",")) {
                    continue;
                }
                int followers = 0;
                int followings = 0;
                for (AppServer.Account other : server.accounts()) {
                    followers += ContactsRoutes.of(server).follows(other.uid, person.uid) ? 1 : 0;
                    followings += ContactsRoutes.of(server).follows(person.uid, other.uid) ? 1 : 0;
                }
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("folowCount", followers);
                count.put("subCount", followings);
                Map<String, Object> flower = new LinkedHashMap<>();
                flower.put("uid", person.uid);
                flower.put("puid", person.puid);
                flower.put("count", count);
                flowers.add(flower);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("page", 1);
            data.put("allCount", flowers.size());
            data.put("list", flowers);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        };
        server.route("/apis/user/getUserTong", userTong);
        server.route("/apis/contacts/userTong", userTong);
        // ApiUrls2.upFeedbackUrl / getFeedsUrl (feedback.ForwardApi): a logged-in user's feedback message is kept
        // (blank ones refused) and answered with its id; getFeeds lists the user's conversation after message "id".
        server.route("/apis/feedback/upFeedback", request -> {
            AppServer.Account user = request.account();
            String content = request.params.get("content");
            if (user == null || content == null || content.trim().isEmpty()) {
                request.send(AppServer.result(0, user == null ? "not logged in" : "empty feedback"));
                return;
            }
            Map<String, Object> message = addFeedback(user.uid, 0, content);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", message);
            request.send(out);
        });
        server.route("/apis/feedback/getFeeds", request -> {
            AppServer.Account user = request.account();
            if (user == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            String after = request.params.get("id");
            int lastId = after == null || after.isEmpty() ? 0 : Integer.parseInt(after);
            List<Map<String, Object>> list = new java.util.ArrayList<>();
            for (Map<String, Object> message : feedbacks.getOrDefault(user.uid, new CopyOnWriteArrayList<>())) {
                if ((int) message.get("id") > lastId) {
                    list.add(message);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // ApiUrls.getNewestNotes (a profile page's feed, PersonalInfoDynamicFragment): the notes (NoteRoutes.notes) the
        // user "puid" created, newest first, as DynamicDataInfo of type 2, then the topics FeedRoutes.personTopics gives
        // (type 1); all come on the first page.
        server.route("/apis/note/newestNotes", request -> {
            if (request.account() == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            String puid = request.params.getOrDefault("puid", "");
            boolean firstPage = request.params.getOrDefault("lastId", "").isEmpty();
            List<Map<String, Object>> list = new java.util.ArrayList<>();
            for (int i = NoteRoutes.notes.size() - 1; firstPage && i >= 0; i--) {
                com.google.gson.JsonObject note = NoteRoutes.notes.get(i);
                if (note.has("createrPuid") && puid.equals(note.get("createrPuid").getAsString())) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", 2);
                    item.put("note", note);
                    list.add(item);
                }
            }
            list.addAll(firstPage ? FeedRoutes.personTopics(server, request.account(), puid, "") : new java.util.ArrayList<>());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("allCount", list.size());
            data.put("index_updateTime", "0");
            data.put("index_Id", "0");
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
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
