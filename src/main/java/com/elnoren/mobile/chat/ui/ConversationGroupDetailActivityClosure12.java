package com.elnoren.mobile.chat.ui;

import android.view.View;
import android.widget.AdapterView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ConversationGroupDetailActivityClosure12 implements AdapterView.OnItemClickListener {
    final ConversationGroupDetailActivity outer;

    ConversationGroupDetailActivityClosure12(ConversationGroupDetailActivity conversationGroupDetailActivity) {
        outer = conversationGroupDetailActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The clicked row's item is cast to a contact; rows whose item is null are ignored.
        ContactPersonInfo member = (ContactPersonInfo) parent.getItemAtPosition(position);
        if (member == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Only members whose type is 0 open a profile; any other type does nothing on click.
        if (member.getMemberType() != 0) {
            // Every early return must call the exit hook so instrumentation enter and exit calls
            // stay paired.
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        outer.openMember(member.getUid());
        NBSActionInstrumentation.onItemClickExit();
    }
}
