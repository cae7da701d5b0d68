/*
 * Fetches one course with its classes and saves edits to a course field, through one lazily
 * created shared instance. fetchCourse builds a complete query URL, lets its parser reduce the
 * response to a Course, and posts that Course to a LiveData kept for the life of the instance.
 * submitCourseInfo does the same for a CourseBaseResponse. Each method returns its LiveData at
 * once, so callers observe it and receive whatever response is posted last; failures post nothing.
 */
package com.elnoren.mobile.fanya.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.api.CourseApi;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class CourseRepository {

    MediatorLiveData<Course> courseLiveData = new MediatorLiveData<>();
    private MediatorLiveData<CourseBaseResponse> baseResponseLiveData = new MediatorLiveData<>();

    private static CourseRepository instance;

    /**
     * The first null check skips locking once the instance exists; the second stops two threads
     * that both passed the first from creating two instances.
     */
    public static CourseRepository getInstance() {
        if (instance == null) {
            synchronized (CourseRepository.class) {
                if (instance == null) {
                    instance = new CourseRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Course> fetchCourse(String courseId) {
        // The fields parameter asks for the course's id, role, name, bbsid, image url, chat id and
        // teacher factor, plus each class's id, name, chat id, bbsid, student count and invite
        // code. parseCourse reads its values from this shape.
        String url = String.format("https://course-api.example/gas/course?id=%s&userid=%s&fields=id,role,name,bbsid,imageurl,chatid,teacherfactor,clazz.fields(id,name,chatid,bbsid,studentcount,invitecode).rankid(1)&view=json", courseId, AccountManager.getInstance().getCurrentAccount().getPuid());
        NetworkManager.getInstance().withParser(new ResponseBodyParser<Course>() {
            @Override
            public Course parse(ResponseBody responseBody) throws IOException {
                return parseCourse(responseBody.string());
            }
        }).withBaseUrl(ServerUrls.commonUrl)
                .create(CourseApi.class)
                .getCourseInfoByUrl(url)
                .enqueue(new Callback<Course>() {
                    @Override
                    public void onResponse(Call<Course> call, Response<Course> response) {
                        // A null body, from a non-2xx response or from parseCourse, is posted as
                        // is, so observers must handle null.
                        courseLiveData.postValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<Course> call, Throwable t) {
                    }
                });
        return courseLiveData;
    }

    /**
     * Returns null for a blank body, a missing or empty data array, or malformed JSON. Otherwise
     * it builds a Course from the first element of data only; for example, a data array holding
     * two courses yields the first one.
     */
    private Course parseCourse(String courseJson) {
        if (StringUtils.isEmpty(courseJson)) {
            return null;
        }
        Course course = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(courseJson);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                JSONObject courseJsonObj = (JSONObject) dataArray.get(0);
                course = new Course();
                course.id = courseJsonObj.optString("id");
                course.role = courseJsonObj.optInt("role");
                course.bbsid = courseJsonObj.optString("bbsid");
                course.name = courseJsonObj.optString("name");
                course.imageurl = courseJsonObj.optString("imageurl");
                course.teacherfactor = courseJsonObj.optString("teacherfactor");
                JSONObject clazzJsonObj = courseJsonObj.optJSONObject("clazz");
                if (clazzJsonObj != null) {
                    Gson gson = GsonProvider.getGson();
                    // optString returns the text of the data value whether it is a JSON string or
                    // an array, and an empty string when it is absent. Gson turns empty text into
                    // null.
                    String clazzData = clazzJsonObj.optString("data");
                    Type clazzListType = new TypeToken<List<Clazz>>() {
                    }.getType();
                    List<Clazz> clazzList = (List<Clazz>) (!(gson instanceof Gson) ? gson.fromJson(clazzData, clazzListType)
                            : NBSGsonInstrumentation.fromJson(gson, clazzData, clazzListType));
                    // A null parse result becomes an empty list, so clazzList is non-null whenever
                    // a clazz object was present. When clazz is absent, clazzList is not assigned
                    // here.
                    clazzList = clazzList == null ? new ArrayList<Clazz>() : clazzList;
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
     * Saves content under key for courseId through updateClassFiled and posts the parsed response
     * to this class's own baseResponseLiveData, a separate stream from the one in
     * CourseManageRepository.
     */
    public LiveData<CourseBaseResponse> submitCourseInfo(String courseId, String key, String content) {
        NetworkManager.getInstance().withParser(new ResponseBodyParser<CourseBaseResponse>() {
            @Override
            public CourseBaseResponse parse(ResponseBody responseBody) throws IOException {
                Gson gson = GsonProvider.getGson();
                String json = responseBody.string();
                return (!(gson instanceof Gson) ? gson.fromJson(json, CourseBaseResponse.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CourseBaseResponse.class));
            }
        }).withBaseUrl(ServerUrls.commonUrl)
                .create(CourseApi.class)
                .updateClassFiled(courseId, key, content)
                .enqueue(new Callback<CourseBaseResponse>() {
                    @Override
                    public void onResponse(Call<CourseBaseResponse> call, Response<CourseBaseResponse> response) {
                        baseResponseLiveData.postValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<CourseBaseResponse> call, Throwable t) {
                    }
                });
        return baseResponseLiveData;
    }

}
