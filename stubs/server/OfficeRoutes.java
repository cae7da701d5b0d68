/*
 * The server stand-in's routes for part "office": the punch clock's records. A punch is added as
 * the server's own record (addPunch: the punch endpoints themselves are signed with a key the
 * app holds only as a placeholder); the app lists a user's punches of a day
 * (FanyaUrls.punchUserListUrl). That request carries no session cookie (its host is not the login's):
 * the user is the signed query's uid, and a request without uid or enc is refused; the enc itself
 * cannot be checked here, the real key being absent.
 * A punch from the app: the department's Wi-Fi networks are the server's records (addDeptWifi);
 * user/validate answers result 1 for a registered network's MAC, 0 otherwise; user/add records
 * the user's punch only from a registered network and answers it as data.punch.
 * The approval assistant: approvals waiting for a user are added as the server's own records
 * (addApproval); the app lists them a page of ten at a time (ApprovalApi.buildListUrl) and marks one
 * read (buildReadUpdateUrl), both signed the same way and refused unsigned.
 * The to-do service (ScheduleApi, https): form posts carry the owner's puid (no session cookie); todo/addtodo
 * keeps the posted to-do (its Gson form, field "todo") and answers {"result":1,"data":{"id"}}, edittodo and
 * deltodo change or drop the owner's to-do of that id, label/addlabel and dellabel likewise; an unknown
 * owner or another owner's id is refused with result 0.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfficeRoutes {

    private static final Map<AppServer, List<Map<String, Object>>> PUNCHES =
            Collections.synchronizedMap(new WeakHashMap<AppServer, List<Map<String, Object>>>());

    public static void install(AppServer server) {
        installApprovals(server);
        installPunching(server);
        installTodos(server);
        final List<Map<String, Object>> punches = new CopyOnWriteArrayList<>();
        PUNCHES.put(server, punches);
        // GET ?deptId&uid&clockinDate (yyyy-MM-dd): {"success":true,"data":{"clockinList":[...]}}.
        server.route("/api/apps/punch/user/list", request -> {
            Map<String, Object> out = new LinkedHashMap<>();
            if (request.params.get("enc") == null || request.params.get("uid") == null) {
                out.put("success", false);
                out.put("msg", "unsigned request");
                request.send(out);
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> punch : punches) {
                if (punch.get("deptId").equals(request.params.get("deptId"))
                        && punch.get("uid").equals(request.params.get("uid"))
                        && punch.get("day").equals(request.params.get("clockinDate"))) {
                    Map<String, Object> record = new LinkedHashMap<>(punch);
                    record.remove("day");
                    list.add(record);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("clockinList", list);
            out.put("success", true);
            out.put("data", data);
            request.send(out);
        });
    }

    private static final Map<AppServer, List<Map<String, Object>>> APPROVALS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, List<Map<String, Object>>>());

    private static void installApprovals(AppServer server) {
        final List<Map<String, Object>> approvals = new CopyOnWriteArrayList<>();
        APPROVALS.put(server, approvals);
        // GET ?aprvUserId&deptId&cpage&pageSize: {"success":true,"data":{"resultList":[ApprovalInfo...]}}.
        server.route("/api/approve/remind/list", request -> {
            Map<String, Object> out = new LinkedHashMap<>();
            if (request.params.get("enc") == null || request.params.get("aprvUserId") == null) {
                out.put("success", false);
                request.send(out);
                return;
            }
            int page = Integer.parseInt(request.params.getOrDefault("cpage", "1"));
            int size = Integer.parseInt(request.params.getOrDefault("pageSize", "10"));
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> approval : approvals) {
                if (approval.get("aprvUserId").equals(request.params.get("aprvUserId"))
                        && approval.get("deptId").equals(request.params.get("deptId"))) {
                    mine.add(approval);
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("resultList", mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size)));
            out.put("success", true);
            out.put("data", data);
            request.send(out);
        });
        // GET ?aprvUserId&deptId&aprvId&aprvTypeId: marks the user's approval read; {"success":bool}.
        server.route("/api/approve/remind/tip/read/update", request -> {
            boolean found = false;
            for (Map<String, Object> approval : approvals) {
                if (request.params.get("enc") != null
                        && approval.get("aprvUserId").equals(request.params.get("aprvUserId"))
                        && String.valueOf(approval.get("aprvId")).equals(request.params.get("aprvId"))) {
                    approval.put("readStatus", true);
                    found = true;
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("success", found);
            request.send(out);
        });
    }

    /** Records an approval titled title, in department deptId, waiting for user aprvUserId; returns it (readStatus is live). */
    public static Map<String, Object> addApproval(AppServer server, String deptId, String aprvUserId, String title) {
        List<Map<String, Object>> approvals = APPROVALS.get(server);
        Map<String, Object> approval = new java.util.concurrent.ConcurrentHashMap<>();
        approval.put("aprvId", approvals.size() + 1);
        approval.put("aprvTypeId", 1);
        approval.put("deptId", deptId);
        approval.put("aprvUserId", aprvUserId);
        approval.put("approveTitle", title);
        approval.put("readStatus", false);
        approval.put("updatetime", System.currentTimeMillis());
        approval.put("linkUrl", "http://office-api.example/approve/" + (approvals.size() + 1));
        approvals.add(approval);
        return approval;
    }

    private static final Map<AppServer, List<String>> DEPT_WIFIS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, List<String>>());

    private static boolean isDeptWifi(AppServer server, String deptId, String mac) {
        String key = deptId + "/" + String.valueOf(mac).replace(':', '-').toLowerCase();
        return DEPT_WIFIS.get(server).contains(key);
    }

    private static void installPunching(final AppServer server) {
        DEPT_WIFIS.put(server, new CopyOnWriteArrayList<String>());
        // GET ?deptId&wifiMac&latLng: {"success":true,"data":{"result":1 at a registered network, else 0}}.
        server.route("/api/apps/punch/user/validate", request -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("success", request.params.get("enc") != null);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("result", isDeptWifi(server, request.params.get("deptId"), request.params.get("wifiMac")) ? 1 : 0);
            out.put("data", data);
            request.send(out);
        });
        // GET ?deptId&uid&wifiName&wifiMac&duty&...: records the punch; {"success":true,"data":{"punch":{...}}}.
        server.route("/api/apps/punch/user/add", request -> {
            Map<String, Object> out = new LinkedHashMap<>();
            String deptId = request.params.get("deptId");
            if (request.params.get("enc") == null || request.params.get("uid") == null
                    || !isDeptWifi(server, deptId, request.params.get("wifiMac"))) {
                out.put("success", false);
                request.send(out);
                return;
            }
            long now = System.currentTimeMillis();
            String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now));
            addPunch(server, deptId, request.params.get("uid"), day, now, request.params.get("wifiName"));
            List<Map<String, Object>> punches = PUNCHES.get(server);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("punch", punches.get(punches.size() - 1));
            out.put("success", true);
            out.put("data", data);
            request.send(out);
        });
    }

    /** Registers the Wi-Fi network of MAC mac as one of department deptId's punch networks. */
    public static void addDeptWifi(AppServer server, String deptId, String mac) {
        DEPT_WIFIS.get(server).add(deptId + "/" + mac.replace(':', '-').toLowerCase());
    }

    /** The punches recorded for user uid. */
    public static List<Map<String, Object>> punchesOf(AppServer server, String uid) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> punch : PUNCHES.get(server)) {
            if (uid.equals(punch.get("uid"))) {
                mine.add(punch);
            }
        }
        return mine;
    }

    /** Records a punch of user uid in department deptId on day (yyyy-MM-dd) at clockinDate (ms), over Wi-Fi wifiName. */
    public static void addPunch(AppServer server, String deptId, String uid, String day, long clockinDate, String wifiName) {
        List<Map<String, Object>> punches = PUNCHES.get(server);
        Map<String, Object> punch = new LinkedHashMap<>();
        punch.put("id", punches.size() + 1);
        punch.put("deptId", deptId);
        punch.put("uid", uid);
        punch.put("day", day);
        punch.put("clockinDate", clockinDate);
        punch.put("wifiName", wifiName);
        // The fields the app's record parser reads besides (PunchManager.parsePunchRecords).
        punch.put("clockinAddress", "");
        punch.put("clockinLngLat", "");
        punch.put("inserttime", clockinDate);
        punch.put("updatetime", clockinDate);
        punch.put("wifiMac", "");
        punch.put("rate", 0);
        punches.add(punch);
    }

    private static final Map<AppServer, Map<Integer, Map<String, Object>>> TODOS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<Integer, Map<String, Object>>>());
    private static final Map<AppServer, Map<Integer, Map<String, Object>>> LABELS =
            Collections.synchronizedMap(new WeakHashMap<AppServer, Map<Integer, Map<String, Object>>>());

    private static void installTodos(final AppServer server) {
        final Map<Integer, Map<String, Object>> todos = Collections.synchronizedMap(new LinkedHashMap<Integer, Map<String, Object>>());
        final Map<Integer, Map<String, Object>> labels = Collections.synchronizedMap(new LinkedHashMap<Integer, Map<String, Object>>());
        TODOS.put(server, todos);
        LABELS.put(server, labels);
        final java.util.concurrent.atomic.AtomicInteger nextId = new java.util.concurrent.atomic.AtomicInteger(1);
        // POST puid, todo (the to-do's JSON): keeps it under a new id.
        server.route("/interface/todo/addtodo", request -> {
            Map<String, Object> todo = todoOf(server, request.params);
            if (todo == null) {
                request.send(AppServer.result(0, "bad request"));
                return;
            }
            int id = nextId.getAndIncrement();
            todo.put("id", id);
            todos.put(id, todo);
            sendId(request, id);
        });
        // POST puid, id, todo: replaces the owner's to-do of that id.
        server.route("/interface/todo/edittodo", request -> {
            Map<String, Object> todo = todoOf(server, request.params);
            Integer id = ownId(todos, request.params);
            if (todo == null || id == null) {
                request.send(AppServer.result(0, "no such to-do"));
                return;
            }
            todo.put("id", id);
            todos.put(id, todo);
            sendId(request, id);
        });
        // POST puid, id: drops the owner's to-do of that id.
        server.route("/interface/todo/deltodo", request -> {
            Integer id = ownId(todos, request.params);
            if (id == null) {
                request.send(AppServer.result(0, "no such to-do"));
                return;
            }
            todos.remove(id);
            sendId(request, id);
        });
        // POST puid, labelname, creattime: keeps the label under a new id.
        server.route("/interface/label/addlabel", request -> {
            String puid = request.params.get("puid");
            String name = request.params.get("labelname");
            if (puid == null || server.findAccount(puid, puid) == null || name == null || name.isEmpty()) {
                request.send(AppServer.result(0, "bad request"));
                return;
            }
            int id = nextId.getAndIncrement();
            Map<String, Object> label = new LinkedHashMap<>();
            label.put("id", id);
            label.put("puid", puid);
            label.put("labelname", name);
            label.put("creattime", request.params.get("creattime"));
            labels.put(id, label);
            sendId(request, id);
        });
        // POST puid, id: drops the owner's label of that id.
        server.route("/interface/label/dellabel", request -> {
            Integer id = ownId(labels, request.params);
            if (id == null) {
                request.send(AppServer.result(0, "no such label"));
                return;
            }
            labels.remove(id);
            sendId(request, id);
        });
    }

    /** The posted to-do of a registered owner, as kept (its JSON fields and the owner's puid), or null. */
    private static Map<String, Object> todoOf(AppServer server, Map<String, String> params) {
        String puid = params.get("puid");
        if (puid == null || server.findAccount(puid, puid) == null || params.get("todo") == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> todo = new com.google.gson.Gson().fromJson(params.get("todo"), LinkedHashMap.class);
            if (todo == null || todo.get("title") == null) {
                return null;
            }
            todo.put("puid", puid);
            return todo;
        } catch (com.google.gson.JsonParseException e) {
            return null;
        }
    }

    /** The posted id when it names an item of the posting owner, or null. */
    private static Integer ownId(Map<Integer, Map<String, Object>> items, Map<String, String> params) {
        try {
            Integer id = Integer.valueOf(params.get("id"));
            Map<String, Object> item = items.get(id);
            return item != null && item.get("puid").equals(params.get("puid")) ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void sendId(AppServer.Request request, int id) throws java.io.IOException {
        Map<String, Object> out = AppServer.result(1, null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        out.put("data", data);
        request.send(out);
    }

    /** The to-dos the server holds for owner puid. */
    public static List<Map<String, Object>> todosOf(AppServer server, String puid) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> todo : new ArrayList<>(TODOS.get(server).values())) {
            if (puid.equals(todo.get("puid"))) {
                mine.add(todo);
            }
        }
        return mine;
    }
}
