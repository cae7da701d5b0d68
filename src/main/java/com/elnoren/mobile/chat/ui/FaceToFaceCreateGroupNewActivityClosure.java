package com.elnoren.mobile.chat.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class FaceToFaceCreateGroupNewActivityClosure implements View.OnClickListener {
    final FaceToFaceCreateGroupNewActivity outer;

    FaceToFaceCreateGroupNewActivityClosure(FaceToFaceCreateGroupNewActivity faceToFaceCreateGroupNewActivity) {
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
