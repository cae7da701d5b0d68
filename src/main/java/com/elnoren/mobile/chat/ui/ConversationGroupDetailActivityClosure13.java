package com.elnoren.mobile.chat.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that scrolls the member list back to its first row.
 */
@NBSInstrumented
class ConversationGroupDetailActivityClosure13 implements View.OnClickListener {
    final ConversationGroupDetailActivity outer;

    ConversationGroupDetailActivityClosure13(ConversationGroupDetailActivity conversationGroupDetailActivity) {
        outer = conversationGroupDetailActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Smooth scroll rather than jump, so the user sees the list return to the top.
        outer.memberListView.smoothScrollToPosition(0);
        NBSActionInstrumentation.onClickEventExit();
    }
}
