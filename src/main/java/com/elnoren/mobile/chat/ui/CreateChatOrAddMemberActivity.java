package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.manager.ChatGroupCreator;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallbackAdapter;

/**
 * Creates a chat (single or group) with the people picked ("selPersonInfo"), or adds them to a group; the group
 * creator reads the rest of the extras. The screen closes when the creator is done.
 */
public class CreateChatOrAddMemberActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SelPersonInfo selPersonInfo = getIntent().getParcelableExtra("selPersonInfo");
        if (selPersonInfo == null) {
            selPersonInfo = new SelPersonInfo();
        }
        new ChatGroupCreator(this, selPersonInfo, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                setResult(RESULT_OK);
                finish();
            }
        }).createGroup();
    }
}
