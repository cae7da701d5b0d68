/*
 * Shows a full-screen popup at the bottom of the anchor's window with abandon, save and cancel
 * choices for leaving a screen. Each show() call inflates and wires a new PopupWindow and
 * registers it with DialogManager. Abandon and save call the listener and then dismiss; cancel and
 * taps on the background area always dismiss.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;

/**
 * 退出时的保存提示框
 */

public class ExitPopupWindow {
    private Context context;
    private ExitPopupListener listener;
    private View anchorView;

    /**
     * The anchor view only supplies the window the popup is shown in.
     */
    public ExitPopupWindow(Context context, View anchorView){
        this.context=context;
        this.anchorView = anchorView;
    }

    /**
     * Each call creates a separate PopupWindow, so calling it twice shows two popups.
     */
    public void show(){
        View view = LayoutInflater.from(context).inflate(R.layout.exit_popwindow_view,null);
        final PopupWindow popupWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tv_abadon = (TextView) view.findViewById(R.id.tv_abadon);
        TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        View rlpop = view.findViewById(R.id.rlpop);
        tv_abadon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, abandon and save do nothing and the popup stays open.
                if(listener != null){
                    listener.onAbandon();
                    popupWindow.dismiss();
                }
            }
        });
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.onSave();
                    popupWindow.dismiss();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Taps on the root area around the choices dismiss the popup, like cancel.
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable and focusable lets outside touches
        // and Back dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
         popupWindow.setFocusable(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // Registered with DialogManager only after it is on screen.
        DialogManager.getInstance().register(popupWindow);
    }

    public void setListener(ExitPopupListener listener) {
        this.listener = listener;
    }

    public interface ExitPopupListener{
        void onSave();
        void onAbandon();
    }
}
