/*
 * The server stand-in's routes for part "group": each user's group list (groups and group folders), creating
 * groups and folders, renaming folders and moving groups into folders. State lives in memory, per account.
 * The JSON shapes are those GroupListParser, GroupFolderEditorActivity and CreateNewGroupActivity read.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class GroupRoutes {

    /** One group or folder, with the Group bean's field names. */
    public static class Circle {
        public String id;
        public String bbsid;
        public String name;
        public int isFolder;
        public long folderId;
        public int sort;
        public int top;
        public int isCreater;
        public List<Circle> list;
    }

    /** Per account (uid): folders and groups in the order they were made. */
    private final Map<String, List<Circle>> circlesByUser = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(5001);

    /** Each server started gets its own, empty state. */
    public static void install(AppServer server) {
        new GroupRoutes().register(server);
    }

    private void register(AppServer server) {
        server.route("/apis/group/circleList", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            r.send(circleList(account.uid));
        });
        server.route("/apis/group/createCircle", r -> {
            AppServer.Account account = r.account();
            String name = trim(r.params.get("name"));
            String folderId = r.params.getOrDefault("folderId", "0");
            if (account == null || name.isEmpty()) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "a group needs a name"));
                return;
            }
            Circle folder = "0".equals(folderId) ? null : find(account.uid, folderId, 1);
            if (!"0".equals(folderId) && folder == null) {
                r.send(AppServer.result(0, "no such folder"));
                return;
            }
            Circle group = new Circle();
            group.id = String.valueOf(nextId.getAndIncrement());
            group.bbsid = "bbs" + group.id;
            group.name = name;
            group.isCreater = 1;
            group.folderId = folder == null ? 0 : Long.parseLong(folder.id);
            synchronized (this) {
                (folder == null ? circles(account.uid) : folder.list).add(group);
            }
            r.send(data(group));
        });
        server.route("/apis/group/createCircleFolder", r -> {
            AppServer.Account account = r.account();
            String name = trim(r.params.get("name"));
            if (account == null || name.isEmpty()) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "a folder needs a name"));
                return;
            }
            Circle folder = new Circle();
            folder.id = String.valueOf(nextId.getAndIncrement());
            folder.name = name;
            folder.isFolder = 1;
            folder.list = new ArrayList<>();
            synchronized (this) {
                circles(account.uid).add(folder);
            }
            r.send(data(folder));
        });
        server.route("/apis/group/renameCircleFolder", r -> {
            AppServer.Account account = r.account();
            String name = trim(r.params.get("name"));
            Circle folder = account == null ? null : find(account.uid, r.params.get("folderId"), 1);
            if (folder == null || name.isEmpty()) {
                r.send(AppServer.result(0, folder == null ? "no such folder" : "a folder needs a name"));
                return;
            }
            folder.name = name;
            r.send(data(folder));
        });
        server.route("/apis/group/moveCircleToFolder", r -> {
            AppServer.Account account = r.account();
            String folderId = r.params.getOrDefault("folderId", "0");
            Circle folder = account == null || "0".equals(folderId) ? null : find(account.uid, folderId, 1);
            if (account == null || (!"0".equals(folderId) && folder == null)) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "no such folder"));
                return;
            }
            synchronized (this) {
                for (String id : String.valueOf(r.params.get("groupIds")).split(",")) {
                    Circle group = find(account.uid, id.trim(), 0);
                    if (group == null) {
                        continue;
                    }
                    remove(circles(account.uid), group);
                    group.folderId = folder == null ? 0 : Long.parseLong(folder.id);
                    (folder == null ? circles(account.uid) : folder.list).add(group);
                }
            }
            r.send(AppServer.result(1, null));
        });
    }

    /** GroupListParser's list mode: the page fields and "data" beside "result", folders holding their groups. */
    private Map<String, Object> circleList(String uid) {
        List<Circle> items;
        synchronized (this) {
            items = new ArrayList<>(circles(uid));
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("allCount", items.size());
        out.put("page", 1);
        out.put("pageCount", 1);
        out.put("pageSize", items.size());
        out.put("data", items);
        return out;
    }

    private static Map<String, Object> data(Circle circle) {
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", circle);
        return out;
    }

    private List<Circle> circles(String uid) {
        return circlesByUser.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    private synchronized Circle find(String uid, String id, int isFolder) {
        for (Circle item : circles(uid)) {
            if (item.isFolder == isFolder && item.id.equals(id)) {
                return item;
            }
            if (item.list != null && isFolder == 0) {
                for (Circle child : item.list) {
                    if (child.id.equals(id)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    private static void remove(List<Circle> items, Circle group) {
        items.remove(group);
        for (Circle item : items) {
            if (item.list != null) {
                item.list.remove(group);
            }
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
