/*
 * Shows a pop-up menu of text labels next to an anchor view. It inflates one button per label and
 * measures the filled menu. It then places the popup above the anchor when there is room under the
 * status bar, otherwise below it, and otherwise centred vertically. The popup is registered with
 * DialogManager. A tap on any button dismisses the popup and passes that button's label to the
 * listener, which must be set before the user taps.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

public class ToolbarPopup {

    /**
     * Can be set through setListener or directly. The button taps call it without a null check.
     */
    public OnItemClickListener listener;

    public void show(Context context, final View v, final String[] flags) {
        // Uses a default vertical offset of 16 dp when the popup opens below the anchor.
        showWithOffset(context, v, flags, 16);
    }

    public void showWithOffset(Context context, final View v, final String[] flags, int verticalOffset) {
        LayoutInflater li = LayoutInflater.from(context);
        final View pwTop = li.inflate(R.layout.pw_toolbar_1_group, null);
        // The layout's own button is hidden, so only the generated label buttons appear.
        pwTop.findViewById(R.id.btn).setVisibility(View.GONE);
        LinearLayout llItems = (LinearLayout) pwTop.findViewById(R.id.llItems);
        final RelativeLayout rlContent = (RelativeLayout) pwTop.findViewById(R.id.rlContent);

        // Focusable is true, so the popup takes key and touch input. Together with the transparent
        // background set below, this lets taps outside the popup dismiss it.
        final PopupWindow popup = new PopupWindow(pwTop, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        // 设置PopupWindow的背景
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 设置PopupWindow是否能响应外部点击事件
        popup.setOutsideTouchable(true);

        for (int i = 0; i < flags.length; i++) {
            // Each iteration captures its own final copy of the label, so every button reports its
            // own text to the listener.
            final String flag = flags[i];
            // Only the first item hides its divider, so dividers appear between buttons and not
            // above the first one.
            if (i == 0) {
                View view = li.inflate(R.layout.pw_toolbar_item, null);
                view.findViewById(R.id.show_divler).setVisibility(View.GONE);
                Button btn1 = (Button) view.findViewById(R.id.btn1);
                llItems.addView(view);
                btn1.setText(flag);

                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                        listener.onItemClick(flag);
                    }
                });
            } else {
                View view = li.inflate(R.layout.pw_toolbar_item, null);
                Button btn1 = (Button) view.findViewById(R.id.btn1);
                llItems.addView(view);
                btn1.setText(flag);

                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                        listener.onItemClick(flag);
                    }
                });
            }
        }

        // Measures the filled item list with UNSPECIFIED specs to get its natural size before the
        // popup is shown.
        llItems.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int widthPw = llItems.getMeasuredWidth();    //弹窗内容的宽
        int heightPw = llItems.getMeasuredHeight();    //弹窗内容的高

        int originY = getScreenY(v);
        int statusbarHeight = ActivityUtils.getStatusBarHeight(context);
        // A return value of -1 means the status bar height is unknown, and 60 px is used instead.
        if (statusbarHeight == -1) {
            statusbarHeight = 60;
        }

        int screenDisplayHeight = DensityUtils.getScreenHeight(context);
        int heightView = v.getMeasuredHeight();

        // Horizontal offset used by every show call below. For example, on a 1080 px wide screen
        // with a 400 px menu and 26 dp equal to 78 px, xPos is 540 - 200 - 78 = 262.
        int xPos = (DensityUtils.getScreenWidth(context) / 2 - widthPw / 2 - DensityUtils.dp2px(context, 26));
        // The y the popup's top would have if it sat directly above the anchor; a value under the
        // status bar height means it would not fit.
        int cha1 = originY - heightPw;

        if (cha1 < statusbarHeight) {
            // Space below the anchor: screen height minus the anchor's top minus its height.
            int chaScreenSub = screenDisplayHeight - originY - heightView;
            // When the popup fits below, it uses the top-arrow background and is pulled up by
            // verticalOffset dp so it overlaps the anchor's bottom edge.
            if (chaScreenSub > heightPw) {
                rlContent.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);
                popup.showAsDropDown(v, xPos, -DensityUtils.dp2px(context, verticalOffset));
            } else {
                // Neither above nor below fits, so the popup is shown centred vertically on the
                // screen with the same x offset.
                popup.showAtLocation(v, Gravity.CENTER_VERTICAL, xPos, 0);
            }
        } else {
            // A drop-down's y offset counts from the anchor's bottom edge. Moving up by the popup
            // height, the anchor height and 16 dp places the popup above the anchor. For example,
            // with a 300 px popup, a 120 px anchor and 16 dp equal to 48 px, the offset is -468.
            popup.showAsDropDown(v, xPos, -heightPw - v.getHeight()
                    - DensityUtils.dp2px(context, 16));
        }

        // Registers the popup with DialogManager after it has been shown.
        DialogManager.getInstance().addDialog(popup);
    }


    //这个函数用来获得View距离屏幕上方的距离
    private int getScreenY(View view) {
        int[] location = new int[2];
        // Index 1 of the location array holds the view's top y in screen coordinates, status bar
        // included.
        view.getLocationOnScreen(location);
        return location[1];
    }

    public interface OnItemClickListener {
        void onItemClick(String value);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

}
