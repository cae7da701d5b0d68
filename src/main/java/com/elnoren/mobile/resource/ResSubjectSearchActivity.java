/*
 * Builds a search screen in code: a one-line text field above a container that holds a
 * SubjectSearchFragment, created from this activity's intent extras. Each edit of the field is
 * trimmed and passed to the fragment as its keyword. When the activity is recreated, the fragment
 * already in the container is reused instead of a second one being added.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * Search over the subject folders (FolderFragment's search bar): a keyword field above
 * SubjectSearchFragment, which filters the cached subjects as the keyword changes.
 */
public class ResSubjectSearchActivity extends KeyboardAwareActivity {

    private SubjectSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText keywordView = new EditText(this);
        keywordView.setSingleLine(true);
        root.addView(keywordView);
        FrameLayout container = new FrameLayout(this);
        // The container needs this id so the fragment manager can find the fragment again after
        // recreation.
        container.setId(R.id.fragment_container);
        // Height 0 with weight 1 lets the fragment take all the height below the text field.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // After recreation the fragment manager has already restored the fragment; adding another
        // would stack two.
        if (savedInstanceState != null) {
            fragment = (SubjectSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (fragment == null) {
            fragment = SubjectSearchFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
        keywordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keystrokes made before the fragment's view exists are skipped, not queued.
                if (fragment.getView() != null) {
                    // Leading and trailing spaces are dropped, so a keyword of only spaces reaches
                    // the fragment as an empty string.
                    fragment.setKeyword(s.toString().trim());
                }
            }
        });
    }
}
