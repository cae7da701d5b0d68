package com.elnoren.mobile.notify.ui;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.notify.widget.ContactsCompletionInputView;

class CreateNoticeActivity2Closure45 implements ContactsCompletionInputView.PopStateListener {
    final CreateNoticeActivity2 activity;

    CreateNoticeActivity2Closure45(CreateNoticeActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Same as the first-row listener but for the second row: scrolls so that input ends up 86dp
     * from the window top while its popup is shown.
     */
    @Override
    public void onPopStateChanged(boolean isPop) {
        if (isPop) {
            int[] location = new int[2];
            activity.inputHolder.secondRow.inputView.getLocationInWindow(location);
            int y = location[1];
            // A negative diff, when the input is above 86dp, scrolls the list back down.
            int diff = y - DensityUtil.dp2px(activity.context, 86.0F);
            activity.listView.scrollListBy(diff);
        }
    }
}
