/*
 * Opens HomeworkStudentsActivity for CLIENT_TEACHER_OPEN_COMPLETE_PROCESS, the teacher's view of
 * completion. The payload's courseid, clazzid, knowledgeid and jobid are forwarded as string
 * extras under the same names, and totalstu is forwarded as the int extra students.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.fanya.ui.HomeworkStudentsActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 查看完成情况
 */
@JsProtocol(protocolName = "CLIENT_TEACHER_OPEN_COMPLETE_PROCESS")
@NBSInstrumented
public class CompleteProcessHandler extends BaseJsProtocol {

    public CompleteProcessHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        // There is no empty check here; a payload that fails to parse lands in the catch block and
        // nothing opens.
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(protocol);
            // Missing keys become empty strings, and a missing totalstu becomes 0, so absent
            // fields do not stop the launch once the JSON parses.
            String courseid = jsonObject.optString("courseid");
            String clazzid = jsonObject.optString("clazzid");
            String knowledgeid = jsonObject.optString("knowledgeid");
            String jobid = jsonObject.optString("jobid");
            int students = jsonObject.optInt("totalstu");
            Intent intent = new Intent(activity, HomeworkStudentsActivity.class);
            intent.putExtra("courseid", courseid);
            intent.putExtra("clazzid", clazzid);
            intent.putExtra("knowledgeid", knowledgeid);
            intent.putExtra("jobid", jobid);
            intent.putExtra("students", students);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
