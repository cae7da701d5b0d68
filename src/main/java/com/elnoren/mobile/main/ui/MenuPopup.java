package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A drop-down menu of the texts of a string array; a tap closes it and reports the item's
 * position. AddPopupWindow and OptionsPopup turn the position into their listener's call.
 */
abstract class MenuPopup {

    protected final Context context;
    private final PopupWindow popupWindow;
    private final LinearLayout itemsLayout;

    MenuPopup(Context context) {
        this.context = context;
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        popupWindow = new PopupWindow(itemsLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setOutsideTouchable(true);
    }

    /** Shows the texts of the string array arrayRes as the menu's items. */
    protected void setItems(int arrayRes) {
        itemsLayout.removeAllViews();
        String[] items = context.getResources().getStringArray(arrayRes);
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(items[i]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    onItemClick(position);
                }
            });
            itemsLayout.addView(item);
        }
    }

    protected abstract void onItemClick(int position);

    public void showAsDropDown(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    /** Shows the menu under the anchor, right-aligned with it (the title bar's icon). */
    public void showAtIcon(View anchor) {
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }
}
