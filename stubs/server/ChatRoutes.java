/*
 * The server stand-in's routes for part "chat": the IM service the IM SDK stand-in talks to (log in with the app's
 * session, send, receive), the app server's group-chat creation and joining, the course missions the messages tab lists and the
 * live-chat rooms the cxim SDK stand-in posts to and reads; a reply to the user's topic marked read or deleted from
 * the user's replies (their state in GroupRoutes); items and resources recommended to colleagues.
 * Messages wait in each receiver's box until the receiver fetches them; a group message goes to every member but its
 * sender. Voice-call signals wait the same way.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ChatRoutes {
    private static final Map<AppServer, ChatRoutes> INSTALLED = new WeakHashMap<>();

    /** The uids logged in to the IM service of this server. */
    private final java.util.Set<String> loggedIn = ConcurrentHashMap.newKeySet();
    /** Each user's messages not fetched yet, by uid. */
    private final Map<String, List<JsonObject>> boxes = new ConcurrentHashMap<>();
    /** Group chats: id, name, owner and members (uids, owner included). */
    private final Map<String, JsonObject> groups = new ConcurrentHashMap<>();
    private final AtomicLong nextGroupId = new AtomicLong(90000001L);
    /** Each group chat's invite code, by group id, made when the owner turns it on; closed codes are kept apart. */
    private final Map<String, String> inviteCodes = new ConcurrentHashMap<>();
    private final Map<String, String> closedCodes = new ConcurrentHashMap<>();
    private final AtomicLong nextInviteCode = new AtomicLong(31000001L);
    /** Chat rooms (a course class's room): the uids that joined each, by room id. */
    private final Map<String, java.util.Set<String>> rooms = new ConcurrentHashMap<>();
    /** Posts forwarded into groups (circles): title, content, sourceInfo and the poster's uid, by circle id. */
    private final Map<String, List<JsonObject>> shares = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> commends = new ConcurrentHashMap<>();
    /** The resources each account recommended, by uid. */
    private final Map<String, List<JsonObject>> recommends = new ConcurrentHashMap<>();
    /** The permission password a circle's admin set for its group chat, and each circle's group chat id, by circle id. */
    private final Map<String, String> circlePasswords = new ConcurrentHashMap<>();
    private final Map<String, String> circleChats = new ConcurrentHashMap<>();
    /** Circle chats take ids of their own range, apart from the ids of other group chats. */
    private final AtomicLong nextCircleChatId = new AtomicLong(80000001L);
    /** Each user's voice-call signals not fetched yet, by uid; and every call rung: from, to and its state. */
    private final Map<String, List<JsonObject>> signals = new ConcurrentHashMap<>();
    private final List<JsonObject> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Each user's course missions (MissionStatusBean.MissionItem's fields, and finished), by puid. */
    private final Map<String, List<JsonObject>> courseMissions = new ConcurrentHashMap<>();
    private final AtomicLong nextMissionId = new AtomicLong(7000001L);

    public static void install(AppServer server) {
        ChatRoutes routes = new ChatRoutes();
        synchronized (INSTALLED) {
            INSTALLED.put(server, routes);
        }
        server.route("/im/login", routes::login);
        server.route("/im/send", routes::send);
        server.route("/im/receive", routes::receive);
        server.route("/im/group", routes::group);
        server.route("/im/groups", routes::joinedGroups);
        server.route("/im/joinRoom", routes::joinRoom);
        server.route("/im/admin", routes::admin);
        server.route("/im/call", routes::call);
        server.route("/im/owner", routes::owner);
        server.route("/apis/resource/addShare", routes::addShare);
        server.route("/apis/resource/addCommend", routes::addCommend);
        server.route("/apis/resource/addRecommend", routes::addRecommend);
        server.route("/apis/chat/createChatGroups", routes::createGroup);
        server.route("/apis/chat/circleGroupChat", routes::circleGroupChat);
        server.route("/apis/chat/updateChatGroupInfo", routes::updateGroup);
        server.route("/apis/chat/createChatGroupInviteCode", routes::inviteCode);
        server.route("/apis/chat/updateChatGroupIncode", routes::closeInviteCode);
        server.route("/apis/course/missionStatus", routes::missionStatus);
        server.route("/apis/chat/updateMessageReadStatus", request -> routes.messageRead(server, request));
        server.route("/apis/chat/delMessageNews", request -> routes.deleteNews(server, request));
        server.route("/apis/chat/addUsersToGroupBatch", request -> routes.joinGroup(server, request));
        server.route("/apis/chat/addUserToChatGroup", request -> routes.joinGroup(server, request));
        server.route("/apis/chat/delUnFidUsersFromGroup", request -> routes.removeOutsiders(server, request));
        // the live-chat rooms (the cxim SDK stand-in's RoomService)
        server.route("/cxim/room/send", routes::roomSend);
        server.route("/cxim/room/load", routes::roomLoad);
    }

    /** The chat routes of a started server, for what a test reads of the server's state. */
    public static ChatRoutes of(AppServer server) {
        synchronized (INSTALLED) {
            return INSTALLED.get(server);
        }
    }

    /** Whether the user logged in to the IM service of this server. */
    public boolean loggedIn(String uid) {
        return loggedIn.contains(uid);
    }

    /** The resources an account recommended (cataid, key, content), in order. */
    public List<JsonObject> recommendsOf(String uid) {
        return new ArrayList<>(recommends.getOrDefault(uid, new ArrayList<JsonObject>()));
    }

    /** The items recommended to the user's colleagues (ForwardSender's form), oldest first. */
    public List<Map<String, String>> commendsOf(String uid) {
        return new ArrayList<>(commends.getOrDefault(uid, new ArrayList<Map<String, String>>()));
    }

    /** The posts forwarded into the group (circle), oldest first. */
    public List<JsonObject> sharesTo(String circleId) {
        return new ArrayList<>(shares.getOrDefault(circleId, new ArrayList<JsonObject>()));
    }

    /** The server's own call (a teacher publishes): a course mission (activeType, title, course) for the user of puid. */
    public long addCourseMission(String puid, int activeType, String title, String course, boolean finished) {
        JsonObject mission = new JsonObject();
        long id = nextMissionId.getAndIncrement();
        mission.addProperty("id", id);
        mission.addProperty("activeType", activeType);
        mission.addProperty("nameOne", title);
        mission.addProperty("nameTwo", course);
        mission.addProperty("isLook", 0);
        mission.addProperty("finished", finished);
        courseMissions.computeIfAbsent(puid, k -> new java.util.concurrent.CopyOnWriteArrayList<JsonObject>()).add(mission);
        return id;
    }

    /**
     * ApiUrls.getMissionStatusUrl: one page (page from 1, pageSize) of the session's user's course missions of a type
     * (2 finished, else under way), with the counts of both; refused for another user's puid.
     */
    private void missionStatus(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, Object> out = new java.util.LinkedHashMap<>(); // the answer as MissionStatusBean reads it
        if (account == null || !account.puid.equals(request.params.get("puid"))) {
            out.put("status", 0);
            out.put("message", "not logged in");
            request.send(out);
            return;
        }
        boolean finished = "2".equals(request.params.get("type"));
        List<JsonObject> shown = new ArrayList<>();
        int underWay = 0;
        for (JsonObject mission : courseMissions.getOrDefault(account.puid, new ArrayList<JsonObject>())) {
            underWay += mission.get("finished").getAsBoolean() ? 0 : 1;
            if (mission.get("finished").getAsBoolean() == finished) {
                shown.add(mission);
            }
        }
        int all = shown.size();
        int size = Math.max(1, parseInt(request.params.get("pageSize"), 20));
        int from = Math.min(all, (Math.max(1, parseInt(request.params.get("page"), 1)) - 1) * size);
        out.put("status", 1);
        out.put("underWayCount", underWay);
        out.put("finishCount", courseMissions.getOrDefault(account.puid, new ArrayList<JsonObject>()).size() - underWay);
        out.put("data", shown.subList(from, Math.min(all, from + size)));
        request.send(out);
    }

    /**
     * ApiUrls.updateMessageReadStatusUrl (CountRequester): the session's user (uid) read a reply to them (msgId, the
     * reply's id in the group routes); result 1 once marked, 0 for another's uid or a msgId that is no reply to them.
     */
    private void messageRead(AppServer server, AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null || !account.uid.equals(request.params.get("uid"))) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        boolean marked = GroupRoutes.of(server).markReplyRead(account.uid, parseInt(request.params.get("msgId"), 0));
        request.send(AppServer.result(marked ? 1 : 0, marked ? null : "no such message"));
    }

    /** ApiUrls.delMessageNewsUrl (a DELETE): the session's user (puid) deletes a message (msgId) from its replies to it. */
    private void deleteNews(AppServer server, AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        int msgId = parseInt(request.params.get("msgId"), 0);
        if (account == null || !account.puid.equals(request.params.get("puid")) || msgId <= 0) {
            request.send(AppServer.result(0, account == null ? "not logged in" : "no such message"));
            return;
        }
        GroupRoutes.of(server).deleteNews(account.uid, msgId);
        request.send(AppServer.result(1, null));
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Whether the user joined the chat room. */
    public boolean inRoom(String roomId, String uid) {
        return rooms.containsKey(roomId) && rooms.get(roomId).contains(uid);
    }

    /** The messages waiting for the user (not taken). */
    public synchronized List<JsonObject> waitingFor(String uid) {
        return new ArrayList<>(boxes.getOrDefault(uid, new ArrayList<JsonObject>()));
    }

    /** The invite code of a group chat that is in force (issued and not closed), or null. */
    public String inviteCode(String groupId) {
        return inviteCodes.get(groupId);
    }

    /** A group chat as the server holds it (groupid, groupname, owner, members, desc), or null. */
    public JsonObject group(String id) {
        return groups.get(id);
    }

    /** The circle's admin sets the password its group chat asks for. */
    public void setCirclePassword(String circleId, String password) {
        circlePasswords.put(circleId, password);
    }

    /** The group chat made for a circle, or null. */
    public JsonObject circleChat(String circleId) {
        String id = circleChats.get(circleId);
        return id == null ? null : groups.get(id);
    }

    /**
     * ApiUrls.circleGroupChatUrl: the circle's group chat for the session's account (made by the first caller, joined
     * by the next); -2 while the circle has a password and the right one is not given. Its id back as data.groupChatId.
     */
    private void circleGroupChat(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        String circleId = request.params.get("groupId");
        if (account == null || !account.uid.equals(request.params.get("uid")) || circleId == null || circleId.isEmpty()) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        String password = circlePasswords.get(circleId);
        if (password != null && !password.equals(request.params.get("password"))) {
            request.send(AppServer.result(-2, "a password is needed"));
            return;
        }
        JsonObject group;
        synchronized (circleChats) {
            group = circleChat(circleId);
            if (group == null) {
                group = new JsonObject();
                String id = String.valueOf(nextCircleChatId.getAndIncrement());
                group.addProperty("groupid", id);
                group.addProperty("groupname", "");
                group.addProperty("owner", account.uid);
                group.add("members", new JsonArray());
                groups.put(id, group);
                circleChats.put(circleId, id);
            }
            JsonArray members = group.getAsJsonArray("members");
            if (!members.contains(new com.google.gson.JsonPrimitive(account.uid))) {
                members.add(account.uid);
            }
        }
        Map<String, Object> out = AppServer.result(1, null);
        JsonObject data = new JsonObject();
        data.addProperty("groupChatId", group.get("groupid").getAsString());
        out.put("data", data);
        request.send(out);
    }

    /** The IM login: only the account of the session, under its own uid. */
    private void login(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null || !account.uid.equals(request.params.get("user"))) {
            request.send(AppServer.result(0, "IM login refused"));
            return;
        }
        loggedIn.add(account.uid);
        request.send(AppServer.result(1, null));
    }

    /** A message from the session's account, to one user or to a group chat the sender is in. */
    private void send(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        JsonObject message = JsonParser.parseString(request.body).getAsJsonObject();
        message.addProperty("from", account.uid);
        String to = message.has("to") ? message.get("to").getAsString() : "";
        List<String> receivers = new ArrayList<>();
        if ("GroupChat".equals(message.has("chatType") ? message.get("chatType").getAsString() : "")) {
            JsonObject group = groups.get(to);
            if (group == null || !members(group).contains(account.uid)) {
                request.send(AppServer.result(0, "not a member of group " + to));
                return;
            }
            receivers.addAll(members(group));
            receivers.remove(account.uid);
        } else if ("ChatRoom".equals(message.has("chatType") ? message.get("chatType").getAsString() : "")) {
            java.util.Set<String> room = rooms.get(to);
            if (room == null || !room.contains(account.uid)) {
                request.send(AppServer.result(0, "not in chat room " + to));
                return;
            }
            receivers.addAll(room);
            receivers.remove(account.uid);
        } else if (to.isEmpty() || to.equals(account.uid)) {
            request.send(AppServer.result(0, "no receiver"));
            return;
        } else {
            receivers.add(to);
        }
        synchronized (this) {
            for (String receiver : receivers) {
                boxes.computeIfAbsent(receiver, k -> new ArrayList<JsonObject>()).add(message);
            }
        }
        request.send(AppServer.result(1, null));
    }

    /** The voice calls rung, oldest first: from, to and state (ringing, talking, refused, busy, ended). */
    public List<JsonObject> calls() {
        return new ArrayList<>(calls);
    }

    /**
     * A voice-call signal from the session's account to a user ("to"): a ring to a user not logged in to the IM
     * service is refused (offline); the others (answer, reject, busy, end) move the two users' last call on.
     */
    private void call(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        JsonObject signal = JsonParser.parseString(request.body).getAsJsonObject();
        String kind = signal.has("call") ? signal.get("call").getAsString() : "";
        String to = signal.has("to") ? signal.get("to").getAsString() : "";
        if (account == null || to.equals(account.uid) || ("ring".equals(kind) && !loggedIn.contains(to))) {
            request.send(AppServer.result(0, account == null ? "not logged in" : "offline"));
            return;
        }
        synchronized (this) {
            if ("ring".equals(kind)) {
                JsonObject call = new JsonObject();
                call.addProperty("from", account.uid);
                call.addProperty("to", to);
                call.addProperty("state", "ringing");
                calls.add(call);
            } else {
                for (int i = calls.size() - 1; i >= 0; i--) {
                    JsonObject call = calls.get(i);
                    String from = call.get("from").getAsString();
                    if ((from.equals(account.uid) && call.get("to").getAsString().equals(to))
                            || (from.equals(to) && call.get("to").getAsString().equals(account.uid))) {
                        call.addProperty("state", "answer".equals(kind) ? "talking" : "reject".equals(kind) ? "refused"
                                : "busy".equals(kind) ? "busy" : "ended");
                        break;
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("call", kind);
            out.addProperty("from", account.uid);
            signals.computeIfAbsent(to, k -> new ArrayList<JsonObject>()).add(out);
        }
        request.send(AppServer.result(1, null));
    }

    /** Hands the session's account the messages waiting for it, once. */
    private void receive(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        List<JsonObject> taken;
        List<JsonObject> rung;
        synchronized (this) {
            taken = boxes.remove(account.uid);
            rung = signals.remove(account.uid);
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msgs", taken == null ? new ArrayList<JsonObject>() : taken);
        out.put("calls", rung == null ? new ArrayList<JsonObject>() : rung);
        request.send(out);
    }

    /** A group chat's data, for its members only. */
    private void group(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        JsonObject group = groups.get(String.valueOf(request.params.get("id")));
        if (account == null || group == null || !members(group).contains(account.uid)) {
            request.send(AppServer.result(0, "no such group"));
            return;
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", group);
        request.send(out);
    }

    /** The owner makes a member ("user") a manager (flag 1) or no longer one (flag 0); the group back. */
    private void admin(AppServer.Request request) throws java.io.IOException {
        JsonObject group = ownedGroup(request);
        if (group == null) {
            return;
        }
        com.google.gson.JsonPrimitive user = new com.google.gson.JsonPrimitive(request.params.get("user"));
        if (!group.has("admins")) {
            group.add("admins", new JsonArray());
        }
        JsonArray admins = group.getAsJsonArray("admins");
        admins.remove(user);
        if ("1".equals(request.params.get("flag"))) {
            admins.add(user);
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", group);
        request.send(out);
    }

    /** The owner hands the group chat to another member ("user"), who is no longer a manager then; the group back. */
    private void owner(AppServer.Request request) throws java.io.IOException {
        JsonObject group = ownedGroup(request);
        if (group == null) {
            return;
        }
        group.addProperty("owner", request.params.get("user"));
        if (group.has("admins")) {
            group.getAsJsonArray("admins").remove(new com.google.gson.JsonPrimitive(request.params.get("user")));
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", group);
        request.send(out);
    }

    /** The group ("id") if the session's account owns it and "user" is another of its members; else refused (null). */
    private JsonObject ownedGroup(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        JsonObject group = groups.get(String.valueOf(request.params.get("id")));
        String user = request.params.get("user");
        if (account == null || group == null || !account.uid.equals(group.get("owner").getAsString())
                || user == null || user.equals(account.uid) || !members(group).contains(user)) {
            request.send(AppServer.result(0, "only the owner may change a member's standing"));
            return null;
        }
        return group;
    }

    /** The session's account joins a chat room (made by its first member). */
    private void joinRoom(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        String id = request.params.get("id");
        if (account == null || id == null || id.isEmpty()) {
            request.send(AppServer.result(0, "no such chat room"));
            return;
        }
        rooms.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet()).add(account.uid);
        request.send(AppServer.result(1, null));
    }

    /**
     * ApiUrls.addShare (GroupForwarder's multipart post): what is forwarded (sourceInfo), with a title and text, goes
     * to each group of destinationInfo.source_circles; refused without a group. Destination type 2 (NotePublisher)
     * saves it as a note of the account's instead.
     */
    private void addShare(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, String> fields = multipart(request);
        JsonObject destination = fields.containsKey("destinationInfo") ? JsonParser.parseString(fields.get("destinationInfo"))
                .getAsJsonObject() : new JsonObject();
        if (account != null && destination.has("type") && destination.get("type").getAsInt() == 2) {
            NoteRoutes.addNote(account.uid, account.name, java.util.UUID.randomUUID().toString(), fields.get("title"), fields.get("content"));
            request.send(AppServer.result(1, "saved"));
            return;
        }
        String circles = destination.has("source_circles") ? destination.get("source_circles").getAsString() : "";
        if (account == null || circles.isEmpty()) {
            request.send(AppServer.result(0, account == null ? "not logged in" : "no group to post to"));
            return;
        }
        JsonObject share = new JsonObject();
        share.addProperty("title", fields.get("title"));
        share.addProperty("content", fields.get("content"));
        share.addProperty("sourceInfo", fields.get("sourceInfo"));
        share.addProperty("uid", account.uid);
        for (String circle : circles.split(",")) {
            shares.computeIfAbsent(circle, k -> new java.util.concurrent.CopyOnWriteArrayList<JsonObject>()).add(share);
        }
        request.send(AppServer.result(1, "posted"));
    }

    /** ApiUrls.buildAddCommendUrl (ForwardSender's form): the item is recommended to the colleagues of the account. */
    private void addCommend(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, String> fields = multipart(request);
        if (account == null || !fields.containsKey("relationId")) {
            request.send(AppServer.result(0, account == null ? "not logged in" : "nothing to recommend"));
            return;
        }
        commends.computeIfAbsent(account.uid, k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>()).add(fields);
        request.send(AppServer.result(1, "recommended"));
    }

    /**
     * ApiUrls.buildAddRecommendUrl (ForwardSender.sendResInfo's form): resinfo, the resources (cataid, key, content)
     * the account recommends; refused without a key and cataid in each.
     */
    private void addRecommend(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        String resinfo = multipart(request).get("resinfo");
        JsonArray items;
        try {
            items = JsonParser.parseString(String.valueOf(resinfo)).getAsJsonArray();
        } catch (RuntimeException e) {
            items = new JsonArray();
        }
        boolean complete = items.size() > 0;
        for (JsonElement item : items) {
            complete &= item.isJsonObject() && item.getAsJsonObject().has("cataid") && item.getAsJsonObject().has("key");
        }
        if (account == null || !complete) {
            request.send(AppServer.result(0, account == null ? "not logged in" : "nothing to recommend"));
            return;
        }
        for (JsonElement item : items) {
            recommends.computeIfAbsent(account.uid, k -> new java.util.concurrent.CopyOnWriteArrayList<JsonObject>()).add(item.getAsJsonObject());
        }
        request.send(AppServer.result(1, "recommended"));
    }

    /** The fields of a multipart form post, by name. */
    private static Map<String, String> multipart(AppServer.Request request) {
        String type = String.valueOf(request.exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new java.util.HashMap<>();
        if (type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
            for (String part : request.body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (name.find()) {
                    fields.put(name.group(1), part.substring(split + 4, Math.max(split + 4, part.length() - 2)));
                }
            }
        }
        return fields;
    }

    /** The group chats the session's account is a member of. */
    private void joinedGroups(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        JsonArray joined = new JsonArray();
        for (JsonObject group : groups.values()) {
            if (members(group).contains(account.uid)) {
                joined.add(group);
            }
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", joined);
        request.send(out);
    }

    /** ApiUrls.createChatGroupsUrl: a group chat of the session's account and the members posted; its id back. */
    private void createGroup(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        JsonArray members = new JsonArray();
        members.add(account.uid);
        String posted = request.params.get("members");
        if (posted != null && !posted.isEmpty()) {
            for (JsonElement uid : JsonParser.parseString(posted).getAsJsonArray()) {
                if (!members.contains(uid)) {
                    members.add(uid);
                }
            }
        }
        String name = request.params.get("groupname");
        if (members.size() < 2 && (name == null || name.trim().isEmpty())) {
            request.send(AppServer.result(0, "a group chat needs members or a name"));
            return;
        }
        JsonObject group = new JsonObject();
        String id = String.valueOf(nextGroupId.getAndIncrement());
        group.addProperty("groupid", id);
        group.addProperty("groupname", name != null ? name : "");
        group.addProperty("owner", account.uid);
        group.add("members", members);
        groups.put(id, group);
        Map<String, Object> out = AppServer.result(1, null);
        JsonObject msg = new JsonObject();
        msg.addProperty("groupid", id);
        out.put("msg", msg);
        request.send(out);
    }

    /** ApiUrls.updateChatGroupInfoUrl: the owner renames the group chat and sets its description (spzt). */
    private void updateGroup(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        JsonObject group = groups.get(String.valueOf(request.params.get("groupId")));
        if (account == null || group == null || !account.uid.equals(group.get("owner").getAsString())) {
            request.send(AppServer.result(0, "only the owner may change the group chat"));
            return;
        }
        String name = request.params.get("groupName");
        if (name != null && !name.trim().isEmpty()) {
            group.addProperty("groupname", name);
        }
        String spzt = request.params.get("spzt");
        if (spzt != null) {
            group.addProperty("desc", spzt);
        }
        request.send(AppServer.result(1, null));
    }

    /**
     * ApiUrls.createChatGroupInviteCodeUrl: type 0, the owner turns the group chat's invite code on (a new code once
     * the last was closed); type 1, a member reads the code, expire 1 once the owner closed it.
     */
    private void inviteCode(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        String groupId = String.valueOf(request.params.get("groupId"));
        JsonObject group = groups.get(groupId);
        if (account == null || group == null || !members(group).contains(account.uid)) {
            request.send(AppServer.result(0, "not a member of group " + groupId));
            return;
        }
        boolean turnOn = "0".equals(request.params.get("type"));
        if (turnOn && !account.uid.equals(group.get("owner").getAsString())) {
            request.send(AppServer.result(0, "only the owner may turn the invite code on"));
            return;
        }
        String code = turnOn ? inviteCodes.computeIfAbsent(groupId, k -> String.valueOf(nextInviteCode.getAndIncrement()))
                : inviteCodes.getOrDefault(groupId, closedCodes.get(groupId));
        if (code == null) {
            request.send(AppServer.result(0, "group " + groupId + " has no invite code"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("inviteCode", code);
        data.addProperty("code2Url", "http://im.elnoren.example/apis/chat/inviteQRCode/origin/" + code + ".png");
        data.addProperty("expire", inviteCodes.containsKey(groupId) ? 0 : 1);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        request.send(out);
    }

    /** ApiUrls.updateChatGroupIncodeUrl: the owner closes the group chat's code in force. */
    private void closeInviteCode(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        String groupId = String.valueOf(request.params.get("groupId"));
        JsonObject group = groups.get(groupId);
        String code = inviteCodes.get(groupId);
        if (account == null || group == null || !account.uid.equals(group.get("owner").getAsString())
                || code == null || !code.equals(request.params.get("inviteCode"))) {
            request.send(AppServer.result(0, "no such invite code of a group you own"));
            return;
        }
        inviteCodes.remove(groupId);
        closedCodes.put(groupId, code);
        request.send(AppServer.result(1, null));
    }

    /**
     * ChatGroupCreator.joinGroupById (a group-chat card's join: hxGroupId, and "members", a JSON array of the uids it
     * brings along) and syncGroup (a page's add-me: groupId): the account and the registered members posted join the
     * group chat; when no one new joins, the answer is result 2 with the message why.
     */
    private void joinGroup(AppServer server, AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        JsonObject group = groups.get(String.valueOf(request.params.getOrDefault("hxGroupId", request.params.get("groupId"))));
        if (account == null || group == null) {
            request.send(AppServer.result(0, account == null ? "not logged in" : "no such group chat"));
            return;
        }
        List<String> joining = new ArrayList<>();
        joining.add(account.uid);
        String posted = request.params.get("members");
        if (posted != null && posted.trim().startsWith("[")) {
            for (JsonElement uid : JsonParser.parseString(posted).getAsJsonArray()) {
                if (server.findAccount(uid.getAsString(), null) != null) {
                    joining.add(uid.getAsString());
                }
            }
        }
        JsonArray members = group.getAsJsonArray("members");
        int before = members.size();
        synchronized (group) {
            for (String uid : joining) {
                if (!members(group).contains(uid)) {
                    members.add(uid);
                }
            }
        }
        Map<String, Object> out = AppServer.result(members.size() > before ? 1 : 2, null);
        out.put("msg", members.size() > before ? "joined" : "already in the group chat");
        request.send(out);
    }

    /**
     * GroupManageFragment's clear-outsiders (groupId): the owner or a manager removes from the group chat every member
     * whose unit (fid) is not the requester's; the message says how many left.
     */
    private void removeOutsiders(AppServer server, AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        JsonObject group = groups.get(String.valueOf(request.params.get("groupId")));
        boolean manager = account != null && group != null && (account.uid.equals(group.get("owner").getAsString())
                || group.has("admins") && group.getAsJsonArray("admins").contains(new com.google.gson.JsonPrimitive(account.uid)));
        if (!manager) {
            request.send(AppServer.result(0, account == null ? "not logged in" : group == null ? "no such group chat"
                    : "only the owner or a manager may remove members"));
            return;
        }
        JsonArray kept = new JsonArray();
        synchronized (group) {
            for (String uid : members(group)) {
                AppServer.Account member = server.findAccount(uid, null);
                if (uid.equals(group.get("owner").getAsString()) || member != null && account.fid.equals(member.fid)) {
                    kept.add(uid);
                }
            }
            int removed = group.getAsJsonArray("members").size() - kept.size();
            group.add("members", kept);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", removed + " members outside the unit removed");
            request.send(out);
        }
    }

    private static List<String> members(JsonObject group) {
        List<String> uids = new ArrayList<>();
        for (JsonElement uid : group.getAsJsonArray("members")) {
            uids.add(uid.getAsString());
        }
        return uids;
    }

    // ---- live-chat rooms (cxim): each room's messages in the order sent, by room id

    private final Map<String, List<JsonObject>> liveRooms = new ConcurrentHashMap<>();

    /** A message into a live's chat room ("room"): kept after the room's others, under the id and sender it names. */
    private void roomSend(AppServer.Request request) throws java.io.IOException {
        String room = request.params.get("room");
        JsonObject message = request.body == null || request.body.isEmpty() ? null : JsonParser.parseString(request.body).getAsJsonObject();
        if (room == null || room.isEmpty() || message == null || !message.has("msgId")) {
            request.send(AppServer.result(0, "no room or no message"));
            return;
        }
        liveRooms.computeIfAbsent(room, k -> new java.util.concurrent.CopyOnWriteArrayList<JsonObject>()).add(message);
        request.send(AppServer.result(1, null));
    }

    /** Up to "count" messages of the room that come after message "after" ("0": from the first). */
    private void roomLoad(AppServer.Request request) throws java.io.IOException {
        String after = String.valueOf(request.params.get("after"));
        int count = Math.max(0, parseInt(request.params.get("count"), 50));
        List<JsonObject> page = new ArrayList<>();
        boolean past = "0".equals(after);
        for (JsonObject message : liveRooms.getOrDefault(String.valueOf(request.params.get("room")), new ArrayList<JsonObject>())) {
            if (past && page.size() < count) {
                page.add(message);
            }
            past = past || message.get("msgId").getAsString().equals(after);
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msgs", page);
        request.send(out);
    }
}
