package com.elnoren.fanya.common.api;

import android.content.Context;

import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.JsonBeanMapper;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.fanya.common.model.LessonStatus;
import com.elnoren.fanya.common.model.TeachClass;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataListOld;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The course platform's chapter, course and class requests, made synchronously (callers run them
 * off the main thread). Every answer is first checked for a verification demand: a JSON answer
 * with an "error" field (captcha, unlock form) goes to the caller's ApiCallback and the request
 * counts as failed.
 */
public class ChapterRemoteApi {

    /**
     * Told when an answer asks the user to verify (captcha); verifyCaptcha says whether the verify
     * screen should answer back with a result.
     */
    public interface ApiCallback {
        void onResult(JSONObject result, boolean verifyCaptcha);
    }

    // ---- verification ----

    /**
     * True when json demands a verification; the callback is told with startForResult.
     */
    public static boolean handleResult(JSONObject json, Context context, boolean startForResult, ApiCallback callback) {
        if (json == null || StringUtils.isBlank(json.optString("error"))) {
            return false;
        }
        if (callback != null) {
            callback.onResult(json, startForResult);
        }
        return true;
    }

    public static boolean handleVerify(JSONObject json, Context context, ApiCallback callback) {
        return handleResult(json, context, true, callback);
    }

    public static boolean checkStatus(JSONObject json, Context context, ApiCallback callback) {
        return handleResult(json, context, true, callback);
    }

    /**
     * GETs url; null when the request failed or the answer demanded a verification.
     */
    private static String request(Context context, String url, ApiCallback callback) {
        String raw = NetworkUtils.requestString(url);
        if (StringUtils.isBlank(raw)) {
            return null;
        }
        JSONObject json = toJson(raw);
        if (json != null && handleResult(json, context, true, callback)) {
            return null;
        }
        return raw;
    }

