package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * The form for a new subject: its title, for the library folder the caller names (extra
 * "folderId", the folder's cfid as text; none for the root) and the kind of item (extra "type").
 * The tree holds no endpoint that creates a subject, so the form hands its title back to the
 * caller as its result ("title", with the two extras) and closes.
 */
public class CreateSubjectActivity extends Activity {

    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_FOLDER_ID = "folderId";
    public static final String EXTRA_TITLE = "title";

    private EditText titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(this);
        titleView.setHint(R.string.create_subject_title_hint);
        layout.addView(titleView);
        Button createButton = new Button(this);
        createButton.setText(R.string.create_subject);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(createButton);
        setContentView(layout);
    }

    private void submit() {
        String title = titleView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            titleView.setError(getString(R.string.create_subject_title_hint));
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_TITLE, title);
        data.putExtra(EXTRA_TYPE, getIntent().getIntExtra(EXTRA_TYPE, 0));
        data.putExtra(EXTRA_FOLDER_ID, getIntent().getStringExtra(EXTRA_FOLDER_ID));
        setResult(RESULT_OK, data);
        finish();
    }
}
