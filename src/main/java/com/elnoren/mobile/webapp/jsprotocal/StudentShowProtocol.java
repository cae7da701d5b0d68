/*
 * Answers the page's call by starting StudentShowScreenActivity from the activity given at
 * construction. The JSON argument is ignored, and nothing is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.intelligentclassroom.StudentShowScreenActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 * 学生屏幕秀
 */
@JsProtocol(protocolName = "CLIENT_STUDENT_SHOW")
public class StudentShowProtocol extends BaseJsProtocol {

    private Activity activity;

    public StudentShowProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    @Override
    public void handleProtocol(String json) {
        Intent intent = new Intent(activity, StudentShowScreenActivity.class);
        activity.startActivity(intent);
    }
}
