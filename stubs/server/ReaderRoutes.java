/*
 * The server stand-in's routes for part "reader": the cloud shelf's sync of a user's shelf changes
 * (BookSyncManager.SYNC_URL). Each change is kept per user, the last one of each book (source and key) winning.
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

    public static void install(AppServer server) {
        ReaderRoutes routes = new ReaderRoutes();
        synchronized (INSTALLED) {
            INSTALLED.put(server, routes);
        }
        server.route("/apis/app/syncUserBooks.jspx", routes::syncUserBooks);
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
