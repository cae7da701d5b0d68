package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Searches the members of the "class" extra's class in a StudentSearchFragment: the keyword typed
 * in the box is searched when the keyboard's search key is pressed; the cancel text closes the
 * page.
 */
public class StudentClassSearchActivity extends FragmentContainerActivity {

    private EditText keywordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", StudentSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        View container = findViewById(R.id.fragment_container);
        ((FrameLayout) container.getParent()).removeView(container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        keywordView = new EditText(this);
        keywordView.setSingleLine(true);
        keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(keywordView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(cancelView);
        root.addView(bar);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void search() {
        if (fragment instanceof StudentSearchFragment) {
            ((StudentSearchFragment) fragment).search(keywordView.getText().toString().trim());
        }
    }
}
