package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The chat room of a course class ("chatCourseInfo", whose chatid names the room): hosts the room's message
 * fragment. The course shown last stays readable to the cards and openers that ask whether the user teaches it.
 */
public class CourseChatActivity extends SwipeBackActivity {
    public static final int REQUEST_COURSE_DETAIL = 65316;

    /** The course of the chat screen opened last. */
    public static ChatCourseInfo courseInfo;
    public static ChatCourseInfo currentCourse;
    /** This screen's class. */
    public ChatCourseInfo currentClazz;

    /** Starts the screen; outside an activity it starts in a new task. */
    public static void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatCourseInfo info = getIntent().getParcelableExtra("chatCourseInfo");
        if (info == null) {
            finish();
            return;
        }
        courseInfo = info;
        currentCourse = info;
        currentClazz = info;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(info.coursename);
        // A tap on the course name opens the course's detail page.
        title.setOnClickListener(new CourseDetailClickListener(this));
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, FolderFragment.newInstance(info.getChatid(), null))
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COURSE_DETAIL && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
        } else if (requestCode == com.elnoren.mobile.util.VideoUploadUtils.REQUEST_CODE_VIDEO_SELECT) {
            // The room starts the video picker from this activity; the room reads the video picked.
            android.support.v4.app.Fragment room = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (room != null) {
                room.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @NBSInstrumented
    static class CourseDetailClickListener implements View.OnClickListener {
        final CourseChatActivity outer;

        CourseDetailClickListener(CourseChatActivity courseChatActivity) {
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
            ActivityLauncher.launchSwipeBackFragmentForResult(outer, courseIntent, REQUEST_COURSE_DETAIL);
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
