package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * Adds members to a course's class: hosts MemberAddFragment with the "args" bundle ("classId",
 * "courseId", "memberType", "needVerification"); the fragment sets RESULT_OK once members were
 * added. Results of the screens the fragment starts from this activity are handed to it.
 */
public class AddStudentActivity extends BaseActivity {

    private MemberAddFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragment = (MemberAddFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            return;
        }
        Bundle args = getIntent().getBundleExtra("args");
        fragment = MemberAddFragment.newInstance2(args != null ? args : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
