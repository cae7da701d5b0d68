/*
 * Fetches courses and classes from the course service, parses them into Course and Clazz models,
 * copies courses and remembers the class last chosen for each course. The three fetch methods
 * follow one pattern. Each builds a full URL with String.format, creates a StudyApi client whose
 * body parser is parseCourse or parseClazz, observes the LiveData on the context cast to
 * LifecycleOwner, and forwards only successful data to the caller's observer while failures are
 * shown through the response. Preference entries go into a file named PREF_NAME plus "_" plus the
 * current account's puid, keyed by course id with the class id as the value.
 */
package com.elnoren.fanya.aphone;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;

import com.elnoren.fanya.StudyApi;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.util.PreferencesUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class CourseRepository {
    /**
     * Prefix of the preferences file name; the account puid is appended, so each account keeps its
     * own class choices.
     */
    private static final String PREF_NAME = "sp_clazz_course";

    //获取课程信息
    public static void fetchCourse(Context context, String courseId, Observer<Course> observer) {
        // Formats the course id and the current account's puid into the query; the URL is
        // absolute, so it overrides the base URL handed to baseUrl().
        String url = String.format("https://course-api.example/gas/course?id=%s&userid=%s" +
                "&fields=role,bbsid,teacherfactor,id,infocontent,name," +
                "imageurl&isteachcourse=true&view=json", courseId, AccountManager.getInstance().getCurrentAccount().getPuid());
        NetworkManager.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseBody(responseBody);
                    }

                    public Course parseBody(ResponseBody responseBody) throws IOException {
                        return parseCourse(responseBody.string());
                    }
                }).baseUrl(StudyApi.BASE_URL)
                .create(StudyApi.class)
                .getCourse(url)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<Course>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Course> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(@Nullable ApiResponse<Course> response) {
                        // The caller's observer sees only successful data; on failure it is not
                        // called, and showError() handles the response instead.
                        if (response.isLoading()) {
                            // 加载中，不做处理
                        } else if (response.isSuccess()) {
                            observer.onChanged(response.data);
                        } else {
                            response.showError();
                        }
                    }
                });
    }

    /**
     * Same flow as fetchCourse but for one class, asking for isfiled and for course fields that
     * include teacherfactor and description, parsed by parseClazz.
     */
    public static void fetchClazz(Context context, String clazzId, Observer<Clazz> observer) {
        String url = String.format("https://course-api.example/gas/clazz?id=%s&fields=id,bbsid," +
                "chatid,name,isfiled,course.fields(id,name,teacherfactor,imageurl,description)" +
                "&view=json", clazzId);
        NetworkManager.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseBody(responseBody);
                    }

                    public Clazz parseBody(ResponseBody responseBody) throws IOException {
                        return parseClazz(responseBody.string());
                    }
                }).baseUrl(StudyApi.BASE_URL)
                .create(StudyApi.class)
                .getClazzByUrl(url)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<Clazz>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Clazz> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(@Nullable ApiResponse<Clazz> response) {
                        if (response.isLoading()) {
                            // 加载中，不做处理
                        } else if (response.isSuccess()) {
                            observer.onChanged(response.data);
                        } else {
                            response.showError();
                        }
                    }
                });
    }

    /**
     * Returns null for an empty body, for a missing or empty "data" array, or when parsing fails
     * before the Clazz is created. The nested course is read by handing the text of course.data to
     * Gson as a List<Course> and keeping its first element, so for
     * "course":{"data":[{"id":"3"},{"id":"4"}]} clazz.course gets id "3".
     */
    private static Clazz parseClazz(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        Clazz clazz = null;
        try {
            JSONObject object1 = NBSJSONObjectInstrumentation.init(json);
            JSONArray array = object1.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject object2 = (JSONObject) array.get(0);
                clazz = new Clazz();
                clazz.id = object2.optString("id");
                clazz.chatid = object2.optString("chatid");
                clazz.bbsid = object2.optString("bbsid");
                clazz.name = object2.optString("name");
                // optInt gives 0 when isfiled is absent or not numeric.
                clazz.isfiled = object2.optInt("isfiled");

                JSONObject object_course = object2.optJSONObject("course");
                if (object_course != null) {
                    // optString gives "" when "data" is absent; Gson returns null for empty input,
                    // which leaves clazz.course unset.
                    String jsonCourse = object_course.optString("data");
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<Course>>() {
                    }.getType();
                    // Uses the instrumented fromJson when gson is a Gson instance, otherwise the
                    // plain fromJson.
                    List<Course> courseList = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, jsonCourse, type) : gson.fromJson(jsonCourse, type);
                    if (courseList != null && courseList.size() > 0) {
                        clazz.course = courseList.get(0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Asks for the course's name and image plus its classes through clazz.fields(...).rankid(1);
     * parseCourse fills clazzList from the nested clazz.data array.
     */
    public static void fetchCourseClazzes(Context context, String courseId, Observer<Course> observer) {
        String url = String.format("https://course-api.example/gas/course?id=%s&userid=%s&fields=name," +
                "imageurl,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(1)&view=json",
                courseId, AccountManager.getInstance().getCurrentAccount().getPuid());
        NetworkManager.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseBody(responseBody);
                    }

                    public Course parseBody(ResponseBody responseBody) throws IOException {
                        return parseCourse(responseBody.string());
                    }
                }).baseUrl(StudyApi.BASE_URL)
                .create(StudyApi.class)
                .getCourse(url)
                .observe((LifecycleOwner) context, new Observer<ApiResponse<Course>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<Course> response) {
                        handleResponse(response);
                    }

                    public void handleResponse(@Nullable ApiResponse<Course> response) {
                        if (response.isLoading()) {
                            // 加载中，不做处理
                        } else if (response.isSuccess()) {
                            observer.onChanged(response.data);
                        } else {
                            response.showError();
                        }
                    }
                });
    }

    /**
     * Reads the first element of "data" into a new Course. Returns null when the body is empty,
     * when "data" is missing or empty, or when parsing fails before that element is read. Absent
     * fields fall back to "" through optString and to 0 through optInt, so a response without role
     * leaves role at 0.
     */
    private static Course parseCourse(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        Course course = null;
        try {
            JSONObject object1 = NBSJSONObjectInstrumentation.init(json);
            JSONArray array = object1.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject object2 = (JSONObject) array.get(0);
                course = new Course();
                course.id = object2.optString("id");
                course.role = object2.optInt("role");
                course.bbsid = object2.optString("bbsid");
                course.name = object2.optString("name");
                course.description = object2.optString("description");
                course.imageurl = object2.optString("imageurl");
                course.infocontent = object2.optString("infocontent");
                course.teacherfactor = object2.optString("teacherfactor");

                JSONObject object_clazz = object2.optJSONObject("clazz");
                if (object_clazz != null) {
                    String jsonClazzList = object_clazz.optString("data");
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<Clazz>>() {
                    }.getType();
                    List<Clazz> clazzList = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, jsonClazzList, type) : gson.fromJson(jsonClazzList, type);
                    // clazzList becomes an empty list when clazz.data yields nothing, but stays
                    // unset when the "clazz" object itself is absent.
                    if (clazzList == null) {
                        clazzList = new ArrayList<>();
                    }
                    course.clazzList = new ArrayList<>();
                    course.clazzList.addAll(clazzList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return course;
    }


    /**
     * Copies id, name, bulletformat, imageurl, teacherfactor and role into a new Course; clazzList
     * and other fields stay unset, and null input returns null.
     */
    public static Course copyCourse(Course course) {
        Course newCourse = null;
        if (course != null) {
            newCourse = new Course();
            newCourse.id = course.id;
            newCourse.name = course.name;
            newCourse.bulletformat = course.bulletformat;
            newCourse.imageurl = course.imageurl;
            newCourse.teacherfactor = course.teacherfactor;
            newCourse.role = course.role;
        }
        return newCourse;
    }


    public static Course copyCourseWithClazzes(Course course) {
        Course newCourse = null;
        if (course != null) {
            newCourse = new Course();
            newCourse.id = course.id;
            newCourse.name = course.name;
            newCourse.bulletformat = course.bulletformat;
            newCourse.imageurl = course.imageurl;
            newCourse.teacherfactor = course.teacherfactor;
            newCourse.role = course.role;
            // The class list is shared, not copied, so changes to it show in both courses.
            newCourse.clazzList = course.clazzList;
        }
        return newCourse;
    }

    /**
     * Builds a Course holding only the given id.
     */
    public static Course createCourse(String courseId) {
        Course course = new Course();
        course.id = courseId;
        return course;
    }

    /**
     * Writes the class id under the course id only when it differs from the stored value, which
     * saves a write when the same class is chosen again; clazz, course and the current account
     * must be non-null.
     */
    public static void saveSelectedClazz(Context context, Clazz clazz, Course course) {
        String lastClazzId = PreferencesUtil.getString(context, PREF_NAME + "_" + AccountManager.getInstance()
                .getCurrentAccount().getPuid(),course.id, "");
        if (StringUtils.isEqual(lastClazzId, clazz.id)) {
            return;
        }
        PreferencesUtil.putString(context,PREF_NAME + "_" + AccountManager.getInstance()
                .getCurrentAccount().getPuid(), course.id, clazz.id);
    }

    /**
     * Returns "" for a blank course id, or when nothing was saved for this account and course.
     */
    public static String getSelectedClazzId(Context context, String courseId) {
        if (StringUtils.isBlank(courseId)) {
            return "";
        }
        return PreferencesUtil.getString(context, PREF_NAME + "_" + AccountManager.getInstance()
                .getCurrentAccount().getPuid(), courseId, "");
    }

    /**
     * A blank course id returns false without touching preferences.
     */
    public static boolean isClazzSaved(Context context, String courseId) {
        if (StringUtils.isBlank(courseId)) {
            return false;
        }
        return PreferencesUtil.removePreference(context, PREF_NAME + "_" + AccountManager.getInstance()
                .getCurrentAccount().getPuid(), courseId);
    }
}
