/*
 * Builds a popup of text buttons from a list of strings and shows it relative to an anchor view.
 * setItems must run first, because it creates the PopupWindow that both show methods use, and each
 * call replaces it. A tap reports the popup and the item text to the listener, which decides
 * whether to dismiss the popup.
 */
package com.elnoren.mobile.common;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

import java.util.List;

public class ToolbarPopup {
    private PopupWindow popupWindow;
    public ToolbarPopup setItems(Context context, List<String> items, final ItemClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.pw_toolbar_1_group, null);
        view.findViewById(R.id.btn).setVisibility(View.GONE);
        LinearLayout llItems = (LinearLayout) view.findViewById(R.id.llItems);
        // Focusable popup; the transparent background together with outside touch lets a tap
        // outside dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            View newView = inflater.inflate(R.layout.pw_toolbar_item, null);;
            // The first item hides its divider, so separators appear only between items.
            if (i == 0) {
                newView.findViewById(R.id.show_divler).setVisibility(View.GONE);
            }
            TextView textView = (TextView) newView.findViewById(R.id.btn1);
            final String item = items.get(i);
            textView.setText(item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(popupWindow, item);
                    }
                }
            });
            llItems.addView(newView);
        }
        return this;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 在某个控件上方居中显示
     */
    public void showAsDropDown(View anchor) {
        View contentView = popupWindow.getContentView();
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        // The popup is measured at its natural size. Drop-down offsets start at the anchor's
        // bottom-left, so an anchor of 100×40 and a popup of 60×30 give offX 20 and offY −70,
        // placing the popup centered and ending at the anchor's top.
        int offX = (anchor.getWidth() - popupWidth) / 2;
        int offY = -(anchor.getHeight() + popupHeight);
        popupWindow.showAsDropDown(anchor, offX, offY);
    }

    public void showAtPosition(Context context, View anchor) {
        if (context == null) {
            return;
        }
        View contentView = popupWindow.getContentView();
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        RelativeLayout rlContent = (RelativeLayout) contentView.findViewById(R.id.rlContent);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        Rect rect = new Rect();
        // A hidden anchor leaves rect empty, so rect.top is 0 and offY is just −popupHeight.
        if (anchor.getVisibility() == View.VISIBLE) {
            anchor.getGlobalVisibleRect(rect);
        }
        // Centered on the screen width, and clamped at 0 when the popup is wider than the screen.
        int offX = (DensityUtils.getScreenWidth(context) - popupWidth) / 2;
        int offY =  -popupHeight + rect.top;
        if (offX < 0) {
            offX = 0;
        }
        int viewY = getViewY(anchor);
        int statusBarHeight = ActivityUtils.getStatusBarHeight(anchor.getContext());
        int screenHeight = DensityUtils.getScreenHeight(anchor.getContext());
        int viewHeight = anchor.getMeasuredHeight();
        // This branch handles too little room above the anchor. With viewY 100, popupHeight 80 and
        // a 50 px status bar, 20 < 50, so the popup goes below the anchor with the top-pointing
        // background if it fits there, and is otherwise centered vertically. A status bar height
        // of −1 falls back to 60.
        if (viewY - popupHeight < (statusBarHeight == -1 ? 60 : statusBarHeight)) {
            if ((screenHeight - viewY) - viewHeight > popupHeight) {
                if (rlContent != null) {
                    rlContent.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);
                }
                popupWindow.showAsDropDown(anchor, offX, 0);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.CENTER_VERTICAL, offX, 0);
            }
        } else {
            // With enough room, the popup is shown with TOP gravity at rect.top − popupHeight,
            // just above the anchor's visible top.
            popupWindow.showAtLocation(anchor, Gravity.TOP, offX, offY);
        }
    }

    /**
     * Returns the y of the anchor's top edge in screen coordinates.
     */
    private int getViewY(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        return location[1];
    }

    public interface ItemClickListener {
        public void onItemClick(PopupWindow pop, String item);
    }
}
