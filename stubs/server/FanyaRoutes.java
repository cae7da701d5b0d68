/*
 * The server stand-in's routes for part "fanya": the task messages (homework and exams) of each
 * user (FanyaUrls.taskMsgUrl), the classes a student is in (ChapterRemoteApi.loadStudentClazzes) and
 * the courses a teacher teaches with their classes (loadTeacherCourses), kept in memory; addTask,
 * addStudent and addTeacherClass are the server's own publish, enrol and course-setup calls.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FanyaRoutes {

    private static final Map<AppServer, FanyaRoutes> INSTALLED = new java.util.WeakHashMap<>();

    private final List<Map<String, Object>> tasks = new ArrayList<>();
    private final List<Map<String, Object>> enrolments = new ArrayList<>();
    private final Map<String, Map<String, Object>> taughtCourses = new LinkedHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    public static FanyaRoutes install(AppServer server) {
        FanyaRoutes routes = new FanyaRoutes();
        server.route("/gas/taskmsg", routes::taskMessages);
        server.route("/gas/clazzperson", routes::studentClasses);
        server.route("/gas/course", routes::teacherCourses);
        synchronized (INSTALLED) {
            INSTALLED.put(server, routes);
        }
        return routes;
    }

    public static FanyaRoutes of(AppServer server) {
        synchronized (INSTALLED) {
            return INSTALLED.get(server);
        }
    }

    /** Publishes a task message of a type (6 exam, 4 homework) to one user; later ones are newer. */
    public synchronized void addTask(String userid, int type, String title, String coursename, String dotaskurl) {
        long id = nextId.getAndIncrement();
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("id", id);
        task.put("userid", userid);
        task.put("type", type);
        task.put("title", title);
        task.put("coursename", coursename);
        task.put("dotaskurl", dotaskurl);
        task.put("taskcreatetime", id);
        tasks.add(task);
    }

    /** Enrols a user in a class of a course (ids numeric, as the class list reads them). */
    public synchronized void addStudent(String userid, String clazzId, String clazzName, String courseId,
                                        String courseName, String teacher) {
        Map<String, Object> course = new LinkedHashMap<>();
        course.put("id", courseId);
        course.put("name", courseName);
        course.put("teacherfactor", teacher);
        Map<String, Object> clazz = new LinkedHashMap<>();
        clazz.put("id", clazzId);
        clazz.put("name", clazzName);
        clazz.put("courseid", courseId);
        clazz.put("course", dataOf(course));
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("userid", userid);
        person.put("clazz", dataOf(clazz));
        enrolments.add(person);
    }

    /** Sets up a class of a course a user teaches; a course's further classes join its class list. */
    @SuppressWarnings("unchecked")
    public synchronized void addTeacherClass(String userid, String courseId, String courseName,
                                             String clazzId, String clazzName) {
        Map<String, Object> course = taughtCourses.get(userid + "/" + courseId);
        if (course == null) {
            course = new LinkedHashMap<>();
            course.put("userid", userid);
            course.put("id", courseId);
            course.put("name", courseName);
            course.put("clazz", dataOf(null));
            taughtCourses.put(userid + "/" + courseId, course);
        }
        Map<String, Object> clazz = new LinkedHashMap<>();
        clazz.put("id", clazzId);
        clazz.put("name", clazzName);
        clazz.put("courseid", courseId);
        ((List<Map<String, Object>>) ((Map<String, Object>) course.get("clazz")).get("data")).add(clazz);
    }

    /**
     * userid, isteachcourse=true: {"data": [course with "clazz": {"data": [classes]}]}, the courses the
     * user teaches; with id, the one course of that id the user teaches or is enrolled in (none
     * otherwise). No userid is refused.
     */
    @SuppressWarnings("unchecked")
    private void teacherCourses(AppServer.Request request) throws java.io.IOException {
        String userid = request.params.get("userid");
        if (userid == null || userid.isEmpty() || !"true".equals(request.params.get("isteachcourse"))) {
            request.send(AppServer.result(0, "no user"));
            return;
        }
        String id = request.params.get("id");
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> course : taughtCourses.values()) {
                if (userid.equals(course.get("userid")) && (id == null || id.equals(course.get("id")))) {
                    found.add(course);
                }
            }
            for (Map<String, Object> person : enrolments) {
                Map<String, Object> clazz = ((List<Map<String, Object>>) ((Map<String, Object>) person.get("clazz")).get("data")).get(0);
                Map<String, Object> course = ((List<Map<String, Object>>) ((Map<String, Object>) clazz.get("course")).get("data")).get(0);
                if (id != null && found.isEmpty() && userid.equals(person.get("userid")) && id.equals(course.get("id"))) {
                    found.add(course);
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", found);
        request.send(out);
    }

    /** userid: {"data": [{"clazz": {"data": [class]}}]}, the user's classes in enrolment order; no userid is refused. */
    private void studentClasses(AppServer.Request request) throws java.io.IOException {
        String userid = request.params.get("userid");
        if (userid == null || userid.isEmpty()) {
            request.send(AppServer.result(0, "no user"));
            return;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> person : enrolments) {
                if (userid.equals(person.get("userid"))) {
                    found.add(person);
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", found);
        request.send(out);
    }

    private static Map<String, Object> dataOf(Map<String, Object> item) {
        Map<String, Object> wrapper = new LinkedHashMap<>();
        List<Map<String, Object>> data = new ArrayList<>();
        if (item != null) {
            data.add(item);
        }
        wrapper.put("data", data);
        return wrapper;
    }

    /** userid, type, limit, offset, orderway (asc or desc by time): {"data": [...]}; no userid is refused. */
    private void taskMessages(AppServer.Request request) throws java.io.IOException {
        String userid = request.params.get("userid");
        if (userid == null || userid.isEmpty()) {
            request.send(AppServer.result(0, "no user"));
            return;
        }
        String type = request.params.get("type");
        int limit = number(request.params.get("limit"), 20);
        int offset = number(request.params.get("offset"), 0);
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> task : tasks) {
                if (userid.equals(task.get("userid")) && String.valueOf(task.get("type")).equals(type)) {
                    found.add(task);
                }
            }
        }
        if (!"asc".equals(request.params.get("orderway"))) {
            java.util.Collections.reverse(found);
        }
        List<Map<String, Object>> page = found.subList(Math.min(offset, found.size()),
                Math.min(offset + limit, found.size()));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", new ArrayList<>(page));
        request.send(out);
    }

    private static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
