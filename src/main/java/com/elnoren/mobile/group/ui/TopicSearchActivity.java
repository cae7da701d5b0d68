package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.core.FragmentContainerActivity;

/**
 * Topic search in a group: hosts TopicSearchFragment with the "args" bundle ("groupInfo",
 * "folder", "courseGroupClassInfo", "clazzData") as its arguments.
 */
public class TopicSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            getIntent().putExtras(args);
        }
        getIntent().putExtra("fragment", TopicSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
