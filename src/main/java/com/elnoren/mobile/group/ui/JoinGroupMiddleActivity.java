/*
 * Shows a minimal join screen for the group carried in the "attGroupInfo" extra and closes at once
 * if that extra or its group id is missing. The layout is built in code: the name, the
 * introduction and one join button stacked vertically. A Group holding only the id, bbs id and
 * name is handed to JoinGroupHelper with this activity's support LoaderManager. The button
 * disables itself while a request is pending. It is enabled again only on failure, because success
 * leaves the screen.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.AttGroupInfo;
import com.elnoren.mobile.group.Group;

/**
 * The group card of a shared group ("attGroupInfo"): its name and introduction and a join
 * button. Joining goes through JoinGroupHelper; on success the group's board opens and this
 * screen closes.
 */
public class JoinGroupMiddleActivity extends KeyboardAwareActivity {

    private static final int LOADER_JOIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AttGroupInfo info = getIntent().getParcelableExtra("attGroupInfo");
        // Without a group id there is nothing to join, so the screen finishes before any view is
        // built.
        if (info == null || TextUtils.isEmpty(info.getGroupId())) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setText(info.getGroupName());
        TextView introView = new TextView(this);
        introView.setText(info.getIntroduce());
        final Button joinButton = new Button(this);
        // The button gets the shared btnRight id, so code that looks it up by that id finds it.
        joinButton.setId(R.id.btnRight);
        joinButton.setText(R.string.group_join);
        root.addView(nameView);
        root.addView(introView);
        root.addView(joinButton);
        setContentView(root);

        // Only the id, bbs id and name are copied; the join URL uses only the id.
        Group group = new Group();
        group.setId(info.getGroupId());
        group.setBbsid(info.getBbsId());
        group.setName(info.getGroupName());
        // LOADER_JOIN only has to be unique among this activity's loaders.
        final JoinGroupHelper helper = JoinGroupHelper.create(this, group, getSupportLoaderManager(), LOADER_JOIN);
        helper.setCallback(new JoinGroupHelper.JoinCallback() {
            @Override
            public void onJoinSuccess() {
                TopicListActivity.openTopicList(JoinGroupMiddleActivity.this, info.getGroupId(), info.getBbsId(),
                        info.getGroupName());
                // Finishing after opening the board removes this join screen from the back stack.
                finish();
            }

            @Override
            public void onJoinFailed(String message) {
                // Enabled again so the user can retry; the message is toasted only when the server
                // gave a non-empty one.
                joinButton.setEnabled(true);
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(JoinGroupMiddleActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so repeated taps cannot start a second request while the first is
                // pending.
                joinButton.setEnabled(false);
                helper.join();
            }
        });
    }
}
