/*
 * The server stand-in's routes for part "resource": the folders of each account's course list
 * (ApiUrls.myCourseListUrl, CourseApi.createCatalog / renameCatalog) and each account's resource
 * library (ApiUrls.getResourceSyncUrl), the classes in the course list and their moves between folders
 * (CourseApi.updateCatalogCourses), library items moved into the library's folders (moveResource), and each
 * account's subject shelf (ApiUrls.getResourceListUrl; collectResource puts a folder its form posts there, and
 * an item or folder the library's collect posts into the library) and the
 * resource market's first page (ApiUrls.getMarketUrl); the shelf's batch edit deletes items (deleteResources) and its
 * pin sets an item's topsign (renameResource pins, updateResource unpins, as FolderFragment.onToggleTop calls them),
 * kept in memory; addToLibrary, addClass, addSubject and addToMarket are the server's own collect, enrol, create
 * and publish calls. share is a user's share of a page or book, which the accounts following the user see in
 * their friends' shared list (ApiUrls.getFriendSharedUrl; who follows whom is the contacts routes' state).
 * addPoster is a best-libraries submission (the server's upload and review); the ranking (superPosters: passed
 * ones by praise), the newest (newPosters: passed ones, newest first) and the user's own (myPosters, any review
 * state) list them, and delMyPoster deletes one of the user's own. A page collects a resource into the library
 * (addResInfo) and takes it out (cancelResource, removeCollection, deleteResource, removeResources); a market folder lists the market
 * entries under it (updateTopicCount, recMarkets), and the subject market's page lists the market's folders
 * (subjectMarket); the subject shelf's row delete goes through resourceDetail. recommendResource(s) recommends what other accounts' libraries hold or they recommended; subscribeByUid lists a person's
 * library and checkResdataRights lets an item of it open; a scanned ISBN puts its book (addBook: the server's
 * catalogue) on the user's bookshelf (scanCode). The library page's swipe-menu pin sets a library item's topsign
 * (setTopSign, resetTopSign); its recommended rows show how many libraries hold each (subscribeCount), and its shared
 * tab (sharedData) lists what followed accounts shared, as friendShared does; its talents tab's rows say how many follow
 * each person (publicCount; the talents are the contacts routes' talentList, ranked by libraryCount), and a person's page
 * how many libraries hold each of his items (recDatasCnts); the flower dialog asks whether a person's library holds
 * anything (sharedSubscribeExists), and a person's action track lists what he shared (dataActivity).
 * An account's ended classes (past terms: addEndedCourse) are listed by iCourseList, and the course list then tells
 * My courses to show its ended-courses entry (showEndCourse).
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ResourceRoutes {

    /** One course folder, as ResourceParser reads it (cataid 100000017, content = FolderInfo). */
    public static class Folder {
        public long cfid;
        public String folderName;
    }

    /** One class in an account's course list (cataid 100000002), in the folder of cfid (-1: the root). */
    public static class CourseEntry {
        public String courseId;
        public String classId;
        public String name;
        public long cfid = -1;
    }

    private final Map<String, List<CourseEntry>> coursesByUid = new ConcurrentHashMap<>();
    private final Map<String, List<CourseEntry>> endedByUid = new ConcurrentHashMap<>();

    private static final Map<AppServer, ResourceRoutes> INSTALLED = new java.util.WeakHashMap<>();

    private final Map<String, List<Folder>> foldersByUid = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> libraryByUid = new ConcurrentHashMap<>();
    /** The items taken out of each account's library, which a sync from a timestamp lists with status 0. */
    private final Map<String, List<Map<String, Object>>> removedByUid = new ConcurrentHashMap<>();
    private final AtomicLong nextCfid = new AtomicLong(5001);

    public static ResourceRoutes install(AppServer server) {
        ResourceRoutes routes = new ResourceRoutes();
        routes.server = server;
        server.route("/apis/course/myCourseList", routes::myCourseList);
        server.route("/apis/course/iCourseList", routes::endedCourseList);
        server.route("/mycourse/createCataLog", routes::createCatalog);
        server.route("/mycourse/cataLogReName", routes::renameCatalog);
        server.route("/apis/resource/resourceSync", routes::resourceSync);
        server.route("/apis/resource/resourceList", routes::resourceList);
        server.route("/apis/resource/moveResources", routes::moveSubjects);
        server.route("/apis/resource/deleteResources", routes::deleteSubjects);
        // The shelf's pin (FolderFragment.onToggleTop): an unpinned item goes through renameResource, a pinned one through updateResource.
        server.route("/apis/resource/renameResource", request -> routes.pinSubject(request, 1));
        server.route("/apis/resource/updateResource", request -> routes.pinSubject(request, 0));
        server.route("/apis/resource/collectResource", routes::collectSubject);
        server.route("/circlemarket/market", routes::market);
        server.route("/apis/resource/moveResource", routes::moveResource);
        server.route("/apis/course/updateCatalogCourses", routes::updateCatalogCourses);
        server.route("/apis/contacts/friendShared", routes::friendShared);
        server.route("/apis/activity/superPosters.jspx", request -> routes.posters(request, "super"));
        server.route("/apis/activity/newPosters.jspx", request -> routes.posters(request, "new"));
        server.route("/apis/activity/myPosters.jspx", request -> routes.posters(request, "my"));
        server.route("/apis/activity/delMyPoster.jspx", routes::deletePoster);
        routes.installCollect(server);
        // The library's recommended tab (recommendResource) and a user's shelf (recommendResources) page the same list.
        server.route("/apis/resource/recommendResource", routes::recommend);
        server.route("/apis/resource/recommendResources", routes::recommend);
        synchronized (INSTALLED) {
            INSTALLED.put(server, routes);
        }
        return routes;
    }

    /** The routes a server holds, for a test reading the server's state. */
    public static ResourceRoutes of(AppServer server) {
        synchronized (INSTALLED) {
            return INSTALLED.get(server);
        }
    }

    /** The account's folders, or an empty list. */
    public List<Folder> folders(String uid) {
        return foldersByUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** The account's classes in its course list, or an empty list. */
    public List<CourseEntry> courses(String uid) {
        return coursesByUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** Puts a class of a course into the account's course list, at its root. */
    public synchronized void addClass(String uid, String courseId, String classId, String name) {
        CourseEntry entry = new CourseEntry();
        entry.courseId = courseId;
        entry.classId = classId;
        entry.name = name;
        courses(uid).add(entry);
    }

    /**
     * catalogId (a folder of the account, or -1/0 for the root) and myCourseIds [{"courseId","classId"}]:
     * moves those classes there; refused for a folder or a class the account does not have.
     */
    private void updateCatalogCourses(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        String catalogId = request.params.get("catalogId");
        boolean root = "-1".equals(catalogId) || "0".equals(catalogId);
        Folder folder = root ? null : find(account.uid, catalogId);
        if (!root && folder == null) {
            request.send(AppServer.result(0, "no such folder"));
            return;
        }
        com.google.gson.JsonArray ids = new com.google.gson.Gson().fromJson(
                String.valueOf(request.params.get("myCourseIds")), com.google.gson.JsonArray.class);
        List<CourseEntry> moved = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; ids != null && i < ids.size(); i++) {
                com.google.gson.JsonObject id = ids.get(i).getAsJsonObject();
                CourseEntry found = null;
                for (CourseEntry entry : courses(account.uid)) {
                    if (entry.courseId.equals(id.get("courseId").getAsString())
                            && entry.classId.equals(id.get("classId").getAsString())) {
                        found = entry;
                    }
                }
                if (found == null) {
                    request.send(AppServer.result(0, "no such class"));
                    return;
                }
                moved.add(found);
            }
            for (CourseEntry entry : moved) {
                entry.cfid = root ? -1 : folder.cfid;
            }
        }
        request.send(AppServer.result(1, null));
    }

    /** Collects a resource (catalogue id, key, content object) into the account's library root. */
    public synchronized void addToLibrary(String uid, String cataid, String key, Map<String, Object> content) {
        addToLibrary(uid, cataid, key, content, -1);
    }

    /** Collects a resource (catalogue id, key, content object) into the account's library folder of cfid (-1: the root). */
    public synchronized void addToLibrary(String uid, String cataid, String key, Map<String, Object> content, long cfid) {
        List<Map<String, Object>> library = libraryByUid.computeIfAbsent(uid, k -> new ArrayList<>());
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", String.valueOf(nextCfid.getAndIncrement()));
        item.put("cataid", cataid);
        item.put("key", key);
        item.put("cfid", cfid);
        item.put("norder", library.size());
        item.put("content", content);
        library.add(item);
    }

    /**
     * Moves the account's library item (key, cataid) into its folder of cfid (-1: the root); refused for an item
     * or a folder the account's library does not hold.
     */
    private void moveResource(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        String cfid = String.valueOf(request.params.get("cfid"));
        Map<String, Object> moving = null;
        boolean folderFound = "-1".equals(cfid);
        synchronized (this) {
            for (Map<String, Object> item : libraryByUid.computeIfAbsent(account.uid, k -> new ArrayList<>())) {
                Object content = item.get("content");
                folderFound |= "100000017".equals(item.get("cataid")) && content instanceof Map
                        && cfid.equals(String.valueOf(((Map<?, ?>) content).get("cfid")));
                if (String.valueOf(item.get("key")).equals(request.params.get("key"))
                        && String.valueOf(item.get("cataid")).equals(request.params.get("cataid"))) {
                    moving = item;
                }
            }
            if (moving == null || !folderFound) {
                request.send(AppServer.result(0, moving == null ? "no such resource" : "no such folder"));
                return;
            }
            moving.put("cfid", Long.parseLong(cfid));
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", "moved");
        request.send(out);
    }

    /** Whether cfid is the root (-1) or a folder (cataid 100000017, content cfid) of the account's library. */
    public synchronized boolean hasLibraryFolder(String uid, String cfid) {
        boolean found = "-1".equals(cfid);
        for (Map<String, Object> item : libraryByUid.computeIfAbsent(uid, k -> new ArrayList<>())) {
            Object content = item.get("content");
            found |= "100000017".equals(item.get("cataid")) && content instanceof Map
                    && String.valueOf(cfid).equals(String.valueOf(((Map<?, ?>) content).get("cfid")));
        }
        return found;
    }

    /** How many items the library of the account of uid holds (the talents tab ranks people by it). */
    public synchronized int libraryCount(String uid) {
        return libraryByUid.getOrDefault(uid, new ArrayList<>()).size();
    }

    /** The library item of key in the account of uid, or null. */
    public synchronized Map<String, Object> libraryItem(String uid, String key) {
        for (Map<String, Object> item : libraryByUid.computeIfAbsent(uid, k -> new ArrayList<>())) {
            if (key.equals(item.get("key"))) {
                return item;
            }
        }
        return null;
    }

    private final Map<String, List<Map<String, Object>>> subjectsByUid = new ConcurrentHashMap<>();

    /** Puts an item (a subject, or a folder of cataid 100000017) into the account's subject folder of cfid (-1: root). */
    public synchronized void addSubject(String uid, String cataid, String key, long cfid, Map<String, Object> content) {
        List<Map<String, Object>> shelf = subjectsByUid.computeIfAbsent(uid, k -> new ArrayList<>());
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("cataid", cataid);
        item.put("key", key);
        item.put("cfid", cfid);
        item.put("norder", shelf.size());
        item.put("content", content);
        shelf.add(item);
    }

    private final List<Map<String, Object>> marketEntries = new ArrayList<>();

    /** Publishes an entry (catalogue id, key, content object) on the market's first page. */
    public synchronized void addToMarket(String cataid, String key, Map<String, Object> content) {
        Map<String, Object> item = new LinkedHashMap<>();
        // The entry's node id: a folder's own cfid (ResourceHelper.toFolderWithId opens the folder by it).
        item.put("id", String.valueOf(content.containsKey("cfid") ? content.get("cfid") : nextCfid.getAndIncrement()));
        item.put("cataid", cataid);
        item.put("key", key);
        item.put("content", content);
        marketEntries.add(item);
    }

    /** The market's first page (type 0): {"channelList":[...],"totalPage":1}; other types hold nothing here. */
    private synchronized void market(AppServer.Request request) throws java.io.IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("channelList", "0".equals(request.params.get("type")) ? marketChildren(0) : new ArrayList<>());
        out.put("totalPage", 1);
        request.send(out);
    }

    /** The account's subject shelf item of key, or null. */
    public synchronized Map<String, Object> subject(String uid, String key) {
        for (Map<String, Object> item : subjectsByUid.computeIfAbsent(uid, k -> new ArrayList<>())) {
            if (key.equals(item.get("key"))) {
                return item;
            }
        }
        return null;
    }

    /**
     * A multipart form of cfid (a folder of the account's shelf, -1: the root) and ids (keys, comma-joined): moves
     * those items there; refused for a folder or an item the shelf does not hold.
     */
    private void moveSubjects(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, String> form = GroupRoutes.multipart(request);
        String cfid = String.valueOf(form.get("cfid"));
        synchronized (this) {
            boolean folderFound = "-1".equals(cfid);
            List<Map<String, Object>> moving = new ArrayList<>();
            for (Map<String, Object> item : account == null ? new ArrayList<Map<String, Object>>() : subjectsByUid.computeIfAbsent(account.uid, k -> new ArrayList<>())) {
                Object content = item.get("content");
                folderFound |= "100000017".equals(item.get("cataid")) && content instanceof Map
                        && cfid.equals(String.valueOf(((Map<?, ?>) content).get("cfid")));
                if (java.util.Arrays.asList(String.valueOf(form.get("ids")).split(",")).contains(String.valueOf(item.get("key")))) {
                    moving.add(item);
                }
            }
            if (account == null || !folderFound || moving.size() != String.valueOf(form.get("ids")).split(",").length) {
                request.send(AppServer.result(0, account == null ? "not logged in" : !folderFound ? "no such folder" : "no such resource"));
                return;
            }
            for (Map<String, Object> item : moving) {
                item.put("cfid", Long.parseLong(cfid));
            }
        }
        request.send(AppServer.result(1, null));
    }

    /** A multipart form of cfid and id (a key): the item of the account's shelf folder gets topsign; refused for one not there. */
    private void pinSubject(AppServer.Request request, int topsign) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, String> form = GroupRoutes.multipart(request);
        Map<String, Object> found = null;
        synchronized (this) {
            for (Map<String, Object> item : account == null ? new ArrayList<Map<String, Object>>()
                    : subjectsByUid.computeIfAbsent(account.uid, k -> new ArrayList<>())) {
                found = String.valueOf(item.get("key")).equals(form.get("id"))
                        && String.valueOf(item.get("cfid")).equals(form.get("cfid")) ? item : found;
            }
            if (found != null) {
                found.put("topsign", topsign);
            }
        }
        request.send(found != null ? AppServer.result(1, null) : AppServer.result(0, account == null ? "not logged in" : "no such resource"));
    }

    /** A multipart form of ids (keys, comma-joined): takes those items off the account's subject shelf; refused for one it does not hold. */
    private void deleteSubjects(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        List<String> ids = java.util.Arrays.asList(String.valueOf(GroupRoutes.multipart(request).get("ids")).split(","));
        synchronized (this) {
            List<Map<String, Object>> shelf = account == null ? new ArrayList<Map<String, Object>>()
                    : subjectsByUid.computeIfAbsent(account.uid, k -> new ArrayList<>());
            List<Map<String, Object>> going = new ArrayList<>();
            for (Map<String, Object> item : shelf) {
                if (ids.contains(String.valueOf(item.get("key")))) {
                    going.add(item);
                }
            }
            if (account == null || going.size() != ids.size()) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such resource"));
                return;
            }
            shelf.removeAll(going);
        }
        request.send(AppServer.result(1, null));
    }

    /**
     * A multipart form of cataid, key, cfid (the folder it goes in, -1: the root) and content (JSON). The library's
     * collect (ResourceManager.collectIntoFolder, ResourceCollector2: its form names the item's source) puts the item
     * into the account's library folder of cfid and answers it as "msg"; the subject shelf's folder form
     * (SubjectFolderCreatorActivity, no source) puts it on the account's subject shelf, as addSubject does. No
     * session is refused.
     */
    private void collectSubject(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, String> form = GroupRoutes.multipart(request);
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> content = new com.google.gson.GsonBuilder().setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
                .create().fromJson(form.get("content"), Map.class);
        if (!form.containsKey("source")) {
            addSubject(account.uid, form.get("cataid"), form.get("key"), Long.parseLong(form.get("cfid")), content);
            request.send(AppServer.result(1, null));
            return;
        }
        Map<String, Object> out = AppServer.result(1, null);
        synchronized (this) {
            removeFromLibrary(account.uid, form.get("cataid"), form.get("key"));
            addToLibrary(account.uid, form.get("cataid"), form.get("key"), content, Long.parseLong(form.get("cfid")));
            out.put("msg", libraryItem(account.uid, form.get("key")));
        }
        request.send(out);
    }

    /** The logged-in account's subject shelf: {"result":1,"channelList":[...]}; no session is refused. */
    private void resourceList(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        Map<String, Object> out = AppServer.result(1, null);
        synchronized (this) {
            out.put("channelList", new ArrayList<>(subjectsByUid.computeIfAbsent(account.uid, k -> new ArrayList<>())));
        }
        request.send(out);
    }

    /**
     * The logged-in account's library: {"result":1,"timeStamp","data":[...]}, each item held with status 1; a sync from a
     * timestamp (the phone holds the library) lists first the items taken out, with status 0. No session is refused.
     */
    private void resourceSync(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        Map<String, Object> out = AppServer.result(1, null);
        synchronized (this) {
            List<Map<String, Object>> library = libraryByUid.computeIfAbsent(account.uid, k -> new ArrayList<>());
            List<Map<String, Object>> data = new ArrayList<>();
            String timestamp = request.params.get("timestamp");
            if (timestamp != null && !timestamp.isEmpty()) {
                for (Map<String, Object> item : removedByUid.getOrDefault(account.uid, new ArrayList<>())) {
                    data.add(withStatus(item, 0));
                }
            }
            for (Map<String, Object> item : library) {
                data.add(withStatus(item, 1));
            }
            out.put("timeStamp", String.valueOf(library.size()));
            out.put("data", data);
        }
        request.send(out);
    }

    /** A copy of a library item, with the status a sync lists it under (1: held, 0: taken out). */
    private static Map<String, Object> withStatus(Map<String, Object> item, int status) {
        Map<String, Object> copy = new LinkedHashMap<>(item);
        copy.put("status", status);
        return copy;
    }

    private AppServer server;
    private final List<Map<String, Object>> shares = new ArrayList<>();

    /** The user of uid shares an item (type 100000001/100000006 a web page, 100000004 a book) with a detail page. */
    public synchronized void share(String uid, int type, String title, String detailUrl) {
        AppServer.Account sharer = server.findAccount(uid, null);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        item.put("title", title);
        item.put("interfdetailurl", detailUrl);
        item.put("uid", uid);
        item.put("puid", sharer == null ? uid : sharer.puid);
        item.put("uname", sharer == null ? "" : sharer.name);
        item.put("insertTime", System.currentTimeMillis());
        shares.add(0, item);
    }

    /**
     * The items shared by those the logged-in account follows, newest first, one page (page from 1, pageSize):
     * {"result":1,"data":{"page","pageSize","pageCount","allCount","list":[...]}}; no session is refused.
     */
    private void friendShared(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        ContactsRoutes contacts = ContactsRoutes.of(server);
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        List<Map<String, Object>> seen = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> item : shares) {
                if (contacts != null && contacts.follows(account.uid, String.valueOf(item.get("uid")))) {
                    seen.add(item);
                }
            }
        }
        sendSharedPage(request, seen);
    }

    /** One page (page from 1, pageSize) of shared items: {"result":1,"data":{"page","pageSize","pageCount","allCount","list"}}. */
    private static void sendSharedPage(AppServer.Request request, List<Map<String, Object>> seen) throws java.io.IOException {
        int page = Math.max(1, Integer.parseInt(request.params.getOrDefault("page", "1")));
        int pageSize = Math.max(1, Integer.parseInt(request.params.getOrDefault("pageSize", "20")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", page);
        data.put("pageSize", pageSize);
        data.put("pageCount", (seen.size() + pageSize - 1) / pageSize);
        data.put("allCount", seen.size());
        data.put("list", seen.subList(Math.min(seen.size(), (page - 1) * pageSize), Math.min(seen.size(), page * pageSize)));
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        request.send(out);
    }

    private void myCourseList(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        List<Map<String, Object>> channelList = new ArrayList<>();
        synchronized (this) {
            for (Folder folder : folders(account.uid)) {
                Map<String, Object> content = new LinkedHashMap<>();
                content.put("cfid", folder.cfid);
                content.put("pid", -1);
                content.put("folderName", folder.folderName);
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("cataid", "100000017");
                item.put("cataName", "folder");
                item.put("key", String.valueOf(folder.cfid));
                item.put("cfid", -1);
                item.put("content", content);
                channelList.add(item);
            }
            for (CourseEntry entry : courses(account.uid)) {
                channelList.add(classItem(entry));
            }
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("channelList", channelList);
        out.put("mcode", channelList.size());
        // My courses shows its ended-courses entry only to an account that has ended courses.
        out.put("showEndCourse", endedCourses(account.uid).isEmpty() ? 0 : 1);
        request.send(out);
    }

    /** A class of the course list as ResourceParser reads it (cataid 100000002, content = the class and its course). */
    private static Map<String, Object> classItem(CourseEntry entry) {
        Map<String, Object> course = new LinkedHashMap<>();
        course.put("id", entry.courseId);
        course.put("name", entry.name);
        Map<String, Object> courses = new LinkedHashMap<>();
        courses.put("data", java.util.Collections.singletonList(course));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("id", entry.classId);
        content.put("course", courses);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("cataid", "100000002");
        item.put("cataName", "course");
        item.put("key", entry.classId);
        item.put("cfid", entry.cfid);
        item.put("content", content);
        return item;
    }

    /** The account's ended classes (courses of past terms, the server's own records), or an empty list. */
    public List<CourseEntry> endedCourses(String uid) {
        return endedByUid.computeIfAbsent(uid, k -> new ArrayList<>());
    }

    /** Records a class of a past term as ended for the account. */
    public synchronized void addEndedCourse(String uid, String courseId, String classId, String name) {
        CourseEntry entry = new CourseEntry();
        entry.courseId = courseId;
        entry.classId = classId;
        entry.name = name;
        endedCourses(uid).add(entry);
    }

    /** The logged-in account's ended classes, {"result":1,"channelList":[...]}; no session is refused. */
    private void endedCourseList(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        List<Map<String, Object>> channelList = new ArrayList<>();
        synchronized (this) {
            for (CourseEntry entry : endedCourses(account.uid)) {
                channelList.add(classItem(entry));
            }
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("channelList", channelList);
        request.send(out);
    }

    /** catalogName: refused when blank, too long (16) or already a folder of the account. */
    private void createCatalog(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        String name = trimmed(request.params.get("catalogName"));
        String refusal = account == null ? "not logged in" : checkName(account.uid, name, -1);
        if (refusal != null) {
            request.send(AppServer.result(0, refusal));
            return;
        }
        Folder folder = new Folder();
        folder.cfid = nextCfid.getAndIncrement();
        folder.folderName = name;
        synchronized (this) {
            folders(account.uid).add(folder);
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", "created");
        out.put("cfid", folder.cfid);
        request.send(out);
    }

    /** catalogId and catalogName: refused for a folder the account does not have, or a bad name. */
    private void renameCatalog(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        String name = trimmed(request.params.get("catalogName"));
        Folder folder = account == null ? null : find(account.uid, request.params.get("catalogId"));
        String refusal = account == null ? "not logged in" : folder == null ? "no such folder"
                : checkName(account.uid, name, folder.cfid);
        if (refusal != null) {
            request.send(AppServer.result(0, refusal));
            return;
        }
        folder.folderName = name;
        request.send(AppServer.result(1, null));
    }

    private synchronized String checkName(String uid, String name, long exceptCfid) {
        if (name.isEmpty() || name.length() > 16) {
            return "a folder name has 1 to 16 characters";
        }
        for (Folder folder : folders(uid)) {
            if (folder.cfid != exceptCfid && folder.folderName.equals(name)) {
                return "a folder of that name exists";
            }
        }
        return null;
    }

    private synchronized Folder find(String uid, String cfid) {
        for (Folder folder : folders(uid)) {
            if (String.valueOf(folder.cfid).equals(cfid)) {
                return folder;
            }
        }
        return null;
    }

    private static String trimmed(String value) {
        return value == null ? "" : value.trim();
    }

    /** One best-libraries submission, in the field names of BestLibsInfo. */
    public static class Poster {
        public long id;
        public transient String uid;
        public String imageUrl;
        public String content;
        public String userName;
        public String schoolName;
        public int goodSize;
        public String number;
        public long insertTime;
        public int isCheck;
        public String checkMsg;
    }

    private final List<Poster> posters = new ArrayList<>();
    private final AtomicLong nextPosterId = new AtomicLong(1);

    /** A submission of the account of uid, reviewed as isCheck says (1 passed, 0 waiting, -1 refused); its id. */
    public synchronized long addPoster(String uid, String content, int goodSize, int isCheck) {
        AppServer.Account account = server.findAccount(uid, null);
        Poster poster = new Poster();
        poster.id = nextPosterId.getAndIncrement();
        poster.uid = uid;
        poster.content = content;
        poster.userName = account != null ? account.name : null;
        poster.schoolName = account != null ? account.schoolname : null;
        poster.goodSize = goodSize;
        poster.number = String.valueOf(1000 + poster.id);
        poster.insertTime = System.currentTimeMillis() + poster.id;
        poster.isCheck = isCheck;
        posters.add(poster);
        return poster.id;
    }

    /** The account's submissions still on the server. */
    public synchronized List<Poster> posters(String uid) {
        List<Poster> out = new ArrayList<>();
        for (Poster poster : posters) {
            if (poster.uid.equals(uid)) out.add(poster);
        }
        return out;
    }

    /** page (from 1) and pageSize of the ranking, the newest or the account's own ("super", "new", "my"). */
    private void posters(AppServer.Request request, String which) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        List<Poster> listed = new ArrayList<>();
        synchronized (this) {
            for (Poster poster : posters) {
                if ("my".equals(which) ? poster.uid.equals(account.uid) : poster.isCheck == 1) listed.add(poster);
            }
        }
        if ("super".equals(which)) {
            listed.sort((a, b) -> Integer.compare(b.goodSize, a.goodSize));
        } else {
            listed.sort((a, b) -> Long.compare(b.insertTime, a.insertTime));
        }
        int page = Math.max(1, Integer.parseInt(request.params.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(request.params.getOrDefault("pageSize", "20")));
        int from = Math.min(listed.size(), (page - 1) * size);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("list", listed.subList(from, Math.min(listed.size(), from + size)));
        request.send(out);
    }

    /** id: deletes the account's own submission; refused for one it does not own. */
    private void deletePoster(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        synchronized (this) {
            for (Poster poster : posters) {
                if (String.valueOf(poster.id).equals(request.params.get("id")) && poster.uid.equals(account.uid)) {
                    posters.remove(poster);
                    request.send(AppServer.result(1, null));
                    return;
                }
            }
        }
        request.send(AppServer.result(0, "no such poster"));
    }

    // ---- collect into and remove from the library, the market's folders ----

    private final Map<String, Map<String, Object>> books = new LinkedHashMap<>();

    /** A book the server knows by its ISBN (the server's own catalogue, which scanCode looks codes up in). */
    public synchronized void addBook(String isbn, String bookName) {
        Map<String, Object> book = new LinkedHashMap<>();
        book.put("isbn", isbn);
        book.put("bookName", bookName);
        books.put(isbn, book);
    }

    /** The market entries whose content's pid is the folder of cfid (0: the first page). */
    private synchronized List<Map<String, Object>> marketChildren(long cfid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : marketEntries) {
            Object pid = ((Map<?, ?>) item.get("content")).get("pid");
            if ((pid == null ? 0 : Long.parseLong(String.valueOf(pid))) == cfid) {
                out.add(item);
            }
        }
        return out;
    }

    private void installCollect(AppServer server) {
        // ResourceCollector2.addToFolder's multipart form: resinfo (cataid, key, content) into the account's library
        // folder of cfid; answers the library item as "msg". A second collect of the same item moves it there.
        server.route("/apis/resource/addResInfo", request -> {
            Map<String, String> form = GroupRoutes.multipart(request);
            collect(request, form.get("resinfo"), form.get("cfid"));
        });
        // SubscribeProtocol's subscribe: the form's resinfo into the account's library folder of cfid, as addResInfo.
        server.route("/apis/resource/subscribe", request -> collect(request, request.params.get("resinfo"), request.params.get("cfid")));
        // The account's own entry leaves its library (cancelResource, removeCollection; removeResources, ResourceCollector2's
        // un-collect from a page), or an item it made is deleted (deleteResource: key and cataid, or a multipart "data" array
        // of them); answers what went as "data".
        for (String path : new String[]{"cancelResource", "removeCollection", "deleteResource", "removeResources"}) {
            server.route("/apis/resource/" + path, request -> {
                AppServer.Account account = request.account();
                Map<String, String> form = GroupRoutes.multipart(request);
                List<String[]> asked = new ArrayList<>();
                if (form.containsKey("data")) {
                    for (com.google.gson.JsonElement each : new com.google.gson.Gson().fromJson(form.get("data"), com.google.gson.JsonArray.class)) {
                        asked.add(new String[]{each.getAsJsonObject().get("cataid").getAsString(), each.getAsJsonObject().get("key").getAsString()});
                    }
                } else {
                    asked.add(new String[]{String.valueOf(form.get("cataid")), String.valueOf(form.get("key"))});
                }
                List<Map<String, Object>> removed = new ArrayList<>();
                synchronized (this) {
                    for (String[] each : account == null ? new ArrayList<String[]>() : asked) {
                        Map<String, Object> item = removeFromLibrary(account.uid, each[0], each[1]);
                        if (item != null) {
                            removed.add(item);
                        }
                    }
                }
                if (removed.isEmpty()) {
                    request.send(AppServer.result(0, account == null ? "not logged in" : "no such resource"));
                    return;
                }
                Map<String, Object> out = AppServer.result(1, null);
                out.put("msg", "removed");
                out.put("data", removed);
                request.send(out);
            });
        }
        // A library item pinned (setTop; setTopSign, ResourceCollector's pin from a library row's swipe menu) or unpinned
        // (cancelTop, resetTopSign) in the account's library: its topsign.
        for (final String path : new String[]{"setTop", "cancelTop", "setTopSign", "resetTopSign"}) {
            server.route("/apis/resource/" + path, request -> {
                AppServer.Account account = request.account();
                Map<String, Object> found = null;
                synchronized (this) {
                    for (Map<String, Object> item : account == null ? new ArrayList<Map<String, Object>>()
                            : libraryByUid.computeIfAbsent(account.uid, k -> new ArrayList<>())) {
                        found = String.valueOf(item.get("key")).equals(request.params.get("key"))
                                && String.valueOf(item.get("cataid")).equals(request.params.get("cataid")) ? item : found;
                    }
                    if (found != null) {
                        found.put("topsign", path.startsWith("set") ? 1 : 0);
                    }
                }
                Map<String, Object> out = AppServer.result(found == null ? 0 : 1, found == null ? "no such resource" : null);
                out.put("msg", found == null ? null : path.startsWith("set") ? "pinned" : "unpinned");
                request.send(out);
            });
        }
        // How many accounts' libraries hold each of the keys (comma-joined), as the recommended rows show it (a JSON array of
        // puids, the library's talents, is answered as publicCount):
        // {"result":1,"data":[{"mooc_courseId","subCount"}]}.
        server.route("/apis/resource/subscribeCount", request -> {
            if (String.valueOf(request.params.get("keys")).trim().startsWith("[")) { // the library's talents (MyAndFriendsSubDataFragment): puids
                followerCounts(request, request.params.get("keys"));
                return;
            }
            List<Map<String, Object>> counts = new ArrayList<>();
            synchronized (this) {
                for (String key : String.valueOf(request.params.get("keys")).split(",")) {
                    int holders = holders(item -> key.equals(String.valueOf(item.get("key"))));
                    Map<String, Object> count = new LinkedHashMap<>();
                    count.put("mooc_courseId", key);
                    count.put("subCount", holders);
                    counts.add(count);
                }
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", counts);
            request.send(out);
        });
        // The subject shelf's row delete (FolderFragment, SubjectSearchFragment: ResourceManager2.loadResourceDetail is their
        // delete): the account's shelf item of key goes, a folder with what it holds; refused for a key the shelf lacks.
        server.route("/apis/resource/resourceDetail", request -> {
            AppServer.Account account = request.account();
            boolean found = false;
            synchronized (this) {
                List<Map<String, Object>> shelf = account == null ? new ArrayList<Map<String, Object>>()
                        : subjectsByUid.computeIfAbsent(account.uid, k -> new ArrayList<>());
                java.util.Deque<Map<String, Object>> going = new java.util.ArrayDeque<>();
                for (Map<String, Object> item : shelf) {
                    if (String.valueOf(item.get("key")).equals(request.params.get("key"))) going.add(item);
                }
                found = !going.isEmpty();
                while (!going.isEmpty()) {
                    Map<String, Object> item = going.poll();
                    shelf.remove(item);
                    Object content = item.get("content");
                    for (Map<String, Object> child : "100000017".equals(item.get("cataid")) && content instanceof Map
                            ? new ArrayList<>(shelf) : new ArrayList<Map<String, Object>>()) {
                        if (String.valueOf(child.get("cfid")).equals(String.valueOf(((Map<?, ?>) content).get("cfid")))) going.add(child);
                    }
                }
            }
            Map<String, Object> out = AppServer.result(found ? 1 : 0, account == null ? "not logged in" : found ? null : "no such subject");
            out.put("msg", found ? "deleted" : null);
            request.send(out);
        });
        // A person's page's petals (SubFlowerLoader: cataId, a form's ids, comma-joined): how many accounts' libraries hold
        // each, {"result":1,"data":{key:{"subCount"}}}; the praise, topic and read counts of a resource are kept nowhere here.
        server.route("/apis/resource/recDatasCnts", request -> {
            Map<String, Object> counts = new LinkedHashMap<>();
            synchronized (this) {
                for (String key : String.valueOf(request.params.get("ids")).split(",")) {
                    int holders = holders(item -> key.equals(String.valueOf(item.get("key")))
                            && String.valueOf(item.get("cataid")).equals(request.params.get("cataId")));
                    counts.put(key, java.util.Collections.singletonMap("subCount", holders));
                }
            }
            Map<String, Object> out = AppServer.result(request.account() == null ? 0 : 1, request.account() == null ? "not logged in" : null);
            out.put("data", request.account() == null ? null : counts);
            request.send(out);
        });
        // The talents tab's rows (publicCount: puids, a JSON array): how many follow each, {"result":1,"msg":[{"puid","cnt"}]}.
        server.route("/apis/resource/publicCount", request -> followerCounts(request, request.params.get("puids")));
        // ResourceListFragment's shared tab: what those the account follows shared, as friendShared pages it.
        server.route("/apis/resource/sharedData", this::friendShared);
        // FolderShelfFragment: an item taken out of the account's library folder of cfid.
        server.route("/apis/resource/deleteFromFolder", request -> {
            AppServer.Account account = request.account();
            Map<String, Object> item = null;
            synchronized (this) {
                for (Map<String, Object> each : account == null ? new ArrayList<Map<String, Object>>()
                        : libraryByUid.computeIfAbsent(account.uid, k -> new ArrayList<>())) {
                    item = String.valueOf(each.get("cfid")).equals(request.params.get("cfid"))
                            && String.valueOf(each.get("key")).equals(request.params.get("key"))
                            && String.valueOf(each.get("cataid")).equals(request.params.get("cataid")) ? each : item;
                }
                if (item != null) {
                    libraryByUid.get(account.uid).remove(item);
                    removedByUid.computeIfAbsent(account.uid, k -> new ArrayList<>()).add(item);
                }
            }
            Map<String, Object> out = AppServer.result(item == null ? 0 : 1, item == null ? "no such resource in that folder" : null);
            out.put("msg", item == null ? null : "removed");
            request.send(out);
        });
        // A person's subscriptions (HisSubscriptionFragment, FolderManager's ResourceListLoadTask): the library of the account
        // of uid or puid, {"result":1,"channelList":[...]}; refused for no session or an unknown person.
        server.route("/apis/resource/subscribeByUid", request -> {
            AppServer.Account person = server.findAccount(request.params.get("uid"), request.params.get("puid"));
            if (request.account() == null || person == null) {
                request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no such person"));
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            synchronized (this) {
                out.put("channelList", new ArrayList<>(libraryByUid.getOrDefault(person.uid, new ArrayList<>())));
            }
            request.send(out);
        });
        // The flower dialog's subscription petal (FlowerDetailDialog.ShareStatusTask: uid, and the puid as cataId): whether
        // that person's library holds anything to show, {"result":1,"data":{"isExists":1|0}}; refused with no session.
        server.route("/apis/resource/sharedSubscribeExists", request -> {
            AppServer.Account person = server.findAccount(request.params.get("uid"), request.params.get("cataId"));
            if (request.account() == null || person == null) {
                request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no such person"));
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("isExists", libraryCount(person.uid) > 0 ? 1 : 0);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // A person's action track (SharedDataFragment, ActionTrackFragment: uid or puid): what that person shared, newest
        // first, a page at a time as friendShared sends it; refused with no session or for an unknown person.
        server.route("/apis/resource/dataActivity", request -> {
            AppServer.Account person = server.findAccount(request.params.get("uid"), request.params.get("puid"));
            if (request.account() == null || person == null) {
                request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no such person"));
                return;
            }
            List<Map<String, Object>> theirs = new ArrayList<>();
            synchronized (this) {
                for (Map<String, Object> item : shares) {
                    if (person.uid.equals(String.valueOf(item.get("uid")))) {
                        theirs.add(item);
                    }
                }
            }
            sendSharedPage(request, theirs);
        });
        // The check before a person's resource opens (checkResdataRights): key and cataid must name an item some account's
        // library holds; refused otherwise, or with no session.
        server.route("/apis/resource/checkResdataRights", request -> {
            boolean known = holders(item -> String.valueOf(item.get("key")).equals(request.params.get("key"))
                    && String.valueOf(item.get("cataid")).equals(request.params.get("cataid"))) > 0;
            request.send(request.account() == null ? AppServer.result(0, "not logged in")
                    : AppServer.result(known ? 1 : 0, known ? null : "no such resource"));
        });
        // A scanned code (CaptureISBNLoading: code): the book of that ISBN goes on the account's bookshelf, the library's
        // books (cataid 100000004), answered with a message; refused for a code no book has, or a book already there.
        server.route("/apis/resource/scanCode", request -> {
            AppServer.Account account = request.account();
            String isbn = String.valueOf(request.params.get("code")).trim();
            Map<String, Object> book;
            String refusal;
            synchronized (this) {
                book = books.get(isbn);
                refusal = account == null ? "not logged in" : book == null ? "no book has the code " + isbn
                        : libraryItem(account.uid, isbn) != null ? "the book is on your bookshelf already" : null;
                if (refusal == null) {
                    addToLibrary(account.uid, "100000004", isbn, book);
                }
            }
            Map<String, Object> out = AppServer.result(refusal == null ? 1 : 0, refusal);
            out.put("msg", refusal == null ? book.get("bookName") + " is on your bookshelf" : null);
            request.send(out);
        });
        // The subject market's page (the library's "subject market" row): the market's first page as HTML, each folder a link
        // whose tap calls CLIENT_SUBSCRIPTION_MARKET through the viewer's bridge with the folder's id.
        server.route("/circlemarket/subjectMarket", request -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(escape(request.params.getOrDefault("title", ""))).append("</title></head><body><ul>");
            for (Map<String, Object> item : marketChildren(0)) {
                Map<?, ?> content = (Map<?, ?>) item.get("content");
                Map<String, Object> call = new LinkedHashMap<>();
                call.put("hasSubItem", content.get("hasSubItem"));
                call.put("folderId", content.get("cfid"));
                call.put("folderName", content.get("folderName"));
                html.append("<li><a href=\"#\" data-protocol=\"CLIENT_SUBSCRIPTION_MARKET\" data-args=\"")
                        .append(escape(new com.google.gson.Gson().toJson(call)))
                        .append("\" onclick=\"window.androidjsbridge.postNotification(this.dataset.protocol, this.dataset.args)\">")
                        .append(escape(String.valueOf(content.get("folderName")))).append("</a></li>");
            }
            byte[] bytes = html.append("</ul></body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            request.exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
            request.exchange.sendResponseHeaders(200, bytes.length);
            request.exchange.getResponseBody().write(bytes);
        });
        // A recommended market folder a page names (CLIENT_SUBSCRIPTION_MARKET's folderId): its entries, as the market's first page.
        server.route("/circlemarket/recMarkets", request -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("channelList", marketChildren(parseCfid(request.params.get("folderId"))));
            out.put("totalPage", 1);
            request.send(out);
        });
        // A market folder's entries (MarketLoadTask: channelList, totalPage, as the market's first page); the folder's open count goes up.
        server.route("/apis/resource/updateTopicCount", request -> {
            long cfid = parseCfid(request.params.get("cfid"));
            Map<String, Object> folder = null;
            synchronized (this) {
                for (Map<String, Object> item : marketEntries) {
                    folder = String.valueOf(cfid).equals(item.get("id")) ? item : folder;
                }
            }
            if (folder == null) {
                request.send(AppServer.result(0, "no such folder"));
                return;
            }
            synchronized (this) {
                folder.put("topicCount", ((Number) folder.getOrDefault("topicCount", 0)).intValue() + 1);
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("channelList", marketChildren(cfid));
            out.put("totalPage", 1);
            request.send(out);
        });
    }

    /** How many accounts' libraries hold an item that matches. */
    private synchronized int holders(java.util.function.Predicate<Map<String, Object>> matches) {
        int holders = 0;
        for (List<Map<String, Object>> library : libraryByUid.values()) {
            holders += library.stream().anyMatch(matches) ? 1 : 0;
        }
        return holders;
    }

    /** How many follow each of puids (a JSON array), {"result":1,"msg":[{"puid","cnt"}]}, as a talent row shows it. */
    private void followerCounts(AppServer.Request request, String puidsJson) throws java.io.IOException {
        List<Map<String, Object>> counts = new ArrayList<>();
        com.google.gson.JsonArray puids;
        try {
            puids = new com.google.gson.Gson().fromJson(String.valueOf(puidsJson), com.google.gson.JsonArray.class);
        } catch (RuntimeException e) {
            puids = null;
        }
        for (int i = 0; puids != null && i < puids.size(); i++) {
            AppServer.Account person = server.findAccount(null, puids.get(i).getAsString());
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("puid", puids.get(i).getAsString());
            count.put("cnt", person == null || ContactsRoutes.of(server) == null ? 0 : ContactsRoutes.of(server).followers(person.uid));
            counts.add(count);
        }
        Map<String, Object> out = AppServer.result(request.account() == null ? 0 : 1, request.account() == null ? "not logged in" : null);
        out.put("msg", request.account() == null ? null : counts);
        request.send(out);
    }

    /**
     * What other accounts collected into their libraries (folders aside) or recommended and the account of puid has
     * not, most collected first, one page (page from 1, pageSize): {"result":1,"cpage","totalPage","count","channelList":[...]},
     * each entry with its subscriberCnt (the accounts holding it); no session is refused.
     */
    private void recommend(AppServer.Request request) throws java.io.IOException {
        AppServer.Account asker = request.account();
        if (asker == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        AppServer.Account account = server.findAccount(null, request.params.get("puid"));
        String uid = account != null ? account.uid : asker.uid;
        Map<String, Map<String, Object>> byItem = new LinkedHashMap<>();
        synchronized (this) {
            java.util.Set<String> own = new java.util.HashSet<>();
            for (Map<String, Object> item : libraryByUid.computeIfAbsent(uid, k -> new ArrayList<>())) {
                own.add(item.get("cataid") + "/" + item.get("key"));
            }
            for (Map.Entry<String, List<Map<String, Object>>> library : libraryByUid.entrySet()) {
                for (Map<String, Object> item : library.getKey().equals(uid) ? new ArrayList<Map<String, Object>>() : library.getValue()) {
                    String id = item.get("cataid") + "/" + item.get("key");
                    if ("100000017".equals(String.valueOf(item.get("cataid"))) || own.contains(id)) {
                        continue;
                    }
                    Map<String, Object> entry = byItem.get(id);
                    if (entry == null) {
                        entry = new LinkedHashMap<>();
                        entry.put("cataid", item.get("cataid"));
                        entry.put("key", item.get("key"));
                        entry.put("content", item.get("content"));
                        entry.put("subscriberCnt", 0);
                        byItem.put(id, entry);
                    }
                    entry.put("subscriberCnt", (Integer) entry.get("subscriberCnt") + 1);
                }
            }
            // What other accounts recommended (ChatRoutes' addRecommend), counted by the libraries holding it.
            for (AppServer.Account other : ChatRoutes.of(server) == null ? new ArrayList<AppServer.Account>() : server.accounts()) {
                for (com.google.gson.JsonObject item : other.uid.equals(uid) ? new ArrayList<com.google.gson.JsonObject>()
                        : ChatRoutes.of(server).recommendsOf(other.uid)) {
                    String id = item.get("cataid").getAsString() + "/" + item.get("key").getAsString();
                    if (!own.contains(id) && !byItem.containsKey(id)) {
                        Map<String, Object> entry = new LinkedHashMap<>();
                        entry.put("cataid", item.get("cataid").getAsString());
                        entry.put("key", item.get("key").getAsString());
                        com.google.gson.JsonElement content = item.get("content"); // the resource's content as text
                        entry.put("content", content != null && content.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(content.getAsString()) : content);
                        entry.put("subscriberCnt", holders(held -> id.equals(held.get("cataid") + "/" + held.get("key"))));
                        byItem.put(id, entry);
                    }
                }
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<>(byItem.values());
        ranked.sort((a, b) -> Integer.compare((Integer) b.get("subscriberCnt"), (Integer) a.get("subscriberCnt")));
        int page = Math.max(1, Integer.parseInt(request.params.getOrDefault("page", "1")));
        int size = Math.max(1, Integer.parseInt(request.params.getOrDefault("pageSize", "20")));
        int from = Math.min(ranked.size(), (page - 1) * size);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("cpage", page);
        out.put("totalPage", (ranked.size() + size - 1) / size);
        out.put("count", ranked.size());
        out.put("channelList", ranked.subList(from, Math.min(ranked.size(), from + size)));
        request.send(out);
    }

    /** Puts resinfo (cataid, key, content) into the account's library folder of cfid; answers the item as "msg". */
    private void collect(AppServer.Request request, String resinfo, String cfid) throws java.io.IOException {
        AppServer.Account account = request.account();
        com.google.gson.JsonObject info;
        try {
            info = new com.google.gson.Gson().fromJson(String.valueOf(resinfo), com.google.gson.JsonObject.class);
        } catch (RuntimeException e) {
            info = null;
        }
        if (account == null || info == null || !info.has("cataid") || !info.has("key")) {
            request.send(AppServer.result(0, account == null ? "not logged in" : "no resource to add"));
            return;
        }
        String cataid = info.get("cataid").getAsString();
        String key = info.get("key").getAsString();
        Object content = info.has("content") ? new com.google.gson.Gson().fromJson(info.get("content"), Object.class) : null;
        Map<String, Object> item;
        synchronized (this) {
            removeFromLibrary(account.uid, cataid, key);
            List<Map<String, Object>> library = libraryByUid.computeIfAbsent(account.uid, k -> new ArrayList<>());
            item = new LinkedHashMap<>();
            item.put("id", String.valueOf(nextCfid.getAndIncrement()));
            item.put("cataid", cataid);
            item.put("key", key);
            item.put("cfid", parseCfid(cfid));
            item.put("norder", library.size());
            item.put("content", content);
            library.add(item);
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", item);
        request.send(out);
    }

    /** Takes the account's library item of cataid and key out; answers it, or null. */
    private synchronized Map<String, Object> removeFromLibrary(String uid, String cataid, String key) {
        java.util.Iterator<Map<String, Object>> it = libraryByUid.computeIfAbsent(uid, k -> new ArrayList<>()).iterator();
        while (it.hasNext()) {
            Map<String, Object> item = it.next();
            if (cataid.equals(String.valueOf(item.get("cataid"))) && key.equals(String.valueOf(item.get("key")))) {
                it.remove();
                removedByUid.computeIfAbsent(uid, k -> new ArrayList<>()).add(item);
                return item;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static long parseCfid(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
