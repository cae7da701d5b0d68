/*
 * The server stand-in's routes for part "webapp": the user's recent-use records that the web pages sync
 * (RecentRecordService: addRecord, getRecord, delRecord). Records are kept in memory per account, newest first, one
 * per cataid and key; every call needs a logged-in user. Also the completion of a course job that a teacher opens
 * from a page (CLIENT_TEACHER_OPEN_COMPLETE_PROCESS: jobfinishedList, jobunfinishedList), a page at a time, from the
 * students addJobStudent gives the job and those finishJob marks. And the members a teacher adds to a class of a
 * course from a page (CLIENT_ADD_MEMBER: addMember, or addMemberVerify, which sends the people a join request with
 * the teacher's message instead), for the classes addCourseClass gives their teacher; and the invite code of a class
 * the page shows (CLIENT_SHOW_CUSTOMER_DIALOG: clsInviteCode), made once per class.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebAppRoutes {

    /** One record: the field names are those ResourceParser.parse reads from "channelList". */
    static class Record {
        String cataid;
        String key;
        int topsign;
        String content;
        long updateTime;
    }

    /** A student a job is given to, as the completion list reads it (ContactPersonInfo). */
    static class JobStudent {
        String puid;
        String name;
        transient boolean finished;
    }

    private static final Map<AppServer, Map<String, List<JobStudent>>> JOBS = new java.util.WeakHashMap<>();

    /** A class of a course: its teacher, its members' uids, and the join requests sent (uid to message). */
    static class CourseClass {
        String teacherUid;
        final List<String> members = new ArrayList<>();
        final Map<String, String> requests = new LinkedHashMap<>();
    }

    private static final Map<AppServer, Map<String, CourseClass>> CLASSES = new java.util.WeakHashMap<>();

    private static final Map<AppServer, Map<String, String>> INVITE_CODES = new java.util.WeakHashMap<>();

    /** The invite code the server gave the class (null before anyone asked for it). */
    public static String inviteCode(AppServer server, String clazzId) {
        synchronized (INVITE_CODES) {
            return INVITE_CODES.getOrDefault(server, new LinkedHashMap<>()).get(clazzId);
        }
    }

    /** The server holds a class (by course and class id) that the user of teacherUid teaches. */
    public static void addCourseClass(AppServer server, String courseId, String classId, String teacherUid) {
        synchronized (CLASSES) {
            CLASSES.computeIfAbsent(server, s -> new LinkedHashMap<>()).computeIfAbsent(courseId + "/" + classId, k -> new CourseClass())
                    .teacherUid = teacherUid;
        }
    }

    /** The uids of the class's members. */
    public static List<String> classMembers(AppServer server, String courseId, String classId) {
        synchronized (CLASSES) {
            CourseClass clazz = CLASSES.getOrDefault(server, new LinkedHashMap<>()).get(courseId + "/" + classId);
            return clazz == null ? new ArrayList<>() : new ArrayList<>(clazz.members);
        }
    }

    /** The server gives a course job (by its id) to a student of the class. */
    public static void addJobStudent(AppServer server, String jobId, String puid, String name) {
        JobStudent student = new JobStudent();
        student.puid = puid;
        student.name = name;
        synchronized (JOBS) {
            JOBS.computeIfAbsent(server, s -> new LinkedHashMap<>()).computeIfAbsent(jobId, j -> new ArrayList<>()).add(student);
        }
    }

    /** The student did the job. */
    public static void finishJob(AppServer server, String jobId, String puid) {
        synchronized (JOBS) {
            for (JobStudent student : JOBS.getOrDefault(server, new LinkedHashMap<>()).getOrDefault(jobId, new ArrayList<>())) {
                student.finished |= student.puid.equals(puid);
            }
        }
    }

    public static void install(AppServer server) {
        final Map<String, List<Record>> recordsByUser = new LinkedHashMap<>();
        server.route("/api/phone/jobfinishedList", r -> jobStudents(server, r, true));
        server.route("/api/phone/jobunfinishedList", r -> jobStudents(server, r, false));
        server.route("/apis/course/addMember", r -> addMembers(server, r, false));
        server.route("/apis/course/addMemberVerify", r -> addMembers(server, r, true));
        server.route("/gas/clsInviteCode", r -> {
            String clazzId = r.params.get("clazzid");
            if (r.account() == null || isBlank(clazzId)) {
                r.send(result(0, r.account() == null ? "not logged in" : "clazzid is needed"));
                return;
            }
            // The field names CourseQrCode reads.
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("id", clazzId);
            code.put("clazzId", clazzId);
            synchronized (INVITE_CODES) {
                Map<String, String> codes = INVITE_CODES.computeIfAbsent(server, s -> new LinkedHashMap<>());
                code.put("invitecode", codes.computeIfAbsent(clazzId, c -> String.format("%08d", 10000000 + codes.size() * 7919)));
            }
            code.put("cls2dbcurl", "http://mooc.example/qr/clazz?invitecode=" + code.get("invitecode"));
            Map<String, Object> out = result(1, null);
            out.put("data", java.util.Collections.singletonList(code));
            r.send(out);
        });

        server.route("/apis/recent/addRecord.jspx", r -> {
            AppServer.Account account = r.account();
            String cataid = r.params.get("cataid");
            String key = r.params.get("key");
            if (account == null || isBlank(cataid) || isBlank(key) || isBlank(r.params.get("content"))) {
                r.send(result(0, account == null ? "not logged in" : "cataid, key and content are needed"));
                return;
            }
            Record record = new Record();
            record.cataid = cataid;
            record.key = key;
            record.topsign = "1".equals(r.params.get("topsign")) ? 1 : 0;
            record.content = r.params.get("content");
            record.updateTime = System.currentTimeMillis();
            synchronized (recordsByUser) {
                List<Record> records = recordsByUser.computeIfAbsent(account.uid, u -> new ArrayList<>());
                records.removeIf(old -> old.cataid.equals(cataid) && old.key.equals(key));
                records.add(0, record);
            }
            r.send(result(1, null));
        });

        server.route("/apis/recent/delRecord.jspx", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(result(0, "not logged in"));
                return;
            }
            boolean removed;
            synchronized (recordsByUser) {
                List<Record> records = recordsByUser.getOrDefault(account.uid, new ArrayList<>());
                removed = records.removeIf(old -> old.cataid.equals(r.params.get("cataid")) && old.key.equals(r.params.get("key")));
            }
            r.send(result(removed ? 1 : 0, removed ? null : "no such record"));
        });

        server.route("/apis/recent/getRecord.jspx", r -> {
            AppServer.Account account = r.account();
            if (account == null) {
                r.send(result(0, "not logged in"));
                return;
            }
            int pageSize;
            try {
                pageSize = Integer.parseInt(String.valueOf(r.params.get("pageSize")));
            } catch (NumberFormatException e) {
                pageSize = 20;
            }
            Map<String, Object> out = result(1, null);
            synchronized (recordsByUser) {
                List<Record> records = recordsByUser.getOrDefault(account.uid, new ArrayList<>());
                out.put("channelList", new ArrayList<>(records.subList(0, Math.min(Math.max(pageSize, 0), records.size()))));
            }
            r.send(out);
        });
    }

    /** One page ("page" from 1, "pageSize") of the job's students who did (or did not) finish it, and their count. */
    private static void jobStudents(AppServer server, AppServer.Request r, boolean finished) throws java.io.IOException {
        if (r.account() == null) {
            r.send(AppServer.result(0, "not logged in"));
            return;
        }
        List<JobStudent> matching = new ArrayList<>();
        synchronized (JOBS) {
            for (JobStudent student : JOBS.getOrDefault(server, new LinkedHashMap<>()).getOrDefault(r.params.get("jobid"), new ArrayList<>())) {
                if (student.finished == finished) {
                    matching.add(student);
                }
            }
        }
        int page = Math.max(number(r.params.get("page"), 1), 1);
        int pageSize = Math.max(number(r.params.get("pageSize"), 20), 1);
        int from = Math.min((page - 1) * pageSize, matching.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("allCount", matching.size());
        data.put("list", new ArrayList<>(matching.subList(from, Math.min(from + pageSize, matching.size()))));
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        r.send(out);
    }

    /**
     * classId, courseId and memberInfo ({"memberInfo": [{"uid": ...}]}) as multipart parts: the class's teacher adds
     * the people to it (verify: sends each a join request with msgContent). Others, unknown classes and an empty
     * list are refused.
     */
    private static void addMembers(AppServer server, AppServer.Request r, boolean verify) throws java.io.IOException {
        Map<String, String> parts = GroupRoutes.multipart(r);
        AppServer.Account account = r.account();
        CourseClass clazz;
        synchronized (CLASSES) {
            clazz = CLASSES.getOrDefault(server, new LinkedHashMap<>()).get(parts.get("courseId") + "/" + parts.get("classId"));
        }
        List<String> uids = new ArrayList<>();
        try {
            for (com.google.gson.JsonElement person : new com.google.gson.JsonParser().parse(String.valueOf(parts.get("memberInfo")))
                    .getAsJsonObject().getAsJsonArray("memberInfo")) {
                uids.add(person.getAsJsonObject().get("uid").getAsString());
            }
        } catch (RuntimeException e) {
            uids.clear();
        }
        String refusal = account == null ? "not logged in" : clazz == null ? "no such class"
                : !account.uid.equals(clazz.teacherUid) ? "only the class's teacher adds members" : uids.isEmpty() ? "no one to add" : null;
        if (refusal != null) {
            r.send(AppServer.result(0, refusal));
            return;
        }
        synchronized (CLASSES) {
            for (String uid : uids) {
                if (verify) {
                    clazz.requests.put(uid, String.valueOf(parts.get("msgContent")));
                } else if (!clazz.members.contains(uid)) {
                    clazz.members.add(uid);
                }
            }
        }
        r.send(AppServer.result(1, null));
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> result(int result, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", result);
        if (msg != null) {
            out.put("msg", msg);
        }
        return out;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
