/*
 * Shows a name field and a save button. readGroup fills in groupId and the current name when the
 * intent carries a group, and save then sends a create request if groupId is still null, or a
 * rename request if it is not. Only a reply with result 1 posts PersonGroupChangedEvent and
 * finishes with RESULT_OK; any other reply leaves the screen open with a toast.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.event.PersonGroupChangedEvent;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates a person group, or renames the one given in "personGroup". On success the group lists
 * are told (PersonGroupChangedEvent) and the screen closes with RESULT_OK.
 */
public class ModifyPersonGroupActivity extends BaseActivity {

    protected EditText nameInput;
    /** The id of the group to rename, null to create one. */
    protected String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        nameInput = new EditText(this);
        nameInput.setSingleLine(true);
        nameInput.setHint(R.string.contacts_group_name_hint);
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
        // Must come after nameInput is created, since readGroup writes the existing name into it.
        readGroup();
    }

    /** Takes the group to rename from the intent. */
    protected void readGroup() {
        com.elnoren.study.contacts.PersonGroup group = getIntent().getParcelableExtra("personGroup");
        if (group != null) {
            // The id becomes a string for the rename URL. With no "personGroup" extra, groupId
            // stays null and the screen creates a group.
            groupId = String.valueOf(group.getId());
            nameInput.setText(group.getName());
        }
    }

    private void save() {
        // Trimmed, so a name made only of spaces counts as empty and is rejected before any
        // request is made.
        String name = nameInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.showResToast(this, R.string.message_create_group_name_null);
            return;
        }
        String url = groupId == null ? ApiUrls.getCreateGroupUrl(name) : ApiUrls.getRenameGroupUrl(groupId, name);
        new ListRequestTask<ContactPersonInfo>(this, url, ContactPersonInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TDataList<?> response = (TDataList<?>) result;
                if (response == null || response.getResult() != 1) {
                    // Uses the server's message when there is one, and falls back to the generic
                    // data error text when the reply is null or its message is empty.
                    ToastUtils2.showToast(ModifyPersonGroupActivity.this,
                            response != null && !TextUtils.isEmpty(response.getErrorMsg())
                                    ? response.getErrorMsg() : getString(R.string.exception_data_get_error));
                    return;
                }
                // Posted before finish so that screens subscribed on the EventBus learn of the
                // change.
                EventBus.getDefault().post(new PersonGroupChangedEvent());
                setResult(RESULT_OK);
                finish();
            }
        }).execute();
    }
}
