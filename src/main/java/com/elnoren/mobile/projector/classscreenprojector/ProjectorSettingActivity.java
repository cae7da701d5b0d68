package com.elnoren.mobile.projector.classscreenprojector;

import com.elnoren.mobile.projector.ProjectorSettingsActivity;

/**
 * Connects to a classroom screen, then opens on it the page's URL command (extra "data").
 */
public class ProjectorSettingActivity extends ProjectorSettingsActivity {

    @Override
    protected void onConnected() {
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            ClassScreenProjectorManager.getInstance().openUrl(data);
        }
        finish();
    }
}
