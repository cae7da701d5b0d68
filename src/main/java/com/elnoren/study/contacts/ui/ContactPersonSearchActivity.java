/*
 * Builds a keyword box above a frame that holds ContactSearchFragment, and forwards each edited
 * keyword to the fragment's search. The fragment's arguments merge the nested "args" bundle with
 * the top-level extras. A caller's "key", read from either place, is put into the box after
 * creation, which starts the first search through the same text watcher. Back presses go to the
 * fragment first.
 */
package com.elnoren.study.contacts.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.library.app.BaseActivity;

/**
 * Searches the address book: a keyword input above ContactSearchFragment, which gets the
 * intent's extras (and the "args" bundle's) as its arguments and each typed keyword. The "key"
 * extra is searched at once.
 */
public class ContactPersonSearchActivity extends BaseActivity {

    private EditText keywordInput;
    private ContactSearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        keywordInput = new EditText(this);
        keywordInput.setSingleLine(true);
        root.addView(keywordInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets findFragmentById find the fragment again when the activity is recreated.
        container.setId(android.R.id.widget_frame);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        Bundle args = new Bundle();
        if (getIntent().getExtras() != null) {
            Bundle nested = getIntent().getBundleExtra("args");
            if (nested != null) {
                args.putAll(nested);
            }
            // Top-level extras are added after the nested ones, so on a shared key the top-level
            // value wins. The "args" entry itself is then dropped.
            args.putAll(getIntent().getExtras());
            args.remove("args");
        }
        searchFragment = (ContactSearchFragment) getSupportFragmentManager().findFragmentById(container.getId());
        // A new fragment is only added when none is found in the container, which keeps a single
        // search fragment.
        if (searchFragment == null) {
            searchFragment = new ContactSearchFragment();
            searchFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(container.getId(), searchFragment).commit();
        }

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keystrokes that come before the fragment's view exists are ignored, not
                // searched.
                if (searchFragment.getView() != null) {
                    searchFragment.search(s.toString().trim());
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's views exist from onStart on, so the keyword given by the caller is put in
        // (and searched) here.
        String key = getIntent().getStringExtra("key");
        if (key == null && getIntent().getBundleExtra("args") != null) {
            key = getIntent().getBundleExtra("args").getString("key");
        }
        // Only fills an empty box, so text already in it is not replaced.
        if (!TextUtils.isEmpty(key) && TextUtils.isEmpty(keywordInput.getText())) {
            keywordInput.setText(key);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment consumes the back press by returning true; otherwise the activity handles
        // it as usual.
        if (searchFragment != null && searchFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
