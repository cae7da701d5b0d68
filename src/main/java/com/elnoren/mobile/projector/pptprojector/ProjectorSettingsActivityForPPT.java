/*
 * Sends an openfile command once an address is entered, and stays open afterwards.
 */
package com.elnoren.mobile.projector.pptprojector;

import com.elnoren.mobile.projector.ProjectorSettingsActivity;
import com.elnoren.mobile.projector.classscreenprojector.ClassScreenProjectorManager;

import org.json.JSONObject;

/**
 * Connects to a classroom screen, then asks it to show the local file (extra "filepath").
 */
public class ProjectorSettingsActivityForPPT extends ProjectorSettingsActivity {

    @Override
    protected void onConnected() {
        String path = getIntent().getStringExtra("filepath");
        if (path != null) {
            try {
                // Building with JSONObject escapes the path, giving e.g.
                // {"cmd":"openfile","filepath":"/a/b.ppt"}.
                JSONObject command = new JSONObject();
                command.put("cmd", "openfile");
                command.put("filepath", path);
                ClassScreenProjectorManager.getInstance().openUrl(command.toString());
            } catch (Exception ignored) {
            }
        }
    }
}
