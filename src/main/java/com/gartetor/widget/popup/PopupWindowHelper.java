/*
 * Shows a PopupWindow right below an anchor view. Below Android N it uses showAsDropDown. From N
 * on it sets the popup's height to reach from the anchor's bottom to the bottom of the content
 * root, then places it with showAtLocation at that y in window coordinates. showBelow calls
 * showBelowAdjusted with full screen assumed, and any exception is only printed, leaving the popup
 * unshown.
 */
package com.gartetor.widget.popup;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gartetor.util.StatusBarHelper;

public class PopupWindowHelper {
    public static void showBelow(Activity activity, View popuAttach, PopupWindow popupWindow) {
        showBelowAdjusted(activity, popuAttach, popupWindow, true);
    }

    public static void showBelowAdjusted(Activity activity, View popuAttach, PopupWindow popupWindow, boolean isFullScreen) {
        try {
            // 低版本使用原有方式显示
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(popuAttach, 0, 0);
            } else {
                // In full screen the status bar height is added back, because window coordinates
                // count the bar but the content root's height does not.
                int statusBarHeight = 0;
                if (isFullScreen) {
                    statusBarHeight = StatusBarHelper.getStatusBarHeight(activity);
                }
                // 获取该adnroid.R.id.content的rootView控件
                int _rootViewHeight = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0).getHeight();
                // 取popuAttach在窗体内的坐标
                int[] _pos = new int[2];
                popuAttach.getLocationInWindow(_pos);
                // 高度为popuAttach下边到根布局底部的距离
                int _hight = statusBarHeight + _rootViewHeight - (_pos[1] + popuAttach.getHeight());
                // 设置popupWindow的高度
                popupWindow.setHeight(_hight);
                // 先设置高度，再在popuAttach下方显示
                popupWindow.showAtLocation(popuAttach, Gravity.NO_GRAVITY, 0, _pos[1] + popuAttach.getHeight());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showBelowWithOffset(Activity activity, View popuAttach, PopupWindow popupWindow, int yOff, boolean isFullScreen) {
        try {
            // 低版本使用原有方式显示
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // yOff moves the popup down and takes as much from its height, so yOff 20 on the
                // figures above gives top 420 and height 1440.
                popupWindow.showAsDropDown(popuAttach, 0, yOff);
            } else {
                int statusBarHeight = 0;
				if (isFullScreen) {
                    statusBarHeight = StatusBarHelper.getStatusBarHeight(activity);
                }
                // 获取该adnroid.R.id.content的rootView控件
                int _rootViewHeight = ((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0).getHeight();
                // 取popuAttach在窗体内的坐标
                int[] _pos = new int[2];
                popuAttach.getLocationInWindow(_pos);
                // 高度为popuAttach下边偏移yOff处到根布局底部的距离
                int _hight = statusBarHeight + _rootViewHeight - (_pos[1] + popuAttach.getHeight() + yOff);
                // 设置popupWindow的高度
                popupWindow.setHeight(_hight);
                // 先设置高度，再在popuAttach下方偏移yOff处显示
                popupWindow.showAtLocation(popuAttach, Gravity.NO_GRAVITY, 0, _pos[1] + popuAttach.getHeight() + yOff);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
