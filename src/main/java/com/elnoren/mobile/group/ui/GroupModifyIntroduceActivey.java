/*
 * Lets the user rewrite the introduction of the Group passed as the "group" extra, on a screen
 * built in code. An OK button sits above an EditText filled with the current introduction. OK
 * writes the trimmed text into that Group object and hands it back under "data". Leaving any other
 * way sets no result.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

/**
 * Edits the introduction of the "group" extra (the group profile's introduction row): OK answers RESULT_OK with a
 * "data" bundle holding the "group" with its new introduction; the profile keeps it.
 */
public class GroupModifyIntroduceActivey extends AppCompatActivity {

    private Group group;
    private EditText introduceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = getIntent().getParcelableExtra("group");
        // Without a group there is nothing to edit, so the screen closes before building any view.
        if (group == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        introduceView = new EditText(this);
        // Starts from the stored introduction so the user edits it rather than retyping it.
        introduceView.setText(group.getIntroduce());
        Button okButton = new Button(this);
        okButton.setId(R.id.btnRight);
        okButton.setText(R.string.comment_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are dropped before saving: "  hello " becomes "hello", and
                // text that is only spaces becomes empty.
                group.setIntroduce(introduceView.getText().toString().trim());
                Bundle results = new Bundle();
                results.putParcelable("group", group);
                setResult(RESULT_OK, new Intent().putExtra("data", results));
                finish();
            }
        });
        // The button is added first, so it sits above the text field in the vertical layout.
        root.addView(okButton);
        root.addView(introduceView);
        setContentView(root);
    }
}
