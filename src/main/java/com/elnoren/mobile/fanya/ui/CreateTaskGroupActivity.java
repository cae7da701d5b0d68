/*
 * Creates a task group of the "course" extra on a screen built in code from a name field and an OK
 * button. create() checks the name, disables the button and posts a multipart form with OkHttp on
 * a background thread. onPostExecute reads the JSON reply and either returns the new TaskGroup or
 * shows an error, enabling the button again in both cases.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.fanya.TaskGroup;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ToastUtils2;

import org.json.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names a new task group of the "course" extra and creates it on the server (the same form the
 * group picker posts: name, uid, courseId). The created group goes back under "group" with
 * RESULT_OK.
 */
public class CreateTaskGroupActivity extends KeyboardAwareActivity {

    private Course course;
    private EditText nameInput;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be null; the form then sends an empty courseId.
        course = getIntent().getParcelableExtra("course");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        saveButton = new Button(this);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
        root.addView(nameInput);
        root.addView(saveButton);
        setContentView(root);
    }

    private void create() {
        final String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showText(this, R.string.group_name_not_null);
            return;
        }
        // OK stays disabled until the reply is handled, so one group is not posted twice.
        saveButton.setEnabled(false);
        new AsyncTask<Void, Void, JSONObject>() {
            // Set on the background thread when the request fails, and read in onPostExecute,
            // which AsyncTask runs after doInBackground.
            private String error;

            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("name", name)
                            .addFormDataPart("courseId", course == null || course.id == null ? "" : course.id);
                    // "uid" is added only when the current account has a non-empty puid.
                    String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                    if (!TextUtils.isEmpty(puid)) {
                        body.addFormDataPart("uid", puid);
                    }
                    Request request = new Request.Builder().url(FanyaUrls.getAddTaskGroupUrl())
                            .post(body.build()).build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    // The response is closed even when reading or parsing the body throws; that
                    // exception is caught below like a network error.
                    try {
                        return new JSONObject(response.body().string());
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    // Some exceptions have no message, so their toString() is shown instead.
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                saveButton.setEnabled(true);
                // Only "status" 1 counts as success. The id is 0 when the reply has no "id", and
                // the name falls back to the one typed.
                if (json != null && json.optInt("status") == 1) {
                    TaskGroup group = new TaskGroup();
                    group.setId(json.optLong("id"));
                    group.setName(json.optString("name", name));
                    Intent data = new Intent();
                    data.putExtra("group", group);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // A JSON reply shows its "messages" text, which is empty when that key is
                    // missing. No JSON shows the exception text.
                    ToastUtils2.showText(CreateTaskGroupActivity.this, json != null ? json.optString("messages") : error);
                }
            }
        }.execute();
    }
}
