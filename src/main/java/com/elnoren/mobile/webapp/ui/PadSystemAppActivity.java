/*
 * Builds a fixed list of eight app kinds, shows their titles in a plain ListView, and on a tap
 * maps the chosen kind to a system intent through intentFor and starts it. Apps and the adapter's
 * titles are filled in the same order, so a tapped row's position indexes straight into apps. A
 * kind that no installed app can handle only shows a toast with its title.
 */
package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.elnoren.mobile.webapp.SystemApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The pad's system-app page (CLIENT_PAD_OPEN_SYSTEM_APP): the device's own office, mail, calculator, browser,
 * recorder, gallery, camera and settings apps in a list; a tap starts the app of that kind.
 */
public class PadSystemAppActivity extends Activity {

    /**
     * Filled once in onCreate; its order is the row order of the list.
     */
    private final List<SystemApp> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apps.add(new SystemApp("Office", android.R.drawable.ic_menu_edit, SystemApp.AppType.SYSTEM_APP_OFFICE));
        apps.add(new SystemApp("Email", android.R.drawable.ic_dialog_email, SystemApp.AppType.SYSTEM_APP_EMAIL));
        apps.add(new SystemApp("Calculator", android.R.drawable.ic_menu_add, SystemApp.AppType.SYSTEM_APP_CALCULATOR));
        apps.add(new SystemApp("Browser", android.R.drawable.ic_menu_view, SystemApp.AppType.SYSTEM_APP_BROWSER));
        apps.add(new SystemApp("Recorder", android.R.drawable.ic_btn_speak_now, SystemApp.AppType.SYSTEM_APP_RECORD));
        apps.add(new SystemApp("Gallery", android.R.drawable.ic_menu_gallery, SystemApp.AppType.SYSTEM_APP_GALLERY));
        apps.add(new SystemApp("Camera", android.R.drawable.ic_menu_camera, SystemApp.AppType.SYSTEM_APP_CAMERA));
        apps.add(new SystemApp("Settings", android.R.drawable.ic_menu_preferences, SystemApp.AppType.SYSTEM_APP_SETTING));

        // Copied in the same order as apps, so row n shows apps.get(n).
        List<String> titles = new ArrayList<>();
        for (SystemApp app : apps) {
            titles.add(app.getTitle());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index, valid for apps because both lists share one order.
                open(apps.get(position));
            }
        });
        setContentView(listView);
    }

    /**
     * The intent that starts the device's app of the given kind.
     */
    static Intent intentFor(SystemApp.AppType type) {
        switch (type) {
            case SYSTEM_APP_OFFICE:
                return new Intent(Intent.ACTION_GET_CONTENT).setType("application/*").addCategory(Intent.CATEGORY_OPENABLE);
            case SYSTEM_APP_EMAIL:
                // ACTION_SENDTO with an empty mailto: URI matches mail apps rather than every app
                // that can share text.
                return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            case SYSTEM_APP_CALCULATOR:
                // makeMainSelectorActivity targets the main entry of whichever app declares this
                // category, letting the system pick or ask.
                return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
            case SYSTEM_APP_BROWSER:
                return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
            case SYSTEM_APP_RECORD:
                return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            case SYSTEM_APP_GALLERY:
                return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY);
            case SYSTEM_APP_CAMERA:
                return new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
            case SYSTEM_APP_SETTING:
            // Settings and any kind not listed above fall back to the system settings screen.
            default:
                return new Intent(Settings.ACTION_SETTINGS);
        }
    }

    private void open(SystemApp app) {
        try {
            startActivity(intentFor(app.getAppType()));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, app.getTitle(), Toast.LENGTH_SHORT).show();
        }
    }
}
