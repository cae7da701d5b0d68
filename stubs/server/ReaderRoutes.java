/*
 * The server stand-in's routes for part "reader": the cloud shelf's sync of a user's shelf changes
 * (BookSyncManager.SYNC_URL), each change kept per user, the last one of each book (source and key) winning; and the
 * upload of an EPUB mark (label) to the label store (LabelSyncManager), kept per user by its uuid; the pull of a
 * book's marks (MarkPullManager: every reader's), of the versions of the user's marks of a book and of the user's
 * marks by their ids (LabelSyncManager), each after the last value (the store's change count) the app got.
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
    /** The change count of the label store: each mark kept takes the next one (its "seq"); a new mark's id is its first. */
    private final java.util.concurrent.atomic.AtomicLong changes = new java.util.concurrent.atomic.AtomicLong();
    private AppServer server;

    public static void install(AppServer server) {
        ReaderRoutes routes = new ReaderRoutes();
        routes.server = server;
        synchronized (INSTALLED) {
            INSTALLED.put(server, routes);
        }
        server.route("/apis/app/syncUserBooks.jspx", routes::syncUserBooks);
        server.route("/apis/label/uploadLabel", routes::uploadLabel);
        server.route("/apis/label/getLabels", routes::getLabels);
        server.route("/apis/label/getLabelVersions", routes::getLabelVersions);
        server.route("/apis/label/getLabelList", routes::getLabelList);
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
     * One mark of the user the request names (puid) uploaded and kept (keepLabel). An unknown puid,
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
        Map<String, String> mark = keepLabel(puid, p);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uuid", mark.get("uuid"));
        data.put("version", Integer.parseInt(mark.get("version")));
        data.put("modifyTime", Long.parseLong(mark.get("modifyTime")));
        data.put("deleted", "1".equals(p.get("deleted")) ? 1 : 0);
        Map<String, Object> answer = AppServer.result(1, null);
        answer.put("data", data);
        request.send(answer);
    }

    /**
     * Keeps a mark of the user (puid) under its uuid (one is made for a mark without): a new one gets version 1 and
     * an id, a known one takes the new fields, the next version and keeps its id. Answers the mark as kept.
     */
    public Map<String, String> keepLabel(String puid, Map<String, String> fields) {
        Map<String, Map<String, String>> marks = labels.computeIfAbsent(puid, k -> new ConcurrentHashMap<String, Map<String, String>>());
        String uuid = fields.get("uuid") == null ? "" : fields.get("uuid");
        Map<String, String> old = marks.get(uuid);
        if (uuid.isEmpty()) {
            uuid = java.util.UUID.randomUUID().toString();
        }
        Map<String, String> mark = new LinkedHashMap<>(fields);
        long seq = changes.incrementAndGet();
        mark.put("puid", puid);
        mark.put("uuid", uuid);
        mark.putIfAbsent("deleted", "0");
        mark.put("id", old == null ? String.valueOf(seq) : old.get("id"));
        mark.put("seq", String.valueOf(seq));
        mark.put("version", String.valueOf(old == null ? 1 : Integer.parseInt(old.get("version")) + 1));
        mark.put("modifyTime", String.valueOf(System.currentTimeMillis()));
        marks.put(uuid, mark);
        return mark;
    }

    /** Every reader's marks of the book (MarkPullManager keeps the other readers'), a page after lastValue. */
    private void getLabels(AppServer.Request request) throws java.io.IOException {
        if (!knownUser(request)) {
            return;
        }
        java.util.List<Map<String, String>> found = new java.util.ArrayList<>();
        for (Map<String, Map<String, String>> marks : labels.values()) {
            for (Map<String, String> mark : marks.values()) {
                if (mark.get("bookId").equals(request.params.get("bookId"))) {
                    found.add(mark);
                }
            }
        }
        sendPage(request, found, null);
    }

    /** The id, uuid, version, modifyTime and deleted flag of each of the user's marks of the book, a page after lastValue. */
    private void getLabelVersions(AppServer.Request request) throws java.io.IOException {
        if (!knownUser(request)) {
            return;
        }
        java.util.List<Map<String, String>> found = new java.util.ArrayList<>();
        for (Map<String, String> mark : labelsOf(request.params.get("puid")).values()) {
            if (mark.get("bookId").equals(request.params.get("bookId"))) {
                found.add(mark);
            }
        }
        sendPage(request, found, new String[]{"id", "uuid", "version", "modifyTime", "deleted"});
    }

    /** The user's marks with the given comma-separated ids (all of one page). */
    private void getLabelList(AppServer.Request request) throws java.io.IOException {
        if (!knownUser(request)) {
            return;
        }
        java.util.List<String> ids = java.util.Arrays.asList(String.valueOf(request.params.get("ids")).split(","));
        java.util.List<Map<String, String>> found = new java.util.ArrayList<>();
        for (Map<String, String> mark : labelsOf(request.params.get("puid")).values()) {
            if (ids.contains(mark.get("id"))) {
                found.add(mark);
            }
        }
        sendPage(request, found, null);
    }

    /** A request of a registered user (puid) that is not another user's session: else it is refused. */
    private boolean knownUser(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        String puid = request.params.get("puid");
        if (puid == null || puid.isEmpty() || server.findAccount(null, puid) == null
                || (account != null && !account.puid.equals(puid))) {
            request.send(AppServer.result(0, "not this user's marks"));
            return false;
        }
        return true;
    }

    /**
     * The marks changed after lastValue, in change order, at most pageSize of them (each with the given fields, or
     * all; numbers as numbers): {list, lastValue: the last one's change count, lastPage: 1 when none is left}.
     */
    private void sendPage(AppServer.Request request, java.util.List<Map<String, String>> marks, String[] fields)
            throws java.io.IOException {
        Map<String, String> p = request.params;
        long after = p.get("lastValue") == null || p.get("lastValue").isEmpty() ? 0 : Long.parseLong(p.get("lastValue"));
        int size = p.get("pageSize") == null ? Integer.MAX_VALUE : Integer.parseInt(p.get("pageSize"));
        marks.removeIf(mark -> Long.parseLong(mark.get("seq")) <= after);
        marks.sort(java.util.Comparator.comparingLong(mark -> Long.parseLong(mark.get("seq"))));
        java.util.List<Map<String, Object>> list = new java.util.ArrayList<>();
        long last = after;
        for (Map<String, String> mark : marks.subList(0, Math.min(size, marks.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : fields == null ? mark.keySet().toArray(new String[0]) : fields) {
                String value = mark.get(key) == null ? "" : mark.get(key);
                item.put(key, value.matches("-?\\d{1,18}") && !key.equals("uuid") && !key.equals("bookId") && !key.equals("puid")
                        ? (Object) Long.parseLong(value) : value);
            }
            list.add(item);
            last = Long.parseLong(mark.get("seq"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("lastValue", last);
        data.put("lastPage", marks.size() <= size ? 1 : 0);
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
