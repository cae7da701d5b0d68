/*
 * The server stand-in's routes for part contacts: the units and departments of the address book
 * (ContactsSyncer's lists, BuildNewDeptActivity's create and rename through DeptApi, delete, a team's invite code, a team's
 * page: its sub teams and people, members added and removed; a team's group made from its row, createDeptGroup; a unit's people and its departments' members; the people of
 * uids, user4C) and the
 * person groups of ModifyPersonGroupActivity and ContactService, the follow lists and their flower scores, and the
 * phone address book's look-up and invites (SystemContactsFragment), and the people search (ContactSearchFragment); the resource
 * library's talents (talentList: the accounts whose library holds something) and the praise of a person's page (praiseStatus;
 * addPraise and cancelPraise of a person come here from FeedRoutes), and the server's table of petal stage ranges that
 * the flower dialog grades a person's counts by (superFlowerConfigs; addPetalStandard). State is kept in memory per server.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ContactsRoutes {

    /** A department; field names are those of com.elnoren.study.contacts.ContactsDepartmentInfo. */
    public static class Dept {
        public String id;
        public String name;
        public int level;
        public String pid;
        public int custom;
        public int creatorid;
        public int usercount;
        public String fid;
        public boolean canDel;
        /** The team's group ("circleid"), once its row's group button made it (createDeptGroup). */
        public Map<String, String> deptConfig;
        /** The team's invite code (made when it is created with needCode 1); deptConfig gives it. */
        public transient String incode;
        /** The uids of the members added to it (its creator is a member without being listed here). */
        public final transient List<String> members = Collections.synchronizedList(new ArrayList<>());
    }

    /** A person group; field names are those of com.elnoren.study.contacts.PersonGroup. */
    public static class Group {
        public int id;
        public String name;
        public int cnt;
        public int norder;
        public long inserttime;
        public long updatetime;
        transient String ownerUid;
        /** The uids of the group's members. */
        public final transient List<String> members = Collections.synchronizedList(new ArrayList<>());
    }

    /** A person as the follow lists send it; field names are those of ContactPersonInfo. */
    public static class Person {
        public String uid;
        public String puid;
        public String name;
        public String phone;
        public int status;
        public int eachother;
        public long attentionTime;
    }

    private static final Map<AppServer, ContactsRoutes> INSTANCES = Collections.synchronizedMap(new WeakHashMap<>());

    public final List<Dept> depts = Collections.synchronizedList(new ArrayList<>());
    public final List<Group> groups = Collections.synchronizedList(new ArrayList<>());
    /** The server's people by uid (each account that calls is known; addPerson adds one). */
    private final Map<String, Person> people = new java.util.concurrent.ConcurrentHashMap<>();
    /** Who follows whom: "uid>targetUid" -> when. */
    private final Map<String, Long> follows = new java.util.concurrent.ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(5001);
    /** Phones and e-mails the address book's invites were sent to, in order. */
    public final List<String> invited = Collections.synchronizedList(new ArrayList<>());

    public static ContactsRoutes of(AppServer server) {
        return INSTANCES.get(server);
    }

    public static void install(AppServer server) {
        ContactsRoutes routes = new ContactsRoutes();
        INSTANCES.put(server, routes);
        routes.installGroups(server);
        routes.installFollows(server);
        routes.installAddressBook(server);
        routes.installSearch(server);
        routes.installTeamMembers(server);
        routes.installUnitPeople(server);
        routes.installTalents(server);
        routes.installPetalStandards(server);
        server.route("/apis/contacts/userUnitList", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Map<String, Object>> units = new ArrayList<>();
            if (account.schoolname != null) {
                Map<String, Object> unit = new LinkedHashMap<>();
                unit.put("fid", account.fid);
                unit.put("name", account.schoolname);
                units.add(unit);
            }
            r.send(routes.list(units));
        });
        server.route("/apis/contacts/customDepts", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Dept> out = new ArrayList<>();
            for (Dept dept : routes.snapshot()) {
                if (dept.custom == 1 && String.valueOf(dept.creatorid).equals(account.uid)) {
                    out.add(dept);
                }
            }
            r.send(routes.list(out));
        });
        server.route("/apis/contacts/depts", r -> {
            List<Dept> out = new ArrayList<>();
            for (Dept dept : routes.snapshot()) {
                if (dept.custom != 1 && String.valueOf(dept.fid).equals(r.params.get("fid"))) {
                    out.add(dept);
                }
            }
            r.send(routes.list(out));
        });
        // DeptApi.updateDeptByUrl("createDept" | "updateDept", name, {pid, needCode} | {deptid})
        server.route("/apis/dept/createDept", r -> routes.saveDept(r, null));
        server.route("/apis/dept/updateDept", r -> routes.saveDept(r, r.params.get("deptid")));
        // ContactsFragment.showInviteCode: the team's invite code and the link its QR code carries.
        server.route("/apis/contacts/deptConfig", r -> {
            Dept dept = routes.ownDept(r.account(), r.params.get("deptId"));
            if (dept == null || dept.incode == null) {
                r.send(AppServer.result(0, dept == null ? "no such department" : "the department has no invite code"));
                return;
            }
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("shortLink", "http://contacts.elnoren.example/dept/join?incode=" + dept.incode);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("deptid", Integer.parseInt(dept.id));
            data.put("incode", dept.incode);
            data.put("showQrcode", 1);
            data.put("status", 1);
            data.put("config", config);
            Map<String, Object> answer = AppServer.result(1, null);
            answer.put("data", data);
            r.send(answer);
        });
        // ContactsFragment's team row, its group button: the team's creator makes the team a group (his, its members in
        // it), which its deptConfig names from then on; asked again, the same group.
        server.route("/apis/contacts/createDeptGroup", r -> {
            AppServer.Account account = routes.known(r.account());
            Dept dept = routes.ownDept(account, r.params.get("deptId"));
            String name = r.params.get("deptName") == null ? "" : r.params.get("deptName").trim();
            if (dept == null || name.isEmpty()) {
                r.send(AppServer.result(0, dept == null ? "no such department" : "the group needs a name"));
                return;
            }
            if (dept.deptConfig == null) {
                GroupRoutes.Circle group = GroupRoutes.of(server).addCreated(account.uid, name);
                for (String uid : new ArrayList<>(dept.members)) {
                    GroupRoutes.of(server).addMember(group, uid);
                }
                dept.deptConfig = Collections.singletonMap("circleid", group.id);
            }
            Map<String, Object> answer = AppServer.result(1, null);
            answer.put("msg", dept.deptConfig);
            r.send(answer);
        });
        server.route("/apis/contacts/deleteDept", r -> {
            Dept dept = routes.ownDept(r.account(), r.params.get("id"));
            if (dept == null) {
                r.send(AppServer.result(0, "no such department"));
                return;
            }
            routes.depts.remove(dept);
            r.send(routes.ok("deleted"));
        });
    }

    /**
     * A team's page (ContactsFragment on a custom department): its sub teams and its people (the creator first),
     * the "add member" picker's addUserDept (a JSON array of {uid,...} in "users"; only known people, by the
     * team's creator) and the row's removeDeptMembers (a JSON array of uids in "userids": the creator removes
     * members, a member removes himself, quitting; the creator stays).
     */
    private void installTeamMembers(AppServer server) {
        server.route("/apis/contacts/subDepts", r -> {
            if (known(r.account()) == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Dept> out = new ArrayList<>();
            for (Dept dept : snapshot()) {
                if (dept.pid != null && dept.pid.equals(r.params.get("deptId"))) {
                    out.add(dept);
                }
            }
            r.send(list(out));
        });
        server.route("/apis/contacts/deptPersons", r -> {
            Dept dept = findDept(r.params.get("deptId"));
            if (known(r.account()) == null || dept == null) {
                r.send(AppServer.result(0, dept == null ? "no such department" : "not logged in"));
                return;
            }
            List<Person> out = new ArrayList<>();
            for (String uid : teamOf(dept)) {
                AppServer.Account account = server.findAccount(uid, null);
                if (people.containsKey(uid) || account != null) {
                    out.add(copy(people.containsKey(uid) ? people.get(uid) : personOf(account)));
                }
            }
            r.send(list(out));
        });
        server.route("/apis/contacts/addUserDept", r -> {
            Dept dept = ownDept(known(r.account()), r.params.get("parentId"));
            if (dept == null) {
                r.send(AppServer.result(0, "no such department"));
                return;
            }
            com.google.gson.JsonArray users = new com.google.gson.Gson().fromJson(String.valueOf(r.params.get("users")),
                    com.google.gson.JsonArray.class);
            List<String> added = new ArrayList<>();
            for (int i = 0; users != null && i < users.size(); i++) {
                com.google.gson.JsonElement uid = users.get(i).getAsJsonObject().get("uid");
                if (uid != null && people.containsKey(uid.getAsString()) && !teamOf(dept).contains(uid.getAsString())) {
                    added.add(uid.getAsString());
                }
            }
            if (added.isEmpty()) {
                r.send(AppServer.result(0, "nobody to add"));
                return;
            }
            dept.members.addAll(added);
            dept.usercount = teamOf(dept).size();
            r.send(ok(added.size() + " added"));
        });
        server.route("/apis/contacts/removeDeptMembers", r -> {
            AppServer.Account account = known(r.account());
            Dept dept = account == null ? null : findDept(r.params.get("id"));
            boolean creator = dept != null && String.valueOf(dept.creatorid).equals(account.uid);
            com.google.gson.JsonArray uids = new com.google.gson.Gson().fromJson(String.valueOf(r.params.get("userids")),
                    com.google.gson.JsonArray.class);
            int removed = 0;
            for (int i = 0; dept != null && uids != null && i < uids.size(); i++) { // the creator removes, a member quits
                String uid = uids.get(i).getAsString();
                removed += (creator || uid.equals(account.uid)) && dept.members.remove(uid) ? 1 : 0;
            }
            if (removed == 0) {
                r.send(AppServer.result(0, dept == null ? "no such department" : "not a member"));
                return;
            }
            dept.usercount = teamOf(dept).size();
            r.send(ok(removed + " removed"));
        });
    }

    /**
     * A unit's people (ContactsSyncer, each unit the user is in): the unit's accounts other than the user, as its
     * inner users, with "mcode", a digest of the list; and a unit department's members (deptMembers, or
     * deptMembersUrlInFolder from the unit's own page, which names the unit too), whose names hold the keyword,
     * after lastId.
     */
    private void installUnitPeople(AppServer server) {
        server.route("/apis/contacts/usersByCata", r -> {
            AppServer.Account account = known(r.account());
            String fid = r.params.get("fid");
            if (account == null || account.schoolname == null || !account.fid.equals(fid)) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "not a member of this unit"));
                return;
            }
            List<Map<String, Object>> inner = new ArrayList<>();
            for (AppServer.Account each : server.accounts()) {
                if (!each.uid.equals(account.uid) && each.schoolname != null && each.fid.equals(fid)) {
                    inner.add(unitPerson(each, null));
                }
            }
            inner.sort((a, b) -> String.valueOf(a.get("uid")).compareTo(String.valueOf(b.get("uid"))));
            Map<String, Object> users = new LinkedHashMap<>();
            users.put("innerUsers", inner);
            users.put("ownerUsers", new ArrayList<>());
            users.put("otherUsers", new ArrayList<>());
            Map<String, Object> out = AppServer.result(1, null);
            out.put("mcode", md5(new com.google.gson.Gson().toJson(inner)));
            out.put("msg", users);
            r.send(out);
        });
        // ContactInfoLoader2 and FriendFlowerLoader.loadRoster: the people of the uids posted ("a,b,"), with their unit and
        // the first of its departments they are in; unknown uids are left out.
        server.route("/apis/contacts/user4C", r -> {
            if (known(r.account()) == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (String uid : String.valueOf(r.params.get("uid")).split(",")) {
                AppServer.Account each = uid.trim().isEmpty() ? null : server.findAccount(uid.trim(), null);
                Dept in = null;
                for (Dept dept : snapshot()) {
                    in = in == null && each != null && dept.custom != 1 && dept.members.contains(each.uid) ? dept : in;
                }
                if (each != null) {
                    out.add(unitPerson(each, in));
                }
            }
            Map<String, Object> answer = list(out); // "msg" for ContactInfoLoader2, "data.list" for FriendFlowerLoader
            answer.put("data", Collections.singletonMap("list", out));
            r.send(answer);
        });
        AppServer.Handler members = r -> {
            AppServer.Account account = known(r.account());
            Dept dept = findDept(r.params.get("deptId"));
            String folder = r.params.get("folderId");
            if (account == null || dept == null || !dept.fid.equals(account.fid) || account.schoolname == null
                    || (folder != null && !folder.equals(dept.fid))) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "no such department"));
                return;
            }
            String keyword = r.params.get("keyword") == null ? "" : r.params.get("keyword").trim().toLowerCase();
            String lastId = r.params.get("lastId") == null ? "" : r.params.get("lastId");
            List<Map<String, Object>> out = new ArrayList<>();
            List<String> uids = new ArrayList<>(dept.members);
            Collections.sort(uids);
            for (String uid : uids) {
                AppServer.Account each = server.findAccount(uid, null);
                Person waiting = each == null ? people.get(uid) : null; // in the unit, not yet using the app
                if ((each != null || waiting != null) && (lastId.isEmpty() || uid.compareTo(lastId) > 0)
                        && String.valueOf(each != null ? each.name : waiting.name).toLowerCase().contains(keyword)) {
                    out.add(each != null ? unitPerson(each, dept) : waitingPerson(waiting, dept));
                }
            }
            r.send(list(out));
        };
        server.route("/apis/contacts/deptMembers", members);
        server.route("/apis/contacts/deptMembersUrlInFolder", members);
    }

    /** A unit's person as the contacts lists read it (ContactPersonInfo), with his department when one is named. */
    private static Map<String, Object> unitPerson(AppServer.Account account, Dept dept) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("uid", account.uid);
        person.put("puid", account.puid);
        person.put("fid", account.fid);
        person.put("name", account.name);
        person.put("schoolname", account.schoolname);
        if (dept != null) {
            person.put("dept", dept.name);
            person.put("deptID", dept.id);
        }
        return person;
    }

    /** A unit's person who has no account yet (status 2: the list offers to invite him by his phone). */
    private static Map<String, Object> waitingPerson(Person waiting, Dept dept) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("uid", waiting.uid);
        person.put("name", waiting.name);
        person.put("phone", waiting.phone);
        person.put("status", 2);
        person.put("fid", dept.fid);
        person.put("dept", dept.name);
        person.put("deptID", dept.id);
        return person;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A department of a unit (its administrator's), with these accounts as its members. */
    public Dept addUnitDept(String fid, String name, String... memberUids) {
        Dept dept = new Dept();
        dept.id = String.valueOf(nextId.getAndIncrement());
        dept.pid = "";
        dept.level = 1;
        dept.fid = fid;
        dept.name = name;
        dept.members.addAll(java.util.Arrays.asList(memberUids));
        dept.usercount = memberUids.length;
        depts.add(dept);
        return dept;
    }

    /** The department of this id, whoever made it. */
    private Dept findDept(String id) {
        for (Dept dept : snapshot()) {
            if (dept.id.equals(id)) {
                return dept;
            }
        }
        return null;
    }

    /** A team's people: its creator, then the members added. */
    private static List<String> teamOf(Dept dept) {
        List<String> out = new ArrayList<>();
        out.add(String.valueOf(dept.creatorid));
        synchronized (dept.members) {
            out.addAll(dept.members);
        }
        return out;
    }

    private static Person personOf(AppServer.Account account) {
        Person person = new Person();
        person.uid = account.uid;
        person.puid = account.puid;
        person.name = account.name;
        return person;
    }

    /** ContactManager.syncGroups, ModifyPersonGroupActivity and ContactManager.deleteGroups. */
    private void installGroups(AppServer server) {
        server.route("/apis/contacts/friendGroups", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Group> own = ownGroups(account);
            own.sort((a, b) -> Integer.compare(a.norder, b.norder));
            r.send(page(own));
        });
        // ContactManager.reorderGroups: all of the user's group ids, in their new order.
        server.route("/apis/contacts/sortGroups", r -> {
            AppServer.Account account = r.account();
            List<Group> order = new ArrayList<>();
            for (String id : String.valueOf(r.params.get("groupIds")).split(",")) {
                Group group = findGroup(account, id.trim(), null);
                if (group != null && !order.contains(group)) {
                    order.add(group);
                }
            }
            if (account == null || order.size() != ownGroups(account).size()) {
                r.send(AppServer.result(0, "the order must name each of the user's groups"));
                return;
            }
            for (int i = 0; i < order.size(); i++) {
                order.get(i).norder = i;
            }
            r.send(ok("sorted"));
        });
        // MovePersonToPersonGroupActivity: addIds and deleteIds are comma lists of uids.
        server.route("/apis/contacts/updateGroupMembers", r -> {
            Group group = findGroup(r.account(), r.params.get("groupId"), null);
            if (group == null) {
                r.send(AppServer.result(0, "no such group"));
                return;
            }
            for (String uid : String.valueOf(r.params.get("deleteIds")).split(",")) {
                group.members.remove(uid.trim());
            }
            for (String uid : String.valueOf(r.params.get("addIds")).split(",")) {
                if (people.containsKey(uid.trim()) && !group.members.contains(uid.trim())) {
                    group.members.add(uid.trim());
                }
            }
            group.cnt = group.members.size();
            List<Person> out = new ArrayList<>();
            for (String uid : group.members) {
                out.add(copy(people.get(uid)));
            }
            r.send(page(out));
        });
        server.route("/apis/contacts/createGroup", r -> {
            AppServer.Account account = r.account();
            String name = r.params.get("name") == null ? "" : r.params.get("name").trim();
            if (account == null || name.isEmpty() || findGroup(account, null, name) != null) {
                r.send(AppServer.result(0, account == null ? "not logged in" : "group name is empty or taken"));
                return;
            }
            Group group = new Group();
            group.id = nextId.getAndIncrement();
            group.name = name;
            group.norder = ownGroups(account).size();
            group.inserttime = group.updatetime = System.currentTimeMillis();
            group.ownerUid = account.uid;
            groups.add(group);
            r.send(page(Collections.singletonList(group)));
        });
        server.route("/apis/contacts/renameGroup", r -> {
            AppServer.Account account = r.account();
            String name = r.params.get("name") == null ? "" : r.params.get("name").trim();
            Group group = findGroup(account, r.params.get("groupId"), null);
            if (group == null || name.isEmpty()) {
                r.send(AppServer.result(0, group == null ? "no such group" : "group name is empty"));
                return;
            }
            group.name = name;
            group.updatetime = System.currentTimeMillis();
            r.send(page(Collections.singletonList(group)));
        });
        server.route("/apis/contacts/deleteGroup", r -> {
            AppServer.Account account = r.account();
            List<Group> gone = new ArrayList<>();
            for (String id : String.valueOf(r.params.get("groupId")).split(",")) {
                Group group = findGroup(account, id.trim(), null);
                if (group == null) {
                    r.send(AppServer.result(0, "no such group"));
                    return;
                }
                gone.add(group);
            }
            groups.removeAll(gone);
            r.send(ok(String.valueOf(gone.size())));
        });
    }

    /** A person group of the user ownerUid, as createGroup makes it. */
    public Group addGroup(String ownerUid, String name) {
        Group group = new Group();
        group.id = nextId.getAndIncrement();
        group.name = name;
        group.ownerUid = ownerUid;
        group.norder = groups.size();
        group.inserttime = group.updatetime = System.currentTimeMillis();
        groups.add(group);
        return group;
    }

    /** A team (custom department) of the user creatorUid, as BuildNewDeptActivity's createDept makes it. */
    public Dept addDept(AppServer.Account creator, String name) {
        Dept dept = new Dept();
        dept.id = String.valueOf(nextId.getAndIncrement());
        dept.pid = "";
        dept.level = 1;
        dept.custom = 1;
        dept.creatorid = Integer.parseInt(creator.uid);
        dept.fid = creator.fid;
        dept.canDel = true;
        dept.name = name;
        depts.add(dept);
        return dept;
    }

    /** Registers a user of the server as a person the lists can show. */
    public void addPerson(String uid, String name) {
        addPerson(uid, name, null);
    }

    /** A person whose account carries this phone number (the address book finds them by it). */
    public void addPerson(String uid, String name, String phone) {
        Person person = new Person();
        person.uid = uid;
        person.puid = uid;
        person.name = name;
        person.phone = phone;
        people.put(uid, person);
    }

    /**
     * The phone address book: userStatus finds the registered people among the phones sent (a JSON array),
     * sendInviteMsg invites a phone or e-mail no person has; friendFlower and followStatus give the people's
     * flower scores (followers, followings) and whether the user follows them and they the user.
     */
    private void installAddressBook(AppServer server) {
        server.route("/apis/chat/userStatus", r -> {
            List<Person> out = new ArrayList<>();
            com.google.gson.JsonArray phones = new com.google.gson.Gson().fromJson(String.valueOf(r.params.get("phones")),
                    com.google.gson.JsonArray.class);
            for (Person person : people.values()) {
                for (int i = 0; phones != null && person.phone != null && i < phones.size(); i++) {
                    if (person.phone.equals(phones.get(i).getAsString())) {
                        Person found = copy(person);
                        found.phone = person.phone;
                        found.status = 1;
                        out.add(found);
                    }
                }
            }
            r.send(known(r.account()) == null ? AppServer.result(0, "not logged in") : list(out));
        });
        server.route("/apis/contacts/sendInviteMsg", r -> {
            String to = r.params.get("phone") == null || r.params.get("phone").isEmpty() ? r.params.get("email") : r.params.get("phone");
            boolean registered = false;
            for (Person person : people.values()) {
                registered |= to != null && to.equals(person.phone);
            }
            if (known(r.account()) == null || to == null || to.isEmpty() || registered) {
                r.send(AppServer.result(0, registered ? "already registered" : "nobody to invite"));
                return;
            }
            invited.add(to);
            r.send(ok("invite sent"));
        });
        // ContactsFragment.sendInvite: a unit's person with no account yet, invited by his phone or e-mail.
        server.route("/apis/contacts/invite", r -> {
            Person person = people.get(String.valueOf(r.params.get("uid")));
            String to = r.params.get("phone") == null || r.params.get("phone").isEmpty() ? r.params.get("email") : r.params.get("phone");
            boolean registered = person != null && server.findAccount(person.uid, null) != null;
            if (known(r.account()) == null || person == null || registered || to == null || to.isEmpty()
                    || !(to.equals(person.phone) || to.equals(r.params.get("email")))) {
                r.send(AppServer.result(0, registered ? "already registered" : "nobody to invite"));
                return;
            }
            invited.add(to);
            r.send(ok("invite sent to " + person.name));
        });
        server.route("/apis/contacts/friendFlower", r -> {
            if (known(r.account()) == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Person person : asked(r)) {
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("folowCount", countFollows(null, person.uid));
                count.put("subCount", countFollows(person.uid, null));
                Map<String, Object> flower = new LinkedHashMap<>();
                flower.put("uid", person.uid);
                flower.put("puid", person.puid);
                flower.put("count", count);
                out.add(flower);
            }
            r.send(page(out));
        });
        server.route("/apis/contacts/followStatus", r -> {
            AppServer.Account account = known(r.account());
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Person person : asked(r)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("uid", person.uid);
                item.put("puid", person.puid);
                item.put("followedByMe", follows(account.uid, person.uid));
                item.put("myFollower", follows(person.uid, account.uid));
                out.add(item);
            }
            Map<String, Object> answer = AppServer.result(1, null);
            answer.put("data", out);
            r.send(answer);
        });
    }

    /** ContactSearchFragment's server search: the people whose name holds the keyword, a page at a time. */
    @SuppressWarnings("unchecked")
    private void installSearch(AppServer server) {
        server.route("/apis/contacts/searchUserWithCnt", r -> {
            String keyword = r.params.get("keyword") == null ? "" : r.params.get("keyword").trim().toLowerCase();
            if (known(r.account()) == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<Person> found = new ArrayList<>();
            for (Person person : people.values()) {
                if (!keyword.isEmpty() && person.name != null && person.name.toLowerCase().contains(keyword)) {
                    found.add(copy(person));
                }
            }
            found.sort((a, b) -> a.uid.compareTo(b.uid));
            int size = Math.max(1, parseInt(r.params.get("pageSize"), 20));
            int from = Math.min(found.size(), (Math.max(1, parseInt(r.params.get("page"), 1)) - 1) * size);
            Map<String, Object> answer = page(found.subList(from, Math.min(found.size(), from + size)));
            ((Map<String, Object>) answer.get("data")).put("allCount", found.size());
            r.send(answer);
        });
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The known people named by the request's "uids" and "puids" (comma lists). */
    private List<Person> asked(AppServer.Request r) {
        List<Person> out = new ArrayList<>();
        String ids = "," + r.params.get("uids") + "," + r.params.get("puids") + ",";
        for (Person person : people.values()) {
            if (ids.contains("," + person.uid + ",") || ids.contains("," + person.puid + ",")) {
                out.add(person);
            }
        }
        return out;
    }

    /** How many follows go from uid (null: anyone) to targetUid (null: anyone). */
    private int countFollows(String uid, String targetUid) {
        int n = 0;
        for (String pair : follows.keySet()) {
            String[] ends = pair.split(">");
            n += (uid == null || ends[0].equals(uid)) && (targetUid == null || ends[1].equals(targetUid)) ? 1 : 0;
        }
        return n;
    }

    private static Person copy(Person person) {
        Person out = new Person();
        out.uid = person.uid;
        out.puid = person.puid;
        out.name = person.name;
        return out;
    }

    /** uid starts following targetUid; false when either is unknown or they are the same. */
    public boolean follow(String uid, String targetUid) {
        if (uid == null || uid.equals(targetUid) || !people.containsKey(uid) || !people.containsKey(targetUid)) {
            return false;
        }
        follows.put(uid + ">" + targetUid, System.currentTimeMillis());
        return true;
    }

    public boolean follows(String uid, String targetUid) {
        return follows.containsKey(uid + ">" + targetUid);
    }

    /** ContactManager.fetchFriendsFromServer (followerFlag 1: whom uid follows) and loadContacts (0: who follows uid). */
    private void installFollows(AppServer server) {
        server.route("/apis/contacts/followersByUser", r -> {
            AppServer.Account account = known(r.account());
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            String uid = r.params.get("uid") == null || r.params.get("uid").isEmpty() ? account.uid : r.params.get("uid");
            boolean following = "1".equals(r.params.get("followerFlag"));
            List<Person> out = new ArrayList<>();
            for (Map.Entry<String, Long> entry : follows.entrySet()) {
                String[] pair = entry.getKey().split(">");
                String other = following ? (pair[0].equals(uid) ? pair[1] : null) : (pair[1].equals(uid) ? pair[0] : null);
                if (other != null) {
                    Person person = new Person();
                    person.uid = other;
                    person.puid = people.get(other).puid;
                    person.name = people.get(other).name;
                    person.attentionTime = entry.getValue();
                    person.eachother = follows.containsKey(other + ">" + uid) && follows.containsKey(uid + ">" + other) ? 1 : 0;
                    out.add(person);
                }
            }
            r.send(page(out));
        });
        server.route("/apis/contacts/follow", r -> {
            AppServer.Account account = known(r.account());
            boolean done = account != null && follow(account.uid, r.params.get("targetUid"));
            r.send(done ? ok("followed") : AppServer.result(0, "cannot follow this user"));
        });
        server.route("/apis/contacts/cancelFollow", r -> {
            AppServer.Account account = known(r.account());
            boolean done = account != null && follows.remove(account.uid + ">" + r.params.get("targetUid")) != null;
            r.send(done ? ok("unfollowed") : AppServer.result(0, "not following this user"));
        });
    }

    /** Who praised each person's page: the person's uid -> the praisers' uids. */
    private final Map<String, java.util.Set<String>> praises = new java.util.concurrent.ConcurrentHashMap<>();

    /** How many follow the person of uid (a talent row's count). */
    public int followers(String uid) {
        return countFollows(null, uid);
    }

    /** The server's petal stage ranges (field names those of PetalStandardValueItem); its version counts the rows added. */
    private final List<Map<String, Object>> petalStandards = Collections.synchronizedList(new ArrayList<>());

    /** The server's own table: for flowerType (1 user petals, 2 sub petals) and petal, [svalue, evalue] is stage. */
    public void addPetalStandard(int flowerType, int petals, float svalue, float evalue, float percentage, int stage) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("flowerType", flowerType);
        item.put("petals", petals);
        item.put("svalue", svalue);
        item.put("evalue", evalue);
        item.put("percentage", percentage);
        item.put("stage", stage);
        petalStandards.add(item);
    }

    /** PetalStandardLoader: level 1 asks the table's version, level 0 the version and its rows (msg.flower). */
    private void installPetalStandards(AppServer server) {
        server.route("/apis/contacts/superFlowerConfigs", r -> {
            Map<String, Object> msg = new LinkedHashMap<>();
            synchronized (petalStandards) {
                msg.put("version", petalStandards.size());
                if (parseInt(r.params.get("level"), 0) == 0) {
                    msg.put("flower", new ArrayList<>(petalStandards));
                }
            }
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", msg);
            r.send(out);
        });
    }

    /**
     * The library's talents tab (talentList: page from 1, pageSize): the other accounts whose resource library holds
     * something, the fullest first, each with its page's praise count and whether the asker praised it; a person's
     * page asks its praise state (praiseStatus: talentId, a uid for type 1, a puid for type 2).
     */
    private void installTalents(AppServer server) {
        server.route("/apis/contacts/talentList", r -> {
            AppServer.Account account = known(r.account());
            ResourceRoutes resources = ResourceRoutes.of(server);
            if (account == null) {
                r.send(AppServer.result(0, "not logged in"));
                return;
            }
            List<AppServer.Account> talents = new ArrayList<>();
            for (AppServer.Account each : server.accounts()) {
                if (!each.uid.equals(account.uid) && resources != null && resources.libraryCount(each.uid) > 0) {
                    talents.add(each);
                }
            }
            talents.sort((a, b) -> resources.libraryCount(a.uid) != resources.libraryCount(b.uid)
                    ? resources.libraryCount(b.uid) - resources.libraryCount(a.uid) : a.uid.compareTo(b.uid));
            int size = Math.max(1, parseInt(r.params.get("pageSize"), 20));
            int page = Math.max(1, parseInt(r.params.get("page"), 1));
            List<Map<String, Object>> list = new ArrayList<>();
            for (AppServer.Account talent : talents.subList(Math.min(talents.size(), (page - 1) * size), Math.min(talents.size(), page * size))) {
                java.util.Set<String> by = praises.getOrDefault(talent.uid, Collections.emptySet());
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", talent.name);
                item.put("puid", talent.puid);
                item.put("tid", talent.uid);
                item.put("praiseCnt", by.size());
                item.put("praised", by.contains(account.uid) ? 1 : 0);
                list.add(item);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("page", page);
            data.put("pageSize", size);
            data.put("pageCount", (talents.size() + size - 1) / size);
            data.put("allCount", talents.size());
            data.put("list", list);
            Map<String, Object> out = AppServer.result(1, null);
            out.put("data", data);
            r.send(out);
        });
        server.route("/apis/contacts/praiseStatus", r -> {
            AppServer.Account person = talent(server, r);
            if (r.account() == null || person == null) {
                r.send(AppServer.result(0, r.account() == null ? "not logged in" : "no such person"));
                return;
            }
            java.util.Set<String> by = praises.getOrDefault(person.uid, Collections.emptySet());
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("count", by.size());
            status.put("praised", by.contains(r.account().uid));
            Map<String, Object> out = AppServer.result(1, null);
            out.put("msg", status);
            r.send(out);
        });
    }

    /** The person a praise request names: id (or talentId) a uid for type 1, a puid for type 2; or null. */
    private static AppServer.Account talent(AppServer server, AppServer.Request r) {
        String id = r.params.containsKey("talentId") ? r.params.get("talentId") : r.params.get("id");
        return "2".equals(r.params.get("type")) ? server.findAccount(null, id) : server.findAccount(id, null);
    }

    /** A person's page praised (addPraise) or its praise taken back (cancelPraise): id and type, as praiseStatus names him. */
    void praise(AppServer server, AppServer.Request r, boolean praise) throws java.io.IOException {
        AppServer.Account account = r.account();
        AppServer.Account person = talent(server, r);
        if (account == null || person == null) {
            r.send(AppServer.result(0, account == null ? "not logged in" : "no such person"));
            return;
        }
        java.util.Set<String> by = praises.computeIfAbsent(person.uid, k -> java.util.concurrent.ConcurrentHashMap.newKeySet());
        if (praise ? !by.add(account.uid) : !by.remove(account.uid)) {
            r.send(AppServer.result(0, praise ? "already praised" : "not praised"));
            return;
        }
        r.send(ok(praise ? "praised " + person.name : "praise of " + person.name + " taken back"));
    }

    /** The account, now also known as a person. */
    private AppServer.Account known(AppServer.Account account) {
        if (account != null && !people.containsKey(account.uid)) {
            addPerson(account.uid, account.name);
        }
        return account;
    }

    private List<Group> ownGroups(AppServer.Account account) {
        List<Group> out = new ArrayList<>();
        synchronized (groups) {
            for (Group group : groups) {
                if (account != null && group.ownerUid.equals(account.uid)) {
                    out.add(group);
                }
            }
        }
        return out;
    }

    /** The user's group with this id (or, id null, this name). */
    private Group findGroup(AppServer.Account account, String id, String name) {
        for (Group group : ownGroups(account)) {
            if (id != null ? String.valueOf(group.id).equals(id) : group.name.equals(name)) {
                return group;
            }
        }
        return null;
    }

    /** The TDataList envelope: {"result":1,"data":{"list":[...]}}. */
    private Map<String, Object> page(List<?> items) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("page", 1);
        data.put("allCount", items.size());
        data.put("list", items);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        return out;
    }

    private List<Dept> snapshot() {
        synchronized (depts) {
            return new ArrayList<>(depts);
        }
    }

    private Dept ownDept(AppServer.Account account, String id) {
        for (Dept dept : snapshot()) {
            if (account != null && dept.id.equals(id) && String.valueOf(dept.creatorid).equals(account.uid)) {
                return dept;
            }
        }
        return null;
    }

    /** Creates (deptId null) or renames a department of the user; a blank name or a stranger's department is refused. */
    private void saveDept(AppServer.Request r, String deptId) throws java.io.IOException {
        AppServer.Account account = r.account();
        String name = r.params.get("name") == null ? "" : r.params.get("name").trim();
        if (account == null) {
            r.send(AppServer.result(0, "not logged in"));
            return;
        }
        if (name.isEmpty()) {
            r.send(AppServer.result(0, "name is empty"));
            return;
        }
        Dept dept;
        if (deptId != null) {
            dept = ownDept(account, deptId);
            if (dept == null) {
                r.send(AppServer.result(0, "no such department"));
                return;
            }
        } else {
            dept = new Dept();
            dept.id = String.valueOf(nextId.getAndIncrement());
            dept.pid = r.params.get("pid") == null ? "" : r.params.get("pid");
            Dept parent = ownDept(account, dept.pid);
            dept.level = parent == null ? 1 : parent.level + 1;
            dept.custom = 1;
            dept.creatorid = Integer.parseInt(account.uid);
            dept.fid = account.fid;
            dept.canDel = true;
            dept.incode = "1".equals(r.params.get("needCode")) ? newInviteCode() : null;
            depts.add(dept);
        }
        dept.name = name;
        r.send(ok(dept.id));
    }

    /** A new invite code, six letters and digits, that no department has yet. */
    private String newInviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        java.security.SecureRandom random = new java.security.SecureRandom();
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(letters.charAt(random.nextInt(letters.length())));
            }
            boolean taken = false;
            for (Dept dept : snapshot()) {
                taken |= code.toString().equals(dept.incode);
            }
            if (!taken) {
                return code.toString();
            }
        }
    }

    private Map<String, Object> list(Object items) {
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", items);
        return out;
    }

    private Map<String, Object> ok(String msg) {
        Map<String, Object> out = AppServer.result(1, null);
        out.put("msg", msg);
        return out;
    }
}
