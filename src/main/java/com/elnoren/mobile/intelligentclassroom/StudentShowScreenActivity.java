/*
 * Builds its whole view in code: a vertical, centred layout with a title line and one button. The
 * button only calls finish(), so ending the show just closes this screen; nothing here sends or
 * stops anything.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The student's side of a classroom screen show: tells the student the show is on and ends it.
 */
public class StudentShowScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView title = new TextView(this);
        title.setText("学生展示");
        layout.addView(title);
        Button stop = new Button(this);
        stop.setText("结束展示");
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this activity; the screen keeps no other state to release.
                finish();
            }
        });
        layout.addView(stop);
        setContentView(layout);
    }
}
