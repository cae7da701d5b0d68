package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;

/**
 * The group management screen of the "group" extra (the group profile's settings row). No line of the code names
 * a setting it edits itself: it shows the group's name, and back answers RESULT_OK with a "data" bundle holding the
 * "group" and "reloadStatus", so the profile fetches the group's settings afresh.
 */
public class GroupProfileEditorActivity extends AppCompatActivity {

    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getIntent().getParcelableExtra("group");
        if (group == null) {
            finish();
            return;
        }
        TextView nameView = new TextView(this);
        nameView.setText(group.getName());
        setContentView(nameView);
    }

    @Override
    public void onBackPressed() {
        Bundle results = new Bundle();
        results.putParcelable("group", group);
        results.putBoolean("reloadStatus", true);
        setResult(RESULT_OK, new Intent().putExtra("data", results));
        super.onBackPressed();
    }
}
