/*
 * Reacts to a tip chosen in the draft tip popup by adding that tip as an image to
 * CreateNoticeActivity2. If the static selectedImageCount has already reached the activity's
 * maxImageCount, it shows a toast with the limit instead.
 */
package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.DraftTipPopup;
import com.gartetor.util.ToastUtils2;

class DraftTipPictureListener implements DraftTipPopup.DraftTipListener {
    final CreateNoticeActivity2 activity;

    DraftTipPictureListener(CreateNoticeActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onTipSelected(String tip) {
        // Nothing happens at all while the activity has no draftDao.
        if (activity.draftDao != null) {
            if (CreateNoticeActivity2.selectedImageCount >= activity.maxImageCount) {
                // The limit is formatted into the resource text, so the toast shows the activity's
                // maxImageCount.
                String toastTip = String.format(activity.getString(R.string.choose_pic_max_count), activity.maxImageCount);
                ToastUtils2.showToast(activity, toastTip);
            } else {
                activity.addImage(tip);
            }
        }
    }
}
