package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.app.SoftInputHelper;
import com.elnoren.mobile.common.CommonCodes;
import com.gartetor.util.ActivityUtils;

class CreateNoticeActivity2Closure12 implements Runnable {
    final CreateNoticeActivity2 activity;

    CreateNoticeActivity2Closure12(CreateNoticeActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Editing, forwarding or disabled autofocus hide the keyboard first. Otherwise inputMode 1
     * focuses the content field, CODE_36 hides the keyboard, and other cases focus the first
     * recipient row.
     */
    @Override
    public void run() {
        if (activity.originalNotice != null
                || activity.noticeToEdit != null
                || !activity.autoFocus) {
            ActivityUtils.hideSoftInput(activity.context, activity.contentEdit);
        }
        else if (activity.inputMode == 1) {
            activity.contentEdit.requestFocus();
            // Focus goes to the content field, but the keyboard is shown for the first row's input
            // view.
            SoftInputHelper.showSoftInput(activity.inputHolder.firstRow.inputView);
        } else if (activity.requestType == CommonCodes.CODE_36) {
            ActivityUtils.hideSoftInput(activity.context, activity.contentEdit);
        }
        else {
            activity.inputHolder.firstRow.inputView.setFocusable(true);
            SoftInputHelper.showSoftInput(activity.inputHolder.firstRow.inputView);
        }
    }
}
