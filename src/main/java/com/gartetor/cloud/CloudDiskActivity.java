/*
 * Shows the cloud disk page by putting a CloudDiskFragment, built from the launching intent's
 * extras, into a frame made in code.
 */
package com.gartetor.cloud;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.elnoren.mobile.clouddisk.ui.CloudDiskFragment;

/**
 * The cloud disk page: hosts {@link CloudDiskFragment} with the intent's extras as its arguments.
 */
public class CloudDiskActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs an id because the fragment transaction below adds the fragment by
        // that id.
        container.setId(android.R.id.content + 1);
        setContentView(container);
        // On recreation the fragment manager restores the fragment itself, so adding again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), CloudDiskFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
