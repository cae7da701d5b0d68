/*
 * Lets a web page pick tasks from a course's mission library and receive them back for
 * CLIENT_OPEN_ACTIVE_REPOSITORY. Control runs through handleProtocol, parseRequest and loadTasks,
 * then later through the launcher callback into sendTasks. sendTasks serializes the list and fires
 * it to the page with triggerEvent. No state is kept between these steps, and each callback
 * carries its own task list. Exceptions are caught and printed in parseRequest and sendTasks.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.MissionLibraryLauncher;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_ACTIVE_REPOSITORY")
@NBSInstrumented
public class ActiveRepositoryHandler extends BaseJsProtocol {

    private static final int REQUEST_CODE = 0x4090;

    public ActiveRepositoryHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String query) {
        parseRequest(query);
    }

    private void parseRequest(String query) {
        try {
            // isBlank also stops whitespace-only queries; the check sits inside the try, so any
            // failure after it is caught and printed.
            if (StringUtils.isBlank(query)) return;

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(query);
            String courseId = jsonObject.optString("courseId");
            // The JSON key is "classId", and optString gives "" rather than null for any missing
            // key.
            String clazzId = jsonObject.optString("classId");
            String extraInfo = jsonObject.optString("extraInfo");
            loadTasks(courseId, clazzId, extraInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTasks(String courseId, String clazzId, String extraInfo) {
        MissionLibraryLauncher.launch(activity, courseId, clazzId, extraInfo, new MissionLibraryLauncher.TasksCallback() {
            @Override
            public void onTasksReceived(List<ClassTask> taskList) {
                // Each delivery from the launcher is forwarded to the page as its own event.
                sendTasks(taskList);
            }
        });
    }

    private void sendTasks(List<ClassTask> taskList) {
        // A null list sends nothing, while an empty list still sends an event with "[]" as
        // selectInfo.
        if (taskList == null) return;

        // Gson serializes a new ArrayList holding the same task objects.
        List<ClassTask> list = new ArrayList<>();
        list.addAll(taskList);
        try {
            Gson gson = GsonProvider.getGson();
            String selectInfo = NBSGsonInstrumentation.toJson(gson, list);
            JSONObject jsonObject1 = new JSONObject();
            // selectInfo is JSON text nested as a string value, e.g. {"selectInfo":"[{...}]"}, so
            // the page must parse it a second time.
            jsonObject1.put("selectInfo", selectInfo);
            triggerEvent(NBSJSONObjectInstrumentation.toString(jsonObject1));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
