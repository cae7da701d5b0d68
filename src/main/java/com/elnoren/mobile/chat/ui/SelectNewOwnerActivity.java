package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.common.CommonCodes;

/**
 * Picks the new owner of a group chat ("imGroupName"): the group's member picker in its owner-transfer mode.
 * The picker answers RESULT_OK once the group has been handed over.
 */
public class SelectNewOwnerActivity extends SwipeBackFragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ChatGroupPickerFragment.class.getName());
        getIntent().putExtra(CommonCodes.EXTRA_FROM, CommonCodes.MODE_TRANSFER_OWNER);
        super.onCreate(savedInstanceState);
    }
}
