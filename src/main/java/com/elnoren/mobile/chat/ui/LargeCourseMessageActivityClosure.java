package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.chat.widget.ChatRecordListView;

/**
 * Pulls older messages when the record list asks to load.
 */
class LargeCourseMessageActivityClosure implements ChatRecordListView.LoadListener {
    final LargeCourseMessageActivity outer;

    LargeCourseMessageActivityClosure(LargeCourseMessageActivity largeCourseMessageActivity) {
        outer = largeCourseMessageActivity;
    }

    @Override
    public void onLoad() {
        outer.loadMore();
    }
}
