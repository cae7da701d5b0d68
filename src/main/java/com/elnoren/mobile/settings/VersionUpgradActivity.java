/*
 * Shows the installed app's version name as the whole screen, in a TextView built in code. start
 * opens it from any Context, and onCreate reads the package's own PackageInfo, showing empty text
 * when the name lookup fails.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The app's version screen (HeaderGroupProfile.openUpgrade): shows the installed version name.
 */
public class VersionUpgradActivity extends AppCompatActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, VersionUpgradActivity.class);
        // A launch from a context that is not an activity has no task to join, so it needs
        // FLAG_ACTIVITY_NEW_TASK; a launch from an activity stays in the caller's task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView versionView = new TextView(this);
        try {
            versionView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionView.setText("");
        }
        setContentView(versionView);
    }
}
