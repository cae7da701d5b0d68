/*
 * Loads the reminders of the ReminderConstants.placeholder account into a ListView on every resume
 * and marks the visible unread ones read whenever the scroll state changes. The activity owns the
 * single `reminders` list, which the adapter, ScrollHandler and onResume all share. onCreate must
 * run before handleScroll can be called, since it creates listView and remindDao.
 * ScrollStateListener only forwards each state change to scrollHandler.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elnoren.reminder.adapter.RemindAdapter;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.data.RemindDao;
import com.elnoren.reminder.data.ReminderConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminder box: this device's reminders, unread ones first. Reminders the user has scrolled
 * into view are marked read.
 */
public class RemindBoxActivity extends Activity {

    private ListView listView;
    private RemindAdapter adapter;
    private RemindDao remindDao;
    private final List<RemindBean> reminders = new ArrayList<>();
    final ScrollHandler scrollHandler = new ScrollHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remindDao = new RemindDao(this);
        listView = new ListView(this);
        adapter = new RemindAdapter(this, reminders);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollStateListener(this));
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first stops each resume from appending a second copy of the rows.
        reminders.clear();
        // The read-flag 0 query runs before the flag 1 query, and that order is what puts unread
        // rows on top.
        reminders.addAll(remindDao.getByAccountAndRead(ReminderConstants.placeholder, 0));
        reminders.addAll(remindDao.getByAccountAndRead(ReminderConstants.placeholder, 1));
        adapter.setReminders(reminders);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the unread reminders now on screen as read; calling it again changes nothing more.
     */
    class ScrollHandler {

        void handleScroll() {
            int first = listView.getFirstVisiblePosition();
            // Keeps the index inside the data: with 5 reminders and last visible position 7, last
            // becomes 4. On an empty list last is -1, so the loop does not run.
            int last = Math.min(listView.getLastVisiblePosition(), reminders.size() - 1);
            // getFirstVisiblePosition can report -1 (INVALID_POSITION), so the start is raised to
            // 0.
            for (int i = Math.max(first, 0); i <= last; i++) {
                RemindBean remind = reminders.get(i);
                if (remind.getIsRead() == 0) {
                    // The row is written to the database and flagged in memory, so a later call
                    // skips it.
                    remindDao.setRead(remind.getId(), 1);
                    remind.setIsRead(1);
                }
            }
        }
    }

    static class ScrollStateListener implements AbsListView.OnScrollListener {
        final RemindBoxActivity activity;

        ScrollStateListener(RemindBoxActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            activity.scrollHandler.handleScroll();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    }
}
