/*
 * The server stand-in's routes for part "webapp": the user's recent-use records that the web pages sync
 * (RecentRecordService: addRecord, getRecord, delRecord). Records are kept in memory per account, newest first, one
 * per cataid and key; every call needs a logged-in user. Also the completion of a course job that a teacher opens
 * from a page (CLIENT_TEACHER_OPEN_COMPLETE_PROCESS: jobfinishedList, jobunfinishedList), a page at a time, from the
 * students addJobStudent gives the job and those finishJob marks.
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
