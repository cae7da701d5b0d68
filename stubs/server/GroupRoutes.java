/*
 * The server stand-in's routes for part "group": each user's group list (groups and group folders), creating
 * groups and folders, renaming folders, moving groups into folders and quitting a group; recommending groups others
 * created (circleList) and joining one (joinCircle); a member posts topics to a group (addTopic) and reads its board (topTopicList, topicListWithPoff); its creator reviews and releases pending ones; topic folders list per group and take topics. State lives in memory, per account.
 * Topics hold replies and scores (replyMeList lists others' replies to the account's topics and notices): markScore scores a topic; addReply and updateReply (TopicReplyEditorActivity's multipart post) answer the TData of
 * ReplyResult the reply editor reads. A group's profile: its info with the account's rights (groupInfo), its members
 * (memberList), its creator making or unmaking managers (setManager) and uploading its logo (uploadLogo, a multipart
 * "file"). A topic's page (topicBody) for its group's members, with its pictures, whose files topicImage serves.
 * A member praises a topic and takes the praise back (praiseTopic, unpraiseTopic); the topic's page tells the
 * praise count, whether the account praised it and who did, latest first.
 * A group's missions (getList: its mission groups as taskList, the missions of the asked status as message,
 * for its members); its creator has the showActivityManage right.
 * Pinning (topTopic; GroupReportActivity's report is LiveRoutes' /apis/group/report); topic folders made, edited and deleted; topics and replies deleted; a group
 * dismissed by its creator; the creator's switches (check, memberVisible, ...) shown in groupInfo; the account's
 * rights on a board (userAuth) in the board's answers; the account's own replies (myReplyList).
 * The board row's menu pins (topSet, topCancel), highlights (choiceSet, choiceCancel) and deletes (loadTopic); a reply's menu pins it
 * (replyTop) and the topic page lists the pinned ones (topReplyList); a reply-to-me row opens its topic at the reply
 * (replyPosition, then the topic's replies over https, getReplys2); the likes header counts the praises of the
 * account's topics it has not seen (unreadPraiseCount) and their list (praiseMeList) marks them seen; a topic's page
 * counts its readers (readPersonCount), whom its read count lists (topicReadPersons); the groups tab's quit of a group
 * its creator may dismiss dismisses it (quitCircleToCreater); the board's cover is replaced by its creator (uploadGroupCover).
 * A team's group (ContactsRoutes' createDeptGroup, addCreated) and the topics of the account's groups it has not opened (circleUnread).
 * The JSON shapes are those GroupListParser, GroupFolderEditorActivity,
 * CreateNewGroupActivity and the reply editor read.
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
        /** Its board's released topics and its members (set as its list is sent). */
        public int topic_Count;
        public int mem_count;
        /** Its creator's name (in recommendations). */
        public String createRealName;
        /** 1: the account whose list holds it is in it; 0 in recommendations. */
        public int status_join = 1;
        public List<Circle> list;
        /** The member's rights on the group (GroupAuth's field names): quit for members, dismiss for the creator. */
        public Map<String, Integer> groupAuth;
        /** The URLs of its cover pictures (the board's cover, uploadGroupCover), or null. */
        public List<String> introduceImgList;
        /** Its logo, which every group has (GroupImage's field names: imgUrl, litimg), at the address uploadLogo fills. */
        public Map<String, String> logo_img;
    }

    /** One topic of a group, with its replies. */
    public static class ServerTopic {
        public long id;
        public String uuid;
        public String bbsid;
        public String title;
        public String createrUid;
        public String content;
        /** When it was posted (ms). */
        public long createTime;
        /** The topic folder it is in (0: none). */
        public int folderId;
        /** Waiting in the group's review queue until a manager releases it. */
        public boolean pending;
        /** Pinned to the top of its board (topTopic). */
        public boolean top;
        /** Highlighted on its board by a manager (choiceSet). */
        public boolean choice;
        /** The uids of the members who opened its page, first read first. */
        public final java.util.Set<String> readers = new java.util.concurrent.CopyOnWriteArraySet<>();
        public final List<Reply> replies = new ArrayList<>();
        /** Scores by uid. */
        public final Map<String, Integer> scores = new ConcurrentHashMap<>();
        /** The uids of those who praised it, latest first. */
        public final List<String> praisedBy = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Its pictures (TopicImage's field names: imgUrl, litimg, width, height), in the order they were added. */
        public final List<Map<String, Object>> images = new java.util.concurrent.CopyOnWriteArrayList<>();
    }

    /** One reply, by its writer's uid. */
    public static class Reply {
        public int replyId;
        public String replyUuid;
        public String floor;
        public String content;
        public String createrUid;
        public String createrName;
        public long createTime;
        public int parentId;
        public String updateText;
        /** 1: pinned above the topic's other replies by a manager (replyTop). */
        public int top;
        /** Whether the topic's writer read it among the replies to them (ReplyMe's isRead). */
        public boolean read;
    }

    private static final Map<AppServer, GroupRoutes> byServer =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<AppServer, GroupRoutes>());
    private final Map<Long, ServerTopic> topics = new ConcurrentHashMap<>();
    /** Topic folders (TopicFolder's field names: id, name, folder_uuid, circleId), by id. */
    private final Map<Integer, Map<String, Object>> topicFolders = new ConcurrentHashMap<>();

    /** Per account (uid): folders and groups in the order they were made. */
    private final Map<String, List<Circle>> circlesByUser = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(5001);
    private AppServer server;
    /** The uids a group's creator made managers, by group id. */
    private final Map<String, java.util.Set<String>> managers = new ConcurrentHashMap<>();
    /** The logo file last uploaded for a group, by group id. */
    private final Map<String, byte[]> logos = new ConcurrentHashMap<>();

    /** Each server started gets its own, empty state. */
    public static void install(AppServer server) {
        GroupRoutes routes = new GroupRoutes();
        byServer.put(server, routes);
        routes.register(server);
        // ContactsFragment's team rows: per group of the account named, the topics others posted on its board it has not opened.
        server.route("/apis/group/circleUnread", r -> {
            Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (String id : r.account() == null ? new String[0] : String.valueOf(r.params.get("circleids")).split(",")) {
                Circle group = routes.find(r.account().uid, id.trim(), 0);
                for (ServerTopic topic : group == null ? new ArrayList<ServerTopic>() : routes.topics.values()) {
                    counts.merge(group.id, group.bbsid.equals(topic.bbsid) && !topic.pending && !r.account().uid.equals(topic.createrUid)
                            && !topic.readers.contains(r.account().uid) ? 1 : 0, Integer::sum);
                }
            }
            Map<String, Object> out = AppServer.result(r.account() == null ? 0 : 1, r.account() == null ? "not logged in" : null);
            out.put("data", java.util.Collections.singletonMap("circle", counts));
            r.send(out);
        });
    }

    /** The group routes of a started server. */
    public static GroupRoutes of(AppServer server) {
        return byServer.get(server);
    }

    /** The server's own add call (as a group member's post would make it): a topic in the group's board. */
    public ServerTopic addTopic(String bbsid, String title) {
        return addTopic(bbsid, title, null);
    }

    /** A topic the user of createrUid posted. */
    public ServerTopic addTopic(String bbsid, String title, String createrUid) {
        ServerTopic topic = new ServerTopic();
        topic.createrUid = createrUid;
        topic.createTime = System.currentTimeMillis();
        topic.id = nextId.getAndIncrement();
        topic.uuid = "t" + topic.id;
        topic.bbsid = bbsid;
        topic.title = title;
        topics.put(topic.id, topic);
        return topic;
    }

    /** The server's own add call: a reply another user wrote. */
    public Reply addReply(ServerTopic topic, String createrUid, String createrName, String content) {
        Reply reply = new Reply();
        synchronized (topic) {
            reply.replyId = (int) nextId.getAndIncrement();
            reply.replyUuid = "r" + reply.replyId;
            reply.content = content;
            reply.createrUid = createrUid;
            reply.createrName = createrName;
            reply.createTime = System.currentTimeMillis();
            reply.floor = String.valueOf(topic.replies.size() + 1);
            topic.replies.add(reply);
        }
        return reply;
    }

    /** The server's own add call (as a join another client made): the account of uid is a member of a new group. */
    public Circle addMembership(String uid, String name) {
        Circle group = new Circle();
        group.id = String.valueOf(nextId.getAndIncrement());
        group.bbsid = "bbs" + group.id;
        group.name = name;
        group.logo_img = logoImg(group.id);
        group.groupAuth = new java.util.HashMap<>();
        group.groupAuth.put("quit", 1);
        synchronized (this) {
            circles(uid).add(group);
        }
        return group;
    }

    /** A group the account of uid made (as createCircle makes it, outside any folder): ContactsRoutes' team groups. */
    public synchronized Circle addCreated(String uid, String name) {
        Circle group = addMembership(uid, name);
        group.isCreater = 1;
        group.groupAuth.put("dismiss", 1);
        return group;
    }

    /** The server's own add call (as a join another client made): the account of uid joins the group. */
    public synchronized void addMember(Circle group, String uid) {
        Circle copy = new Circle();
        copy.id = group.id;
        copy.bbsid = group.bbsid;
        copy.name = group.name;
        copy.logo_img = group.logo_img;
        copy.groupAuth = new java.util.HashMap<>();
        copy.groupAuth.put("quit", 1);
        circles(uid).add(copy);
    }

    /** A group's logo: the picture at its address and a thumbnail of it. */
    private static Map<String, String> logoImg(String id) {
        Map<String, String> logo = new java.util.LinkedHashMap<>();
        logo.put("imgUrl", "http://group.example/logo/" + id + ".jpg");
        logo.put("litimg", "http://group.example/logo/" + id + ".jpg?w=180&h=180");
        return logo;
    }

    /** The file of the logo last uploaded for the group of id, or null. */
    public byte[] logo(String groupId) {
        return logos.get(groupId);
    }

    /** Whether the creator of the group made the account of uid a manager. */
    public boolean isManager(String groupId, String uid) {
        return managers.getOrDefault(groupId, java.util.Collections.<String>emptySet()).contains(uid);
    }

    /** The groups (not folders) the account of uid is in, anywhere in its list. */
    public synchronized List<String> groupNames(String uid) {
        List<String> names = new ArrayList<>();
        for (Circle item : circles(uid)) {
            for (Circle each : item.isFolder == 1 ? item.list : java.util.Collections.singletonList(item)) {
                names.add(each.name);
            }
        }
        return names;
    }

    /** The server's own add call (as a group manager's client would make it): a topic folder of a group. */
    public int addTopicFolder(String groupId, String name) {
        Map<String, Object> folder = new java.util.LinkedHashMap<>();
        int id = (int) nextId.getAndIncrement();
        folder.put("id", id);
        folder.put("name", name);
        folder.put("folder_uuid", "f" + id);
        folder.put("circleId", Integer.parseInt(groupId));
        topicFolders.put(id, folder);
        return id;
    }

    public ServerTopic topic(long id) {
        return topics.get(id);
    }

    /** The topics of a board (bbsid), oldest first. */
    public List<ServerTopic> topicsOf(String bbsid) {
        List<ServerTopic> found = new ArrayList<>();
        for (ServerTopic topic : topics.values()) {
            if (topic.bbsid.equals(bbsid)) {
                found.add(topic);
            }
        }
        found.sort(java.util.Comparator.comparingLong(topic -> topic.id));
        return found;
    }

    /** The picture files topics carry, by id. */
    private final Map<Long, byte[]> imageFiles = new ConcurrentHashMap<>();

    /** The server's own add call (as the topic's writer uploads it): a picture of the topic; answers its URL. */
    public String addTopicImage(ServerTopic topic, byte[] file, int width, int height) {
        long id = nextId.getAndIncrement();
        imageFiles.put(id, file);
        String url = "http://group.example/apis/group/topicImage?id=" + id;
        Map<String, Object> image = new java.util.LinkedHashMap<>();
        image.put("imgUrl", url);
        image.put("litimg", url);
        image.put("width", width);
        image.put("height", height);
        topic.images.add(image);
        return url;
    }

    private void register(AppServer server) {
        this.server = server;
        server.route("/apis/topic/addReply", this::addReply);
        server.route("/apis/topic/updateReply", this::updateReply);
        server.route("/apis/topic/markScore", this::markScore);
        server.route("/apis/group/replyMeList", this::replyMeList);
        server.route("/apis/group/topicBody", this::topicBody);
        server.route("/apis/group/praiseTopic", r -> praise(r, true));
        server.route("/apis/group/unpraiseTopic", r -> praise(r, false));
        server.route("/apis/group/topicImage", r -> { // ?id=: a topic picture's file
            byte[] file = imageFiles.get(Long.parseLong(String.valueOf(r.params.getOrDefault("id", "0"))));
            if (file == null) {
                r.exchange.sendResponseHeaders(404, -1);
                return;
            }
            r.exchange.getResponseHeaders().set("Content-Type", "image/png");
            r.exchange.sendResponseHeaders(200, file.length);
            r.exchange.getResponseBody().write(file);
        });
        server.route("/apis/group/myCircleList", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            r.send(circleList(account.uid));
        });
        server.route("/apis/group/circleList", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            Map<String, Object> page = new java.util.HashMap<>();
            page.put("list", recommendations(account.uid));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", page);
            r.send(out);
        });
        server.route("/apis/group/joinCircle", r -> {
            AppServer.Account account = r.account();
            String id = r.params.get("groupId");
            Circle group = null;
            for (Circle each : account == null ? new ArrayList<Circle>() : recommendations(account.uid)) {
                group = each.id.equals(id) ? each : group;
            }
            if (group == null) {
                r.send(AppServer.result(0, account == null ? "not logged in"
                        : find(account.uid, id, 0) != null ? "already a member" : "no such group"));
                return;
            }
            group.status_join = 1;
            group.groupAuth = new java.util.HashMap<>();
            group.groupAuth.put("quit", 1);
            synchronized (this) {
                circles(account.uid).add(group);
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "joined the group");
            r.send(out);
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
            group.logo_img = logoImg(group.id);
            group.isCreater = 1;
            group.groupAuth = new java.util.HashMap<>(); // its creator's rights in the list: quitting dismisses it
            group.groupAuth.put("quit", 1);
            group.groupAuth.put("dismiss", 1);
            group.folderId = folder == null ? 0 : Long.parseLong(folder.id);
            synchronized (this) {
                (folder == null ? circles(account.uid) : folder.list).add(group);
            }
            r.send(data(group));
        });
        server.route("/apis/group/addTopic", this::addTopic);
        server.route("/apis/group/groupInfo", this::groupInfo);
        server.route("/ppt/groupAPI/getList", this::missionList);
        server.route("/apis/group/memberList", this::memberList);
        server.route("/apis/group/setManager", this::setManager);
        server.route("/apis/group/uploadLogo", this::uploadLogo);
        server.route("/apis/group/topicCheckList", this::topicCheckList);
        server.route("/apis/group/topTopicList", r -> {
            // The board's pinned topics (topTopic), then the board goes on to its pages; with the account's rights.
            Map<String, Object> page = new java.util.LinkedHashMap<>();
            List<Map<String, Object>> pinned = new ArrayList<>();
            for (ServerTopic topic : topics.values()) {
                if (topic.top && !topic.pending && topic.bbsid.equals(r.params.get("bbsid"))) {
                    Map<String, Object> item = new java.util.LinkedHashMap<>();
                    item.put("id", topic.id);
                    item.put("uuid", topic.uuid);
                    item.put("bbsid", topic.bbsid);
                    item.put("title", topic.title);
                    item.put("content", topic.content);
                    item.put("top", 1);
                    pinned.add(item);
                }
            }
            page.put("list", pinned);
            page.put("userAuth", userAuth(r.account(), r.params.get("bbsid")));
            Map<String, Object> out = AppServer.result(r.account() == null ? 0 : 1, r.account() == null ? "not logged in" : null);
            out.put("data", page);
            r.send(out);
        });
        server.route("/apis/group/topicListWithPoff", this::topicListWithPoff);
        server.route("/apis/group/topicFolderTree", r -> {
            AppServer.Account account = r.account();
            if (account == null || find(account.uid, r.params.get("groupId"), 0) == null) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "not a member of this group"));
                return;
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> folder : topicFolders.values()) {
                if (String.valueOf(folder.get("circleId")).equals(r.params.get("groupId"))) {
                    items.add(folder);
                }
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", items);
            r.send(out);
        });
        server.route("/apis/group/addTopicToFolderOrDefault", r -> {
            AppServer.Account account = r.account();
            Map<String, Object> folder = topicFolders.get((int) parseLong(r.params.get("folderId")));
            ServerTopic found = byUuid(r.params.get("topicUuid"));
            Circle group = account == null || folder == null ? null : find(account.uid, String.valueOf(folder.get("circleId")), 0);
            if (found == null || group == null || !group.bbsid.equals(found.bbsid)) {
                r.send(AppServer.result(0, found == null ? "no such topic" : "no such folder in the topic's group"));
                return;
            }
            found.folderId = (Integer) folder.get("id");
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "moved");
            r.send(out);
        });
        server.route("/apis/group/quitCircle", r -> {
            AppServer.Account account = r.account();
            Circle group = account == null || !account.uid.equals(r.params.get("uid")) ? null
                    : find(account.uid, r.params.get("groupId"), 0);
            if (group == null || group.isCreater == 1) {
                r.send(AppServer.result(0, group == null ? "not a member of this group" : "the creator cannot quit"));
                return;
            }
            synchronized (this) {
                remove(circles(account.uid), group);
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "left the group");
            r.send(out);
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
        registerSettings(server);
        registerMemberSwitches(server);
        registerTopicPage(server);
        registerSweep(server);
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

    /** A new reply (or a comment on parentId) of the account on a topic; content comes as a multipart part. */
    private void addReply(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        ServerTopic topic = topics.get(parseLong(r.params.get("topicId")));
        String content = trim(multipart(r).get("content"));
        if (account == null || topic == null || content.isEmpty()) {
            r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "a reply needs content"));
            return;
        }
        Reply reply = new Reply();
        synchronized (topic) {
            reply.replyId = (int) nextId.getAndIncrement();
            reply.replyUuid = "r" + reply.replyId;
            reply.content = content;
            reply.createrUid = account.uid;
            reply.createrName = account.name;
            reply.createTime = System.currentTimeMillis();
            reply.parentId = (int) parseLong(r.params.get("parentId"));
            reply.floor = String.valueOf(topic.replies.size() + 1);
            topic.replies.add(reply);
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", "reply sent");
        out.put("data", reply);
        r.send(out);
    }

    /**
     * A new topic of the account (TopicUploadTask's multipart post: topicTitle, topicContent) in a group it is in,
     * by the group's bbsid; answers TData of TopicEditResult.
     */
    private void addTopic(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        if (r.params.containsKey("topicUuid")) {
            release(r, account);
            return;
        }
        Map<String, String> parts = multipart(r);
        String title = trim(parts.get("topicTitle"));
        String content = trim(parts.get("topicContent"));
        boolean member = false;
        for (Circle item : account == null ? new ArrayList<Circle>() : new ArrayList<>(circles(account.uid))) {
            for (Circle each : item.isFolder == 1 ? item.list : java.util.Collections.singletonList(item)) {
                member |= each.bbsid != null && each.bbsid.equals(r.params.get("bbsid"));
            }
        }
        if (!member || (title.isEmpty() && content.isEmpty())) {
            r.send(AppServer.result(0, account == null ? "not logged in" : !member ? "not a member of this group" : "a topic needs a title or content"));
            return;
        }
        ServerTopic topic = addTopic(r.params.get("bbsid"), title, account.uid);
        topic.content = content;
        Map<String, Object> data = new java.util.LinkedHashMap<>();
        data.put("topicId", topic.id);
        data.put("create_time", topic.createTime);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", "topic posted");
        out.put("data", data);
        r.send(out);
    }

    /** The uids of the accounts in the group of id, the creator's first. */
    private synchronized List<String> members(String id) {
        List<String> uids = new ArrayList<>();
        for (String uid : circlesByUser.keySet()) {
            Circle held = find(uid, id, 0);
            if (held != null) {
                uids.add(held.isCreater == 1 ? 0 : uids.size(), uid);
            }
        }
        return uids;
    }

    /** A topic's page (TData of TopicBody: its text and pictures) for a member of its group; others are refused. */
    private void topicBody(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        ServerTopic topic = null;
        for (ServerTopic each : topics.values()) {
            topic = String.valueOf(each.id).equals(r.params.get("topicId")) ? each : topic;
        }
        if (!isMember(account, topic)) {
            r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "not a member of its group"));
            return;
        }
        Map<String, Object> body = new java.util.LinkedHashMap<>();
        body.put("id", topic.id);
        body.put("uuid", topic.uuid);
        body.put("title", topic.title);
        body.put("text_content", topic.content);
        body.put("img_data", new ArrayList<>(topic.images));
        body.put("reply_count", topic.replies.size());
        body.put("top", topic.top ? 1 : 0);
        body.put("choice", topic.choice ? 1 : 0);
        AppServer.Account writer = topic.createrUid == null ? null : server.findAccount(topic.createrUid, null);
        body.put("createrId", (int) parseLong(topic.createrUid));
        body.put("createrName", writer == null ? null : writer.name);
        body.put("userAuth", userAuth(account, topic.bbsid));
        topic.readers.add(account.uid);
        body.put("readPersonCount", topic.readers.size());
        body.put("isPraise", topic.praisedBy.contains(account.uid) ? 1 : 0);
        body.put("praise_count", topic.praisedBy.size());
        List<Map<String, Object>> praiseUsers = new ArrayList<>();
        for (String uid : topic.praisedBy) {
            AppServer.Account each = server.findAccount(uid, null);
            Map<String, Object> user = new java.util.LinkedHashMap<>();
            user.put("uid", Long.parseLong(uid));
            user.put("uname", each == null ? uid : each.name);
            praiseUsers.add(user);
        }
        body.put("praise_users", praiseUsers);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", body);
        r.send(out);
    }

    /** Whether the account is in the group whose board holds the topic. */
    private synchronized boolean isMember(AppServer.Account account, ServerTopic topic) {
        boolean member = false;
        for (Circle item : account == null || topic == null ? new ArrayList<Circle>() : circles(account.uid)) {
            for (Circle group : item.list != null ? item.list : java.util.Collections.singletonList(item)) {
                member |= group.isFolder == 0 && topic.bbsid.equals(group.bbsid);
            }
        }
        return member;
    }

    /** A member praises the topic of topicUuid (once) or takes the praise back; others are refused. */
    /** The topic of uuid, or null. */
    private ServerTopic byUuid(String uuid) {
        ServerTopic found = null;
        for (ServerTopic topic : topics.values()) {
            found = topic.uuid.equals(uuid) ? topic : found;
        }
        return found;
    }

    /** Every topic the server holds (the feed routes' topic list reads it). */
    java.util.Collection<ServerTopic> topics() {
        return topics.values();
    }

    void praise(AppServer.Request r, boolean praise) throws IOException {
        AppServer.Account account = r.account();
        ServerTopic topic = byUuid(r.params.get("topicUuid"));
        if (!isMember(account, topic)) {
            r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "not a member of its group"));
            return;
        }
        synchronized (topic) {
            if (praise == topic.praisedBy.contains(account.uid)) {
                r.send(AppServer.result(0, praise ? "already praised" : "not praised"));
                return;
            }
            if (praise) {
                topic.praisedBy.add(0, account.uid);
            } else {
                topic.praisedBy.remove(account.uid);
            }
        }
        r.send(AppServer.result(1, null));
    }

    /** A group's info for a member (TData of Group): its counts and the member's rights (GroupAuth's names). */
    private void groupInfo(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        Circle group = account == null ? null : find(account.uid, r.params.get("groupId"), 0);
        if (group == null) {
            r.send(AppServer.result(0, account == null ? "not logged in" : "not a member of this group"));
            return;
        }
        Map<String, Integer> auth = new java.util.HashMap<>();
        if (group.isCreater == 1) {
            for (String right : new String[]{"addMem", "delMem", "addManager", "dismiss", "modifyName",
                    "showActivityManage", "showTopicCheck", "modifyExpose", "modifyVisibleState", "addTopicFolder", "modifyTopicFolder",
                    "modifyShowPic"}) {
                auth.put(right, 1);
            }
        } else {
            auth.put("quit", 1);
        }
        Map<String, Object> info = new java.util.LinkedHashMap<>();
        info.put("id", group.id);
        info.put("bbsid", group.bbsid);
        info.put("name", group.name);
        info.put("logo_img", group.logo_img);
        info.put("isCreater", group.isCreater);
        info.put("status_join", 1);
        info.put("mem_count", members(group.id).size());
        info.put("topic_Count", topicCount(group.bbsid));
        info.put("groupAuth", auth);
        info.putAll(flags.getOrDefault(group.id, java.util.Collections.<String, Integer>emptyMap()));
        info.putAll(memberFlags.getOrDefault(group.id + "/" + account.uid, java.util.Collections.<String, Integer>emptyMap()));
        info.put("topicNeedCheckCount", pendingCount(group.bbsid));
        info.put("introduceImgList", group.introduceImgList);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", info);
        r.send(out);
    }

    /** Mission groups (MissionGroup's id, name) by group id. */
    private final Map<String, List<Map<String, Object>>> missionGroups = new ConcurrentHashMap<>();
    /** Missions (AttChatCourse's aid, title, planId; and their status) by group id. */
    private final Map<String, List<Map<String, Object>>> missions = new ConcurrentHashMap<>();

    /** The server's own add call (as the group's creator makes it): a mission group of the group; answers its id. */
    public String addMissionGroup(String groupId, String name) {
        Map<String, Object> plan = new java.util.LinkedHashMap<>();
        plan.put("id", String.valueOf(nextId.getAndIncrement()));
        plan.put("name", name);
        missionGroups.computeIfAbsent(groupId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(plan);
        return (String) plan.get("id");
    }

    /** The server's own add call: a mission in a mission group, of a status (0 not started, 1 going on, 2 ended). */
    public void addMission(String groupId, String planId, String title, int status) {
        Map<String, Object> course = new java.util.LinkedHashMap<>();
        course.put("aid", (int) nextId.getAndIncrement());
        course.put("title", title);
        course.put("planId", planId);
        course.put("status", status);
        missions.computeIfAbsent(groupId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(course);
    }

    /** A group's mission groups and its missions of the asked status, for its members. */
    private void missionList(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        String id = r.params.get("groupId");
        if (account == null || find(account.uid, id, 0) == null) {
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            out.put("status", 0);
            out.put("message", account == null ? "not logged in" : "not a member of this group");
            r.send(out);
            return;
        }
        List<Map<String, Object>> message = new ArrayList<>();
        for (Map<String, Object> course : missions.getOrDefault(id, java.util.Collections.<Map<String, Object>>emptyList())) {
            if (String.valueOf(course.get("status")).equals(r.params.get("status"))) {
                Map<String, Object> attachment = new java.util.LinkedHashMap<>();
                attachment.put("attachmentType", 15);
                attachment.put("att_chat_course", course);
                message.add(attachment);
            }
        }
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        out.put("status", 1);
        out.put("taskList", missionGroups.getOrDefault(id, java.util.Collections.<Map<String, Object>>emptyList()));
        out.put("message", message);
        r.send(out);
    }

    /** A group's members, one page (MemberListData of GroupMember), for its members. */
    private void memberList(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        String id = r.params.get("groupId");
        if (account == null || find(account.uid, id, 0) == null) {
            r.send(AppServer.result(0, account == null ? "not logged in" : "not a member of this group"));
            return;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        List<String> uids = members(id);
        for (String uid : uids) {
            AppServer.Account each = server.findAccount(uid, null);
            Map<String, Object> member = new java.util.LinkedHashMap<>();
            member.put("uid", uid);
            member.put("puid", each == null ? null : each.puid);
            member.put("name", each == null ? uid : each.name);
            member.put("manager", uid.equals(uids.get(0)) || isManager(id, uid) ? 1 : 0);
            list.add(member);
        }
        Map<String, Object> page = new java.util.LinkedHashMap<>();
        page.put("list", list);
        page.put("lastPage", 1);
        page.put("lastId", "");
        page.put("lastJoinTime", "");
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", page);
        r.send(out);
    }

    /** The group's creator uploads its logo (the multipart part "file"); answers the logo's URL with its size. */
    private void uploadLogo(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        String id = r.params.get("groupId");
        Circle group = account == null || !account.uid.equals(r.params.get("uid")) ? null : find(account.uid, id, 0);
        byte[] file = r.part("file");
        if (group == null || group.isCreater != 1 || file == null || file.length == 0) {
            r.send(AppServer.result(0, group == null || group.isCreater != 1 ? "only the group's creator changes its logo"
                    : "no logo file"));
            return;
        }
        logos.put(id, file);
        Map<String, Object> logo = new java.util.LinkedHashMap<>();
        logo.put("logo", "http://group.example/logo/" + id + ".jpg?w=180&h=180");
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", "logo saved");
        out.put("data", logo);
        r.send(out);
    }

    /** The group's creator makes (flag 1) or unmakes (0) a member a manager; answers TData of GroupMember. */
    private void setManager(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        String id = r.params.get("groupId");
        String memberUid = r.params.get("memberUid");
        Circle group = account == null ? null : find(account.uid, id, 0);
        if (group == null || group.isCreater != 1 || memberUid == null || memberUid.equals(account.uid)
                || !members(id).contains(memberUid)) {
            r.send(AppServer.result(0, group == null || group.isCreater != 1 ? "only the group's creator sets managers"
                    : "not a member of this group"));
            return;
        }
        java.util.Set<String> set = managers.computeIfAbsent(id, k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        if ("1".equals(r.params.get("flag"))) {
            set.add(memberUid);
        } else {
            set.remove(memberUid);
        }
        Map<String, Object> member = new java.util.LinkedHashMap<>();
        member.put("uid", memberUid);
        member.put("manager", set.contains(memberUid) ? 1 : 0);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", member);
        r.send(out);
    }

    /** The creator of the group of bbsid may review its topics. */
    private boolean manages(AppServer.Account account, String bbsid) {
        for (Circle item : account == null ? new ArrayList<Circle>() : new ArrayList<>(circles(account.uid))) {
            if (item.isFolder == 0 && item.isCreater == 1 && item.bbsid.equals(bbsid)) {
                return true;
            }
        }
        return false;
    }

    /** The review queue of a group (TopicOffsetListData of TopicCheck), for its managers only. */
    private void topicCheckList(AppServer.Request r) throws IOException {
        String bbsid = r.params.get("bbsid");
        if (!manages(r.account(), bbsid)) {
            r.send(AppServer.result(0, "no right to review this group's topics"));
            return;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (ServerTopic topic : topics.values()) {
            if (topic.pending && topic.bbsid.equals(bbsid)) {
                Map<String, Object> item = new java.util.LinkedHashMap<>();
                item.put("id", topic.id);
                item.put("uuid", topic.uuid);
                item.put("bbsid", topic.bbsid);
                item.put("title", topic.title);
                item.put("content", topic.content);
                items.add(item);
            }
        }
        Map<String, Object> page = new java.util.LinkedHashMap<>();
        page.put("list", items);
        page.put("allCount", items.size());
        page.put("pageSize", items.size());
        page.put("lastPage", 1);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", page);
        r.send(out);
    }

    /**
     * A page of a group's board (by bbsid): its released topics, newest first, after the id in lastValue, each with the
     * folder it is in, and the group's topic folders (TopicOffsetData's field names); with a folderUuid, that folder's
     * topics only.
     */
    private void topicListWithPoff(AppServer.Request r) throws IOException {
        String bbsid = String.valueOf(r.params.get("bbsid"));
        long after = parseLong(r.params.get("lastValue"));
        int pageSize = (int) Math.max(1, parseLong(r.params.get("pageSize")));
        if (r.account() == null) {
            r.send(AppServer.result(0, "not logged in"));
            return;
        }
        // A folder's uuid asks for that folder's topics only; none (the board) for all of them.
        String folderUuid = r.params.get("folderUuid") == null ? "" : r.params.get("folderUuid");
        List<ServerTopic> board = new ArrayList<>();
        for (ServerTopic topic : topics.values()) {
            Map<String, Object> in = topicFolders.get(topic.folderId);
            if (!topic.pending && topic.bbsid.equals(bbsid) && (after == 0 || topic.id < after)
                    && (folderUuid.isEmpty() || in != null && folderUuid.equals(in.get("folder_uuid")))) {
                board.add(topic);
            }
        }
        board.sort((a, b) -> Long.compare(b.id, a.id));
        List<Map<String, Object>> items = new ArrayList<>();
        for (ServerTopic topic : board.subList(0, Math.min(pageSize, board.size()))) {
            Map<String, Object> item = new java.util.LinkedHashMap<>();
            item.put("id", topic.id);
            item.put("uuid", topic.uuid);
            item.put("bbsid", topic.bbsid);
            item.put("title", topic.title);
            item.put("content", topic.content);
            item.put("top", topic.top ? 1 : 0);
            item.put("choice", topic.choice ? 1 : 0);
            item.put("createrId", (int) parseLong(topic.createrUid));
            AppServer.Account writer = topic.createrUid == null ? null : server.findAccount(topic.createrUid, null);
            item.put("create_puid", writer == null ? null : writer.puid);
            item.put("createrName", writer == null ? null : writer.name);
            item.put("create_time", topic.createTime);
            item.put("reply_count", topic.replies.size());
            item.put("praise_count", topic.praisedBy.size());
            item.put("isPraise", topic.praisedBy.contains(r.account().uid) ? 1 : 0);
            Map<String, Object> in = topicFolders.get(topic.folderId);
            if (in != null) {
                // The folder it is in, as the row's folder link (PrefixItem, type 1).
                Map<String, Object> link = new java.util.LinkedHashMap<>();
                link.put("folderName", in.get("name"));
                link.put("circleId", String.valueOf(in.get("circleId")));
                link.put("folderId", in.get("id"));
                Map<String, Object> prefix = new java.util.LinkedHashMap<>();
                prefix.put("prefixType", 1);
                prefix.put("prefixFolder", link);
                item.put("prefix", java.util.Collections.singletonList(prefix));
            }
            items.add(item);
        }
        List<Map<String, Object>> folders = new ArrayList<>();
        for (Map<String, Object> folder : topicFolders.values()) {
            if (bbsid.equals("bbs" + folder.get("circleId")) && after == 0 && folderUuid.isEmpty()) {
                folders.add(folder);
            }
        }
        Map<String, Object> page = new java.util.LinkedHashMap<>();
        page.put("list", items);
        page.put("folder_list", folders);
        page.put("userAuth", userAuth(r.account(), bbsid));
        page.put("allCount", board.size());
        page.put("pageSize", pageSize);
        page.put("lastValue", items.isEmpty() ? "" : String.valueOf(items.get(items.size() - 1).get("id")));
        page.put("lastPage", board.size() <= pageSize ? 1 : 0);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", page);
        r.send(out);
    }

    /** Releases a topic of the review queue (addTopic with topicUuid); a manager's act only. */
    private void release(AppServer.Request r, AppServer.Account account) throws IOException {
        ServerTopic found = null;
        for (ServerTopic topic : topics.values()) {
            if (topic.pending && topic.uuid.equals(r.params.get("topicUuid")) && topic.bbsid.equals(r.params.get("bbsid"))) {
                found = topic;
            }
        }
        if (found == null || !manages(account, found.bbsid)) {
            r.send(AppServer.result(0, found == null ? "no such topic to review" : "no right to review this group's topics"));
            return;
        }
        found.pending = false;
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", "topic released");
        r.send(out);
    }

    /** Edits a reply; only its writer may. */
    private void updateReply(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        ServerTopic topic = topics.get(parseLong(r.params.get("topicId")));
        String content = trim(multipart(r).get("content"));
        Reply reply = null;
        if (topic != null) {
            for (Reply each : topic.replies) {
                if (String.valueOf(each.replyId).equals(r.params.get("replyId"))) {
                    reply = each;
                }
            }
        }
        if (account == null || reply == null || !account.uid.equals(reply.createrUid) || content.isEmpty()) {
            r.send(AppServer.result(0, reply == null ? "no such reply" : content.isEmpty() ? "a reply needs content" : "not your reply"));
            return;
        }
        reply.content = content;
        reply.updateText = "edited";
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", "reply edited");
        out.put("data", reply);
        r.send(out);
    }

    /**
     * Scores a topic (type 1) for the account, 0 to 100; a later score of the same user replaces the earlier.
     * Answers the topic's ScoreItem (avg_score, my_score) as "data".
     */
    private void markScore(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        ServerTopic topic = "1".equals(r.params.get("type")) ? topics.get(parseLong(r.params.get("id"))) : null;
        long score = parseLong(r.params.get("score"));
        if (account == null || topic == null || score < 0 || score > 100) {
            r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "a score is 0 to 100"));
            return;
        }
        topic.scores.put(account.uid, (int) score);
        double sum = 0;
        for (int each : topic.scores.values()) {
            sum += each;
        }
        Map<String, Object> item = new java.util.LinkedHashMap<>();
        item.put("avg_score", sum / topic.scores.size());
        item.put("my_score", score);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", "scored");
        out.put("data", item);
        r.send(out);
    }

    /** Marks read the reply (by its msgId, the reply's id) of another to a topic of the uid's; false if there is none. */
    public boolean markReplyRead(String uid, int msgId) {
        for (ServerTopic topic : topics.values()) {
            for (Reply reply : topic.replies) {
                if (reply.replyId == msgId && uid.equals(topic.createrUid) && !uid.equals(reply.createrUid)) {
                    reply.read = true;
                    return true;
                }
            }
        }
        return false;
    }

    /** The messages (msgIds) each account deleted from its replies to it, by uid. */
    private final Map<String, java.util.Set<Integer>> deletedNews = new ConcurrentHashMap<>();

    /** The account of uid deletes the message msgId from its replies to it. */
    public void deleteNews(String uid, int msgId) {
        deletedNews.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(msgId);
    }

    /** Whether the account of uid deleted the message msgId from its replies to it. */
    public boolean newsDeleted(String uid, int msgId) {
        return deletedNews.getOrDefault(uid, java.util.Collections.<Integer>emptySet()).contains(msgId);
    }

    /** Replies of others to the account's topics, newest first, as ReplyMe items in a ListData page. */
    private void replyMeList(AppServer.Request r) throws IOException {
        AppServer.Account account = r.account();
        if (account == null) {
            r.send(AppServer.result(0, "not logged in"));
            return;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (ServerTopic topic : topics.values()) {
            if (!account.uid.equals(topic.createrUid)) {
                continue;
            }
            for (Reply reply : topic.replies) {
                if (account.uid.equals(reply.createrUid) || newsDeleted(account.uid, reply.replyId)) {
                    continue;
                }
                Map<String, Object> item = new java.util.LinkedHashMap<>();
                item.put("id", reply.replyId);
                item.put("replyId", reply.replyId);
                item.put("msgId", reply.replyId);
                item.put("isRead", reply.read ? 1 : 0);
                item.put("content", reply.content);
                item.put("create_time", reply.createTime);
                item.put("creater_id", (int) parseLong(reply.createrUid));
                item.put("creater_name", reply.createrName);
                Map<String, Object> about = new java.util.LinkedHashMap<>();
                about.put("tId", topic.id);
                about.put("tTitle", topic.title);
                item.put("topic", about);
                Circle group = byBbsid(account, topic.bbsid);
                if (group != null) { // the group it was posted in, which the row opens the topic in
                    Map<String, Object> circle = new java.util.LinkedHashMap<>();
                    circle.put("cId", (int) parseLong(group.id));
                    circle.put("cName", group.name);
                    item.put("circle", circle);
                }
                items.add(item);
            }
        }
        for (com.google.gson.JsonObject notice : NotifyRoutes.notices) { // others' replies to the account's notices (replyType 3)
            if (!account.uid.equals(notice.get("createrId").getAsString()) || NotifyRoutes.deletedBy(notice, account.uid)) {
                continue;
            }
            for (com.google.gson.JsonElement each : notice.getAsJsonArray("replies")) {
                com.google.gson.JsonObject reply = each.getAsJsonObject();
                if (!account.uid.equals(reply.get("creater_id").getAsString())) {
                    Map<String, Object> item = new java.util.LinkedHashMap<>();
                    item.put("id", reply.get("id").getAsInt());
                    item.put("replyId", reply.get("id").getAsInt());
                    item.put("replyType", 3);
                    item.put("noticeId", notice.get("id").getAsInt());
                    item.put("notice", new java.util.LinkedHashMap<>());
                    item.put("content", reply.get("content").getAsString());
                    item.put("create_time", reply.get("create_time").getAsLong());
                    item.put("creater_id", reply.get("creater_id").getAsInt());
                    item.put("creater_name", reply.get("creater_name").getAsString());
                    items.add(item);
                }
            }
        }
        items.sort((a, b) -> Long.compare((Long) b.get("create_time"), (Long) a.get("create_time")));
        Map<String, Object> page = new java.util.LinkedHashMap<>();
        page.put("list", items);
        page.put("page", 1);
        page.put("pageCount", 1);
        page.put("allCount", items.size());
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", page);
        r.send(out);
    }

    /** The text parts of a multipart/form-data body (or the form parameters of any other body). */
    static Map<String, String> multipart(AppServer.Request r) {
        Map<String, String> parts = new java.util.HashMap<>(r.params);
        for (String[] part : r.parts()) {
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part[0]);
            if (name.find() && !part[0].contains("filename=")) {
                parts.put(name.group(1), new String(part[1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** GroupListParser's list mode: the page fields and "data" beside "result", folders holding their groups. */
    private Map<String, Object> circleList(String uid) {
        List<Circle> items;
        synchronized (this) {
            items = new ArrayList<>(circles(uid));
            for (Circle item : items) {
                for (Circle group : item.isFolder == 1 ? item.list : java.util.Collections.singletonList(item)) {
                    group.topic_Count = topicCount(group.bbsid);
                    group.mem_count = members(group.id).size();
                }
            }
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("allCount", items.size());
        out.put("page", 1);
        out.put("pageCount", 1);
        out.put("pageSize", items.size());
        out.put("data", items);
        return out;
    }

    /** Groups others created that the account of uid is not in, as copies for its list (status_join 0). */
    synchronized List<Circle> recommendations(String uid) {
        List<Circle> out = new ArrayList<>();
        for (Map.Entry<String, List<Circle>> user : circlesByUser.entrySet()) {
            for (Circle item : user.getKey().equals(uid) ? new ArrayList<Circle>() : user.getValue()) {
                if (item.isFolder == 0 && item.isCreater == 1 && find(uid, item.id, 0) == null) {
                    Circle copy = new Circle();
                    copy.id = item.id;
                    copy.bbsid = item.bbsid;
                    copy.name = item.name;
                    copy.logo_img = item.logo_img;
                    copy.status_join = 0;
                    AppServer.Account creator = server.findAccount(user.getKey(), null);
                    copy.createRealName = creator == null ? null : creator.name;
                    copy.mem_count = members(item.id).size();
                    copy.topic_Count = topicCount(item.bbsid);
                    out.add(copy);
                }
            }
        }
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

    // ---- pinning, topic folders made and edited, a group dismissed, the creator's settings ----

    /** The settings a group's creator switched (Group's field names: isCheck, memberVisible, ...), by group id. */
    private final Map<String, Map<String, Integer>> flags = new ConcurrentHashMap<>();

    /** The group of id with the settings its creator switched on (the server's own admin view). */
    public Map<String, Integer> settings(String groupId) {
        return flags.getOrDefault(groupId, java.util.Collections.<String, Integer>emptyMap());
    }

    /** The topic folder of a uuid, or null. */
    public Map<String, Object> topicFolder(String uuid) {
        for (Map<String, Object> folder : topicFolders.values()) {
            if (folder.get("folder_uuid").equals(uuid)) {
                return folder;
            }
        }
        return null;
    }

    /** The released topics of a board. */
    private int topicCount(String bbsid) {
        return topicsOf(bbsid).size() - pendingCount(bbsid);
    }

    private int pendingCount(String bbsid) {
        int count = 0;
        for (ServerTopic topic : topics.values()) {
            count += topic.pending && topic.bbsid.equals(bbsid) ? 1 : 0;
        }
        return count;
    }

    /** The account's group of bbsid, or null. */
    synchronized Circle byBbsid(AppServer.Account account, String bbsid) {
        for (Circle item : account == null ? new ArrayList<Circle>() : circles(account.uid)) {
            for (Circle group : item.list != null ? item.list : java.util.Collections.singletonList(item)) {
                if (group.isFolder == 0 && group.bbsid != null && group.bbsid.equals(bbsid)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * The account's rights on a board (UserAuth: groupAuth, operationAuth, replyAuth): every member posts and replies;
     * its creator and managers also pin, edit, delete and file topics.
     */
    private Map<String, Object> userAuth(AppServer.Account account, String bbsid) {
        Circle group = byBbsid(account, bbsid);
        Map<String, Object> auth = new java.util.LinkedHashMap<>();
        if (group == null) {
            return auth;
        }
        boolean manages = group.isCreater == 1 || isManager(group.id, account.uid);
        Map<String, Integer> operation = new java.util.LinkedHashMap<>();
        operation.put("add", 1);
        for (String right : new String[]{"delete", "update", "topSet", "addTopicToFolder", "delTopicFromFolder"}) {
            operation.put(right, manages ? 1 : 0);
        }
        Map<String, Integer> reply = new java.util.LinkedHashMap<>();
        reply.put("add", 1);
        reply.put("delete", manages ? 1 : 0);
        Map<String, Integer> groupAuth = new java.util.LinkedHashMap<>();
        groupAuth.put(group.isCreater == 1 ? "dismiss" : "quit", 1);
        groupAuth.put("addTopicFolder", manages ? 1 : 0);
        groupAuth.put("modifyTopicFolder", manages ? 1 : 0);
        auth.put("groupAuth", groupAuth);
        auth.put("operationAuth", operation);
        auth.put("replyAuth", reply);
        return auth;
    }

    private void registerSettings(AppServer server) {
        // ReplyMeFragment's "my replies": the account's replies on topics, newest first, as ReplyMe items in a page.
        server.route("/apis/group/myReplyList", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            String keyword = r.params.getOrDefault("keyword", "");
            List<Map<String, Object>> items = new ArrayList<>();
            for (ServerTopic topic : topics.values()) {
                for (Reply reply : topic.replies) {
                    if (account.uid.equals(reply.createrUid) && reply.content.contains(keyword)) {
                        Map<String, Object> item = new java.util.LinkedHashMap<>();
                        item.put("id", reply.replyId);
                        item.put("replyId", reply.replyId);
                        item.put("content", reply.content);
                        item.put("create_time", reply.createTime);
                        item.put("creater_id", (int) parseLong(reply.createrUid));
                        item.put("creater_name", reply.createrName);
                        Map<String, Object> about = new java.util.LinkedHashMap<>();
                        about.put("tId", topic.id);
                        about.put("tTitle", topic.title);
                        item.put("topic", about);
                        items.add(item);
                    }
                }
            }
            items.sort((a, b) -> Long.compare((Long) b.get("create_time"), (Long) a.get("create_time")));
            int pageSize = (int) Math.max(1, parseLong(r.params.get("pageSize")));
            int page = (int) Math.max(1, parseLong(r.params.get("page")));
            Map<String, Object> out = AppServer.result(1, null);
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("list", items.subList(Math.min(items.size(), (page - 1) * pageSize), Math.min(items.size(), page * pageSize)));
            data.put("page", page);
            data.put("pageCount", (items.size() + pageSize - 1) / pageSize);
            data.put("allCount", items.size());
            out.put("data", data);
            r.send(out);
        });
        // A topic deleted (by topicUuid or uuid, or topicId) by its writer or its group's creator or managers.
        server.route("/apis/group/deleteTopic", r -> {
            AppServer.Account account = r.account();
            String uuid = r.params.getOrDefault("topicUuid", r.params.get("uuid"));
            ServerTopic topic = null;
            for (ServerTopic each : topics.values()) {
                topic = each.uuid.equals(uuid) || String.valueOf(each.id).equals(r.params.get("topicId")) ? each : topic;
            }
            Circle group = topic == null ? null : byBbsid(account, topic.bbsid);
            if (group == null || !(account.uid.equals(topic.createrUid) || group.isCreater == 1 || isManager(group.id, account.uid))) {
                r.send(AppServer.result(0, topic == null ? "no such topic" : "not allowed to delete this topic"));
                return;
            }
            topics.remove(topic.id);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "topic deleted");
            r.send(out);
        });
        // A reply deleted (topicId and replyId, or replyUuid) by its writer or the topic's group's creator or managers.
        server.route("/apis/group/deleteReply", r -> {
            AppServer.Account account = r.account();
            ServerTopic topic = null;
            Reply reply = null;
            for (ServerTopic each : topics.values()) {
                for (Reply one : each.replies) {
                    if (one.replyUuid.equals(r.params.get("replyUuid")) || String.valueOf(one.replyId).equals(r.params.get("replyId"))
                            && String.valueOf(each.id).equals(r.params.get("topicId"))) {
                        topic = each;
                        reply = one;
                    }
                }
            }
            Circle group = topic == null ? null : byBbsid(account, topic.bbsid);
            if (group == null || !(account.uid.equals(reply.createrUid) || group.isCreater == 1 || isManager(group.id, account.uid))) {
                r.send(AppServer.result(0, reply == null ? "no such reply" : "not allowed to delete this reply"));
                return;
            }
            topic.replies.remove(reply);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "reply deleted");
            r.send(out);
        });
        // A topic folder of the group deleted by its creator or managers; its topics stay on the board, in no folder.
        server.route("/apis/group/deleteTopicFolder", r -> {
            AppServer.Account account = r.account();
            Circle group = account == null ? null : find(account.uid, r.params.get("groupId"), 0);
            Map<String, Object> folder = topicFolders.get((int) parseLong(r.params.get("folderId")));
            if (group == null || folder == null || !folder.get("circleId").toString().equals(group.id)
                    || !(group.isCreater == 1 || isManager(group.id, account.uid))) {
                r.send(AppServer.result(0, group == null || folder == null ? "no such folder in this group" : "not allowed"));
                return;
            }
            topicFolders.remove(folder.get("id"));
            for (ServerTopic topic : topics.values()) {
                topic.folderId = topic.folderId == (Integer) folder.get("id") ? 0 : topic.folderId;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "folder deleted");
            r.send(out);
        });
        // A topic pinned to (or taken off) the top of its board, by its group's creator or managers.
        server.route("/apis/group/topTopic", r -> pin(r, true));
        server.route("/apis/group/untopTopic", r -> pin(r, false));
        // A topic folder of a group (under pid), made by its creator or a manager; answers it as "data".
        server.route("/apis/group/createTopicFolder", r -> {
            AppServer.Account account = r.account();
            Circle group = account == null ? null : find(account.uid, r.params.get("groupId"), 0);
            String name = trim(r.params.get("name"));
            if (group == null || !(group.isCreater == 1 || isManager(group.id, account.uid)) || name.isEmpty()) {
                r.send(AppServer.result(0, group == null ? "not a member of this group"
                        : name.isEmpty() ? "a folder needs a name" : "only the group's managers make folders"));
                return;
            }
            for (Map<String, Object> folder : topicFolders.values()) {
                if (folder.get("circleId").toString().equals(group.id) && name.equals(folder.get("name"))) {
                    r.send(AppServer.result(0, "a folder of that name exists"));
                    return;
                }
            }
            Map<String, Object> folder = topicFolders.get(addTopicFolder(group.id, name));
            folder.put("pid", (int) parseLong(r.params.get("pid")));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", folder);
            r.send(out);
        });
        // A topic folder renamed and moved under targetFolderId (0: the top level), in the group of bbsid.
        server.route("/apis/group/updateTopicFolder", r -> {
            AppServer.Account account = r.account();
            Circle group = byBbsid(account, r.params.get("bbsid"));
            Map<String, Object> folder = topicFolder(String.valueOf(r.params.get("folderUuid")));
            String name = trim(r.params.get("name"));
            int target = (int) parseLong(r.params.get("targetFolderId"));
            if (group == null || folder == null || !folder.get("circleId").toString().equals(group.id)
                    || !(group.isCreater == 1 || isManager(group.id, account.uid)) || name.isEmpty()
                    || target == (Integer) folder.get("id")) {
                r.send(AppServer.result(0, group == null || folder == null ? "no such folder in this group"
                        : name.isEmpty() ? "a folder needs a name" : "not allowed"));
                return;
            }
            folder.put("name", name);
            folder.put("pid", target);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "folder saved");
            out.put("data", folder);
            r.send(out);
        });
        // The creator dismisses a group (the profile's dismissGroup; the tab row's quit for one it may dismiss,
        // quitCircleToCreater): it leaves every member's list.
        AppServer.Handler dismiss = r -> {
            AppServer.Account account = r.account();
            Circle group = account == null || !account.puid.equals(r.params.get("puid")) ? null
                    : find(account.uid, r.params.get("groupId"), 0);
            if (group == null || group.isCreater != 1) {
                r.send(AppServer.result(0, group == null ? "not a member of this group" : "only the creator dismisses a group"));
                return;
            }
            synchronized (this) {
                for (String uid : members(group.id)) {
                    remove(circles(uid), find(uid, group.id, 0));
                }
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "group dismissed");
            r.send(out);
        };
        server.route("/apis/group/dismissGroup", dismiss);
        server.route("/apis/group/quitCircleToCreater", dismiss);
        // The creator's switches (flag 1 on, 0 off), kept under Group's field names and shown in groupInfo.
        String[][] switches = {{"check", "isCheck"}, {"memberVisible", "memberVisible"}, {"showQrcode", "showQrcode"},
                {"lockAdd", "lockAdd"}, {"showPic", "showPic"}, {"showInList", "isShow"}};
        for (final String[] each : switches) {
            server.route("/apis/group/" + each[0], r -> {
                AppServer.Account account = r.account();
                Circle group = account == null ? null : find(account.uid, r.params.get("groupId"), 0);
                if (group == null || group.isCreater != 1) {
                    r.send(AppServer.result(0, group == null ? "not a member of this group" : "only the group's creator changes its settings"));
                    return;
                }
                int flag = "1".equals(r.params.get("flag")) ? 1 : 0;
                flags.computeIfAbsent(group.id, k -> new ConcurrentHashMap<>()).put(each[1], flag);
                Map<String, Object> out = AppServer.result(1, null);
                out.put("msg", "saved");
                r.send(out);
            });
        }
    }

    /** The uids that praised each reply, by reply id. */
    private final Map<Integer, java.util.Set<String>> replyPraisers = new ConcurrentHashMap<>();

    /** The switches each member sets for itself (attention, showActivity), by group id and uid. */
    private final Map<String, Map<String, Integer>> memberFlags = new ConcurrentHashMap<>();

    private void registerMemberSwitches(AppServer server) {
        // A member follows the group (attention) or shows its activities (showActivity) for itself (flag 1 on, 0 off).
        for (final String name : new String[]{"attention", "showActivity"}) {
            server.route("/apis/group/" + name, r -> {
                AppServer.Account account = r.account();
                Circle group = account == null || !account.puid.equals(r.params.get("puid")) ? null
                        : find(account.uid, r.params.get("groupId"), 0);
                if (group == null) {
                    r.send(AppServer.result(0, account == null ? "not logged in" : "not a member of this group"));
                    return;
                }
                memberFlags.computeIfAbsent(group.id + "/" + account.uid, k -> new ConcurrentHashMap<>())
                        .put(name, "1".equals(r.params.get("flag")) ? 1 : 0);
                Map<String, Object> out = AppServer.result(1, null);
                out.put("msg", "saved");
                r.send(out);
            });
        }
    }

    private void registerTopicPage(AppServer server) {
        // TopicBodyFragment (TData of UserAuth): the account's rights on a topic of its group.
        server.route("/apis/group/userAuth", r -> {
            AppServer.Account account = r.account();
            Circle group = account == null ? null : find(account.uid, r.params.get("groupId"), 0);
            if (group == null) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "not a member of this group"));
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", userAuth(account, group.bbsid));
            r.send(out);
        });
        // TopicBodyFragment (TDataList of TopicReply): a topic's replies, oldest first, those holding the keyword,
        // one page; for its group's members.
        server.route("/apis/group/replyList", r -> {
            AppServer.Account account = r.account();
            ServerTopic topic = topics.get(parseLong(r.params.get("topicId")));
            if (!isMember(account, topic)) {
                r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "not a member of its group"));
                return;
            }
            String keyword = r.params.getOrDefault("keyword", "");
            List<Map<String, Object>> items = new ArrayList<>();
            for (Reply reply : topic.replies) {
                if (reply.content.contains(keyword)) {
                    Map<String, Object> item = replyItem(topic, reply, account);
                    items.add(item);
                }
            }
            int pageSize = (int) Math.max(1, parseLong(r.params.get("pageSize")));
            int page = (int) Math.max(1, parseLong(r.params.get("page")));
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("list", items.subList(Math.min(items.size(), (page - 1) * pageSize), Math.min(items.size(), page * pageSize)));
            data.put("page", page);
            data.put("pageCount", (items.size() + pageSize - 1) / pageSize);
            data.put("allCount", items.size());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        // A member praises a reply (replyId or replyUuid) or takes the praise back.
        for (final String path : new String[]{"praiseReply", "unpraiseReply"}) {
            server.route("/apis/group/" + path, r -> {
                AppServer.Account account = r.account();
                ServerTopic topic = null;
                Reply reply = null;
                for (ServerTopic each : topics.values()) {
                    for (Reply one : each.replies) {
                        if (one.replyUuid.equals(r.params.get("replyUuid")) || String.valueOf(one.replyId).equals(r.params.get("replyId"))) {
                            topic = each;
                            reply = one;
                        }
                    }
                }
                if (!isMember(account, topic)) {
                    r.send(AppServer.result(0, account == null ? "not logged in" : reply == null ? "no such reply" : "not a member of its group"));
                    return;
                }
                java.util.Set<String> praised = replyPraisers.computeIfAbsent(reply.replyId, k -> ConcurrentHashMap.newKeySet());
                if ("praiseReply".equals(path) ? !praised.add(account.uid) : !praised.remove(account.uid)) {
                    r.send(AppServer.result(0, "praiseReply".equals(path) ? "already praised" : "not praised"));
                    return;
                }
                r.send(AppServer.result(1, null));
            });
        }
        // The profile's member search: the group's members whose names hold the keyword (as memberList answers).
        server.route("/apis/group/searchMemberList", r -> {
            AppServer.Account account = r.account();
            String id = r.params.get("groupId");
            if (account == null || find(account.uid, id, 0) == null) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "not a member of this group"));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            List<String> uids = members(id);
            for (String uid : uids) {
                AppServer.Account each = server.findAccount(uid, null);
                if (each != null && each.name.contains(r.params.getOrDefault("keyword", ""))) {
                    Map<String, Object> member = new java.util.LinkedHashMap<>();
                    member.put("uid", uid);
                    member.put("puid", each.puid);
                    member.put("name", each.name);
                    member.put("manager", uid.equals(uids.get(0)) || isManager(id, uid) ? 1 : 0);
                    list.add(member);
                }
            }
            Map<String, Object> page = new java.util.LinkedHashMap<>();
            page.put("list", list);
            page.put("lastPage", 1);
            page.put("lastId", "");
            page.put("lastJoinTime", "");
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", page);
            r.send(out);
        });
        // GroupProfileFragment's quit (TData of String): a member (not the creator) leaves the group.
        server.route("/apis/group/quitGroup", r -> {
            AppServer.Account account = r.account();
            Circle group = account == null || !account.uid.equals(r.params.get("uid")) ? null
                    : find(account.uid, r.params.get("groupId"), 0);
            if (group == null || group.isCreater == 1) {
                r.send(AppServer.result(0, group == null ? "not a member of this group" : "the creator cannot quit"));
                return;
            }
            synchronized (this) {
                remove(circles(account.uid), group);
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "left the group");
            r.send(out);
        });
        // GroupProfileFragment: the creator (or a manager) removes a member other than the creator.
        server.route("/apis/group/deleteMember", r -> {
            AppServer.Account account = r.account();
            String id = r.params.get("groupId");
            String member = String.valueOf(r.params.get("memberUid"));
            Circle group = account == null ? null : find(account.uid, id, 0);
            Circle theirs = find(member, id, 0);
            if (group == null || theirs == null || theirs.isCreater == 1
                    || !(group.isCreater == 1 || isManager(id, account.uid))) {
                r.send(AppServer.result(0, group == null || theirs == null ? "not a member of this group" : "not allowed"));
                return;
            }
            synchronized (this) {
                remove(circles(member), theirs);
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "member removed");
            r.send(out);
        });
    }

    private void pin(AppServer.Request r, boolean top) throws IOException {
        AppServer.Account account = r.account();
        ServerTopic topic = topics.get(parseLong(r.params.get("topicId")));
        Circle group = topic == null ? null : byBbsid(account, topic.bbsid);
        if (group == null || !(group.isCreater == 1 || isManager(group.id, account.uid))) {
            r.send(AppServer.result(0, topic == null ? "no such topic" : "only the group's managers pin topics"));
            return;
        }
        topic.top = top;
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", top ? "pinned" : "unpinned");
        r.send(out);
    }

    /** One reply as TopicReply's fields, with the account's praise of it. */
    private Map<String, Object> replyItem(ServerTopic topic, Reply reply, AppServer.Account account) {
        Map<String, Object> item = new java.util.LinkedHashMap<>();
        item.put("id", reply.replyId);
        item.put("uuid", reply.replyUuid);
        item.put("content", reply.content);
        item.put("create_time", reply.createTime);
        item.put("creater_id", (int) parseLong(reply.createrUid));
        item.put("createrPuid", (int) parseLong(reply.createrUid));
        item.put("creater_name", reply.createrName);
        item.put("floor", reply.floor);
        item.put("parent_id", reply.parentId);
        item.put("topic_id", (int) topic.id);
        item.put("updateText", reply.updateText);
        item.put("top", reply.top);
        java.util.Set<String> praised = replyPraisers.getOrDefault(reply.replyId, java.util.Collections.<String>emptySet());
        item.put("isPraise", praised.contains(account.uid) ? 1 : 0);
        item.put("praiseCount", praised.size());
        return item;
    }

    // ---- the board's and the topic page's pins and highlights ----

    /** The server's own add call (as the group's web admin sets it): the group's cover picture, shown on its board. */
    public void setCover(Circle group, byte[] file) {
        long id = nextId.getAndIncrement();
        imageFiles.put(id, file);
        group.introduceImgList = new ArrayList<>(java.util.Collections.singletonList("http://group.example/apis/group/topicImage?id=" + id));
        flags.computeIfAbsent(group.id, k -> new ConcurrentHashMap<>()).put("showPic", 1);
    }

    /** The file of the group's first cover picture, or null. */
    public byte[] cover(Circle group) {
        String url = group.introduceImgList == null || group.introduceImgList.isEmpty() ? null : group.introduceImgList.get(0);
        return url == null ? null : imageFiles.get(parseLong(url.substring(url.indexOf("id=") + 3)));
    }

    /** The praises (topicId/uid) each account has seen in its likes list, by uid. */
    private final Map<String, java.util.Set<String>> praisesSeen = new ConcurrentHashMap<>();

    /** The praises (topicId/uid) others gave the account's topics, latest first per topic. */
    private List<String> praisesOf(AppServer.Account account) {
        List<String> out = new ArrayList<>();
        for (ServerTopic topic : topics.values()) {
            for (String uid : account.uid.equals(topic.createrUid) ? topic.praisedBy : java.util.Collections.<String>emptyList()) {
                if (!uid.equals(account.uid)) {
                    out.add(topic.id + "/" + uid);
                }
            }
        }
        return out;
    }

    private void registerSweep(AppServer server) {
        // The board row's menu (TopicManager.setTopTopic): a manager pins a topic (topSet) or takes it off (topCancel).
        server.route("/apis/group/topSet", r -> pin(r, true));
        server.route("/apis/group/topCancel", r -> pin(r, false));
        // The board row's menu (TopicManager.setChoiceTopic): a manager highlights a topic (choiceSet) or stops it.
        for (final String path : new String[]{"choiceSet", "choiceCancel"}) {
            server.route("/apis/group/" + path, r -> {
                AppServer.Account account = r.account();
                ServerTopic topic = byUuid(r.params.get("topicUuid"));
                Circle group = topic == null ? null : byBbsid(account, topic.bbsid);
                if (group == null || !(group.isCreater == 1 || isManager(group.id, account.uid))) {
                    r.send(AppServer.result(0, topic == null ? "no such topic" : "only the group's managers highlight topics"));
                    return;
                }
                topic.choice = "choiceSet".equals(path);
                Map<String, Object> out = AppServer.result(1, null);
                out.put("msg", topic.choice ? "highlighted" : "highlight removed");
                r.send(out);
            });
        }
        // A reply's menu on the topic page: a manager of the topic's group pins the reply (top 1) or unpins it (0).
        server.route("/apis/group/replyTop", r -> {
            AppServer.Account account = r.account();
            ServerTopic topic = null;
            Reply reply = null;
            for (ServerTopic each : topics.values()) {
                for (Reply one : each.replies) {
                    if (String.valueOf(one.replyId).equals(r.params.get("replyId"))) {
                        topic = each;
                        reply = one;
                    }
                }
            }
            Circle group = topic == null || account == null || !account.uid.equals(r.params.get("uid")) ? null
                    : byBbsid(account, topic.bbsid);
            if (group == null || !(group.isCreater == 1 || isManager(group.id, account.uid))) {
                r.send(AppServer.result(0, reply == null ? "no such reply" : "only the group's managers pin replies"));
                return;
            }
            reply.top = "1".equals(r.params.get("top")) ? 1 : 0;
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", reply.top == 1 ? "pinned" : "unpinned");
            out.put("data", new java.util.LinkedHashMap<String, Object>());
            r.send(out);
        });
        // The topic page opened at a reply (TopicApi.getTopicReplies, https; TDataList of TopicReply): the topic's replies,
        // oldest first, after the reply id in lastValue, a page of 20; lastPage 1 on the last page.
        server.route("/apis/invitation/getReplys2", r -> {
            AppServer.Account account = r.account();
            ServerTopic topic = byUuid(r.params.get("uuid"));
            if (!isMember(account, topic)) {
                r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "not a member of its group"));
                return;
            }
            long after = parseLong(r.params.get("lastValue"));
            List<Map<String, Object>> items = new ArrayList<>();
            int left = 0;
            for (Reply reply : topic.replies) {
                if (reply.replyId > after && items.size() < 20) {
                    items.add(replyItem(topic, reply, account));
                } else if (reply.replyId > after) {
                    left++;
                }
            }
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("list", items);
            data.put("lastPage", left == 0 ? 1 : 0);
            data.put("lastValue", items.isEmpty() ? String.valueOf(after) : String.valueOf(items.get(items.size() - 1).get("id")));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        // The reply-to-me screen's likes header: how many praises others gave the account's topics since it last opened
        // the likes list (unreadPraiseCount); the list (PariseListActivity, ReplyMe rows: who, which topic) marks them seen.
        server.route("/apis/group/unreadPraiseCount", r -> {
            AppServer.Account account = r.account();
            if (account == null || !account.puid.equals(r.params.get("puid"))) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            java.util.Set<String> seen = praisesSeen.getOrDefault(account.uid, java.util.Collections.<String>emptySet());
            int count = 0;
            for (String praise : praisesOf(account)) {
                count += seen.contains(praise) ? 0 : 1;
            }
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("count", count);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        server.route("/apis/group/praiseMeList", r -> {
            AppServer.Account account = r.account();
            if (account == null || !account.puid.equals(r.params.get("puid"))) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (String praise : praisesOf(account)) {
                String[] topicAndUid = praise.split("/");
                ServerTopic topic = topics.get(Long.parseLong(topicAndUid[0]));
                AppServer.Account by = server.findAccount(topicAndUid[1], null);
                Map<String, Object> item = new java.util.LinkedHashMap<>();
                item.put("creater_id", (int) parseLong(topicAndUid[1]));
                item.put("creater_name", by == null ? topicAndUid[1] : by.name);
                item.put("content", topic.title);
                Map<String, Object> about = new java.util.LinkedHashMap<>();
                about.put("tId", topic.id);
                about.put("tTitle", topic.title);
                item.put("topic", about);
                items.add(item);
            }
            praisesSeen.computeIfAbsent(account.uid, k -> ConcurrentHashMap.newKeySet()).addAll(praisesOf(account));
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("list", items);
            data.put("page", 1);
            data.put("pageCount", 1);
            data.put("allCount", items.size());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        // The board row's Delete (TopicManager.loadTopic): the topic of topicId in the group of circleId leaves its board,
        // by its writer or the group's creator or managers.
        server.route("/apis/group/loadTopic", r -> {
            AppServer.Account account = r.account();
            ServerTopic topic = topics.get(parseLong(r.params.get("topicId")));
            Circle group = account == null || topic == null || !account.puid.equals(r.params.get("puid")) ? null
                    : byBbsid(account, topic.bbsid);
            if (group == null || !group.id.equals(r.params.get("circleId"))
                    || !(account.uid.equals(topic.createrUid) || group.isCreater == 1 || isManager(group.id, account.uid))) {
                r.send(AppServer.result(0, topic == null ? "no such topic" : "not allowed to delete this topic"));
                return;
            }
            topics.remove(topic.id);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "topic deleted");
            r.send(out);
        });
        // The board cover's long press (ResourceTopicListFragment.uploadCover): the group's creator replaces its cover with
        // the multipart part "introduce_imgs"; answers the group's cover URLs as data.introduceImgList.
        server.route("/apis/group/uploadGroupCover", r -> {
            AppServer.Account account = r.account();
            Circle group = account == null || !account.uid.equals(multipart(r).get("uid")) ? null
                    : find(account.uid, multipart(r).get("circleId"), 0);
            byte[] file = r.part("introduce_imgs");
            if (group == null || group.isCreater != 1 || file == null || file.length == 0) {
                r.send(AppServer.result(0, group == null || group.isCreater != 1 ? "only the group's creator changes its cover" : "no cover file"));
                return;
            }
            setCover(group, file);
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("introduceImgList", group.introduceImgList);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "cover saved");
            out.put("data", data);
            r.send(out);
        });
        // The topic page's read count opens who read the topic (TDataList of ContactPersonInfo): its readers whose names
        // hold the keyword, for its group's members; one page.
        server.route("/apis/group/topicReadPersons", r -> {
            AppServer.Account account = r.account();
            ServerTopic topic = topics.get(parseLong(r.params.get("topicId")));
            if (!isMember(account, topic)) {
                r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "not a member of its group"));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String uid : topic.readers) {
                AppServer.Account each = server.findAccount(uid, null);
                if (each != null && each.name.contains(r.params.getOrDefault("keyword", ""))) {
                    Map<String, Object> person = new java.util.LinkedHashMap<>();
                    person.put("uid", each.uid);
                    person.put("puid", each.puid);
                    person.put("name", each.name);
                    list.add(person);
                }
            }
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("list", parseLong(r.params.get("page")) > 1 ? new ArrayList<>() : list);
            data.put("allCount", list.size());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        // The topic page opened at one reply (TData of ReplyPosition): the reply's place among its topic's replies (record,
        // from 1) and their count; a reply since deleted answers -1.
        server.route("/apis/group/replyPosition", r -> {
            AppServer.Account account = r.account();
            for (ServerTopic topic : account == null || !account.uid.equals(r.params.get("uid")) ? new ArrayList<ServerTopic>() : topics.values()) {
                for (int i = 0; i < topic.replies.size(); i++) {
                    if (String.valueOf(topic.replies.get(i).replyId).equals(r.params.get("replyId")) && isMember(account, topic)) {
                        Map<String, Object> position = new java.util.LinkedHashMap<>();
                        position.put("record", i + 1);
                        position.put("allCount", topic.replies.size());
                        Map<String, Object> out = AppServer.result(1, null);
                        out.put("data", position);
                        r.send(out);
                        return;
                    }
                }
            }
            r.send(AppServer.result(account == null || !account.uid.equals(r.params.get("uid")) ? 0 : -1,
                    account == null ? "not logged in" : "the reply was deleted"));
        });
        // The topic page (TDataList of TopicReply): the topic's pinned replies, for its group's members.
        server.route("/apis/group/topReplyList", r -> {
            AppServer.Account account = r.account();
            ServerTopic topic = byUuid(r.params.get("topicUuid"));
            if (!isMember(account, topic)) {
                r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "not a member of its group"));
                return;
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Reply reply : topic.replies) {
                if (reply.top == 1) {
                    items.add(replyItem(topic, reply, account));
                }
            }
            Map<String, Object> data = new java.util.LinkedHashMap<>();
            data.put("list", items);
            data.put("page", 1);
            data.put("pageCount", 1);
            data.put("allCount", items.size());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
    }
}
