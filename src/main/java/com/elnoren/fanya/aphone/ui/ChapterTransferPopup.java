/*
 * Shows a full-screen popup at the bottom of the anchor view's window with two transfer choices
 * and a cancel action. Each choice calls the matching TransferListener method and then closes the
 * popup. Cancel, or a tap on the rlpop area, only closes it. Each show call inflates a new popup
 * and registers it with DialogManager.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class ChapterTransferPopup {
    private Context context;
    private View anchorView;
    private TransferListener listener;
    public ChapterTransferPopup(Context context,View anchorView) {
        this.context = context;
        this.anchorView = anchorView;
    }

    public void show(){
        View view = LayoutInflater.from(context).inflate(R.layout.course_chapter_transfer_popwindow_view, null);
        // Both sizes are MATCH_PARENT, so the popup covers the whole window and a tap on the rlpop
        // area outside the choices can dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        TextView tvCourseClass = view.findViewById(R.id.tv_course_class);
        TextView tvOther = view.findViewById(R.id.tv_other);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        View rlPop = view.findViewById(R.id.rlpop);
        tvCourseClass.setOnClickListener(v -> {
            // dismiss sits inside the null check, so with no listener set a tap on a choice does
            // nothing and the popup stays open.
            if (listener != null){
                listener.onClassTransfer();
                popupWindow.dismiss();
            }
        });

        tvOther.setOnClickListener(v -> {
            if (listener != null){
                listener.onOtherTransfer();
                popupWindow.dismiss();
            }
        });

        tvCancel.setOnClickListener(v -> popupWindow.dismiss());

        rlPop.setOnClickListener(v -> popupWindow.dismiss());

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Focusable lets the popup take key focus, so the Back key closes it.
        popupWindow.setFocusable(true);
        // The anchor only picks the window. Placement is the bottom edge with zero offsets.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().addPopupWindow(popupWindow);
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    public interface TransferListener{
        void onClassTransfer();
        void onOtherTransfer();
    }
}
