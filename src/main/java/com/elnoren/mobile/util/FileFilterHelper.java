package com.elnoren.mobile.util;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Shows the file-type filter of a list as a popup anchored to a title bar button, with the
 * chosen type checked.
 */
public class FileFilterHelper {

    public static final String[] TYPES = {"全部", "文档", "图片", "音频", "视频", "其他"};

    public static void showPopup(Activity activity, View anchor, int position) {
        if (activity == null || anchor == null || activity.isFinishing()) {
            return;
        }
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        for (int i = 0; i < TYPES.length; i++) {
            menu.add(0, i, i, TYPES[i]).setCheckable(true).setChecked(i == position);
        }
        menu.setGroupCheckable(0, true, true);
        popup.show();
    }
}
