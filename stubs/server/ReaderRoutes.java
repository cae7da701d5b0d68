/*
 * The server stand-in's routes for part "reader": the cloud shelf's sync of a user's shelf changes
 * (BookSyncManager.SYNC_URL), each change kept per user, the last one of each book (source and key) winning; and the
 * upload of an EPUB mark (label) to the label store (LabelSyncManager), kept per user by its uuid.
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ReaderRoutes {
    private static final Map<AppServer, ReaderRoutes> INSTALLED = new WeakHashMap<>();

    /** Each user's shelf changes by "source/key": {operate, content}. */
    private final Map<String, Map<String, Map<String, String>>> shelfChanges = new ConcurrentHashMap<>();
    /** Each user's (puid's) marks by uuid: the fields uploaded, with the server's version and modifyTime. */
    private final Map<String, Map<String, Map<String, String>>> labels = new ConcurrentHashMap<>();
    private AppServer server;

    public static void install(AppServer server) {
        ReaderRoutes routes = new ReaderRoutes();
        routes.server = server;
        synchronized (INSTALLED) {
            INSTALLED.put(server, routes);
        }
        server.route("/apis/app/syncUserBooks.jspx", routes::syncUserBooks);
        server.route("/apis/label/uploadLabel", routes::uploadLabel);
    }

    /** The reader routes of a started server, for what a test reads of the server's state. */
    public static ReaderRoutes of(AppServer server) {
        synchronized (INSTALLED) {
            return INSTALLED.get(server);
        }
    }

    /** The user's shelf changes taken so far, by "source/key". */
    public Map<String, Map<String, String>> shelfChangesOf(String username) {
        return new LinkedHashMap<>(shelfChanges.getOrDefault(username, new LinkedHashMap<String, Map<String, String>>()));
    }

    /** The user's (puid's) marks kept so far, by uuid. */
    public Map<String, Map<String, String>> labelsOf(String puid) {
        return new LinkedHashMap<>(labels.getOrDefault(puid, new LinkedHashMap<String, Map<String, String>>()));
    }

    /**
     * One mark of the user the request names (puid) uploaded under its uuid (the app makes one; a mark without is
     * given one): a new one gets version 1, a known one takes the new fields and the next version. An unknown puid,
     * a session of another user or a mark of no book is refused. Answers the mark's uuid, version, modifyTime and deleted.
     */
    private void uploadLabel(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, String> p = request.params;
        String puid = p.get("puid");
        if (puid == null || puid.isEmpty() || server.findAccount(null, puid) == null
                || (account != null && !account.puid.equals(puid))) {
            request.send(AppServer.result(0, "not this user's mark"));
            return;
        }
        if (p.get("bookId") == null || p.get("bookId").isEmpty() || p.get("type") == null || !p.get("type").matches("\\d+")) {
            request.send(AppServer.result(0, "bad mark"));
            return;
        }
        Map<String, Map<String, String>> marks = labels.computeIfAbsent(puid, k -> new ConcurrentHashMap<String, Map<String, String>>());
        String uuid = p.get("uuid") == null ? "" : p.get("uuid");
        Map<String, String> old = marks.get(uuid);
        if (uuid.isEmpty()) {
            uuid = java.util.UUID.randomUUID().toString();
        }
        Map<String, String> mark = new LinkedHashMap<>(p);
        mark.put("uuid", uuid);
        mark.put("version", String.valueOf(old == null ? 1 : Integer.parseInt(old.get("version")) + 1));
        mark.put("modifyTime", String.valueOf(System.currentTimeMillis()));
        marks.put(uuid, mark);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uuid", uuid);
        data.put("version", Integer.parseInt(mark.get("version")));
        data.put("modifyTime", Long.parseLong(mark.get("modifyTime")));
        data.put("deleted", "1".equals(p.get("deleted")) ? 1 : 0);
        Map<String, Object> answer = AppServer.result(1, null);
        answer.put("data", data);
        request.send(answer);
    }

    /**
     * One change of the shelf of the user the request names (uid, the login name). The app's session cookie is kept
     * for its login host only and does not reach this host, so the user is the uid; a session of another user, an
     * empty uid or an incomplete change is refused.
     */
    private void syncUserBooks(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, String> p = request.params;
        String user = p.get("uid");
        if (user == null || user.isEmpty() || (account != null && !account.uname.equals(user))) {
            request.send(AppServer.result(0, "not this user's shelf"));
            return;
        }
        if (p.get("source") == null || p.get("key") == null || p.get("key").isEmpty()
                || p.get("operate") == null || !p.get("operate").matches("\\d+")) {
            request.send(AppServer.result(0, "bad shelf change"));
            return;
        }
        Map<String, String> change = new LinkedHashMap<>();
        change.put("operate", p.get("operate"));
        change.put("content", p.get("content") == null ? "" : p.get("content"));
        shelfChanges.computeIfAbsent(user, k -> new ConcurrentHashMap<String, Map<String, String>>())
                .put(p.get("source") + "/" + p.get("key"), change);
        request.send(AppServer.result(1, null));
    }
}
