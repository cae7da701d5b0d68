/*
 * Shows a confirm dialog over an empty full-screen FrameLayout as soon as the activity is created.
 * The dialog's three listeners are static nested classes that hold the activity in a field. Any
 * dismissal of the dialog finishes the activity. A tap on the bare root also finishes it. The
 * positive button additionally calls LiveExitHelper.exitLive. onDestroy detaches the dismiss
 * listener before closing a dialog that is still showing.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.core.widget.ConfirmDialog;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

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
        // The root holds no content, so this click listener only gives a tap outside the dialog a
        // way to close the screen.
        root.setOnClickListener(new CloseClickListener(this));
        setContentView(root);

        dialog = new ConfirmDialog(this);
        dialog.setTitleText("开启悬浮窗播放");
        dialog.setMessage("悬浮窗未开启，无法在悬浮窗中直播，是否退出直播？");
        dialog.setPositiveButton("退出直播", new ExitLiveClickListener(this));
        dialog.setNegativeButton("取消", null);
        // Whichever way the dialog goes away, this screen finishes, so the empty root is never
        // left on screen by itself.
        dialog.setOnDismissListener(new FinishOnDismissListener(this));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            // Clearing the listener first keeps this dismiss from calling finish() again on an
            // activity that is already being destroyed.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @NBSInstrumented
    static class CloseClickListener implements View.OnClickListener {
        final OpenLiveActivity activity;

        CloseClickListener(OpenLiveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The enter and exit calls bracket the click handler so the instrumentation records it
            // as one action.
            NBSActionInstrumentation.onClickEventEnter(view, this);
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    static class FinishOnDismissListener implements DialogInterface.OnDismissListener {
        final OpenLiveActivity activity;

        FinishOnDismissListener(OpenLiveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            dialog.dismiss();
            activity.finish();
        }
    }

    static class ExitLiveClickListener implements DialogInterface.OnClickListener {
        final OpenLiveActivity activity;

        ExitLiveClickListener(OpenLiveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            LiveExitHelper.exitLive(activity);
            activity.finish();
        }
    }
}
