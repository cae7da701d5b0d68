package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * Picks the folder to save, copy or move into: hosts {@link CloudDiskFragment} (its {@link CloudFolderFragment})
 * with the intent's extras as arguments ("mode", "moveList", "parentItem", "token", the cloud type). The
 * folder list sets this activity's result ("folder") and finishes it.
 */
public class CloudChooseFolderActivity extends KeyboardAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CloudDiskFragment.newInstance(args))
                    .commit();
        }
    }
}
