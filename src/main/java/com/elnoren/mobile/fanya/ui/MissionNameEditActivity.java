/*
 * Shows the task's current title in a text field above an OK button; on OK it trims the text,
 * writes it into the task and returns the task as the result before finishing.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;

/**
 * Renames a courseware task: edits the title of the "task" extra and hands the task back under the
 * same key; the list that opened it shows the new title.
 */
public class MissionNameEditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null; the field then starts empty and OK only closes the screen.
        final ClassPPT task = getIntent().getParcelableExtra("task");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText titleEdit = new EditText(this);
        titleEdit.setText(task != null ? task.getTitle() : "");
        Button okButton = new Button(this);
        okButton.setText(R.string.mission_name_edit_ok);
        root.addView(titleEdit);
        root.addView(okButton);
        setContentView(root);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString().trim();
                // A blank or all-space title sets no result, so the caller gets RESULT_CANCELED.
                // Example: a title of spaces, Unit 2, spaces is saved as Unit 2, while a title of
                // only spaces is dropped.
                if (task != null && title.length() > 0) {
                    task.setTitle(title);
                    setResult(RESULT_OK, new Intent().putExtra("task", task));
                }
                finish();
            }
        });
    }
}
