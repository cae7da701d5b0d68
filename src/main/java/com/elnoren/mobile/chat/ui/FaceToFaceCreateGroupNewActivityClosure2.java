package com.elnoren.mobile.chat.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class FaceToFaceCreateGroupNewActivityClosure2 implements View.OnClickListener {
    final FaceToFaceCreateGroupNewActivity outer;

    FaceToFaceCreateGroupNewActivityClosure2(FaceToFaceCreateGroupNewActivity faceToFaceCreateGroupNewActivity) {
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
