/*
 * Shows a full-screen upload status popup whose layout holds three panels (uploading, success and
 * failure), opening on the uploading one. show must run before showFailure, showSuccess,
 * updateProgress or dismiss, since those use the views and the window it assigns. updateProgress
 * reopens the popup through showDefault when it is not showing, sets the bar and the percentage,
 * and hides the close button once the rate reaches 100. The close button calls the listener's
 * onCancel and then dismisses.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class UploadProgressPopup {
    public interface UploadActionListener {

        void onCancel();

        void onRetry();
    }

    private final Context context;
    private final View anchorView;
    /**
     * This and the view fields below are all reassigned on every show call.
     */
    private PopupWindow popupWindow;
    private TextView progressText;
    private ProgressBar progressBar;
    private View uploadView;
    private View successView;
    private View failView;
    private TextView reloadText;
    private TextView closeButton;
    private TextView uploadText;
    private UploadActionListener listener;

    public UploadProgressPopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void showDefault() {
        show(Color.parseColor("#666666"));
    }
    /**
     * Each call inflates a new layout and a new window and reassigns every view field, so an
     * earlier window that is still showing can no longer be reached through this object.
     */
    public void show(int bgColor) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.upload_cloud_disk, null);
        popupView.setBackgroundColor(bgColor);

        //upload progress bar
        progressBar = popupView.findViewById(R.id.progress_bar);
        //uploading status
        uploadView = popupView.findViewById(R.id.rl_upload);
        uploadView.setVisibility(View.VISIBLE);
        //success status
        successView = popupView.findViewById(R.id.rl_upload_success);
        //fail status
        failView = popupView.findViewById(R.id.rl_upload_fail);
        reloadText = popupView.findViewById(R.id.tv_fail_reload);
        // The failure label text is set in code here rather than taken from the layout.
        reloadText.setText("上传失败");
        failView.setVisibility(View.GONE);
        //close button
        closeButton = popupView.findViewById(R.id.btn_close);
        //uploading text
        uploadText = popupView.findViewById(R.id.tv_upload);

        // An empty click handler makes the root clickable, so taps on its blank area stop there
        // instead of passing through.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                }
                // onCancel runs while the popup is still visible, before it is dismissed.
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        progressText = popupView.findViewById(R.id.tv_progress);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        //设置PopupWindow的背景,点击弹出窗口外部区域，弹出窗口消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置PopupWindow是否能响应外部点击事件
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        DialogManager.getInstance().add(popupWindow);
    }

    public void showFailure() {
        successView.setVisibility(View.GONE);
        uploadView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
    }

    public void showSuccess() {
        failView.setVisibility(View.GONE);
        uploadView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
    }

    public void updateProgress(int current, int total) {
        // Reopens a popup that was closed, for example by an outside tap. This builds a fresh
        // view, so state set on the old one is lost.
        if (!popupWindow.isShowing()) {
            showDefault();
        }
        progressBar.setMax(total);
        progressBar.setProgress(current);

        // Computed in double and then truncated: 50 of 200 gives 25 and 199 of 200 gives 99, so
        // 100 appears only when current reaches total. With total 0 the division gives infinity or
        // NaN, which the cast turns into Integer.MAX_VALUE or 0.
        int rate = (int) (1.0 * current / total * 100);
        progressText.setText(rate + "%");

        // At exactly 100 the close button is hidden, so cancel is no longer offered, and the
        // status label switches to its second text.
        if (rate == 100) {
            closeButton.setVisibility(View.GONE);
            uploadText.setText("正在转码");
        } else {
            closeButton.setVisibility(View.VISIBLE);
            uploadText.setText("正在上传");
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setListener(UploadActionListener listener) {
        this.listener = listener;
    }
}
