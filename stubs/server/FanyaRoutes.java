/*
 * The server stand-in's routes for part "fanya": the task messages (homework and exams) of each
 * user (FanyaUrls.taskMsgUrl), the classes a student is in (ChapterRemoteApi.loadStudentClazzes) and
 * the courses a teacher teaches with their classes (loadTeacherCourses), and a student's course page
 * (the class, the course's state for him, his class in the course, the chapters, a search of them), a teacher's
 * rights in a course and its chapters (delete), the course's team (teachers, assistants), a teacher's
 * lesson plans of a course (list, delete), a class's archiving, the activities of a class and a class's roster (its
 * groups and members: list, search, remove, move between groups, make or cancel an assistant) and its activity groups (rename) and activities (delete), a user's screen-cast switch and
 * the commands sent to his screen, a course's data (folders and the files put in them: list, new
 * folder, move, files added from the cloud disk) and its cover, a course's courseware (list, delete), kept in memory; addTask,
 * addStudent, addTeacherClass, addChapter, addLessonPlan, addClassActivity, addClassGroup,
 * addClassPerson, addTaskGroup and addPpt are the server's own publish, enrol, course-setup, chapter-editing, plan-writing,
 * activity-publishing, grouping, roster and courseware-upload calls. The add-member page (fetchStuDetail) lists the
 * accounts of a typed contact not yet in a class; the course list's batch edit (deleteMyCourses) takes classes out of an
 * account's course list (ResourceRoutes' state). A class group's mission (the page's key) keeps the title and content the
 * logged-in user last saved in the mission editor (setRenwuTitle), which renwuTitle gives back. My courses' delete
 * (courseUpdate) deletes an empty folder of an account's course list (ResourceRoutes' state). A teacher's class has a
 * board (its bbsid); groupRecentData counts its topics (GroupRoutes' state) for a class's task page. A unit's public
 * elective courses are the server's own catalogue, which addElectiveCourse sets; electiveCourse tells My courses whether
 * the account's unit offers any.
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
    private final List<Map<String, Object>> chapters = new ArrayList<>();
    private final List<Map<String, Object>> lessonPlans = new ArrayList<>();
    private final List<Map<String, Object>> classActivities = new ArrayList<>();
    private final List<Map<String, Object>> classPersons = new ArrayList<>();
    private final List<Map<String, Object>> classGroups = new ArrayList<>();
    private final Map<String, Integer> screenCasts = new java.util.HashMap<>();
    private final Map<String, List<String>> screenCommands = new java.util.HashMap<>();
    private final List<Map<String, Object>> courseData = new ArrayList<>();
    private final List<Map<String, Object>> pptFiles = new ArrayList<>();
    private final List<Map<String, Object>> taskGroups = new ArrayList<>();
    private final Map<String, Map<String, Object>> missions = new java.util.HashMap<>();
    private final Map<String, List<String>> electiveCourses = new java.util.HashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);
    private AppServer server;

    public static FanyaRoutes install(AppServer server) {
        FanyaRoutes routes = new FanyaRoutes();
        routes.server = server;
        server.route("/gas/taskmsg", routes::taskMessages);
        server.route("/apis/course/fetchStuDetail", routes::studentPicker);
        server.route("/apis/course/deleteMyCourses", routes::deleteMyCourses);
        server.route("/gas/clazzperson", routes::studentClasses);
        server.route("/gas/course", routes::teacherCourses);
        server.route("/gas/clazz", routes::clazz);
        server.route("/courseapi/courseRole", routes::courseRole);
        server.route("/gas/knowledge", routes::chapters);
        server.route("/service/fullTextSearchInterface/getChapter", routes::searchChapters);
        server.route("/edit/deletechapter", routes::deleteChapter);
        server.route("/apis/note/importNotes", routes::importNotes);
        server.route("/phone/courseStatus", routes::courseStatus);
        server.route("/ppt/planAPI/list", routes::lessonPlans);
        server.route("/widget/teachingPlan/getPPTFileList", routes::pptFiles);
        server.route("/widget/CWareDataController/deleteCPlansById", routes::deletePpts);
        server.route("/ppt/planAPI/deletetp", routes::deleteLessonPlan);
        server.route("/ppt/taskAPI/getTeacherActiveListV2", routes::classActivities);
        server.route("/ppt/taskAPI/updatetp", routes::renameTaskGroup);
        server.route("/ppt/taskAPI/batchsetdel", routes::deleteClassActivities);
        server.route("/teachingClassPhoneManage/phone/fetchClsDetail_client", routes::classDetail);
        server.route("/teachingClassPhoneManage/phone/getclassperson", routes::classPersons);
        server.route("/teachingClassPhoneManage/phone/fetchClsDetailByHistory_client", routes::classPersons);
        server.route("/teachingClassPhoneManage/phone/deleteStu", routes::deleteClassPersons);
        server.route("/teachingClassPhoneManage/phone/updateClassFiled", routes::archiveClass);
        server.route("/teachingClassPhoneManage/phone/updateGroup", routes::updateGroup);
        server.route("/teachingClassPhoneManage/phone/addClsMultiMember", routes::addAssistants);
        server.route("/teachingClassPhoneManage/phone/deleteAssistantOrTeacher", routes::deleteAssistant);
        server.route("/teachingClassPhoneManage/phone/getTeacher", routes::courseTeam);
        server.route("/apis/toScreen/toScreenSwitchStatus", routes::screenCastStatus);
        server.route("/apis/screen/sendCmdToClient", routes::screenCommand);
        server.route("/phone/data/datalist", routes::dataList);
        server.route("/phone/data/mkdir", routes::makeFolder);
        server.route("/phone/data/allFolder", routes::allFolders);
        server.route("/phone/data/dataMove", routes::moveData);
        server.route("/phone/data/forwardData", routes::forwardData);
        server.route("/phone/coursecontroller/uploadcover", routes::uploadCover);
        server.route("/apis/course/renwuTitle", routes::mission);
        server.route("/apis/course/setRenwuTitle", routes::saveMission);
        server.route("/apis/course/courseUpdate", routes::courseUpdate);
        server.route("/apis/course/groupRecentData", routes::boardRecent);
        server.route("/apis/course/electiveCourse", routes::electiveCourse);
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
        person.put("clazzid", clazzId);
        person.put("clazzname", clazzName);
        person.put("courseid", courseId);
        person.put("clazz", dataOf(clazz));
        enrolments.add(person);
    }

    /** Adds a chapter at the end of a course; status "open" lets students read it, others lock it. */
    public synchronized void addChapter(String courseId, String id, String label, String name, String status) {
        Map<String, Object> chapter = new LinkedHashMap<>();
        chapter.put("courseid", courseId);
        chapter.put("id", id);
        chapter.put("layer", 2);
        chapter.put("label", label);
        chapter.put("name", name);
        chapter.put("status", status);
        chapters.add(chapter);
    }

    /** A courseware file (type 0) or folder (type 4) of a course, in a folder (0: the top); returns its id. */
    public synchronized long addPpt(String courseId, long folderId, String title, int type) {
        Map<String, Object> ppt = new LinkedHashMap<>();
        ppt.put("courseId", courseId);
        ppt.put("parentFolderId", folderId);
        ppt.put("aid", nextId.getAndIncrement());
        ppt.put("type", type);
        ppt.put("title", title);
        ppt.put("topsign", 0);
        pptFiles.add(ppt);
        return (Long) ppt.get("aid");
    }

    /** courseId, parentFolderId: {"result": 1, "data": {"totalCount": 1, "list": [...]}}, the folder's courseware in one page. */
    private void pptFiles(AppServer.Request request) throws java.io.IOException {
        String courseId = request.params.get("courseId");
        String folder = String.valueOf(request.params.get("parentFolderId"));
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> ppt : pptFiles) {
                if (ppt.get("courseId").equals(courseId) && String.valueOf(ppt.get("parentFolderId")).equals(folder)) {
                    found.add(ppt);
                }
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("totalCount", 1);
        page.put("list", found);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", 1);
        out.put("data", page);
        request.send(out);
    }

    /** cPlanIds (comma-separated): deletes those courseware items of courses the user teaches ({"result": 1}); else refused. */
    private void deletePpts(AppServer.Request request) throws java.io.IOException {
        List<String> ids = java.util.Arrays.asList(String.valueOf(request.params.get("cPlanIds")).split(","));
        boolean deleted;
        synchronized (this) {
            deleted = pptFiles.removeIf(ppt -> ids.contains(String.valueOf(ppt.get("aid")))
                    && teaches(request, (String) ppt.get("courseId")));
        }
        request.send(deleted ? AppServer.result(1, null) : AppServer.result(0, "no such courseware of your course"));
    }

    /** The titles of a course's courseware in a folder. */
    public synchronized List<String> pptTitles(String courseId, long folderId) {
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> ppt : pptFiles) {
            if (ppt.get("courseId").equals(courseId) && ppt.get("parentFolderId").equals(folderId)) {
                titles.add((String) ppt.get("title"));
            }
        }
        return titles;
    }

    /** An activity published to a class of a course; status 0 not started, 1 in progress, 2 ended. */
    public synchronized void addClassActivity(String courseId, String classId, String title, int status) {
        addClassActivity(courseId, classId, title, status, null);
    }

    /** The same, with the activity's extraInfo (a JSON text: its url, its toScreen settings). */
    public synchronized void addClassActivity(String courseId, String classId, String title, int status, String extraInfo) {
        Map<String, Object> active = new LinkedHashMap<>();
        active.put("courseId", courseId);
        active.put("classId", classId);
        active.put("aid", nextId.getAndIncrement());
        active.put("title", title);
        active.put("status", status);
        active.put("planId", defaultGroupId(classId));
        active.put("extraInfo", extraInfo);
        classActivities.add(active);
    }

    /**
     * courseId, classId, uid, status (a comma list): {"result": 1, "data": [activity...], "planList": [the class's group]},
     * the class's activities of those statuses, newest first; no uid is refused.
     */
    private void classActivities(AppServer.Request request) throws java.io.IOException {
        String uid = request.params.get("uid");
        if (uid == null || uid.isEmpty()) {
            request.send(AppServer.result(0, "no user"));
            return;
        }
        List<String> statuses = java.util.Arrays.asList(String.valueOf(request.params.get("status")).split(","));
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> active : classActivities) {
                if (active.get("courseId").equals(request.params.get("courseId"))
                        && active.get("classId").equals(request.params.get("classId"))
                        && statuses.contains(String.valueOf(active.get("status")))) {
                    found.add(0, active);
                }
            }
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", found);
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", defaultGroupId(request.params.get("classId")));
        group.put("name", "Activities");
        List<Map<String, Object>> groups = new ArrayList<>();
        groups.add(group);
        synchronized (this) {
            for (Map<String, Object> added : taskGroups) {
                if (added.get("classId").equals(request.params.get("classId"))) {
                    groups.add(added);
                }
            }
        }
        out.put("planList", groups);
        request.send(out);
    }

    /** aids (a comma list), status -1: deletes those activities ({"status": 1}); none found is refused. */
    private void deleteClassActivities(AppServer.Request request) throws java.io.IOException {
        List<String> aids = java.util.Arrays.asList(String.valueOf(request.params.get("aids")).split(","));
        boolean deleted;
        synchronized (this) {
            deleted = "-1".equals(request.params.get("status"))
                    && classActivities.removeIf(active -> aids.contains(String.valueOf(active.get("aid"))));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", deleted ? 1 : 0);
        out.put("messages", deleted ? "" : "no such activity");
        request.send(out);
    }

    /** The titles of a class's activities, in the order published. */
    public synchronized List<String> classActivityTitles(String classId) {
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> active : classActivities) {
            if (active.get("classId").equals(classId)) {
                titles.add((String) active.get("title"));
            }
        }
        return titles;
    }

    /** A further activity group of a class (after its first, ungrouped one); returns its id. */
    public synchronized long addTaskGroup(String classId, String name) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("classId", classId);
        group.put("id", nextId.getAndIncrement());
        group.put("name", name);
        taskGroups.add(group);
        return (Long) group.get("id");
    }

    /** The names of a class's added activity groups. */
    public synchronized List<String> taskGroupNames(String classId) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> group : taskGroups) {
            if (group.get("classId").equals(classId)) {
                names.add((String) group.get("name"));
            }
        }
        return names;
    }

    /** id, name (multipart): renames an added activity group ({"status": 1}); an unknown group or an empty name is refused. */
    private void renameTaskGroup(AppServer.Request request) throws java.io.IOException {
        Map<String, String> form = GroupRoutes.multipart(request);
        String name = form.get("name") == null ? "" : form.get("name").trim();
        boolean renamed = false;
        synchronized (this) {
            for (Map<String, Object> group : taskGroups) {
                if (String.valueOf(group.get("id")).equals(form.get("id")) && !name.isEmpty()) {
                    group.put("name", name);
                    renamed = true;
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", renamed ? 1 : 0);
        out.put("messages", renamed ? "" : "no such group or no name");
        request.send(out);
    }

    /** Every class has one activity group, which new activities join. */
    private static long defaultGroupId(String classId) {
        return 90000L + number(classId, 0);
    }

    /** A lesson plan a user wrote for a course; returns its id. */
    public synchronized String addLessonPlan(String userid, String courseId, String name) {
        String id = String.valueOf(nextId.getAndIncrement());
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("uid", userid);
        plan.put("courseId", courseId);
        plan.put("id", id);
        plan.put("name", name);
        plan.put("url", "http://study-api.example/ppt/planAPI/view?tpid=" + id);
        lessonPlans.add(plan);
        return id;
    }

    /** The names of the lesson plans a user has for a course, in the order written. */
    public synchronized List<String> lessonPlanNames(String userid, String courseId) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> plan : lessonPlans) {
            if (plan.get("uid").equals(userid) && plan.get("courseId").equals(courseId)) {
                names.add((String) plan.get("name"));
            }
        }
        return names;
    }

    /** uid, courseId: {"result": true, "data": [{id, name, url}]}, the user's plans of the course; no uid is refused. */
    private void lessonPlans(AppServer.Request request) throws java.io.IOException {
        String uid = request.params.get("uid");
        Map<String, Object> out = new LinkedHashMap<>();
        if (uid == null || uid.isEmpty()) {
            out.put("result", false);
            out.put("msg", "no user");
        } else {
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (this) {
                for (Map<String, Object> plan : lessonPlans) {
                    if (plan.get("uid").equals(uid) && plan.get("courseId").equals(request.params.get("courseId"))) {
                        found.add(plan);
                    }
                }
            }
            out.put("result", true);
            out.put("data", found);
        }
        request.send(out);
    }

    /** tpid: deletes the logged-in user's plan ({"result": true}); another's or an unknown plan is refused. */
    private void deleteLessonPlan(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        boolean deleted = false;
        synchronized (this) {
            for (java.util.Iterator<Map<String, Object>> it = lessonPlans.iterator(); it.hasNext() && account != null; ) {
                Map<String, Object> plan = it.next();
                if (plan.get("id").equals(request.params.get("tpid")) && plan.get("uid").equals(account.uid)) {
                    it.remove();
                    deleted = true;
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", deleted);
        if (!deleted) {
            out.put("msg", account == null ? "not logged in" : "no such plan of yours");
        }
        request.send(out);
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
            course.put("role", 1);
            course.put("clazz", dataOf(null));
            taughtCourses.put(userid + "/" + courseId, course);
        }
        Map<String, Object> clazz = new LinkedHashMap<>();
        clazz.put("id", clazzId);
        clazz.put("name", clazzName);
        clazz.put("courseid", courseId);
        clazz.put("bbsid", "bbs-class" + clazzId);
        clazz.put("chatid", "room-class" + clazzId); // the class's chat room (ChatRoutes' rooms, made by their first member)
        ((List<Map<String, Object>>) ((Map<String, Object>) course.get("clazz")).get("data")).add(clazz);
    }

    /**
     * userid, isteachcourse=true: {"data": [course with "clazz": {"data": [classes]}]}, the courses the
     * user teaches; with id (isteachcourse then optional), the one course of that id the user teaches or is enrolled in (none
     * otherwise). No userid is refused.
     */
    @SuppressWarnings("unchecked")
    private void teacherCourses(AppServer.Request request) throws java.io.IOException {
        String userid = request.params.get("userid");
        String id = request.params.get("id");
        if (userid == null || userid.isEmpty() || id == null && !"true".equals(request.params.get("isteachcourse"))) {
            request.send(AppServer.result(0, "no user"));
            return;
        }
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

    /**
     * userid: {"data": [{"clazzid": ..., "clazz": {"data": [class]}}]}, the user's classes in
     * enrolment order, only those of the course when courseid is given; no userid is refused.
     */
    private void studentClasses(AppServer.Request request) throws java.io.IOException {
        String userid = request.params.get("userid");
        if (userid == null || userid.isEmpty()) {
            request.send(AppServer.result(0, "no user"));
            return;
        }
        String courseid = request.params.get("courseid");
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> person : enrolments) {
                if (userid.equals(person.get("userid"))
                        && (courseid == null || courseid.isEmpty() || courseid.equals(person.get("courseid")))) {
                    found.add(person);
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", found);
        request.send(out);
    }

    /**
     * courseId, userId: {"data": [the user's rights in the course]}, every right on for a teacher
     * of the course; an empty list for anyone else.
     */
    private void courseRole(AppServer.Request request) throws java.io.IOException {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            if (taughtCourses.containsKey(request.params.get("userId") + "/" + request.params.get("courseId"))) {
                Map<String, Object> rights = new LinkedHashMap<>();
                for (String right : new String[]{"homework", "examine", "courseset", "information", "statistics",
                        "notice", "discuss", "knowledge", "editChapter"}) {
                    rights.put(right, 1);
                }
                found.add(rights);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", found);
        request.send(out);
    }

    /** id: {"data": [class with its course]}; an unknown class gives an empty list. */
    @SuppressWarnings("unchecked")
    private void clazz(AppServer.Request request) throws java.io.IOException {
        String id = request.params.get("id");
        Map<String, Object> found = null;
        synchronized (this) {
            for (Map<String, Object> person : enrolments) {
                Map<String, Object> clazz = ((List<Map<String, Object>>) ((Map<String, Object>) person.get("clazz")).get("data")).get(0);
                if (found == null && clazz.get("id").equals(id)) {
                    found = clazz;
                }
            }
        }
        request.send(dataOf(found));
    }

    /** courseid, userid: {"result": 1, "errorMsg": ...} when the user is in none of the course's classes, else {"result": 0}. */
    private void courseStatus(AppServer.Request request) throws java.io.IOException {
        String userid = request.params.get("userid");
        String courseid = request.params.get("courseid");
        boolean enrolled = false;
        synchronized (this) {
            for (Map<String, Object> person : enrolments) {
                enrolled |= userid != null && userid.equals(person.get("userid")) && courseid != null
                        && courseid.equals(person.get("courseid"));
            }
        }
        request.send(enrolled ? AppServer.result(0, null) : AppServer.result(1, "not in this course"));
    }

    /** courseid: {"data": [chapter...]}, the course's chapters in the order they were added. */
    private void chapters(AppServer.Request request) throws java.io.IOException {
        String courseid = request.params.get("courseid");
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> chapter : chapters) {
                if (chapter.get("courseid").equals(courseid)) {
                    found.add(chapter);
                }
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", found);
        request.send(out);
    }

    /**
     * courseId, searchValue, reqENC: {"flag": true, "data": [{"id", "name"}...]}, the course's chapters whose
     * name holds the keyword (any case), in course order; a search without its signature is refused.
     */
    private void searchChapters(AppServer.Request request) throws java.io.IOException {
        String courseId = request.params.get("courseId");
        String keyword = String.valueOf(request.params.get("searchValue")).toLowerCase();
        Map<String, Object> out = new LinkedHashMap<>();
        String enc = request.params.get("reqENC");
        out.put("flag", enc != null && !enc.isEmpty());
        out.put("msg", enc != null && !enc.isEmpty() ? "" : "no signature");
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> chapter : chapters) {
                if (Boolean.TRUE.equals(out.get("flag")) && chapter.get("courseid").equals(courseId)
                        && ((String) chapter.get("name")).toLowerCase().contains(keyword)) {
                    Map<String, Object> hit = new LinkedHashMap<>();
                    hit.put("id", chapter.get("id"));
                    hit.put("name", chapter.get("name"));
                    found.add(hit);
                }
            }
        }
        out.put("data", found);
        request.send(out);
    }

    /** The names of a course's chapters, in course order. */
    public synchronized List<String> chapterNames(String courseId) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> chapter : chapters) {
            if (chapter.get("courseid").equals(courseId)) {
                names.add((String) chapter.get("name"));
            }
        }
        return names;
    }

    /** courseid, nodeid: the course's teacher deletes a chapter of it ({"result": 1}); others and unknown chapters are refused. */
    private void deleteChapter(AppServer.Request request) throws java.io.IOException {
        String courseId = request.params.get("courseid");
        boolean deleted = false;
        synchronized (this) {
            if (teaches(request, courseId)) {
                deleted = chapters.removeIf(chapter -> chapter.get("courseid").equals(courseId)
                        && chapter.get("id").equals(request.params.get("nodeid")));
            }
        }
        request.send(deleted ? AppServer.result(1, null) : AppServer.result(0, "no such chapter of your course"));
    }

    /**
     * courseId, data [{name, link}...] (multipart): the course's teacher imports notes, each a chapter at the course's
     * end named by the note, with its link ({"status": 1}); others and a post of no notes are refused.
     */
    private void importNotes(AppServer.Request request) throws java.io.IOException {
        Map<String, String> form = GroupRoutes.multipart(request);
        String courseId = form.get("courseId");
        com.google.gson.JsonArray notes = null;
        try {
            notes = new com.google.gson.Gson().fromJson(form.get("data"), com.google.gson.JsonArray.class);
        } catch (RuntimeException e) {
            notes = null;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (this) {
            boolean ok = notes != null && notes.size() > 0 && teaches(request, courseId);
            for (int i = 0; ok && i < notes.size(); i++) {
                com.google.gson.JsonObject note = notes.get(i).getAsJsonObject();
                addChapter(courseId, String.valueOf(nextId.getAndIncrement()), String.valueOf(chapterNames(courseId).size() + 1),
                        note.get("name").getAsString(), "open");
                chapters.get(chapters.size() - 1).put("link", note.get("link").getAsString());
            }
            out.put("status", ok ? 1 : 0);
            out.put("msg", ok ? "imported" : "not your course, or no notes");
        }
        request.send(out);
    }

    /** A group of a class; returns its id. */
    public synchronized long addClassGroup(String classId, String name) {
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("classId", classId);
        group.put("groupId", nextId.getAndIncrement());
        group.put("groupName", name);
        classGroups.add(group);
        return (Long) group.get("groupId");
    }

    /** A member of a class in a group (0: none), as a student (role 4); returns his person id. */
    public synchronized String addClassPerson(String classId, String uid, String name, long groupId) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("classId", classId);
        person.put("personId", String.valueOf(nextId.getAndIncrement()));
        person.put("uid", uid);
        person.put("name", name);
        person.put("role", 4);
        person.put("integral", 0);
        person.put("url", "http://mooc1-api.example/person/" + uid);
        person.put("groupId", groupId);
        classPersons.add(person);
        return (String) person.get("personId");
    }

    /** The names of a class's members in a group (0: in none), in roster order. */
    public synchronized List<String> classPersonNames(String classId, long groupId) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> person : classPersons) {
            if (person.get("classId").equals(classId) && person.get("groupId").equals(groupId)) {
                names.add((String) person.get("name"));
            }
        }
        return names;
    }

    /** Whether the logged-in user of a request teaches the course of the courseId parameter. */
    private synchronized boolean teaches(AppServer.Request request, String courseId) {
        AppServer.Account account = request.account();
        return account != null && taughtCourses.containsKey(account.uid + "/" + courseId);
    }

    /**
     * classId, courseId: {"result": 1, "data": {clazzName, studentCount, addStudentBycouseSet,
     * groupPower, group: [{groupId, groupName, groupStudentCount}]}}; only the course's teacher.
     */
    @SuppressWarnings("unchecked")
    private void classDetail(AppServer.Request request) throws java.io.IOException {
        String classId = request.params.get("classId");
        if (!teaches(request, request.params.get("courseId"))) {
            request.send(AppServer.result(0, "not your course"));
            return;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        List<Map<String, Object>> groups = new ArrayList<>();
        int students = 0;
        synchronized (this) {
            for (Map<String, Object> course : taughtCourses.values()) {
                for (Map<String, Object> clazz : (List<Map<String, Object>>) ((Map<String, Object>) course.get("clazz")).get("data")) {
                    if (clazz.get("id").equals(classId)) {
                        info.put("clazzName", clazz.get("name"));
                    }
                }
            }
            for (Map<String, Object> group : classGroups) {
                if (group.get("classId").equals(classId)) {
                    Map<String, Object> row = new LinkedHashMap<>(group);
                    row.put("groupStudentCount", classPersonNames(classId, (Long) group.get("groupId")).size());
                    groups.add(row);
                }
            }
            for (Map<String, Object> person : classPersons) {
                students += person.get("classId").equals(classId) ? 1 : 0;
            }
        }
        info.put("studentCount", students);
        info.put("addStudentBycouseSet", 1);
        info.put("groupPower", 1);
        info.put("group", groups);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", info);
        request.send(out);
    }

    /**
     * classId, courseId, innerGroupId (0: members in no group), page, pageSize, require (a name
     * part, when searching): {"result": 1, "data": {list, page, pageCount, allCount,
     * lastClazzPersonId}}; only the course's teacher.
     */
    private void classPersons(AppServer.Request request) throws java.io.IOException {
        if (!teaches(request, request.params.get("courseId"))) {
            request.send(AppServer.result(0, "not your course"));
            return;
        }
        String require = request.params.get("require");
        long groupId = number(request.params.get("innerGroupId"), 0);
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> person : classPersons) {
                if (person.get("classId").equals(request.params.get("classId"))
                        && person.get("groupId").equals(groupId)
                        && (require == null || ((String) person.get("name")).contains(require))) {
                    found.add(new LinkedHashMap<>(person));
                }
            }
        }
        int pageSize = Math.max(1, number(request.params.get("pageSize"), 20));
        int page = Math.max(1, number(request.params.get("page"), 1));
        List<Map<String, Object>> list = new ArrayList<>(found.subList(Math.min((page - 1) * pageSize, found.size()),
                Math.min(page * pageSize, found.size())));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", list);
        data.put("page", page);
        data.put("pageCount", (found.size() + pageSize - 1) / pageSize);
        data.put("allCount", found.size());
        data.put("lastClazzPersonId", list.isEmpty() ? "0" : list.get(list.size() - 1).get("personId"));
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        request.send(out);
    }

    /** Multipart courseId, classId, personId (a comma list): removes those members of the class; only the course's teacher. */
    private void deleteClassPersons(AppServer.Request request) throws java.io.IOException {
        Map<String, String> form = GroupRoutes.multipart(request);
        if (!teaches(request, form.get("courseId"))) {
            request.send(AppServer.result(0, "not your course"));
            return;
        }
        List<String> ids = java.util.Arrays.asList(String.valueOf(form.get("personId")).split(","));
        synchronized (this) {
            classPersons.removeIf(person -> person.get("classId").equals(form.get("classId")) && ids.contains(person.get("personId")));
        }
        request.send(AppServer.result(1, null));
    }

    /**
     * Multipart courseId, classId, isfiled=1: archives the class, which leaves its teacher's course;
     * {"status": true}, or false when the class is not one of the user's course.
     */
    @SuppressWarnings("unchecked")
    private void archiveClass(AppServer.Request request) throws java.io.IOException {
        Map<String, String> form = GroupRoutes.multipart(request);
        boolean archived = false;
        synchronized (this) {
            if (teaches(request, form.get("courseId")) && "1".equals(form.get("isfiled"))) {
                Map<String, Object> course = taughtCourses.get(request.account().uid + "/" + form.get("courseId"));
                archived = ((List<Map<String, Object>>) ((Map<String, Object>) course.get("clazz")).get("data"))
                        .removeIf(clazz -> clazz.get("id").equals(form.get("classId")));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", archived);
        request.send(out);
    }

    /**
     * Multipart courseId, classId, userId (a comma list), groupId: puts those members of the class
     * into that group of the class (0: out of any); an unknown group or no teacher is refused.
     */
    private void updateGroup(AppServer.Request request) throws java.io.IOException {
        Map<String, String> form = GroupRoutes.multipart(request);
        String classId = form.get("classId");
        long groupId = number(form.get("groupId"), -1);
        boolean known = groupId == 0;
        synchronized (this) {
            for (Map<String, Object> group : classGroups) {
                known |= group.get("classId").equals(classId) && group.get("groupId").equals(groupId);
            }
        }
        if (!teaches(request, form.get("courseId")) || !known) {
            request.send(AppServer.result(0, known ? "not your course" : "no such group"));
            return;
        }
        List<String> uids = java.util.Arrays.asList(String.valueOf(form.get("userId")).split(","));
        synchronized (this) {
            for (Map<String, Object> person : classPersons) {
                if (person.get("classId").equals(classId) && uids.contains(person.get("uid"))) {
                    person.put("groupId", groupId);
                }
            }
        }
        request.send(AppServer.result(1, null));
    }

    /** The role of a user in a class (3 assistant, 4 student), or 0 when he is not in it. */
    public synchronized int classPersonRole(String classId, String uid) {
        for (Map<String, Object> person : classPersons) {
            if (person.get("classId").equals(classId) && person.get("uid").equals(uid)) {
                return (Integer) person.get("role");
            }
        }
        return 0;
    }

    /**
     * Form classId, courseId, memberType ("2": assistants), memberInfo ({"memberInfo": [{uid, personId, name}]}):
     * makes those members of the class its assistants ({"result": 1}); only the course's teacher, other types refused.
     */
    private void addAssistants(AppServer.Request request) throws java.io.IOException {
        if (!teaches(request, request.params.get("courseId")) || !"2".equals(request.params.get("memberType"))) {
            request.send(AppServer.result(0, "not your course"));
            return;
        }
        List<String> uids = new ArrayList<>();
        com.google.gson.JsonObject info = new com.google.gson.Gson().fromJson(request.params.get("memberInfo"), com.google.gson.JsonObject.class);
        for (com.google.gson.JsonElement member : info.getAsJsonArray("memberInfo")) {
            uids.add(member.getAsJsonObject().get("uid").getAsString());
        }
        synchronized (this) {
            for (Map<String, Object> person : classPersons) {
                if (person.get("classId").equals(request.params.get("classId")) && uids.contains(person.get("uid"))) {
                    person.put("role", 3);
                }
            }
        }
        request.send(AppServer.result(1, null));
    }

    /** courseId, userId: the user is no longer an assistant in the course's classes ({"status": true}); only its teacher. */
    @SuppressWarnings("unchecked")
    private void deleteAssistant(AppServer.Request request) throws java.io.IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", teaches(request, request.params.get("courseId")));
        synchronized (this) {
            for (Map<String, Object> course : taughtCourses.values()) {
                for (Map<String, Object> clazz : (List<Map<String, Object>>) ((Map<String, Object>) course.get("clazz")).get("data")) {
                    for (Map<String, Object> person : classPersons) {
                        if ((Boolean) out.get("status") && course.get("id").equals(request.params.get("courseId"))
                                && person.get("classId").equals(clazz.get("id")) && person.get("uid").equals(request.params.get("userId"))
                                && person.get("role").equals(3)) {
                            person.put("role", 4);
                        }
                    }
                }
            }
        }
        request.send(out);
    }

    /**
     * courseId: {"result": 1, "data": {"teamTeacherList": [{userId, personName}], "teamAssistantList":
     * [{userId, personId, personName}]}}, the course's teachers and the assistants of its classes; only its teachers.
     */
    @SuppressWarnings("unchecked")
    private void courseTeam(AppServer.Request request) throws java.io.IOException {
        String courseId = request.params.get("courseId");
        if (!teaches(request, courseId)) {
            request.send(AppServer.result(0, "not your course"));
            return;
        }
        List<Map<String, Object>> teachers = new ArrayList<>();
        List<Map<String, Object>> assistants = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> course : taughtCourses.values()) {
                if (!course.get("id").equals(courseId)) {
                    continue;
                }
                Map<String, Object> teacher = new LinkedHashMap<>();
                teacher.put("userId", course.get("userid"));
                for (AppServer.Account account : server.accounts()) {
                    if (account.uid.equals(course.get("userid"))) {
                        teacher.put("personName", account.name);
                    }
                }
                teachers.add(teacher);
                for (Map<String, Object> clazz : (List<Map<String, Object>>) ((Map<String, Object>) course.get("clazz")).get("data")) {
                    for (Map<String, Object> person : classPersons) {
                        if (person.get("classId").equals(clazz.get("id")) && person.get("role").equals(3)) {
                            Map<String, Object> assistant = new LinkedHashMap<>();
                            assistant.put("userId", person.get("uid"));
                            assistant.put("personId", person.get("personId"));
                            assistant.put("personName", person.get("name"));
                            assistants.add(assistant);
                        }
                    }
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("teamTeacherList", teachers);
        data.put("teamAssistantList", assistants);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        request.send(out);
    }

    /** Turns a user's screen cast on (1) or off (0), as his classroom screen does. */
    public synchronized void setScreenCast(String uid, int state) {
        screenCasts.put(uid, state);
    }

    /** The commands sent to a user's screen, oldest first. */
    public synchronized List<String> screenCommands(String uid) {
        return new ArrayList<>(screenCommands.getOrDefault(uid, new ArrayList<>()));
    }

    /** {"result": true, "data": the logged-in user's cast state (0 off)}; no user is refused. */
    private void screenCastStatus(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", account != null);
        if (account == null) {
            out.put("msg", "not logged in");
        } else {
            synchronized (this) {
                out.put("data", screenCasts.getOrDefault(account.uid, 0));
            }
        }
        request.send(out);
    }

    /** data (a command's JSON): goes to the logged-in user's screen while his cast is on; else refused. */
    private void screenCommand(AppServer.Request request) throws java.io.IOException {
        toScreen(request, GroupRoutes.multipart(request).get("data"));
    }

    /** Puts a command on the logged-in user's screen while his cast is on ({"result": 1}); else refused (ScreenRoutes too). */
    void toScreen(AppServer.Request request, String data) throws java.io.IOException {
        AppServer.Account account = request.account();
        synchronized (this) {
            if (account == null || data == null || screenCasts.getOrDefault(account.uid, 0) != 1) {
                request.send(AppServer.result(0, "no screen to send to"));
                return;
            }
            screenCommands.computeIfAbsent(account.uid, k -> new ArrayList<>()).add(data);
        }
        request.send(AppServer.result(1, null));
    }

    /**
     * Puts an item in a course's data, in folder parent (0: the top): a folder (cataid 100000017, content its isOpen)
     * or a file (cataid 100000019, content its cloud-disk JSON); returns its id, a folder's cfid.
     */
    public synchronized long addData(String courseId, long parent, String cataid, String name, String content) {
        Map<String, Object> item = new LinkedHashMap<>();
        long id = nextId.getAndIncrement();
        item.put("courseId", courseId);
        item.put("dataId", String.valueOf(id));
        item.put("folderId", id);
        item.put("parent", parent);
        item.put("cataid", cataid);
        item.put("dataName", name);
        item.put("content", content);
        courseData.add(item);
        return id;
    }

    /** The names of a course's data items in a folder (0: the top), in the order added. */
    public synchronized List<String> dataNames(String courseId, long folder) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> item : courseData) {
            if (item.get("courseId").equals(courseId) && item.get("parent").equals(folder)) {
                names.add((String) item.get("dataName"));
            }
        }
        return names;
    }

    /** The cfid of a course's folder of that name, or -1. */
    public synchronized long folderId(String courseId, String name) {
        for (Map<String, Object> item : courseData) {
            if (item.get("courseId").equals(courseId) && "100000017".equals(item.get("cataid")) && item.get("dataName").equals(name)) {
                return (Long) item.get("folderId");
            }
        }
        return -1;
    }

    /** An item as the app's Resource reads it; a folder's content is its FolderInfo, with its sub-folders when asked. */
    private Map<String, Object> resourceOf(Map<String, Object> item, boolean withSubFolders) {
        Map<String, Object> resource = new LinkedHashMap<>();
        resource.put("dataId", item.get("dataId"));
        resource.put("key", item.get("dataId"));
        resource.put("dataName", item.get("dataName"));
        resource.put("cataid", item.get("cataid"));
        resource.put("cfid", item.get("parent"));
        if ("100000017".equals(item.get("cataid"))) {
            Map<String, Object> folder = new LinkedHashMap<>();
            folder.put("cfid", item.get("folderId"));
            folder.put("pid", item.get("parent"));
            folder.put("folderName", item.get("dataName"));
            folder.put("isOpen", item.get("content"));
            resource.put("content", folder);
            if (withSubFolders) {
                List<Map<String, Object>> subs = new ArrayList<>();
                for (Map<String, Object> sub : courseData) {
                    if ("100000017".equals(sub.get("cataid")) && sub.get("parent").equals(item.get("folderId"))) {
                        subs.add(resourceOf(sub, true));
                    }
                }
                resource.put("subResource", subs);
            }
        } else {
            resource.put("content", item.get("content"));
        }
        return resource;
    }

    /** A folder id parameter: blank, "null" and "0" are the top; else the number, -1 when unreadable. */
    private static long folderParam(String value) {
        return value == null || value.isEmpty() || "null".equals(value) ? 0 : number(value, -1);
    }

    /**
     * courseId, rootId (the folder), require (a name part), pageNum (20 a page): {"result": 1, "data": [resource...]},
     * folders first; no user is refused.
     */
    private void dataList(AppServer.Request request) throws java.io.IOException {
        if (request.account() == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        long folder = folderParam(request.params.get("rootId"));
        String require = request.params.get("require");
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> item : courseData) {
                if (item.get("courseId").equals(request.params.get("courseId")) && item.get("parent").equals(folder)
                        && (require == null || "null".equals(require) || ((String) item.get("dataName")).contains(require))) {
                    found.add(resourceOf(item, false));
                }
            }
        }
        found.sort(java.util.Comparator.comparing(resource -> "100000017".equals(resource.get("cataid")) ? 0 : 1));
        int page = Math.max(1, number(request.params.get("pageNum"), 1));
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", new ArrayList<>(found.subList(Math.min((page - 1) * 20, found.size()), Math.min(page * 20, found.size()))));
        request.send(out);
    }

    /** courseId, dataName, rootId (the folder it goes in), isOpen: the course's teacher makes a folder ({"result": 1}). */
    private void makeFolder(AppServer.Request request) throws java.io.IOException {
        String courseId = request.params.get("courseId");
        String name = request.params.get("dataName");
        long parent = folderParam(request.params.get("rootId"));
        synchronized (this) {
            if (!teaches(request, courseId) || name == null || name.trim().isEmpty() || !isFolder(courseId, parent)) {
                request.send(AppServer.result(0, "no folder made"));
                return;
            }
            addData(courseId, parent, "100000017", name.trim(), request.params.get("isOpen"));
        }
        request.send(AppServer.result(1, null));
    }

    /** Whether a folder id is the top (0) or a folder of the course. */
    private boolean isFolder(String courseId, long folder) {
        if (folder == 0) {
            return true;
        }
        for (Map<String, Object> item : courseData) {
            if (item.get("courseId").equals(courseId) && "100000017".equals(item.get("cataid")) && item.get("folderId").equals(folder)) {
                return true;
            }
        }
        return false;
    }

    /** courseId: {"result": 1, "data": [top folder with "subResource": its folders...]}; only the course's teacher. */
    private void allFolders(AppServer.Request request) throws java.io.IOException {
        String courseId = request.params.get("courseId");
        if (!teaches(request, courseId)) {
            request.send(AppServer.result(0, "not your course"));
            return;
        }
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (this) {
            for (Map<String, Object> item : courseData) {
                if (item.get("courseId").equals(courseId) && "100000017".equals(item.get("cataid")) && item.get("parent").equals(0L)) {
                    found.add(resourceOf(item, true));
                }
            }
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", found);
        request.send(out);
    }

    /**
     * dataId, rootId (the folder it goes to; blank: the top): the course's teacher moves an item ({"result": 1}); an
     * unknown folder, one of another course, or a folder into itself or below itself is refused.
     */
    private void moveData(AppServer.Request request) throws java.io.IOException {
        long target = folderParam(request.params.get("rootId"));
        synchronized (this) {
            Map<String, Object> moved = null;
            for (Map<String, Object> item : courseData) {
                moved = item.get("dataId").equals(request.params.get("dataId")) ? item : moved;
            }
            boolean below = false;
            for (long at = target; moved != null && at != 0 && !below; ) {
                below = at == (Long) moved.get("folderId") && "100000017".equals(moved.get("cataid"));
                long up = 0;
                for (Map<String, Object> item : courseData) {
                    up = item.get("folderId").equals(at) ? (Long) item.get("parent") : up;
                }
                at = up;
            }
            if (moved == null || below || !teaches(request, (String) moved.get("courseId"))
                    || !isFolder((String) moved.get("courseId"), target)) {
                request.send(AppServer.result(0, "cannot move there"));
                return;
            }
            moved.put("parent", target);
        }
        request.send(AppServer.result(1, null));
    }

    /**
     * Form courseId, rootId (the folder), dataStr ({"selectInfo": the JSON text of [resource...]}): the course's teacher
     * adds those resources (a cloud-disk file: cataid 100000019) to the folder, named by their content's name
     * ({"status": true}).
     */
    private void forwardData(AppServer.Request request) throws java.io.IOException {
        String courseId = request.params.get("courseId");
        long folder = folderParam(request.params.get("rootId"));
        Map<String, Object> out = new LinkedHashMap<>();
        synchronized (this) {
            out.put("status", teaches(request, courseId) && isFolder(courseId, folder) && request.params.get("dataStr") != null);
            if ((Boolean) out.get("status")) {
                com.google.gson.JsonObject data = new com.google.gson.Gson().fromJson(request.params.get("dataStr"), com.google.gson.JsonObject.class);
                for (com.google.gson.JsonElement element : com.google.gson.JsonParser.parseString(data.get("selectInfo").getAsString()).getAsJsonArray()) {
                    com.google.gson.JsonObject resource = element.getAsJsonObject();
                    String content = resource.get("content").getAsString();
                    com.google.gson.JsonElement name = com.google.gson.JsonParser.parseString(content).getAsJsonObject().get("name");
                    addData(courseId, folder, resource.get("cataid").getAsString(),
                            name == null ? resource.get("key").getAsString() : name.getAsString(), content);
                }
            }
        }
        request.send(out);
    }

    /** A course's cover image URL, or null. */
    @SuppressWarnings("unchecked")
    public synchronized String courseCover(String courseId) {
        for (Map<String, Object> course : taughtCourses.values()) {
            if (course.get("id").equals(courseId)) {
                return (String) course.get("imageurl");
            }
        }
        return null;
    }

    /**
     * Multipart courseId, file (an image): the course's teacher sets the course's cover ({"result": 1, "imageUrl":
     * the cover's address}); no file or another's course is refused.
     */
    private void uploadCover(AppServer.Request request) throws java.io.IOException {
        String courseId = GroupRoutes.multipart(request).get("courseId");
        java.util.regex.Matcher file = java.util.regex.Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(request.body);
        if (!teaches(request, courseId) || !file.find()) {
            request.send(AppServer.result(0, "no cover set"));
            return;
        }
        String url = "http://mooc1-api.example/coursecover/" + courseId + "/" + nextId.getAndIncrement() + "/" + file.group(1);
        synchronized (this) {
            for (Map<String, Object> course : taughtCourses.values()) {
                if (course.get("id").equals(courseId)) {
                    course.put("imageurl", url);
                }
            }
        }
        Map<String, Object> out = AppServer.result(1, null);
        out.put("imageUrl", url);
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

    // ---- the add-member page ----

    /**
     * MemberAddFragment's page (classId, courseId, inputType: the contact the teacher typed, a phone, email or user
     * name, as AddMemberFragment.addContactByInput hands it on): an HTML page of the registered accounts of that
     * contact not yet in the class, each with its name and contact; only the course's teacher. The page hands a
     * picked person back to the app through its JS bridge.
     */
    private void studentPicker(AppServer.Request request) throws java.io.IOException {
        StringBuilder html = new StringBuilder("<html><body>");
        if (!teaches(request, request.params.get("courseId"))) {
            html.append("<p>not your course</p>");
        } else {
            java.util.Set<String> inClass = new java.util.HashSet<>();
            synchronized (this) {
                for (Map<String, Object> person : classPersons) {
                    if (person.get("classId").equals(request.params.get("classId"))) {
                        inClass.add(String.valueOf(person.get("uid")));
                    }
                }
            }
            String contact = String.valueOf(request.params.get("inputType")).trim();
            html.append("<ul>");
            int found = 0;
            for (AppServer.Account account : server.accounts()) {
                if (!inClass.contains(account.uid) && !account.uid.equals(request.account().uid)
                        && (contact.equals(account.uname) || contact.equals(account.phone) || contact.equals(account.email))) {
                    html.append("<li data-uid=\"").append(account.uid).append("\">").append(escape(account.name))
                            .append(" ").append(escape(contact)).append("</li>");
                    found++;
                }
            }
            html.append("</ul>").append(found == 0 ? "<p>no one of that contact to add</p>" : "");
        }
        byte[] bytes = html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        request.exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        request.exchange.sendResponseHeaders(200, bytes.length);
        request.exchange.getResponseBody().write(bytes);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- the course list's batch delete ----

    /**
     * CourseListEditorActivity's delete (form catalogId: the folder, -1 the top; myCourseIds: [{type, courseId, classId}]):
     * takes those classes of that folder out of the logged-in account's course list (ResourceRoutes' state), {"result": 1};
     * a class the folder does not hold is refused and nothing is taken out.
     */
    private void deleteMyCourses(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        ResourceRoutes list = ResourceRoutes.of(server);
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        long folder = number(request.params.get("catalogId"), 0) <= 0 ? -1 : number(request.params.get("catalogId"), 0);
        com.google.gson.JsonArray ids = com.google.gson.JsonParser.parseString(String.valueOf(request.params.get("myCourseIds"))).getAsJsonArray();
        synchronized (list) {
            List<ResourceRoutes.CourseEntry> taken = new ArrayList<>();
            for (com.google.gson.JsonElement id : ids) {
                ResourceRoutes.CourseEntry found = null;
                for (ResourceRoutes.CourseEntry entry : list.courses(account.uid)) {
                    found = entry.cfid == folder && entry.courseId.equals(id.getAsJsonObject().get("courseId").getAsString())
                            && entry.classId.equals(id.getAsJsonObject().get("classId").getAsString()) ? entry : found;
                }
                if (found == null) {
                    request.send(AppServer.result(0, "no such class in that folder"));
                    return;
                }
                taken.add(found);
            }
            list.courses(account.uid).removeAll(taken);
        }
        request.send(AppServer.result(1, null));
    }

    /**
     * type 2 and cfid (my courses' delete of a folder, ApiUrls.courseUpdateUrl): deletes the logged-in account's
     * folder, refused while classes are in it or for a folder he does not have.
     */
    private void courseUpdate(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        ResourceRoutes list = ResourceRoutes.of(server);
        int cfid = number(request.params.get("cfid"), 0);
        synchronized (list) {
            ResourceRoutes.Folder found = null;
            for (ResourceRoutes.Folder folder : account == null ? new ArrayList<ResourceRoutes.Folder>() : list.folders(account.uid)) {
                found = "2".equals(request.params.get("type")) && folder.cfid == cfid ? folder : found;
            }
            for (ResourceRoutes.CourseEntry entry : found == null ? new ArrayList<ResourceRoutes.CourseEntry>() : list.courses(account.uid)) {
                if (entry.cfid == cfid) {
                    request.send(AppServer.result(0, "the folder holds classes"));
                    return;
                }
            }
            if (found == null) {
                request.send(AppServer.result(0, account == null ? "not logged in" : "no such folder"));
                return;
            }
            list.folders(account.uid).remove(found);
        }
        request.send(AppServer.result(1, null));
    }

    /**
     * puid, bbsid (a class's board, as its task page's topic label asks): {"result": 1, "data": {"count", "newcount",
     * "lastTopic": {"topicTitle", "topicContent", "createrName", "createrPuid"}}}, the board's released topics, those the
     * person of puid has not opened and the newest; an unknown puid is refused.
     */
    private void boardRecent(AppServer.Request request) throws java.io.IOException {
        AppServer.Account reader = server.findAccount(null, request.params.get("puid"));
        if (reader == null) {
            request.send(AppServer.result(0, "no such person"));
            return;
        }
        int count = 0;
        int unread = 0;
        GroupRoutes.ServerTopic newest = null;
        for (GroupRoutes.ServerTopic topic : GroupRoutes.of(server).topicsOf(String.valueOf(request.params.get("bbsid")))) {
            if (!topic.pending) {
                count++;
                unread += topic.readers.contains(reader.uid) ? 0 : 1;
                newest = topic;
            }
        }
        Map<String, Object> last = null;
        if (newest != null) {
            AppServer.Account writer = newest.createrUid == null ? null : server.findAccount(newest.createrUid, null);
            last = new LinkedHashMap<>();
            last.put("topicTitle", newest.title);
            last.put("topicContent", newest.content);
            last.put("createrName", writer == null ? null : writer.name);
            last.put("createrPuid", writer == null ? null : writer.puid);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        data.put("newcount", unread);
        data.put("lastTopic", last);
        Map<String, Object> out = AppServer.result(1, null);
        out.put("data", data);
        request.send(out);
    }

    /** key: the logged-in user's mission of that key ({"result": 1, "data": {"title", "content"}}; no data before he saves one). */
    private void mission(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        Map<String, Object> out = AppServer.result(1, null);
        synchronized (this) {
            Map<String, Object> mission = missions.get(account.uid + "/" + request.params.get("key"));
            if (mission != null) {
                out.put("data", mission);
            }
        }
        request.send(out);
    }

    /** Multipart key, title, content: keeps the logged-in user's mission of that key ({"result": 1}); no key is refused. */
    private void saveMission(AppServer.Request request) throws java.io.IOException {
        Map<String, String> form = GroupRoutes.multipart(request);
        AppServer.Account account = request.account();
        String key = form.get("key");
        if (account == null || key == null || key.isEmpty()) {
            request.send(AppServer.result(0, account == null ? "not logged in" : "no mission key"));
            return;
        }
        Map<String, Object> mission = new LinkedHashMap<>();
        mission.put("title", form.getOrDefault("title", ""));
        mission.put("content", form.getOrDefault("content", ""));
        synchronized (this) {
            missions.put(account.uid + "/" + key, mission);
        }
        request.send(AppServer.result(1, null));
    }

    /** A public elective course the unit of fid offers. */
    public synchronized void addElectiveCourse(String fid, String name) {
        electiveCourses.computeIfAbsent(fid, k -> new ArrayList<>()).add(name);
    }

    /** Whether the logged-in user's unit offers public elective courses ({"result": 1, "haveElectiveCourse"}). */
    private void electiveCourse(AppServer.Request request) throws java.io.IOException {
        AppServer.Account account = request.account();
        if (account == null) {
            request.send(AppServer.result(0, "not logged in"));
            return;
        }
        Map<String, Object> out = AppServer.result(1, null);
        synchronized (this) {
            out.put("haveElectiveCourse", !electiveCourses.getOrDefault(account.fid, new ArrayList<>()).isEmpty());
        }
        request.send(out);
    }
}
