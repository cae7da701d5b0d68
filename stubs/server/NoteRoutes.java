/*
 * The server stand-in's routes for part "note": notes and notebooks the app uploads, kept in memory with their
 * writer, the activity feed built from the notes, the replies written to them, who has read them, and the notes
 * of a shared notebook and whom it is shared with (departments only as the contacts routes hold them), the person
 * groups a notebook is shared with, and the person search of the share pickers; one person's feed (dynamicList), the
 * account's micro courses (myClassList), the shared notes of writers (openedNoteList), people shielded from the feed;
 * the note home's sync lists (notesVersion, notebookList), its notes' counts (shareNoteList) and praise, and the
 * people of a person group (groupUsers), the account's fixed notebook of a kind of note (fixedNotebook), a notebook's
 * notes for a page (noteList).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NoteRoutes {
    /** Every note the server holds, oldest first; each carries its writer's createrId/createrPuid/createrName. */
    public static final List<JsonObject> notes = new CopyOnWriteArrayList<>();
    /** Every notebook the server holds, by cid; each carries its owner's uid as "owner". */
    public static final Map<String, JsonObject> notebooks = new java.util.concurrent.ConcurrentHashMap<>();
    /** Every reply the server holds, oldest first; each carries its note's cid as "noteCid". */
    public static final List<JsonObject> replies = new CopyOnWriteArrayList<>();
    /** The uids that praise each note, by the note's cid. */
    public static final Map<String, java.util.Set<String>> praisers = new java.util.concurrent.ConcurrentHashMap<>();
    /** The uids other than the writer that have opened each note, by the note's cid. */
    public static final Map<String, java.util.Set<String>> readers = new java.util.concurrent.ConcurrentHashMap<>();
    /** The person groups a notebook is shared with, by id; each holds its owner's uid and its members' puids. */
    public static final Map<String, JsonObject> usersGroups = new java.util.concurrent.ConcurrentHashMap<>();

    public static void install(AppServer server) {
        final Gson gson = new Gson();
        notes.clear();
        notebooks.clear();
        replies.clear();
        praisers.clear();
        readers.clear();
        usersGroups.clear();
        microCourses.clear();
        shielded.clear();
        installFeeds(server);
        installNoteHome(server);
        installTeachPlans(server);
        // The share pickers' person search (SearchPersonFragment): the accounts whose name holds the keyword.
        server.route("/apis/contacts/searchPerson", request -> {
            String keyword = request.params.getOrDefault("keyword", "").trim();
            if (request.account() == null || keyword.isEmpty()) {
                request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no keyword"));
                return;
            }
            List<Map<String, Object>> people = new ArrayList<>();
            for (AppServer.Account account : server.accounts()) {
                if (account.name.contains(keyword)) {
                    people.add(person(account));
                }
            }
            request.send(page(people));
        });
        // NoteEditFragment.createUsersGroup: the people (comma-joined puids) a notebook is shared with, as a new
        // person group or, with usersGroupId, replacing the members of the user's own one. data is the JSON text
        // {"usersGroupId":..} the screen parses.
        server.route("/apis/note/addUsersGroup", request -> {
            AppServer.Account account = request.account();
            List<String> puids = new ArrayList<>();
            for (String puid : request.params.getOrDefault("puids", "").split(",")) {
                if (!puid.trim().isEmpty()) {
                    puids.add(puid.trim());
                }
            }
            JsonObject group = usersGroups.get(request.params.getOrDefault("usersGroupId", ""));
            String unknown = null;
            for (String puid : puids) {
                unknown = server.findAccount(null, puid) == null ? puid : unknown;
            }
            String refused = account == null ? "not logged in" : puids.isEmpty() ? "no people"
                    : unknown != null ? "no such person: " + unknown
                    : request.params.containsKey("usersGroupId") && (group == null || !account.uid.equals(text(group, "owner")))
                    ? "not your person group" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("id", "ug" + (usersGroups.size() + 1));
                group.addProperty("owner", account.uid);
                usersGroups.put(text(group, "id"), group);
            }
            group.add("puids", gson.toJsonTree(puids));
            JsonObject data = new JsonObject();
            data.addProperty("usersGroupId", text(group, "id"));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data.toString());
            request.send(out);
        });
        // ShowNoteFragment's note loader: the note by its cid, with its praise count and whether the user praises it.
        server.route("/apis/note/note", request -> {
            JsonObject note = find(request.params.getOrDefault("noteId", ""));
            if (note != null) {
                note = note.deepCopy();
                java.util.Set<String> by = praisers.getOrDefault(text(note, "cid"), java.util.Collections.emptySet());
                note.addProperty("praise_count", by.size());
                note.addProperty("isPraise", request.account() != null && by.contains(request.account().uid) ? 1 : 0);
                java.util.Set<String> read = readers.computeIfAbsent(text(note, "cid"), c -> new java.util.concurrent.CopyOnWriteArraySet<>());
                if (request.account() != null && !request.account().uid.equals(text(note, "createrId"))) {
                    read.add(request.account().uid);
                }
                note.addProperty("readPersonCount", read.size());
            }
            Map<String, Object> out = AppServer.result(note == null ? 0 : 1, note == null ? "no such note" : null);
            out.put("data", note);
            request.send(out);
        });
        // ShareNoteListFragment (TShareNoteDataList): the notes of a notebook, newest first, for its owner or, once
        // shared (openedState other than 0), for others; another's private notebook is refused.
        server.route("/apis/note/noteActivities", request -> {
            JsonObject book = notebooks.get(request.params.getOrDefault("noteBookCid", ""));
            String refused = request.account() == null ? "not logged in" : book == null ? "no such notebook"
                    : !request.account().uid.equals(text(book, "owner")) && book.get("openedState").getAsInt() == 0
                    ? "the notebook is not shared" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            List<JsonObject> list = new ArrayList<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                if (text(book, "cid").equals(text(notes.get(i), "notebookCid"))) {
                    list.add(notes.get(i));
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", list);
            page.put("allCount", list.size());
            page.put("folderList", new ArrayList<>());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", page);
            request.send(out);
        });
        // NoteReadListFragment: the accounts other than its writer that have opened the note, as one page.
        server.route("/apis/note/noteReadPersons", request -> {
            if (request.account() == null || find(request.params.getOrDefault("noteId", "")) == null) {
                request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no such note"));
                return;
            }
            List<Map<String, Object>> people = new ArrayList<>();
            for (String reader : readers.getOrDefault(request.params.get("noteId"), java.util.Collections.emptySet())) {
                people.add(person(server.findAccount(reader, null)));
            }
            request.send(page(people));
        });
        // ShowNoteFragment's praise button: the user praises a known note, or takes the praise back.
        for (String path : new String[]{"praiseNote", "unpraiseNote"}) {
            server.route("/apis/note/" + path, request -> {
                String cid = request.params.getOrDefault("noteId", "");
                if (request.account() == null || find(cid) == null) {
                    request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no such note"));
                    return;
                }
                java.util.Set<String> by = praisers.computeIfAbsent(cid, c -> java.util.concurrent.ConcurrentHashMap.newKeySet());
                if ("praiseNote".equals(path)) {
                    by.add(request.account().uid);
                } else {
                    by.remove(request.account().uid);
                }
                request.send(AppServer.result(1, null));
            });
        }
        // ShowNoteFragment's reply list: the note's replies, oldest first, as one page of TopicReply.
        server.route("/apis/note/noteReplies", request -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject reply : replies) {
                if (text(reply, "noteCid").equals(request.params.get("noteId"))) {
                    list.add(reply);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("page", 1);
            data.put("pageCount", 1);
            data.put("allCount", list.size());
            data.put("list", list);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // NoteReplyEditorActivity: a multipart post with "content" to noteCid (parentId answers a reply); a
        // known note and a logged-in writer are needed, and a blank reply is refused.
        server.route("/apis/note/addNoteReply", request -> {
            AppServer.Account account = request.account();
            Map<String, String> form = GroupRoutes.multipart(request);
            String content = form.getOrDefault("content", "").trim();
            String refused = account == null ? "not logged in" : find(form.getOrDefault("noteCid", "")) == null
                    ? "no such note" : content.isEmpty() ? "a reply needs content" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", replies.size() + 1);
            reply.addProperty("uuid", java.util.UUID.randomUUID().toString());
            reply.addProperty("noteCid", form.get("noteCid"));
            reply.addProperty("parentId", intOf(form.get("parentId")));
            reply.addProperty("content", content);
            reply.addProperty("creater_id", intOf(account.uid));
            reply.addProperty("creater_name", account.name);
            replies.add(reply);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("replyId", reply.get("id").getAsInt());
            data.put("replyUuid", reply.get("uuid").getAsString());
            data.put("floor", String.valueOf(replies.size()));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // NoteBookSyncTask: one notebook's cid, name, parent ("0" at the top), openedState, version and the
        // deleted flag in the query. A new cid is created, a known one renamed/moved or deleted; a blank name,
        // another account's notebook or a stale version is refused.
        server.route("/apis/note/uploadNotebook", request -> {
            AppServer.Account account = request.account();
            String cid = request.params.getOrDefault("cid", "");
            String name = request.params.getOrDefault("name", "").trim();
            JsonObject book = notebooks.get(cid);
            String refused = account == null ? "not logged in" : cid.isEmpty() ? "no notebook"
                    : book != null && !account.uid.equals(text(book, "owner")) ? "not your notebook"
                    : name.isEmpty() ? "a notebook needs a name"
                    : book != null && intOf(request.params.get("version")) < book.get("version").getAsInt() ? "stale version"
                    : unknownDept(server, request.params.getOrDefault("deptIds", "")) != null
                    ? "no such department: " + unknownDept(server, request.params.get("deptIds")) : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            if ("true".equals(request.params.get("deleted"))) {
                notebooks.remove(cid);
                data.put("action", "delete");
            } else {
                if (book == null) {
                    book = new JsonObject();
                    book.addProperty("cid", cid);
                    book.addProperty("owner", account.uid);
                    book.addProperty("version", 0);
                    notebooks.put(cid, book);
                }
                book.addProperty("name", name);
                book.addProperty("pcid", "0".equals(request.params.get("parent")) ? "" : request.params.get("parent"));
                book.addProperty("openedState", intOf(request.params.get("openedState")));
                // Whom a shared notebook (openedState 2) is shared with: comma-joined ids, kept as sent.
                for (String with : new String[]{"friendsGroupIds", "circleGroupIds", "usersGroupId", "deptIds"}) {
                    book.addProperty(with, request.params.getOrDefault(with, ""));
                }
                book.addProperty("version", book.get("version").getAsInt() + 1);
                book.addProperty("updateTime", System.currentTimeMillis());
            }
            data.put("notebook", book);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // AttachmentUploadTask.postNote: form field json = {"mark":1 new / 2 existing, "note":{...}}.
        server.route("/apis/note/createNote", request -> {
            AppServer.Account account = request.account();
            JsonObject in = request.params.get("json") == null ? null : gson.fromJson(request.params.get("json"), JsonObject.class);
            JsonObject note = in == null ? null : in.getAsJsonObject("note");
            if (account == null || note == null || !note.has("cid")) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no note"));
                return;
            }
            JsonObject old = find(note.get("cid").getAsString());
            if (old != null && !account.uid.equals(old.get("createrId").getAsString())) {
                request.send(AppServer.result(0, "not your note"));
                return;
            }
            int version = old == null ? 1 : old.get("version").getAsInt() + 1;
            notes.remove(old);
            note.addProperty("version", version);
            notes.add(withWriter(note, account.uid, account.puid, account.name));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("cid", note.get("cid").getAsString());
            data.put("version", version);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // The feed (ShareDynamicListFragment's list types): every note, newest first, as DynamicDataInfo of
        // type 2 in a TDataDynamicList; a keyword keeps the notes whose title or content holds it.
        for (String feed : new String[]{"attentionDynamic", "friendDynamic", "unitDynamic"}) {
            server.route("/apis/group/" + feed, request -> {
                if (request.account() == null) {
                    request.send(AppServer.result(0, "not logged in"));
                    return;
                }
                String keyword = request.params.getOrDefault("keyword", "");
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = notes.size() - 1; i >= 0; i--) {
                    JsonObject note = notes.get(i);
                    if (!keyword.isEmpty() && !(text(note, "title") + text(note, "content")).contains(keyword)
                            || shielded.getOrDefault(request.account().uid, java.util.Collections.<String>emptySet())
                            .contains(text(note, "createrId"))) { // keyword, or a writer the account shielded
                        continue;
                    }
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", 2);
                    item.put("note", FeedRoutes.counted(note, request.account())); // with its counts, as the rows show them
                    list.add(item);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("list", list);
                data.put("allCount", list.size());
                data.put("index_updateTime", "0");
                data.put("index_Id", "0");
                Map<String, Object> out = AppServer.result(1, null);
                out.put("data", data);
                request.send(out);
            });
        }
        // The reader's write-note button (ReaderCallbackImpl.takeNotes -> NoteLauncher.fetchReadingNoteAndOpen): the
        // user's notebook for a book, as the reader names the book (its id as uid, its title as objectId): found, or
        // made private at the top and named by the title. data is the JSON text {"notebook":{..}} the launcher
        // parses; the editor saves the note into that notebook.
        server.route("/apis/note/bookNoteBook", request -> {
            AppServer.Account account = request.account();
            String bookId = request.params.getOrDefault("uid", "");
            if (account == null || bookId.isEmpty()) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no book"));
                return;
            }
            JsonObject book = null;
            for (JsonObject each : notebooks.values()) {
                book = account.uid.equals(text(each, "owner")) && bookId.equals(text(each, "bookId")) ? each : book;
            }
            if (book == null) {
                String title = request.params.getOrDefault("objectId", "").trim();
                book = new JsonObject();
                book.addProperty("cid", java.util.UUID.randomUUID().toString());
                book.addProperty("owner", account.uid);
                book.addProperty("bookId", bookId);
                book.addProperty("name", title.isEmpty() ? bookId : title);
                book.addProperty("pcid", "");
                book.addProperty("openedState", 0);
                book.addProperty("version", 1);
                book.addProperty("updateTime", System.currentTimeMillis());
                notebooks.put(text(book, "cid"), book);
            }
            JsonObject data = new JsonObject();
            data.add("notebook", book);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data.toString());
            request.send(out);
        });
    }

    /** The first of the comma-joined department ids that the contacts routes do not hold, or null. */
    private static String unknownDept(AppServer server, String deptIds) {
        for (String id : deptIds.split(",")) {
            boolean known = id.trim().isEmpty();
            for (ContactsRoutes.Dept dept : new ArrayList<>(ContactsRoutes.of(server).depts)) {
                known |= id.trim().equals(dept.id);
            }
            if (!known) {
                return id;
            }
        }
        return null;
    }

    private static Map<String, Object> person(AppServer.Account account) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("uid", account.uid);
        person.put("puid", account.puid);
        person.put("name", account.name);
        return person;
    }

    /** One page holding the whole list, as the list loaders read it. */
    private static Map<String, Object> page(List<?> list) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("page", 1);
        page.put("pageCount", 1);
        page.put("allCount", list.size());
        page.put("list", list);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", page);
        return out;
    }

    /** The server's own add call: a note written by the account uid (e.g. a friend's, for the feed). */
    public static void addNote(String uid, String name, String cid, String title, String content) {
        JsonObject note = new JsonObject();
        note.addProperty("cid", cid);
        note.addProperty("title", title);
        note.addProperty("content", content);
        note.addProperty("version", 1);
        notes.add(withWriter(note, uid, uid, name));
    }

    /** The server's own call: a notebook of uid (openedState 0 keeps it private) holding the notes of noteCids. */
    public static void addNotebook(String uid, String cid, String name, int openedState, String... noteCids) {
        JsonObject book = new JsonObject();
        book.addProperty("cid", cid);
        book.addProperty("owner", uid);
        book.addProperty("name", name);
        book.addProperty("openedState", openedState);
        book.addProperty("version", 1);
        notebooks.put(cid, book);
        for (String noteCid : noteCids) {
            find(noteCid).addProperty("notebookCid", cid);
            find(noteCid).addProperty("notebookName", name);
        }
    }

    public static JsonObject find(String cid) {
        for (JsonObject note : notes) {
            if (cid.equals(text(note, "cid"))) {
                return note;
            }
        }
        return null;
    }

    private static JsonObject withWriter(JsonObject note, String uid, String puid, String name) {
        note.addProperty("createrId", uid);
        note.addProperty("createrPuid", puid);
        note.addProperty("createrName", name);
        return note;
    }

    private static int intOf(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    // ---- one person's feed, the micro-course picker, opened notes, shielded people ----

    /** Each account's micro courses (MicroCourse's fields: uuid, title, url, puid, createrName...), by uid. */
    public static final Map<String, List<Map<String, Object>>> microCourses = new java.util.concurrent.ConcurrentHashMap<>();
    /** The uids each account has shielded from its feed, by uid. */
    public static final Map<String, java.util.Set<String>> shielded = new java.util.concurrent.ConcurrentHashMap<>();

    /** The server's own add call (as the course site's editor makes one): a micro course of the account. */
    public static void addMicroCourse(String uid, String title, String url) {
        Map<String, Object> course = new LinkedHashMap<>();
        course.put("uuid", "mc" + (microCourses.values().stream().mapToInt(List::size).sum() + 1));
        course.put("title", title);
        course.put("url", url);
        course.put("puid", uid);
        course.put("insertTime", System.currentTimeMillis());
        microCourses.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(course);
    }

    /** Whether a note may be shown to others: its notebook is shared (openedState other than 0). */
    private static boolean open(JsonObject note) {
        JsonObject book = notebooks.get(text(note, "notebookCid"));
        return book != null && book.has("openedState") && book.get("openedState").getAsInt() != 0;
    }

    private static void installFeeds(AppServer server) {
        // ShareDynamicListFragment2 for one person (CLIENT_OPEN_ABOUTUSER_SHARENOTES, puid): that person's notes
        // (type 5, or 1 for notes and topics) as DynamicDataInfo of type 2, newest first; another's notes only
        // where shared; then (type 4, or 1) the person's released topics in the account's groups, newest first, as
        // the feeds give them; a keyword keeps those whose title or content holds it.
        server.route("/apis/group/dynamicList", request -> {
            AppServer.Account account = request.account();
            if (account == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            String puid = request.params.getOrDefault("puid", "");
            String keyword = request.params.getOrDefault("keyword", "");
            List<Map<String, Object>> list = new ArrayList<>();
            boolean notesToo = "5".equals(request.params.get("type")) || "1".equals(request.params.get("type"));
            for (int i = notes.size() - 1; i >= 0 && notesToo; i--) {
                JsonObject note = notes.get(i);
                if (puid.equals(text(note, "createrPuid")) && (puid.equals(account.puid) || open(note))
                        && (text(note, "title") + text(note, "content")).contains(keyword)) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", 2);
                    item.put("note", note);
                    list.add(item);
                }
            }
            if ("4".equals(request.params.get("type")) || "1".equals(request.params.get("type"))) {
                list.addAll(FeedRoutes.personTopics(server, account, puid, keyword));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("allCount", list.size());
            data.put("index_updateTime", "0");
            data.put("index_Id", "0");
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // MicroCourseListFragment (TDataListLastId of MicroCourse): the account's micro courses whose title holds
        // the keyword, newest first, pageSize of them after the ver-th.
        server.route("/apis/course/myClassList", request -> {
            AppServer.Account account = request.account();
            if (account == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            String keyword = request.params.getOrDefault("keyword", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> course : microCourses.getOrDefault(account.uid, new ArrayList<>())) {
                if (String.valueOf(course.get("title")).contains(keyword)) {
                    list.add(0, course);
                }
            }
            // ver: the lastValue of the page before, the number of courses already sent
            String ver = request.params.getOrDefault("ver", "");
            int from = Math.min(list.size(), ver.matches("\\d+") ? Integer.parseInt(ver) : 0);
            int pageSize = Integer.parseInt(request.params.getOrDefault("pageSize", "20"));
            list = list.subList(from, Math.min(list.size(), from + pageSize));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("lastValue", String.valueOf(from + list.size()));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // ShareCommonLogListFragment(2) (TDataListNew of NoteInfo): the shared notes of the writers in puids (or
        // of puid, those of cids), newest first.
        server.route("/apis/note/openedNoteList", request -> {
            if (request.account() == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<String> puids = java.util.Arrays.asList(request.params.getOrDefault("puids",
                    request.params.getOrDefault("puid", "")).split(","));
            List<String> cids = request.params.containsKey("cids")
                    ? java.util.Arrays.asList(request.params.get("cids").split(",")) : null;
            List<JsonObject> list = new ArrayList<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                JsonObject note = notes.get(i);
                if (puids.contains(text(note, "createrPuid")) && open(note) && (cids == null || cids.contains(text(note, "cid")))) {
                    list.add(note);
                }
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", list);
            request.send(out);
        });
        // The feed's praise button (noteCid): the account praises a note or takes the praise back.
        for (final String path : new String[]{"notePraise", "noteUnpraise"}) {
            server.route("/apis/note/" + path, request -> {
                String cid = request.params.getOrDefault("noteCid", "");
                if (request.account() == null || find(cid) == null) {
                    request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no such note"));
                    return;
                }
                java.util.Set<String> by = praisers.computeIfAbsent(cid, c -> java.util.concurrent.ConcurrentHashMap.newKeySet());
                if ("notePraise".equals(path)) {
                    by.add(request.account().uid);
                } else {
                    by.remove(request.account().uid);
                }
                request.send(AppServer.result(1, null));
            });
        }
        // NotePraiseListFragment (TDataList of NotePraiseUser): who praised the note of noteId (its cid).
        server.route("/apis/note/notePraises", request -> {
            if (request.account() == null || find(request.params.getOrDefault("noteId", "")) == null) {
                request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no such note"));
                return;
            }
            List<Map<String, Object>> people = new ArrayList<>();
            for (String uid : praisers.getOrDefault(request.params.get("noteId"), java.util.Collections.<String>emptySet())) {
                AppServer.Account each = server.findAccount(uid, null);
                Map<String, Object> person = new LinkedHashMap<>();
                person.put("createrUserId", Integer.parseInt(each.uid));
                person.put("createrPuid", each.puid);
                person.put("createUserName", each.name);
                person.put("fid", each.fid);
                people.add(person);
            }
            request.send(page(people));
        });
        // ShowNoteFragment's delete: the writer deletes its note (noteId: the note's cid) and its replies.
        server.route("/apis/note/deleteNote", request -> {
            JsonObject note = find(request.params.getOrDefault("noteId", ""));
            if (request.account() == null || note == null || !request.account().uid.equals(text(note, "createrId"))) {
                request.send(AppServer.result(0, request.account() == null ? "not logged in" : note == null ? "no such note" : "not your note"));
                return;
            }
            notes.remove(note);
            replies.removeIf(reply -> text(note, "cid").equals(text(reply, "noteCid")));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "deleted");
            request.send(out);
        });
        // A person shielded from the account's feed (shieldUser, targetUid) and let back (updateShieldingUser);
        // PersonShieldFragment (TDataList of ContactPersonInfo) lists them, one page.
        server.route("/apis/contacts/shieldUser", request -> {
            AppServer.Account account = request.account();
            AppServer.Account target = server.findAccount(request.params.getOrDefault("targetUid", ""), null);
            if (account == null || target == null || target.uid.equals(account.uid)) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such person"));
                return;
            }
            shielded.computeIfAbsent(account.uid, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(target.uid);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "shielded");
            request.send(out);
        });
        server.route("/apis/contacts/updateShieldingUser", request -> {
            AppServer.Account account = request.account();
            java.util.Set<String> mine = account == null ? null : shielded.get(account.uid);
            if (mine == null || !mine.remove(request.params.getOrDefault("targetUid", ""))) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "not shielded"));
                return;
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", "let back");
            request.send(out);
        });
        server.route("/apis/contacts/shieldingUsers", request -> {
            AppServer.Account account = request.account();
            if (account == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Map<String, Object>> people = new ArrayList<>();
            for (String uid : shielded.getOrDefault(account.uid, java.util.Collections.<String>emptySet())) {
                AppServer.Account each = server.findAccount(uid, null);
                Map<String, Object> person = new LinkedHashMap<>();
                person.put("uid", each.uid);
                person.put("puid", each.puid);
                person.put("name", each.name);
                people.add(person);
            }
            int pageSize = Math.max(1, intOf(request.params.get("pageSize")));
            int page = Math.max(1, intOf(request.params.get("page")));
            int from = Math.min(people.size(), (page - 1) * pageSize);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", people.subList(from, Math.min(people.size(), from + pageSize)));
            data.put("page", page);
            data.put("pageCount", (people.size() + pageSize - 1) / pageSize);
            data.put("allCount", people.size());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }

    // ---- the note home (sync lists, counts, praise) and the notebook editor's people ----

    /** The sync envelope TNoteListData reads: one page holding the whole list, stamped with the server's time. */
    private static Map<String, Object> syncPage(List<?> list, int realCount) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("pageCount", 1);
        data.put("realCount", realCount);
        data.put("lastUpdateTime", System.currentTimeMillis());
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        return out;
    }

    private static void installNoteHome(AppServer server) {
        // NoteSyncCountTask (NoteVersion): the version of every note the account wrote, to compare with its copies.
        server.route("/apis/note/notesVersion", request -> {
            AppServer.Account account = request.account();
            if (account == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject note : notes) {
                if (account.uid.equals(text(note, "createrId"))) {
                    Map<String, Object> version = new LinkedHashMap<>();
                    version.put("noteCid", text(note, "cid"));
                    version.put("version", intOf(text(note, "version")));
                    version.put("deleted", 0);
                    list.add(version);
                }
            }
            request.send(syncPage(list, list.size()));
        });
        // NoteBookSyncTask2 (NoteBook): the account's notebooks changed after lastUpdateTime (all of them from 0;
        // those the server made itself carry no time and always come).
        server.route("/apis/note/notebookList", request -> {
            AppServer.Account account = request.account();
            if (account == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            long since = 0;
            try {
                since = Long.parseLong(request.params.getOrDefault("lastUpdateTime", "0"));
            } catch (NumberFormatException ignored) {
            }
            List<JsonObject> list = new ArrayList<>();
            int owned = 0;
            for (JsonObject book : notebooks.values()) {
                if (account.uid.equals(text(book, "owner"))) {
                    owned++;
                    if (!book.has("updateTime") || book.get("updateTime").getAsLong() > since) {
                        list.add(book);
                    }
                }
            }
            request.send(syncPage(list, owned));
        });
        // NoteListFragment (TShareNoteDataList): the notes puid wrote in the notebook noteBookCid ("0": in none),
        // each with its praise, reply and reader counts and whether the account praises it; another's notes
        // only where its notebook is shared.
        server.route("/apis/note/shareNoteList", request -> {
            AppServer.Account account = request.account();
            String puid = request.params.getOrDefault("puid", "");
            String book = "0".equals(request.params.get("noteBookCid")) ? "" : request.params.getOrDefault("noteBookCid", "");
            if (account == null) {
                request.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<JsonObject> list = new ArrayList<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                JsonObject note = notes.get(i);
                if (puid.equals(text(note, "createrPuid")) && book.equals(text(note, "notebookCid"))
                        && (puid.equals(account.puid) || open(note))) {
                    list.add(FeedRoutes.counted(note, account));
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("allCount", list.size());
            data.put("folderList", new ArrayList<>());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
        // The note home's praise button (noteCid): the account praises a note it may see, or takes the praise back.
        for (final String path : new String[]{"praise", "cancelPraise"}) {
            server.route("/apis/note/" + path, request -> {
                AppServer.Account account = request.account();
                JsonObject note = find(request.params.getOrDefault("noteCid", ""));
                if (account == null || note == null || !account.uid.equals(text(note, "createrId")) && !open(note)) {
                    request.send(AppServer.result(0, account == null ? "not logged in" : "no such note"));
                    return;
                }
                java.util.Set<String> by = praisers.computeIfAbsent(text(note, "cid"), c -> java.util.concurrent.ConcurrentHashMap.newKeySet());
                if ("praise".equals(path)) {
                    by.add(account.uid);
                } else {
                    by.remove(account.uid);
                }
                Map<String, Object> out = AppServer.result(1, null);
                out.put("msg", by.size());
                request.send(out);
            });
        }
        // The fixed notebook of a kind of note (type: the pages' write-note, read-note and open-folder protocols, the
        // editor bridge, the log list's write button): the account's own notebook the page names (noteId), else its
        // notebook of that type, made private at the top on the first ask; no type is refused. data: the NoteBook.
        server.route("/apis/note/fixedNotebook", request -> {
            AppServer.Account account = request.account();
            int type = intOf(request.params.get("type"));
            if (account == null || type <= 0) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no notebook type"));
                return;
            }
            JsonObject book = notebooks.get(request.params.getOrDefault("noteId", ""));
            book = book != null && account.uid.equals(text(book, "owner")) ? book : null;
            synchronized (notebooks) {
                for (JsonObject each : notebooks.values()) {
                    book = book == null && account.uid.equals(text(each, "owner")) && String.valueOf(type).equals(text(each, "fixedType")) ? each : book;
                }
                if (book == null) {
                    book = new JsonObject();
                    book.addProperty("cid", java.util.UUID.randomUUID().toString());
                    book.addProperty("owner", account.uid);
                    book.addProperty("fixedType", type);
                    book.addProperty("name", "Fixed notebook " + type);
                    book.addProperty("pcid", "");
                    book.addProperty("openedState", 0);
                    book.addProperty("version", 1);
                    book.addProperty("updateTime", System.currentTimeMillis());
                    notebooks.put(text(book, "cid"), book);
                }
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", book);
            request.send(out);
        });
        // A page's folder call for a notebook (FolderWebProtocol, notebookId; TDataList of NoteInfo): the notebook's
        // notes, newest first, each with its share link; another's notebook only once shared.
        server.route("/apis/note/noteList", request -> {
            AppServer.Account account = request.account();
            JsonObject book = notebooks.get(request.params.getOrDefault("notebookId", ""));
            String refused = account == null ? "not logged in" : book == null ? "no such notebook"
                    : !account.uid.equals(text(book, "owner")) && book.get("openedState").getAsInt() == 0
                    ? "the notebook is not shared" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            List<JsonObject> list = new ArrayList<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                if (text(book, "cid").equals(text(notes.get(i), "notebookCid"))) {
                    JsonObject note = notes.get(i).deepCopy();
                    note.addProperty("url", "https://notes.example/share/note/" + text(note, "cid") + "/note_detail");
                    list.add(note);
                }
            }
            request.send(page(list));
        });
        // NoteEditFragment (TDataList of ContactPersonInfo): the people of a person group its owner shares a
        // notebook with, one page of pageSize.
        server.route("/apis/note/groupUsers", request -> {
            AppServer.Account account = request.account();
            JsonObject group = usersGroups.get(request.params.getOrDefault("usersGroupId", ""));
            if (account == null || group == null || !account.uid.equals(text(group, "owner"))) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such person group"));
                return;
            }
            List<Map<String, Object>> people = new ArrayList<>();
            for (com.google.gson.JsonElement puid : group.getAsJsonArray("puids")) {
                AppServer.Account each = server.findAccount(null, puid.getAsString());
                if (each != null) {
                    people.add(person(each));
                }
            }
            int pageSize = Math.max(1, intOf(request.params.get("pageSize")));
            int page = Math.max(1, intOf(request.params.get("page")));
            int from = Math.min(people.size(), (page - 1) * pageSize);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", people.subList(from, Math.min(people.size(), from + pageSize)));
            data.put("page", page);
            data.put("pageCount", (people.size() + pageSize - 1) / pageSize);
            data.put("allCount", people.size());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }

    // ---- a course's teaching plans ----

    /** The teaching plans written in the note editor's course mode, by courseId + "/" + uuid (TeachPlan's fields). */
    public static final Map<String, Map<String, Object>> teachPlans = new java.util.concurrent.ConcurrentHashMap<>();

    private static void installTeachPlans(AppServer server) {
        teachPlans.clear();
        // NoteEditorFragment.submitCourseNote: the plan (uuid, courseId, title, content) is kept under its course,
        // replacing the writer's own plan of that uuid; data is the JSON text of what was kept.
        server.route("/apis/course/createCourseTask", request -> {
            AppServer.Account account = request.account();
            String key = request.params.getOrDefault("courseId", "") + "/" + request.params.getOrDefault("uuid", "");
            Map<String, Object> old = teachPlans.get(key);
            String refused = account == null ? "not logged in" : key.startsWith("/") || key.endsWith("/") ? "no course or uuid"
                    : old != null && !account.puid.equals(old.get("puid")) ? "not your teaching plan" : null;
            if (refused != null) {
                request.send(AppServer.result(0, refused));
                return;
            }
            Map<String, Object> plan = new LinkedHashMap<>();
            plan.put("uuid", request.params.get("uuid"));
            plan.put("courseId", request.params.get("courseId"));
            plan.put("title", request.params.getOrDefault("title", ""));
            plan.put("content", request.params.getOrDefault("content", ""));
            plan.put("puid", account.puid);
            plan.put("createName", account.name);
            plan.put("insertTime", old == null ? System.currentTimeMillis() : old.get("insertTime"));
            plan.put("updateTime", System.currentTimeMillis());
            teachPlans.put(key, plan);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", new Gson().toJson(plan));
            request.send(out);
        });
        // ShowNoteFragment.loadTeachPlan (TeachPlanData): the course's plan of that uuid, with the writer's rights
        // (update, delete 1) or none for others.
        server.route("/apis/course/teachPlan", request -> {
            Map<String, Object> plan = teachPlans.get(request.params.getOrDefault("courseId", "") + "/" + request.params.getOrDefault("uuid", ""));
            if (request.account() == null || plan == null) {
                request.send(AppServer.result(0, request.account() == null ? "not logged in" : "no such teaching plan"));
                return;
            }
            int own = request.account().puid.equals(plan.get("puid")) ? 1 : 0;
            Map<String, Object> operation = new LinkedHashMap<>();
            operation.put("update", own);
            operation.put("delete", own);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("plan", plan);
            data.put("operation", operation);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            request.send(out);
        });
    }
}
