/*
 * Lists every group from ContactManager except the persons' current one. On a tap it runs two
 * requests in a chain: moveTo adds the persons to the tapped group, and only when that succeeds
 * does removeFromOldGroup take them out of fromGroup. done is reached only after the last needed
 * step succeeds; it posts PersonGroupChangedEvent and finishes with RESULT_OK. A failed step shows
 * the server's message and leaves the screen open.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.event.PersonGroupChangedEvent;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.util.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves persons ("list_person") out of their person group ("personGroup", absent when they are in
 * none) into the group the user taps: the persons are added to the chosen group, then removed
 * from the old one; the group lists are told (PersonGroupChangedEvent) and the screen closes with
 * RESULT_OK.
 */
public class MovePersonToPersonGroupActivity extends BaseActivity {

    private List<ContactPersonInfo> persons;
    private PersonGroup fromGroup;
    /**
     * Filled in step with the adapter's names, so a tapped position indexes the matching group.
     */
    private List<PersonGroup> groups = new ArrayList<PersonGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        persons = getIntent().getParcelableArrayListExtra("list_person");
        if (persons == null) {
            persons = new ArrayList<ContactPersonInfo>();
        }
        fromGroup = getIntent().getParcelableExtra("personGroup");
        List<String> names = new ArrayList<String>();
        for (PersonGroup group : ContactManager.getGroupList()) {
            // Leaves out the source group, so the persons cannot be moved into the group they are
            // already in. With no "personGroup" extra, every group is listed.
            if (fromGroup == null || group.getId() != fromGroup.getId()) {
                groups.add(group);
                names.add(group.getName());
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveTo(groups.get(position));
            }
        });
        setContentView(listView);
    }

    private String uids() {
        StringBuilder ids = new StringBuilder();
        for (ContactPersonInfo person : persons) {
            // Each uid is followed by a comma, so uids 7 and 9 give "7,9,". An empty persons list
            // gives an empty string.
            ids.append(person.getUid()).append(",");
        }
        return ids.toString();
    }

    private void moveTo(final PersonGroup target) {
        // The same URL serves both steps: uids in the third argument are added to the group, and
        // uids in the fourth are removed from it.
        String url = ApiUrls.getUpdateGroupMembersUrl(this, String.valueOf(target.getId()), uids(), "");
        new ListRequestTask<ContactPersonInfo>(this, url, ContactPersonInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TDataList<?> response = (TDataList<?>) result;
                if (response == null || response.getResult() != 1) {
                    ToastUtils2.showToast(MovePersonToPersonGroupActivity.this,
                            response != null ? response.getErrorMsg() : null);
                    return;
                }
                // With no source group, or one whose id is 0, the removal step is skipped and the
                // move ends after the add.
                if (fromGroup != null && fromGroup.getId() != 0) {
                    removeFromOldGroup();
                } else {
                    done();
                }
            }
        }).execute();
    }

    private void removeFromOldGroup() {
        String url = ApiUrls.getUpdateGroupMembersUrl(this, String.valueOf(fromGroup.getId()), "", uids());
        new ListRequestTask<ContactPersonInfo>(this, url, ContactPersonInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                TDataList<?> response = (TDataList<?>) result;
                // If removal fails, the add has already gone through, so the persons stay in the
                // target group as well as in the old one.
                if (response == null || response.getResult() != 1) {
                    ToastUtils2.showToast(MovePersonToPersonGroupActivity.this,
                            response != null ? response.getErrorMsg() : null);
                    return;
                }
                done();
            }
        }).execute();
    }

    private void done() {
        EventBus.getDefault().post(new PersonGroupChangedEvent());
        setResult(RESULT_OK);
        finish();
    }
}
