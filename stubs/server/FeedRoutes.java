/*
 * The server stand-in's routes for the feeds: the notes tab's list of topics of the account's unit
 * (topicDynamic; topicDetail reloads one), a person group's list of its members' shared notes (personGroupDynamic),
 * the recommended list of others' shared notes (recommendDynamic),
 * the feed's strip of recommended people and groups (recommend), a feed row's note reloaded with its counts
 * (noteDetail; the note routes' feeds answer the same counts), the praise and read totals of the account's own notes
 * (praiseReadCount), and the praise given and taken back: from a feed's topic row (topicPraise, topicCancelPraise;
 * topicUnpraise from one person's feed),
 * a feed's note row (noteCancelPraise), a board's topic row (addPraise, cancelPraise), and a shared notebook's or a
 * profile's note row (addNotePraise, cancelNotePraise); a person's topics for a profile's feed (personTopics), and
 * a profile's topic row's menu hiding the topic's group from the account's feeds (hideCircleDynamic). It keeps only
 * the groups each account hid: topics and groups are those GroupRoutes holds, notes, readers and praisers those
 * NoteRoutes holds, person groups those ContactsRoutes holds.
 */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedRoutes {

    /** The group ids each account hid from its topic feed, by uid. */
    public static final Map<String, java.util.Set<String>> hiddenGroups = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether the account's feeds show topics of group: one it is in (not null) and did not hide. */
    private static boolean shown(AppServer.Account account, GroupRoutes.Circle group) {
        return group != null && !hiddenGroups.getOrDefault(account.uid, java.util.Collections.<String>emptySet()).contains(group.id);
    }

    public static void install(AppServer server) {
        hiddenGroups.clear();
        // ShareDynamicListFragment's list type 13 (TDataDynamicList of DynamicDataInfo): the released topics of the
        // groups the account is in that people of its unit (fid) posted, newest first, as items of type 1 with
        // their group as "circle"; a keyword keeps those whose title or content holds it. One page ("-1": no more).
        server.route("/apis/group/topicDynamic", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            GroupRoutes groups = GroupRoutes.of(server);
            String keyword = r.params.getOrDefault("keyword", "");
            List<GroupRoutes.ServerTopic> found = new ArrayList<>();
            for (GroupRoutes.ServerTopic topic : groups.topics()) {
                AppServer.Account writer = topic.createrUid == null ? null : server.findAccount(topic.createrUid, null);
                if (!topic.pending && writer != null && account.fid.equals(writer.fid)
                        && shown(account, groups.byBbsid(account, topic.bbsid))
                        && (topic.title + (topic.content == null ? "" : topic.content)).contains(keyword)) {
                    found.add(topic);
                }
            }
            found.sort((a, b) -> Long.compare(b.id, a.id));
            List<Map<String, Object>> list = new ArrayList<>();
            for (GroupRoutes.ServerTopic topic : found) {
                list.add(topicItem(server, account, topic));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("allCount", list.size());
            data.put("index_updateTime", "-1");
            data.put("index_Id", "-1");
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        // A feed's topic row reloaded once its page says it changed (TopicOpenedEvent, e.g. after a reply; TMsg of
        // DynamicDataInfo): the topic of topicId as the topic feed lists it, for its group's members.
        server.route("/apis/group/topicDetail", r -> {
            AppServer.Account account = r.account();
            GroupRoutes.ServerTopic topic = null;
            for (GroupRoutes.ServerTopic each : GroupRoutes.of(server).topics()) {
                topic = String.valueOf(each.id).equals(r.params.get("topicId")) ? each : topic;
            }
            if (account == null || topic == null || topic.createrUid == null
                    || GroupRoutes.of(server).byBbsid(account, topic.bbsid) == null) {
                r.send(AppServer.result(0, account == null ? "not logged in" : topic == null ? "no such topic" : "not a member of its group"));
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", topicItem(server, account, topic));
            r.send(out);
        });
        // A profile's topic row's menu, "don't show" (PersonalInfoDynamicFragment.blockTopic: circleId, show 0; TData of
        // String): the group's topics leave the account's feeds; a group the account is not in is refused.
        server.route("/apis/group/hideCircleDynamic", r -> {
            AppServer.Account account = r.account();
            GroupRoutes.Circle group = null;
            for (GroupRoutes.ServerTopic topic : GroupRoutes.of(server).topics()) {
                GroupRoutes.Circle each = GroupRoutes.of(server).byBbsid(account, topic.bbsid);
                group = each != null && each.id.equals(r.params.get("circleId")) ? each : group;
            }
            if (group == null) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "not a member of this group"));
                return;
            }
            hiddenGroups.computeIfAbsent(account.uid, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(group.id);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "hidden");
            r.send(out);
        });
        // A feed row's praise of a topic (topicUuid) and its taking back: as the topic's page praises it, for its
        // group's members; a second praise or a taking back of none is refused.
        server.route("/apis/group/topicPraise", r -> GroupRoutes.of(server).praise(r, true));
        server.route("/apis/group/topicCancelPraise", r -> GroupRoutes.of(server).praise(r, false));
        server.route("/apis/group/topicUnpraise", r -> GroupRoutes.of(server).praise(r, false)); // one person's feed (puid)
        // ShareDynamicListFragment's list type 3, one of the account's person groups (groupId, as the contacts routes
        // hold them): the notes its members shared (in a notebook shared with others), newest first, as items of type
        // 2; a keyword keeps those whose title or content holds it. One page ("-1": no more). Another's group is refused.
        server.route("/apis/group/personGroupDynamic", r -> {
            AppServer.Account account = r.account();
            ContactsRoutes.Group group = null;
            synchronized (ContactsRoutes.of(server).groups) {
                for (ContactsRoutes.Group each : ContactsRoutes.of(server).groups) {
                    group = String.valueOf(each.id).equals(r.params.get("groupId"))
                            && account != null && account.uid.equals(each.ownerUid) ? each : group;
                }
            }
            if (group == null) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "no such person group"));
                return;
            }
            String keyword = r.params.getOrDefault("keyword", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = NoteRoutes.notes.size() - 1; i >= 0; i--) {
                JsonObject note = NoteRoutes.notes.get(i);
                JsonObject book = note.has("notebookCid") ? NoteRoutes.notebooks.get(note.get("notebookCid").getAsString()) : null;
                if (group.members.contains(note.get("createrId").getAsString()) && book != null
                        && book.get("openedState").getAsInt() != 0
                        && (note.get("title").getAsString() + (note.has("content") ? note.get("content").getAsString() : "")).contains(keyword)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", 2);
                    item.put("note", note);
                    list.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("allCount", list.size());
            data.put("index_updateTime", "-1");
            data.put("index_Id", "-1");
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        // ShareDynamicListFragment's list type 12, the recommended feed (TDataDynamicList of DynamicDataInfo): the notes
        // other people share (in a notebook shared with others), newest first, as recommended items of type 2; a keyword
        // keeps those whose title or content holds it. One page ("-1": no more).
        server.route("/apis/group/recommendDynamic", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            String keyword = r.params.getOrDefault("keyword", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = NoteRoutes.notes.size() - 1; i >= 0; i--) {
                JsonObject note = NoteRoutes.notes.get(i);
                JsonObject book = note.has("notebookCid") ? NoteRoutes.notebooks.get(note.get("notebookCid").getAsString()) : null;
                if (!account.uid.equals(note.get("createrId").getAsString()) && book != null
                        && book.get("openedState").getAsInt() != 0
                        && (note.get("title").getAsString() + (note.has("content") ? note.get("content").getAsString() : "")).contains(keyword)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", 2);
                    item.put("recommend", 1);
                    item.put("note", counted(note, account));
                    list.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("allCount", list.size());
            data.put("index_updateTime", "-1");
            data.put("index_Id", "-1");
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        // A feed row reloaded once its note was replied to (ShareDynamicListFragment's NoteRefreshLoaderCallbacks, TMsg
        // of DynamicDataInfo): the note of noteCid with its counts now (replies, praise, readers) and the account's praise.
        server.route("/apis/note/noteDetail", r -> {
            JsonObject note = NoteRoutes.find(r.params.getOrDefault("noteCid", ""));
            if (r.account() == null || note == null) {
                r.send(AppServer.result(0, r.account() == null ? "not logged in" : "no such note"));
                return;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("type", 2);
            item.put("note", counted(note, r.account()));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", item);
            r.send(out);
        });
        // The header of the account's own shared notes (ShareDynamicListFragment2's PraiseCountLoaderCallback, TData of
        // String): the praises and the readers all its notes have, as the JSON text {"totalPraiseCount","totalReadCount"};
        // another account's totals are refused.
        server.route("/apis/group/praiseReadCount", r -> {
            AppServer.Account account = r.account();
            if (account == null || !account.puid.equals(r.params.get("puid"))) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "only your own totals"));
                return;
            }
            int praises = 0;
            int reads = 0;
            for (JsonObject note : NoteRoutes.notes) {
                if (account.uid.equals(note.get("createrId").getAsString())) {
                    String cid = note.get("cid").getAsString();
                    praises += NoteRoutes.praisers.getOrDefault(cid, java.util.Collections.<String>emptySet()).size();
                    reads += NoteRoutes.readers.getOrDefault(cid, java.util.Collections.<String>emptySet()).size();
                }
            }
            JsonObject totals = new JsonObject();
            totals.addProperty("totalPraiseCount", praises);
            totals.addProperty("totalReadCount", reads);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", totals.toString());
            r.send(out);
        });
        // The feed's recommendation strip (ShareDynamicListFragment's loadRecommend, TDynamicRecommendData of
        // DynamicRecommend, each with its card as the JSON text "attachment" DynamicRecommendDeserializer reads) for the
        // asked kinds (subTypes): 200000001 the other people the server holds, 5 the groups others created that the
        // account is not in (as circleList recommends them); those whose name holds the keyword, one page.
        server.route("/apis/group/recommend", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<String> kinds = java.util.Arrays.asList(r.params.getOrDefault("subTypes", "").split(","));
            String keyword = r.params.getOrDefault("keyword", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (AppServer.Account each : kinds.contains("200000001") ? server.accounts() : new ArrayList<AppServer.Account>()) {
                if (!each.uid.equals(account.uid) && each.name.contains(keyword)) {
                    Map<String, Object> person = new LinkedHashMap<>();
                    person.put("uid", Integer.parseInt(each.uid));
                    person.put("puid", Integer.parseInt(each.puid));
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", 200000001);
                    item.put("puid", Integer.parseInt(each.puid));
                    item.put("uname", each.name);
                    item.put("relationId", each.uid);
                    item.put("attachment", new com.google.gson.Gson().toJson(person));
                    list.add(item);
                }
            }
            for (GroupRoutes.Circle group : kinds.contains("5") ? GroupRoutes.of(server).recommendations(account.uid)
                    : new ArrayList<GroupRoutes.Circle>()) {
                if (group.name.contains(keyword)) {
                    Map<String, Object> dynamicGroup = new LinkedHashMap<>();
                    dynamicGroup.put("id", Integer.parseInt(group.id));
                    dynamicGroup.put("name", group.name);
                    dynamicGroup.put("join", false);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", 5);
                    item.put("title", group.name);
                    item.put("relationId", group.id);
                    item.put("attachment", new com.google.gson.Gson().toJson(dynamicGroup));
                    list.add(item);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("page", 1);
            data.put("pageCount", 1);
            data.put("allCount", list.size());
            data.put("listTag", new ArrayList<>());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        // A board's topic row (TopicManager.praiseTopic: uuid) praised and its praise taken back, as its page does; a person's page's
        // praise (id, type) is the contacts routes'.
        for (final String path : new String[]{"addPraise", "cancelPraise"}) {
            server.route("/apis/group/" + path, r -> {
                if (r.params.containsKey("type")) { // a person's page (HisSubscriptionFragment.togglePraise: id, type)
                    ContactsRoutes.of(server).praise(server, r, "addPraise".equals(path));
                    return;
                }
                r.params.put("topicUuid", r.params.getOrDefault("uuid", ""));
                GroupRoutes.of(server).praise(r, "addPraise".equals(path));
            });
        }
        // A note's praise taken back from a feed row (noteCancelPraise), and a shared notebook's note praised and
        // taken back (addNotePraise, cancelNotePraise): noteCid, a known note, a logged-in account.
        for (final String path : new String[]{"noteCancelPraise", "addNotePraise", "cancelNotePraise"}) {
            server.route("/apis/note/" + path, r -> {
                String cid = r.params.getOrDefault("noteCid", "");
                JsonObject note = NoteRoutes.find(cid);
                if (r.account() == null || note == null) {
                    r.send(AppServer.result(0, r.account() == null ? "not logged in" : "no such note"));
                    return;
                }
                java.util.Set<String> by = NoteRoutes.praisers.computeIfAbsent(cid,
                        c -> java.util.concurrent.ConcurrentHashMap.newKeySet());
                if ("addNotePraise".equals(path)) {
                    by.add(r.account().uid);
                } else {
                    by.remove(r.account().uid);
                }
                Map<String, Object> out = AppServer.result(1, null);
                out.put("data", by.size());
                r.send(out);
            });
        }
    }

    /** A copy of the note with its counts now (replies, praise, readers) and whether account praised it, as feed rows read them. */
    static JsonObject counted(JsonObject note, AppServer.Account account) {
        note = note.deepCopy();
        String cid = note.get("cid").getAsString();
        int replies = 0;
        for (JsonObject reply : NoteRoutes.replies) {
            replies += cid.equals(reply.get("noteCid").getAsString()) ? 1 : 0;
        }
        java.util.Set<String> by = NoteRoutes.praisers.getOrDefault(cid, java.util.Collections.<String>emptySet());
        note.addProperty("reply_count", replies);
        note.addProperty("praise_count", by.size());
        note.addProperty("isPraise", by.contains(account.uid) ? 1 : 0);
        note.addProperty("readPersonCount", NoteRoutes.readers.getOrDefault(cid, java.util.Collections.<String>emptySet()).size());
        return note;
    }

    /** The released topics the person of puid wrote (holding keyword) in the groups account is in and did not hide, newest first, as feeds list them (a profile, one person's list). */
    static List<Map<String, Object>> personTopics(AppServer server, AppServer.Account account, String puid, String keyword) {
        GroupRoutes groups = GroupRoutes.of(server);
        List<GroupRoutes.ServerTopic> found = new ArrayList<>();
        for (GroupRoutes.ServerTopic topic : groups.topics()) {
            AppServer.Account writer = topic.createrUid == null ? null : server.findAccount(topic.createrUid, null);
            if (!topic.pending && writer != null && writer.puid.equals(puid) && shown(account, groups.byBbsid(account, topic.bbsid))
                    && (topic.title + (topic.content == null ? "" : topic.content)).contains(keyword)) {
                found.add(topic);
            }
        }
        found.sort((a, b) -> Long.compare(b.id, a.id));
        List<Map<String, Object>> list = new ArrayList<>();
        for (GroupRoutes.ServerTopic topic : found) {
            list.add(topicItem(server, account, topic));
        }
        return list;
    }

    /** A topic as the feeds list it (DynamicDataInfo of type 1: the topic and its group as "circle"), for account. */
    static Map<String, Object> topicItem(AppServer server, AppServer.Account account, GroupRoutes.ServerTopic topic) {
        GroupRoutes.Circle group = GroupRoutes.of(server).byBbsid(account, topic.bbsid);
        AppServer.Account writer = server.findAccount(topic.createrUid, null);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", topic.id);
        item.put("uuid", topic.uuid);
        item.put("bbsid", topic.bbsid);
        item.put("title", topic.title);
        item.put("content", topic.content);
        item.put("createrId", Integer.parseInt(writer.uid));
        item.put("create_puid", writer.puid);
        item.put("createrName", writer.name);
        item.put("reply_count", topic.replies.size());
        item.put("praise_count", topic.praisedBy.size());
        item.put("isPraise", topic.praisedBy.contains(account.uid) ? 1 : 0);
        item.put("circleId", Integer.parseInt(group.id));
        item.put("circleName", group.name);
        Map<String, Object> circle = new LinkedHashMap<>();
        circle.put("id", group.id);
        circle.put("bbsid", group.bbsid);
        circle.put("name", group.name);
        circle.put("logo_img", group.logo_img);
        Map<String, Object> dynamic = new LinkedHashMap<>();
        dynamic.put("type", 1);
        dynamic.put("topic", item);
        dynamic.put("circle", circle);
        return dynamic;
    }
}
