/*
 * Loads a course's teacher and assistant lists and its assistant permission settings, and sends a
 * course status change, all through one lazily created shared instance. Each public method builds
 * a request through NetworkManager with an inline parser that turns the raw response body into the
 * target type, enqueues it, and at once returns a LiveData field that the callback fills later
 * with postValue. The three LiveData fields live as long as the instance, so every caller of the
 * same method shares one stream and sees whichever response was posted last. Failed requests post
 * nothing.
 */
package com.elnoren.mobile.fanya.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.CourseTeacher;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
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
public class CourseManageRepository {

    /**
     * These three streams are created once with the instance and reused by every call of the
     * matching method, so an observer of one call also receives the results of later calls.
     */
    MediatorLiveData<List<CourseManageItem>> manageItemsLiveData = new MediatorLiveData<>();
    private MediatorLiveData<List<CourseAuthority>> authoritiesLiveData = new MediatorLiveData<>();
    private MediatorLiveData<CourseBaseResponse> baseResponseLiveData = new MediatorLiveData<>();

    private static CourseManageRepository instance;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static CourseManageRepository getInstance() {
        if (instance == null) {
            synchronized (CourseManageRepository.class) {
                if (instance == null) {
                    instance = new CourseManageRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Requests the teacher list for courseId and returns manageItemsLiveData at once, before any
     * data arrives. The parser runs on the raw body, so the flattened rows are already built when
     * the callback gets them.
     */
    public LiveData<List<CourseManageItem>> fetchManageItems(String courseId) {
        NetworkManager.getInstance().withParser(new ResponseBodyParser<List<CourseManageItem>>() {
            @Override
            public List<CourseManageItem> parse(ResponseBody responseBody) throws IOException {
                return parseManageItems(responseBody.string());
            }
        }).withBaseUrl(ServerUrls.commonUrl)
                .create(CourseApi.class)
                .getTeachers(courseId)
                .enqueue(new Callback<List<CourseManageItem>>() {
                    @Override
                    public void onResponse(Call<List<CourseManageItem>> call, Response<List<CourseManageItem>> response) {
                        // postValue can be called from any thread and hands the value to observers
                        // on the main thread. Retrofit gives a null body for a non-2xx response,
                        // so null can be posted here.
                        manageItemsLiveData.postValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<List<CourseManageItem>> call, Throwable t) {
                    }
                });
        return manageItemsLiveData;
    }

    /**
     * Flattens the response into one list: a teacher header row, one row per teacher, then an
     * assistant header row and one row per assistant. Example: two teachers and no assistants give
     * four rows, namely the teacher header marked not empty, two teacher rows, and the assistant
     * header marked empty. A blank body or a result other than 1 gives an empty list, and a
     * JSONException keeps whatever rows were added before it.
     */
    private List<CourseManageItem> parseManageItems(String responseBody) {
        List<CourseManageItem> courseItems = new ArrayList<>();
        if (StringUtils.isEmpty(responseBody)) {
            return courseItems;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseBody);
            int result = jsonObject.optInt("result");
            if (result == 1) {
                JSONObject dataObj = jsonObject.optJSONObject("data");
                JSONArray array = dataObj.optJSONArray("teamTeacherList");
                CourseManageItem teacherTitle = new CourseManageItem();
                // header row of the teacher section
                teacherTitle.setType(CourseManageItem.COURSE_TEACHER_TEAM);
                // The header is added even when the array is empty; its empty flag records whether
                // any member rows follow it.
                if (array.length() > 0) {
                    teacherTitle.setEmpty(false);
                } else {
                    teacherTitle.setEmpty(true);
                }
                courseItems.add(teacherTitle);
                for (int i = 0; i < array.length(); i++) {
                    Gson gson = GsonProvider.getGson();
                    // Each array element is turned back into JSON text and deserialized on its own
                    // into a CourseTeacher.
                    String teacherJson = array.get(i).toString();
                    CourseTeacher courseTeacher = (!(gson instanceof Gson)
                            ? gson.fromJson(teacherJson, CourseTeacher.class)
                            : NBSGsonInstrumentation.fromJson(gson, teacherJson, CourseTeacher.class));
                    CourseManageItem manageItem = new CourseManageItem();
                    // member row
                    manageItem.setType(CourseManageItem.COURSE_TEACHER_ITEM);
                    manageItem.setCourseTeacher(courseTeacher);
                    courseItems.add(manageItem);
                }
                JSONArray assistantArray = dataObj.optJSONArray("teamAssistantList");
                CourseManageItem assistantTitle = new CourseManageItem();
                // header row of the assistant section
                assistantTitle.setType(CourseManageItem.COURSE_ASSISTANT_TEAM);
                if (assistantArray.length() > 0) {
                    assistantTitle.setEmpty(false);
                } else {
                    assistantTitle.setEmpty(true);
                }
                courseItems.add(assistantTitle);
                for (int j = 0; j < assistantArray.length(); j++) {
                    Gson gson = GsonProvider.getGson();
                    String assistantJson = assistantArray.get(j).toString();
                    CourseTeacher courseTeacher = (!(gson instanceof Gson)
                            ? gson.fromJson(assistantJson, CourseTeacher.class)
                            : NBSGsonInstrumentation.fromJson(gson, assistantJson, CourseTeacher.class));
                    CourseManageItem manageItem = new CourseManageItem();
                    // Assistant rows reuse the teacher row type, so only their place after the
                    // assistant header sets them apart from teacher rows.
                    manageItem.setType(CourseManageItem.COURSE_TEACHER_ITEM);
                    manageItem.setCourseTeacher(courseTeacher);
                    courseItems.add(manageItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseItems;
    }

    /**
     * The request URL is built from courseId and the current account's puid. getCurrentAccount()
     * is dereferenced directly, so it must return an account when this runs.
     */
    public LiveData<List<CourseAuthority>> fetchAuthorities(String courseId) {
        String url = FanyaUrls.assistantAuthSettingUrl(courseId, AccountManager.getInstance().getCurrentAccount().getPuid());
        NetworkManager.getInstance().withParser(new ResponseBodyParser<List<CourseAuthority>>() {
            @Override
            public List<CourseAuthority> parse(ResponseBody responseBody) throws IOException {
                return parseAuthorities(responseBody.string());
            }
        }).withBaseUrl(ServerUrls.commonUrl)
                .create(CourseApi.class)
                .getAuthorityListByUrl(url)
                .enqueue(new Callback<List<CourseAuthority>>() {
                    @Override
                    public void onResponse(Call<List<CourseAuthority>> call, Response<List<CourseAuthority>> response) {
                        authoritiesLiveData.postValue(response.body());
                    }

                    @Override
                    public void onFailure(Call<List<CourseAuthority>> call, Throwable t) {
                    }
                });
        return authoritiesLiveData;
    }

    /**
     * Unlike parseManageItems, this checks no result code: any body with a data array is
     * deserialized whole into CourseAuthority objects. A blank body, a missing data field or
     * malformed JSON gives an empty list.
     */
    private List<CourseAuthority> parseAuthorities(String responseBody) {
        List<CourseAuthority> authorities = new ArrayList<>();
        if (StringUtils.isEmpty(responseBody)) {
            return authorities;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(responseBody);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                Gson gson = GsonProvider.getGson();
                String arrayJson;
                if (!(jsonArray instanceof JSONArray)) {
                    arrayJson = jsonArray.toString();
                } else {
                    arrayJson = NBSJSONArrayInstrumentation.toString(jsonArray);
                }
                // The anonymous TypeToken subclass keeps the List element type at runtime, which
                // Gson needs to build CourseAuthority items rather than generic maps.
                Type authorityListType = new TypeToken<List<CourseAuthority>>() {
                }.getType();
                authorities = (List<CourseAuthority>) (!(gson instanceof Gson) ? gson.fromJson(arrayJson, authorityListType)
                        : NBSGsonInstrumentation.fromJson(gson, arrayJson, authorityListType));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorities;
    }

    /**
     * Sends params for courseId to the remove endpoint and maps the whole body straight to
     * CourseBaseResponse. The result goes to baseResponseLiveData, which is shared with every
     * later call.
     */
    public LiveData<CourseBaseResponse> updateCourseStatus(String courseId, String params) {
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
                .removeAssistantOrTeacher(courseId, params)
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
