package com.elnoren.mobile.chat.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the new group detail screen.
 */
@NBSInstrumented
class ConversationNewGroupDetailActivityClosure implements View.OnClickListener {
    final ConversationNewGroupDetailActivity outer;

    ConversationNewGroupDetailActivityClosure(ConversationNewGroupDetailActivity conversationNewGroupDetailActivity) {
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
