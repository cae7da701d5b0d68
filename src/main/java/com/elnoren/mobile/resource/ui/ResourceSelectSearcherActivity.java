package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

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
        findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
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

    /**
     * Click handler that reports through the activity's resultCallback with -1 when one is set,
     * otherwise sets result 0 and finishes the activity.
     */
    @NBSInstrumented
    static class CancelClickListener implements View.OnClickListener {
        final ResourceSelectSearcherActivity activity;

        CancelClickListener(ResourceSelectSearcherActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // With a callback present the activity is not finished here, so the callback owns what
            // happens next.
            if (this.activity.resultCallback != null) {
                this.activity.resultCallback.onResult(-1);
            } else {
                this.activity.setResult(RESULT_CANCELED);
                this.activity.finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
