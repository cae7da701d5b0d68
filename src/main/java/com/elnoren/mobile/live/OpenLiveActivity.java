package com.elnoren.mobile.live;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.core.widget.ConfirmDialog;

/**
 * Opened by CLIENT_OPEN_LIVE when the live should run in a float window but the float window
 * cannot start (switched off or no overlay permission). It tells the user so; confirming leaves
 * the live, dismissing or tapping outside only closes this screen.
 */
public class OpenLiveActivity extends Activity {

    private ConfirmDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setOnClickListener(new OpenLiveActivityClosure(this));
        setContentView(root);

        dialog = new ConfirmDialog(this);
        dialog.setTitleText("开启悬浮窗播放");
        dialog.setMessage("悬浮窗未开启，无法在悬浮窗中直播，是否退出直播？");
        dialog.setPositiveButton("退出直播", new OpenLiveActivityClosure3(this));
        dialog.setNegativeButton("取消", null);
        dialog.setOnDismissListener(new OpenLiveActivityClosure2(this));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
