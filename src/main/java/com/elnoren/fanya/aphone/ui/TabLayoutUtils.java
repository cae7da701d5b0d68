/*
 * Gives every tab already present in a TabLayout an equal width, with left and right margins given
 * in dp and the tabs' own padding removed.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class TabLayoutUtils {
    public static void setTabMargins(TabLayout tabLayout, int dpLeft, int dpRight) {
        // Relies on the TabLayout's first child being the LinearLayout that holds the tab views.
        // If it is not, this cast throws.
        LinearLayout tabs = (LinearLayout) tabLayout.getChildAt(0);
        // dp are converted with the system display metrics and truncated to int. For example, 8 dp
        // at density 1.5 gives 12 px, and 5 dp at 1.5 gives 7 px.
        int pxLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpLeft, Resources.getSystem().getDisplayMetrics());
        int pxRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpRight, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setPadding(0,0,0,0);
            // Width 0 with weight 1 gives every tab an equal share. Tabs added after this call
            // keep their default layout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,WindowManager.LayoutParams.MATCH_PARENT,1);
            lp.leftMargin = pxLeft;
            lp.rightMargin = pxRight;
            tab.setLayoutParams(lp);
            tab.invalidate();
        }
    }
}
