/*
 * Shows a full-screen popup at the bottom of a parent view with save, submit and cancel actions,
 * and forwards each tap to a MissionPopupListener. Each show() call inflates a fresh layout and
 * PopupWindow. The click handlers read the listener field only when tapped, so setListener may be
 * called before or after show. A tap on the rlpop view counts as cancel, and each opened window is
 * registered with the shared DialogManager.
 */
package com.elnoren.libhtmleditor.editor;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.libhtmleditor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class MissionPopup {
    /**
     * Read at tap time, not captured by show(). While it is null, every button is a no-op and the
     * popup stays open.
     */
    private MissionPopupListener listener;
    private Context context;
    private View parentView;

    public MissionPopup(Context context, View parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    public void show() {
        View root = LayoutInflater.from(context).inflate(R.layout.mission_popwindow_view, null);
        // MATCH_PARENT in both directions makes the window cover the whole screen, so any tap on
        // screen lands on a view of this layout.
        final PopupWindow popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvTitle = (TextView) root.findViewById(R.id.tv_title);
        TextView tvSave = (TextView) root.findViewById(R.id.tv_save);
        TextView tvCancle = (TextView) root.findViewById(R.id.tv_cancel);
        TextView tvSubmit = (TextView) root.findViewById(R.id.tv_submit);
        View rlPop = root.findViewById(R.id.rlpop);

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onSave();
                    // Dismiss follows the callback, so the listener runs while the popup is still
                    // showing.
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onSubmit();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The rlpop view reports onCancel, exactly like the cancel button.
        rlPop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    listener.onCancel();
                    popupWindow.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Outside touch, a background drawable and focus together let the back key and outside
        // touches close the window. No dismiss listener is set, so such closes call no listener
        // method.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().addPopup(popupWindow);
    }

    public void setListener(MissionPopupListener l) {
        this.listener = l;
    }

    public interface MissionPopupListener {
        void onSave();

        void onSubmit();

        void onCancel();
    }
}
