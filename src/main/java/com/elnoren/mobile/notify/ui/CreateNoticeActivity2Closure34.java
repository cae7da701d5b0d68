package com.elnoren.mobile.notify.ui;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.notify.widget.ContactsCompletionInputView;

class CreateNoticeActivity2Closure34 implements ContactsCompletionInputView.PopStateListener {
    final CreateNoticeActivity2 activity;

    CreateNoticeActivity2Closure34(CreateNoticeActivity2 activity) {
        this.activity = activity;
    }

    /**
     * When the suggestion popup opens, scrolls the list so the first row's input sits 86dp below
     * the window top, leaving room for the popup.
     */
    @Override
    public void onPopStateChanged(boolean isPop) {
        if (isPop) {
            int[] location = new int[2];
            activity.inputHolder.firstRow.inputView.getLocationInWindow(location);
            int y = location[1];
            // Example: input at y=500px with 86dp=258px at density 3 scrolls the list by 242px.
            int diff = y - DensityUtil.dp2px(activity.context, 86.0F);
            activity.listView.scrollListBy(diff);
        }
    }
}
