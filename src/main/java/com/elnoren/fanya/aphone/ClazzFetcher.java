/*
 * Loads one class record by id and hands it to a caller's observer. fetchClazz builds a StudyApi
 * client whose response body goes through parseClazz instead of the default conversion. It
 * requests a fixed field list that includes nested course fields and observes the LiveData on the
 * given context, which must be a LifecycleOwner. Successful data reaches the observer, failures
 * are shown through the response, and loading states are ignored. copyClazz builds new Clazz and
 * Course objects from selected fields of existing ones.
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
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ClazzFetcher {

    /**
     * The cast to LifecycleOwner throws ClassCastException if the context is not one, for example
     * an application context.
     */
    public static void fetchClazz(Context context, String clazzId, Observer<Clazz> observer) {
        NetworkManager.getInstance()
                .withParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody responseBody) throws IOException {
                        return parseBody(responseBody);
                    }

                    // Reads the whole body as a string before parsing; the returned Clazz becomes
                    // response.data.
                    public Clazz parseBody(ResponseBody responseBody) throws IOException {
                        return parseClazz(responseBody.string());
                    }
                }).baseUrl(StudyApi.BASE_URL)
                .create(StudyApi.class).getClazz(clazzId, "id,bbsid,classscore,isstart," +
                "chatid,name,state,isthirdaq,isfiled,information,discuss,course." +
                "fields(id,name,imageurl)", "json")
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
     * Reads the first element of the top-level "data" array. Returns null for an empty body;
     * otherwise it returns a Clazz that stays without fields when "data" is missing or empty. For
     * {"data":[{"id":"7","name":"A","course":{"data":[{"id":"3"}]}}]} the result has id "7", name
     * "A" and a course with id "3". On a JSONException the trace is printed and the partly filled
     * Clazz is returned.
     */
    private static Clazz parseClazz(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        Clazz clazz = null;
        try {
            clazz = new Clazz();
            Course course = new Course();
            JSONObject object1 = NBSJSONObjectInstrumentation.init(json);
            JSONArray array = object1.optJSONArray("data");
            if (array != null && array.length() > 0) {
                JSONObject object2 = (JSONObject) array.get(0);
                clazz.id = object2.optString("id");
                clazz.chatid = object2.optString("chatid");
                clazz.bbsid = object2.optString("bbsid");
                clazz.name = object2.optString("name");

                JSONObject object_course = object2.optJSONObject("course");
                // optJSONObject returns null when "course" is absent; the course then stays empty.
                JSONArray array_course = object_course != null ? object_course.optJSONArray("data") : null;
                if (array_course != null && array_course.length() > 0) {
                    JSONObject object3 = (JSONObject) array_course.get(0);
                    course.id = object3.optString("id");
                    course.imageurl = object3.optString("imageurl");
                    course.name = object3.optString("name");
                }
                // The course is attached whenever "data" had an element, even when course.data was
                // absent, which leaves an empty Course.
                clazz.course = course;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Copies id, chatid and name from the class, and id, isMirror, teacherfactor, name and
     * imageurl from the course; other fields keep their defaults. Both arguments must be non-null.
     */
    public static Clazz copyClazz(Clazz clazz, Course course) {
        Clazz clazz1 = new Clazz();
        clazz1.id = clazz.id;
        clazz1.chatid = clazz.chatid;
        clazz1.name = clazz.name;
        Course course1 = new Course();
        course1.id = course.id;
        course1.isMirror = course.isMirror;
        course1.teacherfactor = course.teacherfactor;
        course1.name = course.name;
        course1.imageurl = course.imageurl;
        clazz1.course = course1;
        return clazz1;
    }
}
