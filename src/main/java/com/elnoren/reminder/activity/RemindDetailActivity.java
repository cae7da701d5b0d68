/*
 * Builds a vertical layout in code for one RemindBean: a time line, the text, a horizontal image
 * strip when ImageAttDao finds images for the reminder's id, and a source line when the reminder
 * has note JSON. The reminder is marked read in RemindDao before any view is built. The two static
 * click listeners read remindInfo through their activity reference at click time. The content tap
 * goes through dispatchDescription, the source tap through dispatchRemindJson, and each call is
 * wrapped in NBSActionInstrumentation enter and exit calls.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.adapter.AttachmentImageAdapter;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.data.RemindDao;
import com.elnoren.reminder.data.ReminderConstants;
import com.elnoren.reminder.listener.ReminderDispatcher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Date;
import java.util.List;

/**
 * Shows one local reminder (the Parcelable extra "remind"): its time, its text, its images and
 * what it reminds of. Opening it marks it read. Tapping the text or the source hands the
 * reminder's note JSON to the ReminderDispatcher.
 */
public class RemindDetailActivity extends Activity {

    public static final String EXTRA_REMIND = "remind";

    /**
     * It is package-private so the nested listeners can read it. It stays null only when onCreate
     * finished early, and then no listener was created.
     */
    RemindBean remindInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remindInfo = getIntent().getParcelableExtra(EXTRA_REMIND);
        // Without the extra, the activity closes before RemindDao is touched, so getId is never
        // called on null.
        if (remindInfo == null) {
            finish();
            return;
        }
        // This runs on every onCreate, so it runs again when the activity is recreated with the
        // same intent.
        new RemindDao(this).setRead(remindInfo.getId(), 1);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView timeView = new TextView(this);
        // The happen time is an object that may be null. When it is null, the time view stays
        // empty but is still added, so the text always sits second.
        if (remindInfo.getHappenTime() != null) {
            timeView.setText(ReminderConstants.dateTimeFormat.format(new Date(remindInfo.getHappenTime())));
        }
        root.addView(timeView, matchWidth());

        TextView contentView = new TextView(this);
        contentView.setText(remindInfo.getRemindContent());
        contentView.setOnClickListener(new ContentClickListener(this));
        root.addView(contentView, matchWidth());

        List<AttImage> images = new ImageAttDao(this).getImagesByReminderId(remindInfo.getId());
        // A null or empty list adds no RecyclerView, so the text is followed directly by the
        // source line.
        if (images != null && !images.isEmpty()) {
            RecyclerView imageList = new RecyclerView(this);
            imageList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            imageList.setAdapter(new AttachmentImageAdapter(this, images));
            root.addView(imageList, matchWidth());
        }

        // The source line depends on the note JSON being non-empty. The content listener is
        // attached either way, so a tap on the text may pass an empty or null string to
        // dispatchDescription.
        if (!TextUtils.isEmpty(remindInfo.getNoteJsonString())) {
            TextView sourceView = new TextView(this);
            sourceView.setText(R.string.remind_open_source);
            sourceView.setOnClickListener(new SourceClickListener(this));
            root.addView(sourceView, matchWidth());
        }
        setContentView(root);
    }

    /**
     * Each child gets a fresh params object: full width, with height wrapping its content.
     */
    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @NBSInstrumented
    static class SourceClickListener implements View.OnClickListener {
        final RemindDetailActivity activity;

        SourceClickListener(RemindDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // remindInfo is non-null here because listeners are created only after the null check
            // in onCreate.
            ReminderDispatcher.getInstance().dispatchRemindJson(activity, activity.remindInfo.getNoteJsonString());
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @NBSInstrumented
    static class ContentClickListener implements View.OnClickListener {
        final RemindDetailActivity activity;

        ContentClickListener(RemindDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The same note JSON as the source link is passed here, but through the description
            // path of the dispatcher.
            ReminderDispatcher.getInstance().dispatchDescription(activity, activity.remindInfo.getNoteJsonString());
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
