/*
 * Edits one department name and posts it to the department API, in one of two modes chosen by the
 * "dept" extra. With it, the request renames that department; without it, a new department is
 * created under pid. save checks the name, picks the path and parameters, and enqueues the call.
 * The reply reaches onSaved on the main thread. On result 1, onSaved sets the shared refresh flag
 * and closes; otherwise it shows the server's message and keeps the screen open.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.api.DeptApi;
import com.gartetor.to.TData;
import com.gartetor.util.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates a department under "pid" (a team department when "newTeamDept" is 2), or renames the
 * department given in "dept". On success the department lists are told to reload from the server
 * (BuildDeptActivity.needRefresh) and the screen closes with RESULT_OK.
 */
public class BuildNewDeptActivity extends BaseActivity {

    private EditText nameInput;
    private ContactsDepartmentInfo department;
    private String pid;
    private int newTeamDept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null department switches every later step to rename mode.
        department = getIntent().getParcelableExtra("dept");
        pid = getIntent().getStringExtra("pid");
        // Defaults to 0, so only an explicit 2 asks for a team department.
        newTeamDept = getIntent().getIntExtra("newTeamDept", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        nameInput.setHint(R.string.contacts_dept_name_hint);
        if (department != null) {
            nameInput.setText(department.getName());
        }
        root.addView(nameInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        Button saveButton = new Button(this);
        saveButton.setText(R.string.contacts_dept_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void save() {
        // Trimmed, so a name of only spaces counts as empty and nothing is sent.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showResToast(this, R.string.message_create_group_name_null);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        String path;
        // Rename sends only deptid. Create sends pid (empty when absent) and needCode: newTeamDept
        // 2 gives "1", any other value gives "0".
        if (department != null) {
            path = "updateDept";
            params.put("deptid", department.getId());
        } else {
            path = "createDept";
            params.put("pid", pid == null ? "" : pid);
            params.put("needCode", newTeamDept == 2 ? "1" : "0");
        }
        // The API is built afresh for each save from NetworkManager's Retrofit builder and the
        // department base URL. path names the endpoint that updateDeptByUrl calls.
        DeptApi api = NetworkManager.createRetrofit().build(DeptApi.BASE_URL).create(DeptApi.class);
        api.updateDeptByUrl(path, name, params).enqueue(new Callback<TData<String>>() {
            @Override
            public void onResponse(Call<TData<String>> call, final Response<TData<String>> response) {
                // Retrofit may answer on its own thread (no Android platform executor): the screen is
                // updated on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSaved(name, response.body());
                    }
                });
            }

            @Override
            public void onFailure(Call<TData<String>> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure leaves the screen open with the typed name, so the
                        // user can save again.
                        ToastUtils2.showToast(BuildNewDeptActivity.this, getString(R.string.exception_data_get_error));
                    }
                });
            }
        });
    }

    private void onSaved(String name, TData<String> data) {
        if (data != null && data.getResult() == 1) {
            if (department != null) {
                // The held department gets the new name so it matches what the server accepted.
                department.setName(name);
            }
            BuildDeptActivity.needRefresh = true;
            setResult(RESULT_OK);
            finish();
        } else {
            // A reply with no body, or a result other than 1, shows the server's errorMsg, or a
            // generic text when there is none.
            String msg = data != null ? data.getErrorMsg() : null;
            ToastUtils2.showToast(BuildNewDeptActivity.this,
                    TextUtils.isEmpty(msg) ? getString(R.string.exception_data_get_error) : msg);
        }
    }
}
