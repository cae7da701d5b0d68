/*
 * The server stand-in's routes for part "notify": notices sent between accounts, kept in memory, and each
 * account's notice inbox built from them.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class NotifyRoutes {
    /** Every notice the server holds, oldest first: NoticeInfo fields plus "toUids" (its receivers). */
    public static final List<JsonObject> notices = new CopyOnWriteArrayList<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static void install(AppServer server) {
        notices.clear();
        // NoticeListFragment2 (TNoticeData): the notices sent to the account, newest first, after lastId;
        // a keyword keeps those whose title or content holds it; the newest the account sent and their count.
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
                        mySend = mySend == null ? notice : mySend;
                    }
                    boolean mine = false;
                    for (com.google.gson.JsonElement to : notice.getAsJsonArray("toUids")) {
                        mine |= to.getAsString().equals(account.uid);
                    }
                    String text = notice.get("title").getAsString() + notice.get("content").getAsString();
                    if (mine && (lastId <= 0 || notice.get("id").getAsInt() < lastId) && text.contains(keyword)) {
                        inbox.add(notice);
                    }
                }
                Map<String, Object> list = new LinkedHashMap<>();
                list.put("list", inbox);
                list.put("lastGetId", inbox.isEmpty() ? 0 : inbox.get(inbox.size() - 1).get("id").getAsInt());
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("notices", list);
                data.put("topNotices", new ArrayList<>());
                data.put("folders", new ArrayList<>());
                data.put("mySendNotice", mySend);
                data.put("mySendNoticeCount", mySendCount);
                Map<String, Object> out = AppServer.result(1, null);
                out.put("data", data);
                request.send(out);
            });
        }
    }

    /** The server's own send call: a notice from one account to others; returns its id. */
    public static int addNotice(String fromUid, String fromName, List<String> toUids, String title, String content) {
        JsonObject notice = new JsonObject();
        int id = nextId.getAndIncrement();
        notice.addProperty("id", id);
        notice.addProperty("idCode", "n" + id);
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
        notices.add(notice);
        return id;
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
