package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The search screen of the resource picker: a nested ResourceSelectorFragment given this
 * intent's extras (open mode, supported types, the current selection, "from" the selector),
 * under a keyword box whose text it searches for (setSearchKeyword).
 * Cancelling reports -1 to resultCallback when one is set, else closes with result 0.
 */
public class ResourceSelectSearcherActivity extends FragmentContainerActivity {

    /** Told the outcome when set; then it, not this screen, decides what happens next. */
    public ResultCallback resultCallback;

    public interface ResultCallback {
        void onResult(int resultCode);
    }

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        setContentView(R.layout.activity_resource_select_searcher);
        findViewById(R.id.btnCancel).setOnClickListener(new ResourceSelectSearcherActivityClosure(this));
        ((EditText) findViewById(R.id.et_keyword)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ((ResourceSelectorFragment) fragment).setSearchKeyword(s.toString());
            }
        });
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        fragment = ResourceSelectorFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
