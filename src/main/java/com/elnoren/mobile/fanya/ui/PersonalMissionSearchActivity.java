/*
 * Puts a cancel button above the fragment that FragmentContainerActivity shows for this screen. A
 * tap reaches the activity through a static listener class that holds a reference to the activity
 * and calls handleClick, which finishes it.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.view.View;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Search screen of the personal task library: hosts the fragment of the "fragment" extra under a
 * cancel button (CancelClickListener) that closes the search.
 */
public class PersonalMissionSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.widget.Button cancel = new android.widget.Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new CancelClickListener(this));
        showAboveFragment(cancel);
    }

    /**
     * Called only by CancelClickListener; finishing leaves the search with no result set.
     */
    void handleClick() {
        finish();
    }

    @NBSInstrumented
    static class CancelClickListener implements View.OnClickListener {
        final PersonalMissionSearchActivity activity;

        CancelClickListener(PersonalMissionSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // handleClick runs between the enter and exit calls, so the exit call is skipped if
            // handleClick throws.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.handleClick();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
