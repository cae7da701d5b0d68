/*
 * Shows a full-screen popup offering two options and a cancel button, and forwards option taps to
 * an OptionListener. show inflates the layout, wraps it in a focusable PopupWindow, centres it on
 * the anchor view's window and registers it with DialogManager. A tap on the container, on cancel
 * or on either option dismisses the popup. Option buttons call the listener without a null check,
 * so setListener must come before the user can tap them.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

public class EndClassPopup {

    private Context context;
    private OptionListener listener;

    public EndClassPopup(Context context) {
        this.context = context;
    }

    public void show(View view) {
        View popupView =
                LayoutInflater.from(context).inflate(R.layout.end_class_popwindow_view, null);
        // The last argument makes the window focusable, so it takes touch and key input while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        // A tap on the root container dismisses the popup without calling the listener.
        popupView.findViewById(R.id.viewContainer).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Registered with the shared DialogManager only after it is shown.
        DialogManager.getInstance().add(popupWindow);

        Button btnOption2 = (Button) popupView.findViewById(R.id.btn_option2);
        btnOption2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal, while the popup is still on screen.
                listener.onOption2();
                popupWindow.dismiss();
            }
        });

        Button btnOption3 = (Button) popupView.findViewById(R.id.btn_option3);
        btnOption3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onOption3();
                popupWindow.dismiss();
            }
        });

        Button btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    public interface OptionListener {

        public void onOption2();

        public void onOption3();
    }
}
