/*
 * The server stand-in's routes for part "notify": notices sent between accounts, kept in memory, and each
 * account's notice inbox and notice detail built from them, with who has read and who has deleted each, and
 * each account's notice folders, the replies on each notice, and notices the accounts send from the composer;
 * and the content centre's catalogues, their channels (video series, RSS channels) and each RSS channel's articles,
 * and the recommended open courses; a channel collected into the account's resource library; who has read a notice
 * and who has not (noticeReaders). Each account's sent box (noticeList) and its search, a sender's recall (the notice
 * then leaves its receivers), each account's notices filed into its folders (moveNoticeFolder; filed notices leave
 * the inbox) and the folders renamed, pinned, deleted; likes on a notice and its likers; a reply pinned by the
 * notice's sender or edited by its writer; the reminder channels the server grants an account (noticeSendAuth); a
 * receiver's decision on an approval notice (updateNoticeApprove); where a reply stands among its notice's replies
 * (replyPageNumber). A notice sent again by its sender under its uuid (uu_id) is changed, not sent twice.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NotifyRoutes {
    /** Every notice the server holds, oldest first: NoticeInfo fields plus "toUids" (its receivers). */
    public static final List<JsonObject> notices = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /** The reminder channels (sms, email, voice, app) the server lets each account use, by uid. */
    private static final Map<String, java.util.Set<String>> reminders = new java.util.concurrent.ConcurrentHashMap<>();
    /** The names of the accounts that liked a notice, by uid (for the likers shown with a notice). */
    private static final Map<String, String> likerNames = new java.util.concurrent.ConcurrentHashMap<>();
    /** Every notice folder the server holds: Folders fields plus "owner" (its account's uid). */
    public static final List<JsonObject> folders = new CopyOnWriteArrayList<>();
    /** The content centre's catalogues: RssCataInfo fields (cataid, cataName, resourceType). */
    public static final List<JsonObject> catalogues = new CopyOnWriteArrayList<>();
    /** The channels, each in its catalogue "cataid": video series (resourceType 3) or RSS channels (1). */
    public static final List<JsonObject> channels = new CopyOnWriteArrayList<>();
    /** The articles of the RSS channels (RssChannelItemInfo fields, "chnlUuid" their channel) with their "html". */
    public static final List<JsonObject> articles = new CopyOnWriteArrayList<>();
    /** The recommended open courses, in the order recommended (OpenCourseRecommendInfo fields). */
    public static final List<JsonObject> openCourses = new CopyOnWriteArrayList<>();
    /** The server the routes are installed on: its accounts name a notice's receivers. */
    private static AppServer accounts;

    public static void install(AppServer server) {
        accounts = server;
        notices.clear();
        folders.clear();
        likerNames.clear();
        reminders.clear();
        catalogues.clear();
        channels.clear();
        articles.clear();
        openCourses.clear();
        // NoticeFolderEditFragment: a new folder of the account; a blank name or one the account has already is refused.
        server.route("/apis/notice/createFolder", request -> {
            AppServer.Account account = request.account();
            String name = request.params.getOrDefault("name", "").trim();
            boolean taken = false;
            for (JsonObject folder : folders) {
                taken |= account != null && account.uid.equals(folder.get("owner").getAsString())
                        && name.equals(folder.get("folderName").getAsString());
            }
            String refused = account == null ? "not logged in" : name.isEmpty() ? "a folder needs a name"
                    : taken ? "a folder of that name exists" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            JsonObject folder = folderOf(account.uid, "" + addFolder(account.uid, name), true);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "created");
            out.put("data", folder);
            request.send(out);
        });
        installDetail(server);
        installDelete(server);
        installReplies(server);
        installSend(server);
        installContentCentre(server);
        installReaders(server);
        installTopAndReplyDelete(server);
        installSentBoxAndFolders(server);
        installLikes(server);
        installReplyTop(server);
        installApprove(server);
        installReplyPage(server);
        // The notice page's unread reminder and the remind menus (TData of NoticeSendAuthInfo): the reminder channels
        // the server lets the account use (none unless the server granted them: grantReminders).
        server.route("/apis/notice/noticeSendAuth", request -> {
            AppServer.Account account = request.account();
            if (account == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            java.util.Set<String> granted = reminders.getOrDefault(account.uid, java.util.Collections.<String>emptySet());
            Map<String, Object> data = new LinkedHashMap<>();
            for (String channel : new String[]{"Sms", "Email", "Voice", "App"}) {
                data.put("show" + channel + "RemindSet", granted.contains(channel.toLowerCase()) ? 1 : 0);
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // NoticeListFragment2 (TNoticeData): the notices sent to the account, newest first, after lastId;
        // a keyword keeps those whose title or content holds it; the newest the account sent and their count;
        // the notices it pinned and its folders with the first page only.
        for (String path : new String[]{"myNoticesV2", "myNoticesV2ByLastId", "myNoticesV2Full"}) {
            server.route("/apis/notice/" + path, request -> {
                AppServer.Account account = request.account();
                if (account == null) {
                    request.send(AppServer.result(0, "not logged in"));
                    return;
                }
                String keyword = request.params.getOrDefault("keyword", "");
                int lastId = intOf(request.params.get("lastId"));
                List<JsonObject> inbox = new ArrayList<>();
                JsonObject mySend = null;
                int mySendCount = 0;
                for (int i = notices.size() - 1; i >= 0; i--) {
                    JsonObject notice = notices.get(i);
                    if (String.valueOf(notice.get("createrId").getAsInt()).equals(account.uid)) {
                        mySendCount++;
                        mySend = mySend == null ? view(notice, account.uid) : mySend;
                    }
                    boolean mine = isReceiver(notice, account.uid) && !deletedBy(notice, account.uid) && !toppedBy(notice, account.uid)
                            && notice.get("status").getAsInt() != 1 && !notice.getAsJsonObject("folderBy").has(account.uid);
                    String text = notice.get("title").getAsString() + notice.get("content").getAsString();
                    if (mine && (lastId <= 0 || notice.get("id").getAsInt() < lastId) && text.contains(keyword)) {
                        inbox.add(view(notice, account.uid));
                    }
                }
                Map<String, Object> list = new LinkedHashMap<>();
                list.put("list", inbox);
                list.put("lastGetId", inbox.isEmpty() ? lastId : inbox.get(inbox.size() - 1).get("id").getAsInt());
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("notices", list);
                data.put("topNotices", lastId > 0 ? new ArrayList<>() : topNotices(account.uid));
                data.put("folders", lastId > 0 ? new ArrayList<>() : foldersOf(account.uid));
                data.put("mySendNotice", mySend);
                data.put("mySendNoticeCount", mySendCount);
                Map<String, Object> out = AppServer.result(1, null);
                out.put("data", data);
                request.send(out);
            });
        }
    }

    /** NoticeDetailFragment (TMsg): one notice, in "msg", for its sender or a receiver; others are refused. */
    private static void installDetail(AppServer server) {
        server.route("/apis/notice/notice", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            if (account == null || notice == null || !visibleTo(notice, account.uid)) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such notice"));
                return;
            }
            JsonObject msg = view(notice, account.uid);
            com.google.gson.JsonArray receivers = new com.google.gson.JsonArray(); // its receivers (NoticePersonnelInfo, type 1: a person)
            for (com.google.gson.JsonElement uid : notice.getAsJsonArray("toUids")) {
                AppServer.Account receiver = server.findAccount(uid.getAsString(), null);
                JsonObject person = new JsonObject();
                person.addProperty("name", receiver.name);
                person.addProperty("puid", receiver.puid);
                person.addProperty("type", 1);
                receivers.add(person);
            }
            msg.add("receiverArray", receivers);
            if (isSender(notice, account.uid)) { // sent again under it from its page (Edit), the notice is changed
                msg.add("uu_id", notice.get("uu_id"));
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", msg);
            request.send(out);
        });
        // A receiver has read the notice: it counts once per receiver; the answer carries the read count.
        server.route("/apis/notice/markNoticeRead", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            if (account == null || notice == null || !isReceiver(notice, account.uid)) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "not a receiver"));
                return;
            }
            com.google.gson.JsonArray readers = notice.getAsJsonArray("readUids");
            if (!readers.contains(new com.google.gson.JsonPrimitive(account.uid))) {
                readers.add(account.uid);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count_read", readers.size());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }

    /** NoticeDeleteTask (TMsg): the notice leaves the account's own lists; only its sender or a receiver may. */
    private static void installDelete(AppServer server) {
        server.route("/apis/notice/deleteNotice", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            if (account == null || notice == null || !(isReceiver(notice, account.uid) || isSender(notice, account.uid))) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such notice"));
                return;
            }
            notice.getAsJsonArray("deletedBy").add(account.uid);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "");
            request.send(out);
        });
    }

    /** ReplyPublishFragment (TData of ReplyResult) and NoticeDetailFragment (TDataList of TopicReply): a notice's replies. */
    private static void installReplies(AppServer server) {
        // A new reply of the notice's sender or a receiver; content is a multipart part; a blank one is refused.
        server.route("/apis/notice/replyAdd", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            String content = GroupRoutes.multipart(request).getOrDefault("content", "").trim();
            String refused = account == null ? "not logged in"
                    : notice == null || !(isReceiver(notice, account.uid) || isSender(notice, account.uid)) ? "no such notice"
                    : content.isEmpty() ? "a reply needs content" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            com.google.gson.JsonArray replies = notice.getAsJsonArray("replies");
            JsonObject reply = new JsonObject();
            reply.addProperty("id", nextId.getAndIncrement());
            reply.addProperty("content", content);
            reply.addProperty("create_time", System.currentTimeMillis());
            reply.addProperty("creater_id", Integer.parseInt(account.uid));
            reply.addProperty("createrPuid", Integer.parseInt(account.puid));
            reply.addProperty("creater_name", account.name);
            reply.addProperty("floor", "" + (replies.size() + 1));
            reply.addProperty("parent_id", intOf(request.params.get("replyId")));
            reply.addProperty("top", 0);
            reply.add("img_data", new com.google.gson.JsonArray());
            replies.add(reply);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("replyId", reply.get("id").getAsInt());
            data.put("floor", reply.get("floor").getAsString());
            data.put("img_data", new ArrayList<>());
            data.put("atTo", new ArrayList<>());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        server.route("/apis/notice/replyList", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            if (account == null || notice == null || !(isReceiver(notice, account.uid) || isSender(notice, account.uid))) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such notice"));
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("page", 1);
            data.put("pageCount", 1);
            data.put("allCount", notice.getAsJsonArray("replies").size());
            data.put("list", notice.getAsJsonArray("replies"));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }

    /** CreateNoticeActivity2 through NoticeSender/ForwardSender (TData of NoticeInfo) and its receivers for a reply. */
    private static void installSend(AppServer server) {
        // A notice from the account to the accounts of topuids (a multipart post); no receiver, an unknown one,
        // a blank text or a forward of a notice the account cannot see is refused.
        server.route("/apis/notice/sendNotice", request -> {
            AppServer.Account account = request.account();
            Map<String, String> form = GroupRoutes.multipart(request);
            List<String> to = new ArrayList<>();
            boolean unknown = false;
            for (String puid : form.getOrDefault("topuids", "").split(",")) {
                AppServer.Account receiver = puid.trim().isEmpty() ? null : server.findAccount(null, puid.trim());
                unknown |= !puid.trim().isEmpty() && receiver == null;
                if (receiver != null && !to.contains(receiver.uid)) {
                    to.add(receiver.uid);
                }
            }
            String content = form.getOrDefault("content", "").trim();
            JsonObject forwarded = form.containsKey("tonoticeid") ? find(form.get("tonoticeid")) : null;
            String refused = account == null ? "not logged in" : to.isEmpty() || unknown ? "no such receiver"
                    : content.isEmpty() ? "a notice needs content"
                    : form.containsKey("tonoticeid") && (forwarded == null || !(isReceiver(forwarded, account.uid)
                    || isSender(forwarded, account.uid))) ? "no such notice" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            JsonObject edited = null; // the account's own notice sent before under this uuid: the send changes it
            for (JsonObject notice : notices) {
                edited = form.containsKey("uuid") && form.get("uuid").equals(notice.get("uu_id").getAsString())
                        && isSender(notice, account.uid) ? notice : edited;
            }
            String title = form.getOrDefault("title", "").trim();
            JsonObject sent = edited != null ? edited : find("" + addNotice(account.uid, account.name, to, title, content));
            if (edited != null) {
                edited.addProperty("title", title);
                edited.addProperty("content", content);
                edited.add("toUids", new com.google.gson.Gson().toJsonTree(to));
                edited.addProperty("count_all", to.size());
            } else if (form.containsKey("uuid")) {
                sent.addProperty("uu_id", form.get("uuid"));
            }
            sent.addProperty("tag", form.getOrDefault("tag", ""));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", view(sent, account.uid));
            request.send(out);
        });
        // NoticeDetailFragment's reply and reply-all: the notice's receivers as "users" (NoticeDetailsPersonnel).
        server.route("/apis/notice/sendNoticeParams", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            if (account == null || notice == null || !(isReceiver(notice, account.uid) || isSender(notice, account.uid))) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such notice"));
                return;
            }
            List<Map<String, Object>> users = new ArrayList<>();
            for (com.google.gson.JsonElement uid : notice.getAsJsonArray("toUids")) {
                AppServer.Account receiver = server.findAccount(uid.getAsString(), null);
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("puid", receiver.puid);
                user.put("name", receiver.name);
                users.add(user);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("users", users);
            data.put("datas", new ArrayList<>());
            data.put("tocc", new ArrayList<>());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }

    public static boolean deletedBy(JsonObject notice, String uid) {
        return notice.getAsJsonArray("deletedBy").contains(new com.google.gson.JsonPrimitive(uid));
    }

    public static JsonObject find(String id) {
        for (JsonObject notice : notices) {
            if (String.valueOf(notice.get("id").getAsInt()).equals(id)) {
                return notice;
            }
        }
        return null;
    }

    private static boolean isSender(JsonObject notice, String uid) {
        return String.valueOf(notice.get("createrId").getAsInt()).equals(uid);
    }

    private static boolean isReceiver(JsonObject notice, String uid) {
        return notice.getAsJsonArray("toUids").contains(new com.google.gson.JsonPrimitive(uid));
    }

    /** The notice as one account sees it: whether it sent it (send_sign), has read it, how many receivers have, and their names (toNames). */
    private static JsonObject view(JsonObject notice, String uid) {
        JsonObject copy = notice.deepCopy();
        com.google.gson.JsonArray readers = notice.getAsJsonArray("readUids");
        copy.addProperty("isread", readers.contains(new com.google.gson.JsonPrimitive(uid)) ? 1 : 0);
        copy.addProperty("count_read", readers.size());
        copy.addProperty("send_sign", isSender(notice, uid) ? 1 : 0);
        com.google.gson.JsonArray likers = notice.getAsJsonArray("praisedBy");
        copy.addProperty("isPraise", likers.contains(new com.google.gson.JsonPrimitive(uid)) ? 1 : 0);
        copy.addProperty("praise_count", likers.size());
        com.google.gson.JsonArray users = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement liker : likers) {
            JsonObject user = new JsonObject();
            user.addProperty("uid", liker.getAsInt());
            user.addProperty("puid", liker.getAsInt());
            user.addProperty("uname", likerNames.getOrDefault(liker.getAsString(), ""));
            users.add(user);
        }
        copy.add("praise_users", users);
        com.google.gson.JsonArray names = new com.google.gson.JsonArray(); // the receivers, named as a sent row names them
        for (com.google.gson.JsonElement to : notice.getAsJsonArray("toUids")) {
            names.add(accounts.findAccount(to.getAsString(), null).name);
        }
        copy.add("toNames", names);
        copy.addProperty("folderId", notice.getAsJsonObject("folderBy").has(uid) ? notice.getAsJsonObject("folderBy").get(uid).getAsInt() : 0);
        copy.remove("praisedBy");
        copy.remove("folderBy");
        copy.remove("readUids");
        copy.remove("deletedBy");
        copy.remove("replies");
        copy.remove("topBy");
        copy.remove("uu_id"); // the composer's uuid, which only the notice's page gives its sender (ViewNoticeItem draws a listed one as a draft)
        if (notice.has("approvals")) { // an approval notice awaits a receiver's decision until that receiver gives one
            copy.addProperty("approveStatus", isReceiver(notice, uid) && !notice.getAsJsonObject("approvals").has(uid) ? 2 : 0);
            copy.remove("approvals");
        }
        return copy;
    }

    /** The server's own send call: a notice from one account to others; returns its id. */
    public static int addNotice(String fromUid, String fromName, List<String> toUids, String title, String content) {
        JsonObject notice = new JsonObject();
        int id = nextId.getAndIncrement();
        notice.addProperty("id", id);
        notice.addProperty("idCode", "n" + id);
        notice.addProperty("uu_id", java.util.UUID.randomUUID().toString());
        notice.addProperty("title", title);
        notice.addProperty("content", content);
        notice.addProperty("createrId", Integer.parseInt(fromUid));
        notice.addProperty("createrPuid", Integer.parseInt(fromUid));
        notice.addProperty("createrName", fromName);
        notice.addProperty("insertTime", System.currentTimeMillis());
        notice.addProperty("send_sign", 1);
        notice.addProperty("count_all", toUids.size());
        com.google.gson.JsonArray to = new com.google.gson.JsonArray();
        for (String uid : toUids) {
            to.add(uid);
        }
        notice.add("toUids", to);
        notice.add("readUids", new com.google.gson.JsonArray());
        notice.add("deletedBy", new com.google.gson.JsonArray());
        notice.add("replies", new com.google.gson.JsonArray());
        notice.addProperty("status", 0);
        notice.add("praisedBy", new com.google.gson.JsonArray());
        notice.add("folderBy", new JsonObject());
        notices.add(notice);
        return id;
    }

    /** ContentCenterFragment, the markets on ContentCenterResourceActivity and RssChannelContentActivity (RssDataLoader). */
    private static void installContentCentre(AppServer server) {
        // The catalogues of one resource type.
        server.route("/apis/resource/scribeCatas", request -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject cata : catalogues) {
                if (cata.get("resourceType").getAsString().equals(request.params.get("type"))) {
                    list.add(cata);
                }
            }
            request.send(page(list, 0, list.size()));
        });
        // One page (20 a page, from 1) of a catalogue's channels of one resource type.
        server.route("/apis/resource/scribeCataRes", request -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject channel : channels) {
                if (channel.get("cataid").getAsString().equals(request.params.get("cataId"))
                        && channel.get("resourceType").getAsString().equals(request.params.get("type"))) {
                    list.add(channel);
                }
            }
            request.send(page(list, (Math.max(1, intOf(request.params.get("page"))) - 1) * 20, 20));
        });
        // A market's channels from offset on, 20 at a time.
        server.route("/apis/resource/cataResource", request -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject channel : channels) {
                if (channel.get("cataid").getAsString().equals(request.params.get("cataId"))) {
                    list.add(channel);
                }
            }
            request.send(page(list, intOf(request.params.get("offset")), 20));
        });
        // One page (20 a page, from 1) of an RSS channel's articles, without their text.
        server.route("/apis/rss/rssChannelItemList.jspx", request -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject article : articles) {
                if (article.get("chnlUuid").getAsString().equals(request.params.get("uuid"))) {
                    JsonObject item = article.deepCopy();
                    item.remove("html");
                    list.add(item);
                }
            }
            request.send(page(list, (Math.max(1, intOf(request.params.get("page"))) - 1) * 20, 20));
        });
        // ContentSearchActivity: one page of the video series whose name holds the words (any case).
        server.route("/apis/video/searchVideos.jspx", request -> {
            String words = request.params.getOrDefault("sw", "").trim().toLowerCase();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject channel : channels) {
                if (channel.get("resourceType").getAsInt() == 3 && !words.isEmpty()
                        && channel.get("videoName").getAsString().toLowerCase().contains(words)) {
                    list.add(channel);
                }
            }
            int size = Math.max(1, intOf(request.params.get("pageSize")));
            request.send(page(list, (Math.max(1, intOf(request.params.get("page"))) - 1) * size, size));
        });
        // OpenCourseActivity: one page of the recommended open courses (page from 1).
        server.route("/apis/video/videoRecoms.jspx", request -> {
            int size = Math.max(1, intOf(request.params.get("pageSize")));
            request.send(page(openCourses, (Math.max(1, intOf(request.params.get("page"))) - 1) * size, size));
        });
        // RssChannelAdapter's add of a channel (ResourceCollector2, multipart puid, cfid, data [{key, cataid, content}]):
        // each item into the account's library (ResourceRoutes) folder of cfid; refused for another puid or a folder the library lacks.
        server.route("/apis/resource/collectResources", request -> {
            AppServer.Account account = request.account();
            Map<String, String> form = GroupRoutes.multipart(request);
            ResourceRoutes library = ResourceRoutes.of(server);
            if (account == null || !account.puid.equals(form.get("puid")) || library == null
                    || !library.hasLibraryFolder(account.uid, form.get("cfid"))) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "refused"));
                return;
            }
            for (com.google.gson.JsonElement item : com.google.gson.JsonParser.parseString(form.get("data")).getAsJsonArray()) {
                JsonObject res = item.getAsJsonObject();
                String content = res.has("content") ? res.get("content").getAsString() : "{}";
                library.addToLibrary(account.uid, res.get("cataid").getAsString(), res.get("key").getAsString(),
                        new com.google.gson.Gson().fromJson(content, Map.class), Long.parseLong(form.get("cfid")));
            }
            request.send(AppServer.result(1, "collected"));
        });
        // The page of one article (its link), as HTML; an unknown id is not found.
        server.route("/rss/item.jspx", request -> {
            String html = null;
            for (JsonObject article : articles) {
                html = article.get("id").getAsString().equals(request.params.get("id")) ? article.get("html").getAsString() : html;
            }
            byte[] bytes = String.valueOf(html).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            request.exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
            request.exchange.sendResponseHeaders(html == null ? 404 : 200, html == null ? -1 : bytes.length);
            if (html != null) {
                request.exchange.getResponseBody().write(bytes);
            }
        });
    }

    /** The portal's list envelope: {"result":1,"msg":{"allCount","pageCount","pageSize","list"}} with size items from offset. */
    private static Map<String, Object> page(List<JsonObject> list, int offset, int size) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("allCount", list.size());
        msg.put("pageCount", size == 0 ? 1 : Math.max(1, (list.size() + size - 1) / size));
        msg.put("pageSize", size);
        msg.put("list", offset >= list.size() ? new ArrayList<>() : list.subList(offset, Math.min(list.size(), offset + size)));
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", msg);
        return out;
    }

    /** A catalogue of the content centre. */
    public static void addCatalogue(String cataId, String name, int resourceType) {
        JsonObject cata = new JsonObject();
        cata.addProperty("cataid", cataId);
        cata.addProperty("cataName", name);
        cata.addProperty("intro", "");
        cata.addProperty("cover", "");
        cata.addProperty("resourceType", resourceType);
        catalogues.add(cata);
    }

    /** A video series (resourceType 3) in a catalogue. */
    public static void addVideoSeries(String cataId, String dxid, String name, String author) {
        JsonObject video = new JsonObject();
        video.addProperty("cataid", cataId);
        video.addProperty("resourceType", 3);
        video.addProperty("dxid", dxid);
        video.addProperty("videoName", name);
        video.addProperty("seriesId", dxid);
        video.addProperty("cover", "");
        video.addProperty("author", author);
        video.addProperty("episode", 1);
        channels.add(video);
    }

    /** An RSS channel (resourceType 1) in a catalogue. */
    public static void addRssChannel(String cataId, String uuid, String name) {
        JsonObject channel = new JsonObject();
        channel.addProperty("cataid", cataId);
        channel.addProperty("cataName", "");
        channel.addProperty("resourceType", 1);
        channel.addProperty("uuid", uuid);
        channel.addProperty("channel", name);
        channel.addProperty("imgUrl", "");
        channel.addProperty("sorder", channels.size());
        channels.add(channel);
    }

    /** A recommended open course, after those recommended already. */
    public static void addOpenCourse(int videoId, String name, String lecturer) {
        JsonObject course = new JsonObject();
        course.addProperty("videoid", videoId);
        course.addProperty("videoname", name);
        course.addProperty("lecturer", lecturer);
        openCourses.add(course);
    }

    /** An article of an RSS channel; its link is the server's item page. */
    public static void addArticle(String chnlUuid, String id, String title, String html) {
        JsonObject article = new JsonObject();
        article.addProperty("id", id);
        article.addProperty("chnlUuid", chnlUuid);
        article.addProperty("title", title);
        article.addProperty("link", "http://content.m.portal.example/rss/item.jspx?id=" + id);
        article.addProperty("description", "");
        article.addProperty("pubDate", "");
        article.addProperty("author", "");
        article.addProperty("html", html);
        articles.add(article);
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- who has read a notice ----

    /**
     * NoticeReadersFragment2 (TListData of ContactPersonInfo, in "data"): the receivers of a notice who have read it
     * (read=true) or not, whose names hold the keyword, one page; for its sender and receivers only.
     */
    private static void installReaders(AppServer server) {
        server.route("/apis/notice/noticeReaders", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            if (account == null || notice == null || !(isReceiver(notice, account.uid) || isSender(notice, account.uid))) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such notice"));
                return;
            }
            boolean read = Boolean.parseBoolean(request.params.get("read"));
            String keyword = request.params.getOrDefault("keyword", "");
            List<Map<String, Object>> people = new ArrayList<>();
            for (com.google.gson.JsonElement uid : notice.getAsJsonArray("toUids")) {
                AppServer.Account each = server.findAccount(uid.getAsString(), null);
                if (each != null && read == notice.getAsJsonArray("readUids").contains(uid) && each.name.contains(keyword)) {
                    Map<String, Object> person = new LinkedHashMap<>();
                    person.put("uid", each.uid);
                    person.put("puid", each.puid);
                    person.put("name", each.name);
                    people.add(person);
                }
            }
            int pageSize = Math.max(1, intOf(request.params.get("pageSize")));
            int from = Math.min(people.size(), (Math.max(1, intOf(request.params.get("page"))) - 1) * pageSize);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("allCount", people.size());
            data.put("otherReadersCount", 0);
            data.put("list", people.subList(from, Math.min(people.size(), from + pageSize)));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }

    // ---- notices pinned in an inbox, a reply deleted ----

    private static boolean toppedBy(JsonObject notice, String uid) {
        return notice.has("topBy") && notice.getAsJsonArray("topBy").contains(new com.google.gson.JsonPrimitive(uid));
    }

    /** The notices the account pinned in its inbox (newest first), as it sees them. */
    private static List<JsonObject> topNotices(String uid) {
        List<JsonObject> top = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (toppedBy(notices.get(i), uid) && !deletedBy(notices.get(i), uid)) {
                top.add(view(notices.get(i), uid));
            }
        }
        return top;
    }

    private static void installTopAndReplyDelete(AppServer server) {
        // NoticeListFragment2 (TData of NoticeInfo): a notice pinned at the top of the account's inbox, or unpinned.
        for (final String path : new String[]{"setNoticeTop", "cancelNoticeTop"}) {
            server.route("/apis/notice/" + path, request -> {
                AppServer.Account account = request.account();
                JsonObject notice = find(request.params.get("noticeId"));
                if (account == null || notice == null || !(isReceiver(notice, account.uid) || isSender(notice, account.uid))) {
                    request.send(AppServer.result(0, account == null ? "not logged in" : "no such notice"));
                    return;
                }
                if (!notice.has("topBy")) {
                    notice.add("topBy", new com.google.gson.JsonArray());
                }
                com.google.gson.JsonArray top = notice.getAsJsonArray("topBy");
                top.remove(new com.google.gson.JsonPrimitive(account.uid));
                if ("setNoticeTop".equals(path)) {
                    top.add(account.uid);
                }
                Map<String, Object> out = AppServer.result(1, null);
                out.put("data", view(notice, account.uid));
                request.send(out);
            });
        }
        // NoticeDetailFragment (TData of String): a reply deleted by its writer or the notice's sender.
        server.route("/apis/notice/deleteNoticeReply", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            JsonObject reply = null;
            for (com.google.gson.JsonElement each : notice == null ? new com.google.gson.JsonArray() : notice.getAsJsonArray("replies")) {
                reply = String.valueOf(each.getAsJsonObject().get("id").getAsInt()).equals(request.params.get("replyId"))
                        ? each.getAsJsonObject() : reply;
            }
            if (account == null || reply == null || !(account.uid.equals(reply.get("creater_id").getAsString()) || isSender(notice, account.uid))) {
                request.send(AppServer.result(0, account == null ? "not logged in" : reply == null ? "no such reply" : "not your reply"));
                return;
            }
            notice.getAsJsonArray("replies").remove(reply);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "reply deleted");
            request.send(out);
        });
    }

    // ---- the sent box, notice folders, a recall, likes ----

    /** The sender, or a receiver while the notice is not recalled. */
    private static boolean visibleTo(JsonObject notice, String uid) {
        return isSender(notice, uid) || isReceiver(notice, uid) && notice.get("status").getAsInt() != 1;
    }

    /** The folders of the account (Folders fields), pinned ones first, then by their order (higher first), each with its notices and unread ones counted. */
    private static List<JsonObject> foldersOf(String uid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject folder : folders) {
            if (uid.equals(folder.get("owner").getAsString())) {
                JsonObject copy = folder.deepCopy();
                int count = 0;
                int unread = 0;
                for (JsonObject notice : notices) {
                    JsonObject filed = notice.getAsJsonObject("folderBy");
                    if (filed.has(uid) && filed.get(uid).getAsInt() == folder.get("id").getAsInt() && visibleTo(notice, uid)
                            && !deletedBy(notice, uid)) {
                        count++;
                        unread += notice.getAsJsonArray("readUids").contains(new com.google.gson.JsonPrimitive(uid)) ? 0 : 1;
                    }
                }
                copy.addProperty("noticeCount", count);
                copy.addProperty("noReadCount", unread);
                copy.remove("owner");
                mine.add(copy);
            }
        }
        mine.sort((a, b) -> a.get("top").getAsInt() != b.get("top").getAsInt() ? b.get("top").getAsInt() - a.get("top").getAsInt()
                : b.get("order").getAsInt() - a.get("order").getAsInt());
        return mine;
    }

    /** The account's folder of that uuid (or, with byId, that id), or null. */
    private static JsonObject folderOf(String uid, String key, boolean byId) {
        for (JsonObject folder : folders) {
            if (uid.equals(folder.get("owner").getAsString()) && folder.get(byId ? "id" : "uuid").getAsString().equals(key)) {
                return folder;
            }
        }
        return null;
    }

    /**
     * One page (TNoticeData) of the account's notices, newest first, before the id cur, whose title or text holds the
     * keyword: those filed in its folder folderId (or, with anyFolder, in any of its folders), else those it sent
     * (sourceType, when given, of that sourceType).
     */
    private static Map<String, Object> sentOrFiled(String uid, int folderId, boolean anyFolder, String sourceType, String keyword, int cur) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = notices.size() - 1; i >= 0; i--) {
            JsonObject notice = notices.get(i);
            JsonObject filed = notice.getAsJsonObject("folderBy");
            boolean listed = folderId != 0 || anyFolder ? filed.has(uid) && (anyFolder || filed.get(uid).getAsInt() == folderId)
                    && visibleTo(notice, uid) : isSender(notice, uid)
                    && (sourceType.isEmpty() || sourceType.equals(notice.has("sourceType") ? notice.get("sourceType").getAsString() : "0"));
            String text = notice.get("title").getAsString() + notice.get("content").getAsString();
            if (listed && !deletedBy(notice, uid) && text.contains(keyword) && (cur <= 0 || notice.get("id").getAsInt() < cur)) {
                list.add(view(notice, uid));
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", list);
        page.put("lastGetId", list.isEmpty() ? cur : list.get(list.size() - 1).get("id").getAsInt());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("notices", page);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        return out;
    }

    private static void installSentBoxAndFolders(AppServer server) {
        // NoticeListFragment (TNoticeData): with topFolderMode a folder's id, the account's notices filed there;
        // else the notices the account sent (statusFilter: of that sourceType), newest first, before the id cur.
        server.route("/apis/notice/noticeList", request -> {
            AppServer.Account account = request.account();
            int folderId = intOf(request.params.get("topFolderMode"));
            if (account == null || folderId != 0 && folderOf(account.uid, "" + folderId, true) == null) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such folder"));
                return;
            }
            request.send(sentOrFiled(account.uid, folderId, false, request.params.getOrDefault("statusFilter", ""), "",
                    intOf(request.params.get("cur"))));
        });
        // NoticeEmitSearchActivity (TNoticeData): the notices whose title or text holds the keyword, of those the account
        // sent (statusFilter: of that sourceType) or, with requestType 2 (a folder's search), of those it filed in a folder.
        server.route("/apis/notice/filteredNoticeSearch", request -> {
            AppServer.Account account = request.account();
            String keyword = request.params.getOrDefault("keyword", "").trim();
            if (account == null || keyword.isEmpty()) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "a search needs words"));
                return;
            }
            request.send(sentOrFiled(account.uid, 0, "2".equals(request.params.get("requestType")),
                    request.params.getOrDefault("statusFilter", ""), keyword, intOf(request.params.get("cur"))));
        });
        // NoticeListFragment of a course (TNoticeData): the notices of the course (courseId, or the search's tag) the
        // account sent or received, newest first, before the id cur; its search (noticeSearch) keeps those holding the keyword.
        for (final String path : new String[]{"courseNoticeList", "noticeSearch"}) {
            server.route("/apis/notice/" + path, request -> {
                AppServer.Account account = request.account();
                String course = request.params.getOrDefault("noticeSearch".equals(path) ? "tag" : "courseId", "");
                String keyword = request.params.getOrDefault("keyword", "").trim();
                if (account == null || course.isEmpty() || "noticeSearch".equals(path) && keyword.isEmpty()) {
                    request.send(AppServer.result(0, account == null ? "not logged in" : course.isEmpty() ? "no such course" : "a search needs words"));
                    return;
                }
                int cur = intOf(request.params.get("cur"));
                List<JsonObject> list = new ArrayList<>();
                for (int i = notices.size() - 1; i >= 0; i--) {
                    JsonObject notice = notices.get(i);
                    String text = notice.get("title").getAsString() + notice.get("content").getAsString();
                    if (visibleTo(notice, account.uid) && !deletedBy(notice, account.uid) && notice.has("tag") && text.contains(keyword)
                            && course.equals(notice.get("tag").getAsString()) && (cur <= 0 || notice.get("id").getAsInt() < cur)) {
                        list.add(view(notice, account.uid));
                    }
                }
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("list", list);
                page.put("lastGetId", list.isEmpty() ? cur : list.get(list.size() - 1).get("id").getAsInt());
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("notices", page);
                Map<String, Object> out = AppServer.result(1, null);
                out.put("data", data);
                request.send(out);
            });
        }
        // The sent list's recall (recallNotice) and the detail's (noticeRecall), TData of NoticeInfo: only the sender
        // recalls, once; the notice then leaves its receivers.
        for (String path : new String[]{"recallNotice", "noticeRecall"}) {
            server.route("/apis/notice/" + path, request -> {
                AppServer.Account account = request.account();
                JsonObject notice = find(request.params.get("noticeId"));
                String refused = account == null ? "not logged in" : notice == null || !visibleTo(notice, account.uid) ? "no such notice"
                        : !isSender(notice, account.uid) ? "only its sender recalls a notice"
                        : notice.get("status").getAsInt() == 1 ? "the notice is recalled already" : null;
                if (refused != null) {
                    request.send(AppServer.result(0, refused));
                    return;
                }
                notice.addProperty("status", 1);
                Map<String, Object> out = AppServer.result(1, null);
                out.put("msg", "recalled");
                out.put("data", view(notice, account.uid));
                request.send(out);
            });
        }
        // MoveNoticeFolderActivity (TData of Folders): the notices of noticeIds filed into the account's folder of folderId.
        server.route("/apis/notice/moveNoticeFolder", request -> {
            AppServer.Account account = request.account();
            JsonObject folder = account == null ? null : folderOf(account.uid, request.params.getOrDefault("folderId", ""), true);
            List<JsonObject> moved = new ArrayList<>();
            for (String id : request.params.getOrDefault("noticeIds", "").split(",")) {
                JsonObject notice = find(id.trim());
                if (notice != null && account != null && visibleTo(notice, account.uid) && !deletedBy(notice, account.uid)) {
                    moved.add(notice);
                }
            }
            if (account == null || folder == null || moved.isEmpty()) {
                request.send(AppServer.result(0, account == null ? "not logged in" : folder == null ? "no such folder" : "no such notice"));
                return;
            }
            for (JsonObject notice : moved) {
                notice.getAsJsonObject("folderBy").addProperty(account.uid, folder.get("id").getAsInt());
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "moved");
            out.put("data", folder);
            request.send(out);
        });
        // NoticeFolderEditFragment (TData of Folders): the account's folder renamed; a blank or taken name is refused.
        server.route("/apis/notice/renameFolder", request -> {
            AppServer.Account account = request.account();
            JsonObject folder = account == null ? null : folderOf(account.uid, request.params.getOrDefault("folderUuid", ""), false);
            String name = request.params.getOrDefault("name", "").trim();
            boolean taken = false;
            for (JsonObject other : folder == null ? new ArrayList<JsonObject>() : foldersOf(account.uid)) {
                taken |= other.get("folderName").getAsString().equals(name) && other.get("id").getAsInt() != folder.get("id").getAsInt();
            }
            String refused = account == null ? "not logged in" : folder == null ? "no such folder"
                    : name.isEmpty() ? "a folder needs a name" : taken ? "a folder of that name exists" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            folder.addProperty("folderName", name);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "renamed");
            out.put("data", folder);
            request.send(out);
        });
        // NoticeListFragment2's folder pin (TData of Folders): top 1 pins the account's folder first, 0 unpins it.
        server.route("/apis/notice/updateNoticeFolderTop", request -> {
            AppServer.Account account = request.account();
            JsonObject folder = account == null ? null : folderOf(account.uid, request.params.getOrDefault("folderUuid", ""), false);
            if (folder == null) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such folder"));
                return;
            }
            folder.addProperty("top", intOf(request.params.get("top")) == 1 ? 1 : 0);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", folder);
            request.send(out);
        });
        // NoticeBatchEditFragment's save of a drag (TData of Folders): data {"top": [{uuid, order}], "default": [...]}
        // gives the account's folders their order (higher first); a folder not the account's is refused.
        server.route("/apis/notice/sortNoticeFolders", request -> {
            AppServer.Account account = request.account();
            Map<JsonObject, Integer> orders = new LinkedHashMap<>();
            boolean unknown = account == null;
            try {
                JsonObject data = com.google.gson.JsonParser.parseString(request.params.getOrDefault("data", "{}")).getAsJsonObject();
                for (String group : new String[]{"top", "default"}) {
                    for (com.google.gson.JsonElement each : data.has(group) ? data.getAsJsonArray(group) : new com.google.gson.JsonArray()) {
                        JsonObject folder = account == null ? null : folderOf(account.uid, each.getAsJsonObject().get("uuid").getAsString(), false);
                        unknown |= folder == null;
                        if (folder != null) {
                            orders.put(folder, each.getAsJsonObject().get("order").getAsInt());
                        }
                    }
                }
            } catch (RuntimeException e) {
                unknown = true;
            }
            if (unknown || orders.isEmpty()) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such folder"));
                return;
            }
            for (Map.Entry<JsonObject, Integer> each : orders.entrySet()) {
                each.getKey().addProperty("order", each.getValue());
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "sorted");
            request.send(out);
        });
        // A folder deleted (folderIds: uuids) with the notices of noticeIds: the folder's notices go back to the inbox.
        server.route("/apis/notice/deleteNoticeFolders", request -> {
            AppServer.Account account = request.account();
            List<JsonObject> gone = new ArrayList<>();
            boolean unknown = false;
            for (String uuid : request.params.getOrDefault("folderIds", "").split(",")) {
                JsonObject folder = account == null || uuid.trim().isEmpty() ? null : folderOf(account.uid, uuid.trim(), false);
                unknown |= !uuid.trim().isEmpty() && folder == null;
                if (folder != null) {
                    gone.add(folder);
                }
            }
            List<JsonObject> deleted = new ArrayList<>();
            for (String id : request.params.getOrDefault("noticeIds", "").split(",")) {
                JsonObject notice = id.trim().isEmpty() ? null : find(id.trim());
                unknown |= !id.trim().isEmpty() && (notice == null || account == null || !visibleTo(notice, account.uid));
                if (notice != null) {
                    deleted.add(notice);
                }
            }
            if (account == null || unknown || gone.isEmpty() && deleted.isEmpty()) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such folder or notice"));
                return;
            }
            for (JsonObject folder : gone) {
                folders.remove(folder);
                for (JsonObject notice : notices) {
                    JsonObject filed = notice.getAsJsonObject("folderBy");
                    if (filed.has(account.uid) && filed.get(account.uid).getAsInt() == folder.get("id").getAsInt()) {
                        filed.remove(account.uid);
                    }
                }
            }
            for (JsonObject notice : deleted) {
                notice.getAsJsonArray("deletedBy").add(account.uid);
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "deleted");
            request.send(out);
        });
    }

    private static void installLikes(AppServer server) {
        // NoticeDetailFragment's like (sourceType 0: a notice, sourceId its id; praise 1 likes, -1 takes it back).
        server.route("/apis/notice/addOrCancelPraise", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = "0".equals(request.params.get("sourceType")) ? find(request.params.get("sourceId")) : null;
            int praise = intOf(request.params.get("praise"));
            boolean liked = notice != null && account != null
                    && notice.getAsJsonArray("praisedBy").contains(new com.google.gson.JsonPrimitive(account.uid));
            String refused = account == null ? "not logged in" : notice == null || !visibleTo(notice, account.uid) ? "no such notice"
                    : praise == 1 && liked ? "liked already" : praise == -1 && !liked ? "not liked" : praise != 1 && praise != -1 ? "no such action" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            if (praise == 1) {
                notice.getAsJsonArray("praisedBy").add(account.uid);
                likerNames.put(account.uid, account.name);
            } else {
                notice.getAsJsonArray("praisedBy").remove(new com.google.gson.JsonPrimitive(account.uid));
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", praise == 1 ? "liked" : "like taken back");
            request.send(out);
        });
        // NoticeLikedFragment (TDataList of NotePraiseUser): who liked the notice, newest first; pid is the page
        // (from 1), num its size.
        server.route("/apis/notice/praises", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            if (account == null || notice == null || !visibleTo(notice, account.uid)) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such notice"));
                return;
            }
            List<Map<String, Object>> people = new ArrayList<>();
            com.google.gson.JsonArray likers = notice.getAsJsonArray("praisedBy");
            for (int i = likers.size() - 1; i >= 0; i--) {
                AppServer.Account each = server.findAccount(likers.get(i).getAsString(), null);
                Map<String, Object> person = new LinkedHashMap<>();
                person.put("createrUserId", Integer.parseInt(each.uid));
                person.put("createrPuid", each.puid);
                person.put("createUserName", each.name);
                person.put("fid", each.fid);
                people.add(person);
            }
            int size = Math.max(1, intOf(request.params.get("num")));
            int from = Math.min(people.size(), (Math.max(1, intOf(request.params.get("pid"))) - 1) * size);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("page", Math.max(1, intOf(request.params.get("pid"))));
            data.put("pageCount", Math.max(1, (people.size() + size - 1) / size));
            data.put("allCount", people.size());
            data.put("list", people.subList(from, Math.min(people.size(), from + size)));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }

    /** The server's own folder of an account (as its createFolder makes one); returns the folder's id. */
    public static int addFolder(String uid, String name) {
        JsonObject folder = new JsonObject();
        folder.addProperty("id", nextId.getAndIncrement());
        folder.addProperty("uuid", java.util.UUID.randomUUID().toString());
        folder.addProperty("folderName", name);
        folder.addProperty("createrPuid", Integer.parseInt(uid));
        folder.addProperty("owner", uid);
        folder.addProperty("top", 0);
        int order = 0;
        for (JsonObject other : folders) {
            order = uid.equals(other.get("owner").getAsString()) ? Math.max(order, other.get("order").getAsInt()) : order;
        }
        folder.addProperty("order", order + 1); // a new folder comes first
        folders.add(folder);
        return folder.get("id").getAsInt();
    }

    /** The notice holding the reply of that id, or null. */
    private static JsonObject noticeOfReply(String replyId) {
        for (JsonObject notice : notices) {
            for (com.google.gson.JsonElement reply : notice.getAsJsonArray("replies")) {
                if (String.valueOf(reply.getAsJsonObject().get("id").getAsInt()).equals(replyId)) {
                    return notice;
                }
            }
        }
        return null;
    }

    private static void installReplyTop(AppServer server) {
        // NoticeDetailFragment's reply menu (TData of NoticeReplyTopResult): the notice's sender pins a reply to the top
        // of its replies (replySetTop) or unpins it (replyCancelTop).
        for (final String path : new String[]{"replySetTop", "replyCancelTop"}) {
            server.route("/apis/notice/" + path, request -> {
                AppServer.Account account = request.account();
                String replyId = request.params.getOrDefault("replyId", "");
                JsonObject notice = noticeOfReply(replyId);
                String refused = account == null ? "not logged in" : notice == null || !visibleTo(notice, account.uid) ? "no such reply"
                        : !isSender(notice, account.uid) ? "only the notice's sender pins its replies" : null;
                if (refused != null) {
                    request.send(AppServer.result(0, refused));
                    return;
                }
                for (com.google.gson.JsonElement reply : notice.getAsJsonArray("replies")) {
                    if (String.valueOf(reply.getAsJsonObject().get("id").getAsInt()).equals(replyId)) {
                        reply.getAsJsonObject().addProperty("top", "replySetTop".equals(path) ? 1 : 0);
                    }
                }
                Map<String, Object> out = AppServer.result(1, null);
                out.put("data", new LinkedHashMap<>());
                request.send(out);
            });
        }
        // ReplyPublishFragment's edit (TData of ReplyResult): the writer's reply of replyId takes the posted content
        // (a multipart part); a blank one is refused.
        server.route("/apis/notice/replyUpdate", request -> {
            AppServer.Account account = request.account();
            String replyId = request.params.getOrDefault("replyId", "");
            JsonObject notice = noticeOfReply(replyId);
            JsonObject reply = null;
            for (com.google.gson.JsonElement each : notice == null ? new com.google.gson.JsonArray() : notice.getAsJsonArray("replies")) {
                reply = String.valueOf(each.getAsJsonObject().get("id").getAsInt()).equals(replyId) ? each.getAsJsonObject() : reply;
            }
            String content = GroupRoutes.multipart(request).getOrDefault("content", "").trim();
            String refused = account == null ? "not logged in" : reply == null || !visibleTo(notice, account.uid) ? "no such reply"
                    : !account.uid.equals(reply.get("creater_id").getAsString()) ? "not your reply"
                    : content.isEmpty() ? "a reply needs content" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            reply.addProperty("content", content);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("replyId", reply.get("id").getAsInt());
            data.put("img_data", reply.getAsJsonArray("img_data"));
            data.put("atTo", new ArrayList<>());
            data.put("updateText", "edited");
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "reply edited");
            out.put("data", data);
            request.send(out);
        });
    }

    /** The server's own reply call: a reply of the account uid on the notice; returns the reply's id. */
    public static int addReply(int noticeId, String uid, String name, String content) {
        com.google.gson.JsonArray replies = find("" + noticeId).getAsJsonArray("replies");
        JsonObject reply = new JsonObject();
        reply.addProperty("id", nextId.getAndIncrement());
        reply.addProperty("content", content);
        reply.addProperty("create_time", System.currentTimeMillis() + replies.size());
        reply.addProperty("creater_id", Integer.parseInt(uid));
        reply.addProperty("createrPuid", Integer.parseInt(uid));
        reply.addProperty("creater_name", name);
        reply.addProperty("floor", "" + (replies.size() + 1));
        reply.addProperty("parent_id", 0);
        reply.addProperty("top", 0);
        reply.add("img_data", new com.google.gson.JsonArray());
        replies.add(reply);
        return reply.get("id").getAsInt();
    }

    /** The server's own grant: the account may remind through these channels (sms, email, voice, app). */
    public static void grantReminders(String uid, String... channels) {
        reminders.computeIfAbsent(uid, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).addAll(Arrays.asList(channels));
    }

    // ---- an approval notice's receiver agrees or refuses ----

    /** The server's own approval request: the notice becomes an approval (source type 4000) that each receiver decides. */
    public static void askApproval(int noticeId) {
        JsonObject notice = find("" + noticeId);
        notice.addProperty("sourceType", 4000);
        notice.add("approvals", new JsonObject());
    }

    /**
     * NoticeDetailFragment's agree and refuse (TData of String): a receiver's decision on an approval notice (replyType 1
     * agrees, 2 refuses) with its opinion (message), kept in the notice's "approvals" by uid; one decision a receiver.
     */
    private static void installApprove(AppServer server) {
        server.route("/apis/notice/updateNoticeApprove", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            int replyType = intOf(request.params.get("replyType"));
            String refused = account == null ? "not logged in"
                    : notice == null || !notice.has("approvals") || !visibleTo(notice, account.uid) ? "no such approval"
                    : !isReceiver(notice, account.uid) ? "not an approver"
                    : notice.getAsJsonObject("approvals").has(account.uid) ? "already decided"
                    : replyType != 1 && replyType != 2 ? "agree or refuse" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            JsonObject decision = new JsonObject();
            decision.addProperty("replyType", replyType);
            decision.addProperty("message", request.params.getOrDefault("message", ""));
            notice.getAsJsonObject("approvals").add(account.uid, decision);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", replyType == 1 ? "agreed" : "refused");
            out.put("data", notice.getAsJsonObject("approvals").size() + "/" + notice.getAsJsonArray("toUids").size() + " decided");
            request.send(out);
        });
    }

    // ---- where a reply stands in its notice's replies ----

    /**
     * NoticeDetailFragment opened from a reply to me (TData of ReplyLocation): the page of the notice's replies
     * (replyList answers them on one page) and the 1-based index there of replyId, in the order the page first shows
     * them (pinned first, then newest first); result -1 when it is gone.
     */
    private static void installReplyPage(AppServer server) {
        server.route("/apis/notice/replyPageNumber", request -> {
            AppServer.Account account = request.account();
            JsonObject notice = find(request.params.get("noticeId"));
            if (account == null || notice == null || !visibleTo(notice, account.uid)) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such notice"));
                return;
            }
            List<JsonObject> replies = new ArrayList<>(); // in the page's first order: pinned ones first, then newest first
            for (com.google.gson.JsonElement reply : notice.getAsJsonArray("replies")) {
                replies.add(reply.getAsJsonObject());
            }
            replies.sort((a, b) -> a.get("top").getAsInt() != b.get("top").getAsInt() ? b.get("top").getAsInt() - a.get("top").getAsInt()
                    : Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
            int index = 0;
            for (int i = 0; i < replies.size() && index == 0; i++) {
                index = String.valueOf(replies.get(i).get("id").getAsInt()).equals(request.params.get("replyId")) ? i + 1 : 0;
            }
            if (index == 0) {
                request.send(AppServer.result(-1, "the reply was deleted"));
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("page", 1);
            data.put("index", index);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }
}
