/*
 * Creates a class in a course, or renames an existing class when one is passed in. onCreate fills
 * the name field from that class. save() checks the name, builds a GET URL from the FanyaUrls
 * templates and sends it on a background thread. onSaved() reads the JSON reply and either shows a
 * message or returns the class and finishes.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.HttpUtils;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Creates a class in the course of the "courseInfo" extra, or renames the class of the
 * "classInfo" extra; "title" is the screen's title. On success the class comes back as the
 * "clazz" extra of the result.
 */
public class CreateClassActivity extends KeyboardAwareActivity {

    private Course course;
    /**
     * Null means create mode, and non-null means rename mode; every later step branches on this.
     */
    private Clazz clazz;
    private EditText nameEdit;
    private View okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        course = getIntent().getParcelableExtra("courseInfo");
        clazz = getIntent().getParcelableExtra("classInfo");
        // Both URL templates need the course id, so without a course the screen closes.
        if (course == null) {
            finish();
            return;
        }
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        String title = getIntent().getStringExtra("title");
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
        nameEdit = (EditText) findViewById(R.id.et_class_name);
        if (clazz != null) {
            nameEdit.setText(clazz.name);
        }
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        View back = findViewById(R.id.btnBack);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void save() {
        // The name is trimmed, so a name of only spaces counts as empty.
        final String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.create_class_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final String url;
        try {
            // The name is encoded so spaces and non-ASCII text fit in the query; URLEncoder turns
            // a space into "+". Java always supports UTF-8, so the catch below does not run in
            // practice.
            String encoded = URLEncoder.encode(name, "UTF-8");
            // The create template takes the course id, the name and 1; the rename template also
            // takes the class id, after the course id.
            url = clazz == null
                    ? String.format(FanyaUrls.createClazzUrl(), course.id, encoded, 1)
                    : String.format(FanyaUrls.editClazzNameUrl(), course.id, clazz.id, encoded, 1);
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // Disabling OK stops a second request while one is running. The button is enabled again
        // only if the activity is still open when the reply comes.
        okButton.setEnabled(false);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return HttpUtils.httpGet(url, null);
            }

            @Override
            protected void onPostExecute(String response) {
                if (isFinishing()) {
                    return;
                }
                okButton.setEnabled(true);
                onSaved(name, response);
            }
        }.execute();
    }

    /**
     * The server answers {"result": 1, "data": {"id": ...}} on success and a "msg" or "errorMsg"
     * otherwise.
     */
    private void onSaved(String name, String response) {
        JSONObject json = null;
        try {
            // A null reply or one that is not JSON both end as json == null, and so as the generic
            // failure message.
            json = response == null ? null : new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (json == null || json.optInt("result") != 1) {
            // "msg" is preferred, and "errorMsg" is used when "msg" is missing. For example,
            // {"result":0,"errorMsg":"x"} shows "x". An empty text falls back to the generic
            // string.
            String msg = json == null ? null : json.optString("msg", json.optString("errorMsg"));
            Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.create_class_failed) : msg,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // When renaming, the passed-in class is updated and returned. It keeps its id unless the
        // reply carries a new one in data.id.
        Clazz result = clazz != null ? clazz : new Clazz();
        JSONObject data = json.optJSONObject("data");
        if (data != null && data.has("id")) {
            result.id = data.optString("id");
        }
        result.name = name;
        // Setting both the course id and the course object hands the caller a class tied to its
        // course.
        result.courseid = course.id;
        result.course = course;
        Intent intent = new Intent();
        intent.putExtra("clazz", (Parcelable) result);
        setResult(RESULT_OK, intent);
        finish();
    }
}
