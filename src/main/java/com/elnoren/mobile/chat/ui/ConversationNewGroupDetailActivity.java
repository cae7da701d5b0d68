package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.widget.ConversationNewInfoHeader;
import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The details of a group chat just created ("imGroupName"): its header (name, members, invite code and QR code)
 * and a button that closes the screen.
 */
public class ConversationNewGroupDetailActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupId = getIntent().getStringExtra("imGroupName");
        EMGroup group = TextUtils.isEmpty(groupId) ? null : ChatManager.getLocalGroup(groupId);
        if (group == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button closeButton = new Button(this);
        closeButton.setText(android.R.string.ok);
        closeButton.setOnClickListener(new CloseClickListener(this));
        root.addView(closeButton);
        ConversationNewInfoHeader header = new ConversationNewInfoHeader(this);
        header.setGroupData(group);
        root.addView(header);
        setContentView(root);
    }

    /**
     * Click handler that closes the new group detail screen.
     */
    @NBSInstrumented
    static class CloseClickListener implements View.OnClickListener {
        final ConversationNewGroupDetailActivity outer;

        CloseClickListener(ConversationNewGroupDetailActivity conversationNewGroupDetailActivity) {
            outer = conversationNewGroupDetailActivity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Finishing here ends the activity; the instrumentation exit hook still runs afterwards.
            outer.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
