package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.webapp.bean.OneKeyOperationItem;

/**
 * The one-key operation screen a page opens (OneKeyOperationHandler): it gets the operation as the extra
 * "oneKeyOperationItem" and, when done, returns RESULT_OK with the extra "msg" (JSON), which the handler sends back to
 * the page. What it does between is stated nowhere in the code, so it only holds the operation.
 */
public class OneKeyOperationActivity extends Activity {

    public static final String EXTRA_ITEM = "oneKeyOperationItem";
    public static final String EXTRA_MSG = "msg";

    public static void startForResult(Fragment fragment, Bundle bundle, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), OneKeyOperationActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OneKeyOperationItem item = getIntent().getParcelableExtra(EXTRA_ITEM);
        if (item == null) {
            finish();
            return;
        }
        setContentView(new FrameLayout(this));
    }
}
