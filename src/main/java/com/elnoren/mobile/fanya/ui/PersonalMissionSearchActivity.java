package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Search screen of the personal task library: hosts the fragment of the "fragment" extra under a
 * cancel button (PersonalMissionSearchActivity$1) that closes the search.
 */
public class PersonalMissionSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.widget.Button cancel = new android.widget.Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new PersonalMissionSearchActivity$1(this));
        showAboveFragment(cancel);
    }

    void handleClick() {
        finish();
    }
}
