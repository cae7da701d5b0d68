/*
 * Sends the persons picked in the member picker to the server as new members of a course class,
 * with an optional verification message. onCreate reads the extras set by start and takes the
 * picked persons from SelectedAttentionCache. It leaves at once when there are no persons or no
 * course id. The send button runs send on a background thread, which builds a multipart form,
 * posts it and hands the raw reply to onSent on the main thread. onSent closes the screen in every
 * case, with RESULT_OK only when the reply's result is 1.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Adds the persons chosen in the member picker (handed over through SelectedAttentionCache) to a
 * course class, with the verification message the user writes here when the class asks for one.
 * Closes with RESULT_OK when the server accepts the request.
 */
public class AddCourseStudentDialogActivity extends BaseActivity {

    private String classId;
    private String courseId;
    private boolean needVerification;
    private int memberType;
    private ArrayList<ContactPersonInfo> persons;
    private EditText messageInput;

    /**
     * The extra keys put here must match those read in onCreate. The outcome comes back to the
     * caller's onActivityResult under requestCode.
     */
    public static void start(Activity activity, String classId, String courseId, boolean needVerification,
                             int memberType, int requestCode) {
        Intent intent = new Intent(activity, AddCourseStudentDialogActivity.class);
        intent.putExtra("classId", classId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("needVerification", needVerification);
        intent.putExtra("memberType", memberType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getIntent().getStringExtra("classId");
        courseId = getIntent().getStringExtra("courseId");
        needVerification = getIntent().getBooleanExtra("needVerification", false);
        memberType = getIntent().getIntExtra("memberType", 0);
        // The persons come from the cache the picker fills, not from an intent extra.
        persons = SelectedAttentionCache.loadSelectedItemsCached(true);
        if (persons == null || persons.isEmpty() || TextUtils.isEmpty(courseId)) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        messageInput = new EditText(this);
        // The message field is only shown when the class asks for verification. send always reads
        // it, but the message is posted only in that case.
        messageInput.setVisibility(needVerification ? View.VISIBLE : View.GONE);
        root.addView(messageInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button sendButton = new Button(this);
        sendButton.setText(R.string.contacts_dept_save);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so a second tap cannot post the same members again while the
                // first request runs.
                v.setEnabled(false);
                send(messageInput.getText().toString());
            }
        });
        root.addView(sendButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void send(final String message) {
        // The network call runs on a plain thread, off the main thread. Any exception leaves
        // response null, which onSent treats as an error.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    JSONArray memberInfo = new JSONArray();
                    for (ContactPersonInfo person : persons) {
                        // Persons without a puid are left out. For example, three picked persons,
                        // one with an empty puid, give a memberInfo array of two objects.
                        if (person != null && !TextUtils.isEmpty(person.getPuid())) {
                            JSONObject obj = new JSONObject();
                            obj.put("uid", person.getPuid());
                            obj.put("uname", person.getUname());
                            obj.put("name", person.getName());
                            obj.put("email", person.getEmail());
                            obj.put("phone", person.getPhone());
                            memberInfo.put(obj);
                        }
                    }
                    // The array is wrapped as an object under the key memberInfo and sent as text
                    // in a form part of the same name.
                    JSONObject wrapper = new JSONObject();
                    wrapper.put("memberInfo", memberInfo);
                    Charset utf8 = Charset.forName("UTF-8");
                    MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    // A missing classId goes as an empty string, since StringBody needs text.
                    // courseId was checked non-empty in onCreate.
                    entity.addPart("classId", new StringBody(classId == null ? "" : classId, utf8));
                    entity.addPart("courseId", new StringBody(courseId, utf8));
                    // Numbers and flags are sent as text: memberType 2 becomes "2", and
                    // needVerification becomes "true" or "false".
                    entity.addPart("memberType", new StringBody(memberType + "", utf8));
                    entity.addPart("needVerification", new StringBody(needVerification + "", utf8));
                    if (needVerification) {
                        entity.addPart("msgContent", new StringBody(message, utf8));
                    }
                    entity.addPart("memberInfo", new StringBody(wrapper.toString(), utf8));
                    // The verification flag chooses the endpoint as well as whether msgContent is
                    // sent.
                    String url = needVerification ? ApiUrls.addCourseMemberWithVerifyUrl() : ApiUrls.addCourseMemberUrl();
                    response = NetworkUtils.post(url, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String content = response;
                // A Handler on the main looper moves the reply back to the UI thread, where toasts
                // and finish have to run.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onSent(content);
                    }
                });
            }
        }).start();
    }

    private void onSent(String content) {
        // The user may have left while the request ran; nothing is shown then.
        if (isFinishing()) {
            return;
        }
        JSONObject obj = null;
        try {
            // An empty or non-JSON reply leaves obj null and falls to the error branch.
            obj = TextUtils.isEmpty(content) ? null : new JSONObject(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (obj != null && obj.optInt("result") == 1) {
            String msg = obj.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils2.showToast(this, msg);
            }
            setResult(RESULT_OK);
            finish();
        } else {
            // Shows the server's errorMsg when there is one, otherwise a generic error text. The
            // screen closes without setting a result, so the caller gets Android's default
            // cancelled result.
            String msg = obj != null ? obj.optString("errorMsg") : null;
            ToastUtils2.showToast(this, TextUtils.isEmpty(msg) ? getString(R.string.exception_data_get_error) : msg);
            finish();
        }
    }
}
