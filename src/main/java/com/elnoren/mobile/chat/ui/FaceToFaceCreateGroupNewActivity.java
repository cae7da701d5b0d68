package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.manager.ChatGroupCreator;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallbackAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Face-to-face group chat, second step: shows the code keyed in ("code") and makes a group chat of the people chosen
 * (the group creator asks for a name when no one is). Its submit button closes the screen when no one is chosen.
 */
public class FaceToFaceCreateGroupNewActivity extends SwipeBackActivity {

    /** The people chosen for the group. */
    static class MemberSelector {
        private final SelPersonInfo selected = new SelPersonInfo();

        SelPersonInfo getSelectedMembers() {
            return selected;
        }
    }

    final MemberSelector selector = new MemberSelector();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView code = new TextView(this);
        code.setText(getIntent().getStringExtra(FaceToFaceCreateGroupActivity.EXTRA_CODE));
        root.addView(code);
        Button create = new Button(this);
        create.setText(com.elnoren.mobile.R.string.pcenter_message_conversation);
        create.setOnClickListener(new CreateGroupClickListener(this));
        root.addView(create);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(new SubmitClickListener(this));
        root.addView(done);
        setContentView(root);
    }

    /** Makes the group chat of the members; the screen closes when the creator is done. */
    void createGroup(SelPersonInfo members) {
        new ChatGroupCreator(this, members, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                setResult(RESULT_OK);
                finish();
            }
        }).createGroup();
    }

    void submit() {
        if (selector.getSelectedMembers().getSize() == 0) {
            finish();
        } else {
            createGroup(selector.getSelectedMembers());
        }
    }

    @NBSInstrumented
    static class CreateGroupClickListener implements View.OnClickListener {
        final FaceToFaceCreateGroupNewActivity outer;

        CreateGroupClickListener(FaceToFaceCreateGroupNewActivity faceToFaceCreateGroupNewActivity) {
            outer = faceToFaceCreateGroupNewActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Creates the group from whoever is currently selected in the selector.
            outer.createGroup(outer.selector.getSelectedMembers());
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class SubmitClickListener implements View.OnClickListener {
        final FaceToFaceCreateGroupNewActivity outer;

        SubmitClickListener(FaceToFaceCreateGroupNewActivity faceToFaceCreateGroupNewActivity) {
            outer = faceToFaceCreateGroupNewActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Submit button handler; all work is delegated to the activity.
            outer.submit();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
