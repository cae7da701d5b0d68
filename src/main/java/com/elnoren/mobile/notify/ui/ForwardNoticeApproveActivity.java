package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Forwards a notice under approval to further approvers: the notice composer opened on the
 * notice ("replyNotice") with its title, the people chosen ("selPersonInfo2") and the
 * approver's remark ("remark") as the text. The approval itself stays with the server.
 */
public class ForwardNoticeApproveActivity extends CreateNoticeActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String remark = getIntent().getStringExtra("remark");
        if (!TextUtils.isEmpty(remark) && contentEdit != null) {
            contentEdit.setText(remark);
        }
    }
}
