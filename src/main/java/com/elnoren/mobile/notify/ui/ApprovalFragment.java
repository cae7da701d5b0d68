/*
 * Supplies a notice detail screen whose rows are drawn by ApprovalNoticeAdapter2; the inherited
 * NoticeDetailFragment flow calls createAdapter, and this override changes only which adapter it
 * gets.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

/**
 * 通知详情 审批
 */
public class ApprovalFragment extends NoticeDetailFragment {

    /**
     * Passes the caller's bundle straight through as the fragment arguments.
     */
    public static ApprovalFragment newInstance7(Bundle bundle) {
        ApprovalFragment pendingFragment = new ApprovalFragment();
        pendingFragment.setArguments(bundle);
        return pendingFragment;
    }

    @Override
    protected void createAdapter(Activity activity, List<TopicReply> noticeItems, OperationAuth operationAuth) {
        noticeAdapter = new ApprovalNoticeAdapter2(activity, noticeItems, operationAuth);
    }
}
