package com.elnoren.mobile.resource;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The subject (special) a page asks to edit (JS CLIENT_SPECIAL_EDIT): the subject of extra "id", under the title of
 * extra "title". No line of the tree tells more of the screen than these two extras, so it shows the title; the id is
 * what an editor of the subject would load.
 */
public class SubjectActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_ID = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        setContentView(titleView);
    }
}