    private static JSONObject toJson(String raw) {
        if (StringUtils.isBlank(raw)) {
            return null;
        }
        try {
            return new JSONObject(raw);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String puid() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return account == null ? "" : account.getPuid();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    // ---- courses ----

    /**
     * The page of the teaching resource library, for importing into a course.
     */
    public static String getApiUrl(int type) {
        return UrlConfig.MOOC1_API_URL + "phone/data/teachingResourceLibrary?type=" + type;
    }

    /**
     * The course with its fields ({"data": [course]}); the answer's text goes into result's raw
     * data. Null when it cannot be read.
     */
    public static Course loadCourse(Context context, Course course, ApiCallback callback, Result result) {
        String raw = request(context, FanyaUrls.courseGasUrl(course.id, puid()), callback);
        result.setRawData(raw);
        return parseCourse(raw);
    }

    /**
     * The course's classes, put into the given course; the answer's text goes into result's raw
     * data.
     */
    public static Course loadCourseClazz(Context context, Course course, ApiCallback callback, Result result) {
        String raw = request(context, FanyaUrls.courseClazzUrl(course.id, puid()), callback);
        result.setRawData(raw);
        Course loaded = parseCourse(raw);
        if (loaded != null) {
            course.clazzList = loaded.clazzList;
        }
        return course;
    }

    public static Course loadCourse(Context context, String courseId, ApiCallback callback) {
        return parseCourse(request(context, FanyaUrls.courseGasUrl(courseId, puid()), callback));
    }

    /**
     * The course with its classes; the class of clazzId among them when the course has it.
     */
    public static Course loadCourseClazz(Context context, String courseId, String clazzId, ApiCallback callback) {
        return parseCourse(request(context, FanyaUrls.courseClazzUrl(courseId, puid()), callback));
    }

    private static Course parseCourse(String raw) {
        JSONObject json = toJson(raw);
        return json == null ? null : new JsonBeanMapper<Course>(Course.class).parseFirstObject(json);
    }

    /**
     * The courses the current user teaches.
     */
    public static ArrayList<Course> loadTeacherCourses(Context context, ApiCallback callback) {
        String url = UrlConfig.MOOC1_API_URL + "gas/course?userid=" + encode(puid())
                + "&isteachcourse=true&fields=" + new JsonBeanMapper<Course>(Course.class).buildFieldQuery()
                + "&view=json";
        JSONObject json = toJson(request(context, url, callback));
        return json == null ? null : new JsonBeanMapper<Course>(Course.class).parseDataList(json);
    }

    /**
     * The classes a student is in, each with its course.
     */
    public static ArrayList<Clazz> loadStudentClazzes(Context context, String puid, ApiCallback callback) {
        JsonBeanMapper<Clazz> mapper = new JsonBeanMapper<Clazz>(Clazz.class);
        String url = UrlConfig.MOOC1_API_URL + "gas/clazzperson?userid=" + encode(puid)
                + "&fields=clazz.fields(" + mapper.buildFieldQuery() + new Clazz().appendUrlParms() + ")&view=json";
        JSONObject json = toJson(request(context, url, callback));
        if (json == null) {
            return null;
        }
        ArrayList<Clazz> clazzes = new ArrayList<Clazz>();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            Clazz clazz = mapper.parseFirstField(data.optJSONObject(i), "clazz");
            if (clazz != null) {
                clazzes.add(clazz);
            }
        }
        return clazzes;
    }

    /**
     * A class a teacher teaches, with its course set to the given one.
     */
    public static Clazz loadTeacherClazz(Context context, String clazzId, ApiCallback callback, Course course) {
        Clazz clazz = parseClazz(request(context, FanyaUrls.classGasUrl(clazzId), callback));
        if (clazz != null && course != null) {
            clazz.course = course;
            clazz.courseid = course.id;
        }
        return clazz;
    }

    private static Clazz parseClazz(String raw) {
        JSONObject json = toJson(raw);
        return json == null ? null : new JsonBeanMapper<Clazz>(Clazz.class).parseFirstObject(json);
    }

    // ---- a student's class ----

    /**
     * The course's state for the current user, as text: {"result": "1", "msg": "..."} when the
     * course is closed to him; an empty map when the check failed.
     */
    public static Map<String, String> getCourseStatus(Context context, Course course, ApiCallback callback) {
        Map<String, String> status = new HashMap<String, String>();
        String url = UrlConfig.MOOC1_API_URL + "phone/courseStatus?courseid=" + encode(course.id)
                + "&userid=" + encode(puid()) + "&view=json";
        JSONObject json = toJson(request(context, url, callback));
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                status.put(key, json.optString(key));
            }
        }
        course.canStudy = !"1".equals(status.get("result"));
        return status;
    }

    public static Map<String, String> checkCourseStatus(Context context, Course course, ApiCallback callback) {
        return getCourseStatus(context, course, callback);
    }

    /**
     * The class with its course and chapters: a Result of status 1 holding the Clazz, or status 0
     * when it could not be loaded. studentInClazz is what the class list knew of the user's place
     * in the class; the class is loaded afresh either way.
     */
    public static Result loadClazz(Context context, Clazz clazz, String studentInClazz, ApiCallback callback) {
        return loadCourseDetail(context, clazz, null, callback);
    }

    /**
     * What the current user is in the course: the id of his class in it (the answer's
     * {"data": [{"clazzid": ...}]}), or "noClazz" when he is in none of its classes; null when the
     * request failed.
     */
    public static String loadClazzPerson(Context context, String clazzId, String courseId, ApiCallback callback) {
        String url = String.format(FanyaUrls.clazzPersonUrlByCourse(), encode(courseId), encode(clazzId), encode(puid()));
        JSONObject json = toJson(request(context, url, callback));
        if (json == null) {
            return null;
        }
        JSONArray data = json.optJSONArray("data");
        JSONObject person = data == null ? null : data.optJSONObject(0);
        return person == null || StringUtils.isBlank(person.optString("clazzid")) ? "noClazz" : person.optString("clazzid");
    }

    /**
     * The class and its course, with the course's chapters and their state for the class put into
     * the course; a Result of status 1 holding the Clazz, status 0 on failure. studentInClazz is
     * what loadClazzPerson answered (the user's class id, "noClazz" or "look").
     */
    public static Result loadCourseDetail(Context context, Clazz clazz, String catalogRawData, ApiCallback callback) {
        Result result = reloadCourseDetail(context, clazz, callback);
        if (result.getStatus() == 1) {
            updateStatus(context, (Clazz) result.getData(), callback);
        }
        return result;
    }

    public static Result reloadCourseDetail(Context context, Clazz clazz, ApiCallback callback) {
        Result result = new Result();
        String raw = request(context, FanyaUrls.classGasUrl(clazz.id), callback);
        result.setRawData(raw);
        Clazz loaded = parseClazz(raw);
        if (loaded == null) {
            result.setStatus(0);
            return result;
        }
        if (loaded.course == null || StringUtils.isBlank(loaded.course.id)) {
            loaded.course = clazz.course;
        } else if (clazz.course != null) {
            loaded.course.chapterList = clazz.course.chapterList;
            loaded.course.isMirror = clazz.course.isMirror;
            // Whether the user may study it comes from the course status check, not from this answer.
            loaded.course.canStudy = clazz.course.canStudy;
        }
        result.setStatus(1);
        result.setData(loaded);
        return result;
    }

    /**
     * Reloads the class's chapters into its course.
     */
    public static void updateStatus(Context context, Clazz clazz, ApiCallback callback) {
        String url = UrlConfig.MOOC1_API_URL + "gas/knowledge?courseid=" + encode(clazz.course.id)
                + "&clazzid=" + encode(clazz.id) + "&fields="
                + new JsonBeanMapper<Knowledge>(Knowledge.class).buildFieldQueryWithParams(true) + "&view=json";
        List<Knowledge> chapters = parseChapters(request(context, url, callback));
        if (chapters != null) {
            clazz.course.chapterList = chapters;
        }
    }

    /**
     * The chapters of a course, in course order.
     */
    public static List<Knowledge> loadChapters(Context context, Course course, ApiCallback callback) {
        String url = UrlConfig.MOOC1_API_URL + "gas/knowledge?courseid=" + encode(course.id) + "&fields="
                + new JsonBeanMapper<Knowledge>(Knowledge.class).buildFieldQuery() + "&view=json";
        return parseChapters(request(context, url, callback));
    }

    /**
     * One chapter with its cards; the course's chapter fields stay as they were.
     */
    public static Knowledge loadKnowledge(Context context, String knowledgeId, ApiCallback callback, Course course) {
        String url = UrlConfig.MOOC1_API_URL + "gas/knowledge?id=" + encode(knowledgeId)
                + "&courseid=" + encode(course.id) + "&fields="
                + new JsonBeanMapper<Knowledge>(Knowledge.class).buildFieldQueryWithParams(true) + "&view=json";
        JSONObject json = toJson(request(context, url, callback));
        return json == null ? null : new JsonBeanMapper<Knowledge>(Knowledge.class).parseFirstObject(json);
    }

    /**
     * The chapters of a {"data": [chapter...]} answer. A chapter whose "status" is "open" shows
     * open (with jobs still to do when some of its jobs are unfinished); any other status keeps it
     * locked ("close", "time" or a task before it, as the chapter lists tell the user).
     */
    private static List<Knowledge> parseChapters(String raw) {
        JSONObject json = toJson(raw);
        List<Knowledge> chapters = json == null ? null : new JsonBeanMapper<Knowledge>(Knowledge.class).parseDataList(json);
        for (int i = 0; chapters != null && i < chapters.size(); i++) {
            Knowledge k = chapters.get(i);
            k.jobUnfinishedCount = Math.max(0, k.jobcount - k.jobfinishcount);
            if ("open".equals(k.status)) {
                k.setShowStatus(k.jobUnfinishedCount > 0 ? KnowledgeShowStatus.JOB_NOT_OVER : KnowledgeShowStatus.OPEN);
            } else {
                k.setShowStatus(KnowledgeShowStatus.LOCK);
            }
        }
        return chapters;
    }

    /**
     * The HTML of a chapter's card (knowledge/marg), as text.
     */
    public static String fetchChapterContent(Context context, String clazzId, String courseId, String knowledgeId,
                                             String cardId, String control, ApiCallback callback) {
        String url = String.format(FanyaUrls.knowledgeMargUrl(), encode(clazzId), encode(courseId), encode(knowledgeId),
                encode(cardId), encode(puid()), encode(control));
        return request(context, url, callback);
    }

    /**
     * Posts a reply to a class discussion; true when the server answered {"result": 1}.
     */
    public static Boolean replyDiscuss(Context context, String discussId, String rootId, String content,
                                       String clazzId, String courseId, ApiCallback callback) {
        String url = FanyaUrls.addClassDiscussReplyUrl + "?topicId=" + encode(discussId) + "&replyId=" + encode(rootId)
                + "&content=" + encode(content) + "&clazzid=" + encode(clazzId) + "&courseid=" + encode(courseId)
                + "&userid=" + encode(puid());
        JSONObject json = toJson(request(context, url, callback));
        return json != null && json.optInt("result") == 1;
    }

    /**
     * Whether a lesson is running in the class's chat: {"result": 1, "status": 0, "ctId": ...}.
     */
    public static LessonStatus getLessonStatus(Context context, String chatId) {
        String url = UrlConfig.STUDY_API_URL + "classroomapi/lesson/status?chatId=" + encode(chatId)
                + "&uid=" + encode(puid());
        JSONObject json = toJson(NetworkUtils.requestString(url));
        if (json == null) {
            return null;
        }
        LessonStatus status = new LessonStatus();
        status.result = json.optInt("result");
        status.status = json.optInt("status");
        status.ctId = json.optString("ctId");
        return status;
    }

    // ---- lesson plans ----

    public static TDataListOld<TeachClass> getPptPlanList(Context context, String puid, ApiCallback callback, Course course) {
        String url = String.format(FanyaUrls.pptPlanListUrl(), encode(puid), encode(course.id));
        TDataListOld<TeachClass> list = new TDataListOld<TeachClass>();
        JSONObject json = toJson(request(context, url, callback));
        if (json == null) {
            return list;
        }
        list.setResult(json.optBoolean("result"));
        list.setMsg(json.optString("msg"));
        List<TeachClass> data = new ArrayList<TeachClass>();
        JSONArray array = json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                TeachClass teachClass = new TeachClass();
                teachClass.id = item.optString("id");
                teachClass.name = item.optString("name");
                teachClass.url = item.optString("url");
                data.add(teachClass);
            }
        }
        list.setData(data);
        return list;
    }

    /**
     * Deletes a lesson plan; the entry is enabled when the server answered result true.
     */
    public static SettingsEntry deletePptPlan(Context context, String planId, ApiCallback callback) {
        SettingsEntry entry = new SettingsEntry();
        JSONObject json = toJson(request(context, String.format(FanyaUrls.deletePptPlanUrl(), encode(planId)), callback));
        entry.enabled = json != null && json.optBoolean("result");
        entry.label = json == null ? null : json.optString("msg");
        return entry;
    }

    // ---- online check of the student's app version ----

    public static String getVersionCode(Context context, ApiCallback callback) {
        JSONObject json = toJson(request(context, FanyaUrls.mobileVersionUrl(puid()), callback));
        return json == null ? null : json.optString("version");
    }

    /**
     * Whether the version is still served: enabled false when the server says it is offline.
     */
    public static SettingsEntry getSettings(Context context, String versionCode, ApiCallback callback) {
        JSONObject json = toJson(request(context, FanyaUrls.monitorVersionUrl(puid(), versionCode), callback));
        if (json == null) {
            return null;
        }
        SettingsEntry entry = new SettingsEntry();
        entry.enabled = json.optBoolean("status", true);
        entry.label = json.optString("msg");
        return entry;
    }
}
