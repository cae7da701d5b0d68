/*
 * Shows one fragment in a frame container and keeps the read and unread counts that fragment
 * reports, turning them into the title. Back presses go to the fragment first.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * The readers of a notice (the "notice" extra; "read" false lists who has not read it): hosts {@link NoticeReadersFragment2}, which reports the read and unread counts back here for the title.
 */
public class NoticeReadersActivity extends KeyboardAwareActivity {

    protected Fragment fragment;
    private int readCount;
    private int unreadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of stacking a second one over it.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        // The fragment gets a copy of the intent's extras, or an empty bundle when there are none.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        fragment = new NoticeReadersFragment2();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The fragment may consume the back press, for example to close something of its own,
        // before the activity finishes.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
        updateTitle();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        updateTitle();
    }

    private void updateTitle() {
        // Each setter refreshes the title, so with read 3 and unread 7 it reads "3/10", but "3/3"
        // shows if read is set before unread.
        setTitle(readCount + "/" + (readCount + unreadCount));
    }
}
