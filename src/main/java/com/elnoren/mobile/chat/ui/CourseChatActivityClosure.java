package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.app.ActivityLauncher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CourseChatActivityClosure implements View.OnClickListener {
    final CourseChatActivity outer;

    CourseChatActivityClosure(CourseChatActivity courseChatActivity) {
        outer = courseChatActivity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The fragment is launched through a swipe-back host, so an Intent naming the fragment
        // class is passed to the launcher.
        Intent courseIntent = new Intent(outer, ChatCourseDetailFragment.class);
        courseIntent.putExtra("courseInfo", CourseChatActivity.courseInfo);
        // The result comes back to the outer activity under request code 65316.
        ActivityLauncher.launchSwipeBackFragmentForResult(outer, courseIntent, 65316);
        NBSActionInstrumentation.onClickEventExit();
    }
}
