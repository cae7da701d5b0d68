package com.elnoren.mobile.contentcenter.audio.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterFragment;

/**
 * The content centre's audio catalogue: hosts {@link ContentCenterFragment} with the intent's
 * "cata" extra (an RssCataInfo of resource type 4) as its argument.
 */
public class ContentCenterAudioActivity extends BaseFragmentActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        fragment = new ContentCenterFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof ContentCenterFragment) {
            // Pops the top catalogue page, or finishes on the root page.
            ((ContentCenterFragment) fragment).goBack();
            return;
        }
        super.onBackPressed();
    }
}
