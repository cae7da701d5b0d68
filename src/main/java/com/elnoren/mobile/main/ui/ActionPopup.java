package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.mobile.R;

/**
 * The home screen's "+" menu: enter an institution invite code, or scan.
 */
public class ActionPopup implements View.OnClickListener {

    private final PopupWindow popupWindow;
    private PopupActionListener listener;

    public ActionPopup(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_home_action, null);
        view.findViewById(R.id.tvInvite).setOnClickListener(this);
        view.findViewById(R.id.tvScan).setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    public void setListener(PopupActionListener listener) {
        this.listener = listener;
    }

    public void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.tvInvite) {
            listener.onInvite();
        } else {
            listener.onScan();
        }
    }
}
