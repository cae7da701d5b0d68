/*
 * Creates a group from a typed name in one folder. A tap on the button checks the name, parks it
 * in pendingItem and posts CreatePendingRunnable, which passes it to handlePending later on the UI
 * thread. handlePending sends the form POST on a new thread, errorOf turns the response into null
 * or a reason, and onCreated applies that back on the UI thread. The button stays disabled from
 * the request until its answer, and pendingItem is cleared as soon as a request starts, so one
 * parked name sends at most one request.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a group with the name the user types, in the folder given by the "folderid" extra ("0"
 * for the top level). On success the group list is reloaded and the screen closes.
 */
public class CreateNewGroupActivity extends KeyboardAwareActivity {

    /** The group service's create endpoint (form POST: puid, name, folderId). */
    static final String CREATE_GROUP_URL = "http://group.example/apis/group/createCircle";

    /** The name waiting to be created; the posted task reads it when it runs. */
    String pendingItem;
    private String folderId;
    private EditText nameEdit;
    private Button createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderId = getIntent().getStringExtra("folderid");
        // An empty or missing extra means the top level, "0", which is sent as folderId.
        if (TextUtils.isEmpty(folderId)) {
            folderId = "0";
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(this);
        nameEdit.setId(R.id.etName);
        nameEdit.setHint(R.string.group_name_hint);
        createButton = new Button(this);
        createButton.setId(R.id.btnRight);
        createButton.setText(R.string.group_create);
        root.addView(nameEdit);
        root.addView(createButton);
        setContentView(root);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name made only of spaces counts as empty and is refused with the
                // hint.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(CreateNewGroupActivity.this, R.string.group_name_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The runnable reads this field when it runs, not the name at tap time; two taps
                // before it runs post two runnables, but the first clears the field, so the second
                // finds null and stops in handlePending.
                pendingItem = name;
                hideKeyboard();
                // Defers the request to a later turn of the UI thread instead of starting it
                // inside this click.
                v.post(new CreatePendingRunnable(CreateNewGroupActivity.this));
            }
        });
    }

    /**
     * Posts the group of the given name.
     */
    void handlePending(final String name) {
        // Also stops once the screen is finishing, so no request starts for a closing screen.
        if (TextUtils.isEmpty(name) || isFinishing()) {
            return;
        }
        pendingItem = null;
        // Re-enabled only in onCreated, which blocks new taps until the server answers.
        createButton.setEnabled(false);
        final List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("folderId", folderId));
        // The load runs off the UI thread; its outcome is moved back with runOnUiThread because
        // onCreated touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = new LoaderHelper().load(getApplicationContext(), CREATE_GROUP_URL, params, null);
                // errorOf runs here on the worker thread; only its string crosses to the UI
                // thread.
                final String error = errorOf(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCreated(error);
                    }
                });
            }
        }).start();
    }

    /**
     * Null when the server answered result 1, else the reason to show.
     */
    static String errorOf(Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            // Any result other than 1, including a missing field (optInt gives 0), counts as
            // failure.
            if (json.optInt("result") == 1) {
                return null;
            }
            String message = json.optString("errorMsg");
            // For example {"result":0,"errorMsg":"","msg":"exists"} gives "exists"; when both are
            // empty the reason is "", which onCreated shows as group_create_failed.
            return TextUtils.isEmpty(message) ? json.optString("msg") : message;
        } catch (Exception e) {
            // A body that does not parse as a JSON object falls back to the Result's own message,
            // or "" when that is empty.
            return TextUtils.isEmpty(result.getMessage()) ? "" : result.getMessage();
        }
    }

    private void onCreated(String error) {
        // The answer can arrive after the screen started closing; then no view is touched.
        if (isFinishing()) {
            return;
        }
        createButton.setEnabled(true);
        if (error == null) {
            // Refreshes the shared group list before the screen returns RESULT_OK and closes.
            GroupManager.getInstance(this).loadGroupList(this, GroupManager.LoadMode.REFRESH);
            setResult(RESULT_OK);
            finish();
        } else {
            // An empty reason shows the generic failure text instead of a blank toast.
            Toast.makeText(this, TextUtils.isEmpty(error) ? getString(R.string.group_create_failed) : error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads pendingItem only when run, so the name used is the field's value at that moment.
     */
    static class CreatePendingRunnable implements Runnable {
        final CreateNewGroupActivity activity;

        CreatePendingRunnable(CreateNewGroupActivity activity) {
            this.activity = activity;
        }

        public void run() {
            this.activity.handlePending(this.activity.pendingItem);
        }
    }
}
