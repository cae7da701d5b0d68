package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.widget.ChatRecordListView;

/**
 * The message page of a course with no chat room ("chatCourseInfo" without chatid): the course's messages, read
 * only, so its input footer is cleared and disabled.
 */
public class LargeCourseMessageActivity extends SwipeBackActivity {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ChatCourseInfo courseInfo;
    private ChatFooterFragment footer;
    private ChatRecordListView recordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseInfo = getIntent().getParcelableExtra("chatCourseInfo");
        if (courseInfo == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(courseInfo.coursename);
        root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        recordList = new ChatRecordListView(this);
        recordList.enableRefresh();
        recordList.setLoadListener(new LoadMoreListener(this));
        root.addView(recordList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        FrameLayout footerContainer = new FrameLayout(this);
        footerContainer.setId(R.id.fl_footer);
        root.addView(footerContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        footer = new ChatFooterFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_footer, footer).commitAllowingStateLoss();
        // The footer's views exist only once the transaction ran, so it is disabled afterwards.
        uiHandler.post(new DisableInputRunnable(this, footer));
    }

    /**
     * The record list's pull for older messages. The course messages' source is not in this tree yet, so there is
     * nothing older to add.
     */
    public void loadMore() {
        recordList.finishRefresh();
    }

    /**
     * Pulls older messages when the record list asks to load.
     */
    static class LoadMoreListener implements ChatRecordListView.LoadListener {
        final LargeCourseMessageActivity outer;

        LoadMoreListener(LargeCourseMessageActivity largeCourseMessageActivity) {
            outer = largeCourseMessageActivity;
        }

        @Override
        public void onLoad() {
            outer.loadMore();
        }
    }

    static class DisableInputRunnable implements Runnable {
        final LargeCourseMessageActivity outer;
        final ChatFooterFragment footer;

        DisableInputRunnable(LargeCourseMessageActivity largeCourseMessageActivity, ChatFooterFragment chatFooterFragment) {
            outer = largeCourseMessageActivity;
            footer = chatFooterFragment;
        }

        @Override
        public void run() {
            // Clears the footer text and then disables input.
            footer.setSmileyText("");
            footer.setInputEnabled(false);
        }
    }
}
