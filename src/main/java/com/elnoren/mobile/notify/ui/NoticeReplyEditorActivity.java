package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The reply editor of a notice: hosts {@link ReplyPublishFragment} with the intent's "args" bundle (noticeInfo, parentReply, editReply, ...) as its arguments.
 */
public class NoticeReplyEditorActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        Bundle args = getIntent().getBundleExtra("args");
        Fragment fragment = new ReplyPublishFragment();
        fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
        return fragment;
    }
}
