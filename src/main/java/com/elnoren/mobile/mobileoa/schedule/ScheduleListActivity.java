/*
 * Builds its layout in code: an add button above a frame that takes the remaining height.
 * ScheduleFragment is added into that frame only on the first creation. After recreation, the
 * fragment manager restores the fragment into the same container id. The dialog's save callback
 * finds the fragment by that id and reloads its list, so the new to-do appears without leaving the
 * screen.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * The to-do list (JS CLIENT_OPEN_SCHEDULE, ScheduleHelper.startList): hosts ScheduleFragment; its
 * add button opens ScheduleEditDialog, whose saved to-do the list then shows.
 */
public class ScheduleListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button add = new Button(this);
        add.setId(R.id.schedule_add);
        add.setText(R.string.schedule_add);
        root.addView(add);
        FrameLayout container = new FrameLayout(this);
        // A fixed id is what lets the fragment manager put the restored fragment back into this
        // frame, and lets onSaved find it again.
        container.setId(R.id.fragment_container);
        // Height 0 with weight 1 makes the frame fill all the space below the button.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        // On recreation the restored fragment is already there, so adding another would stack two
        // lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new ScheduleFragment())
                    .commit();
        }
        add.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                ScheduleEditDialog dialog = new ScheduleEditDialog(ScheduleListActivity.this);
                dialog.setSaveCallback(new ScheduleEditDialog.SaveCallback() {
                    @Override
                    public void onSaved() {
                        // The cast relies on the container holding the ScheduleFragment that
                        // onCreate put there.
                        ScheduleFragment list = (ScheduleFragment) getSupportFragmentManager()
                                .findFragmentById(R.id.fragment_container);
                        list.loadSchedules();
                    }
                });
                dialog.show();
            }
        });
    }
}
