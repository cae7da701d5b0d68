/*
 * Keeps this layout from shrinking while the soft keyboard covers the window. Each measure pass
 * compares the visible window frame with the screen height. When the keyboard appears to be up, it
 * measures with the last specs recorded while the keyboard was down.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

class KeyboardLayout extends RelativeLayout {
    private Rect visibleFrame;
    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;

    private int screenWidth;
    private int screenHeight;

    private int savedWidthSpec;
    private int savedHeightSpec;

    public KeyboardLayout(Context context) {
        super(context);

        initFields();
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initFields();
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initFields();
    }

    private void initFields() {
        screenWidth = 0;
        screenHeight = 0;

        visibleFrame = new Rect();

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取窗口可见区域
        getWindowVisibleDisplayFrame(visibleFrame);

        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Visible height is the frame left after system bars and the keyboard. For example, a 1920
        // px screen with 1100 px visible hides 820, which is above 1920/4 = 480, so the saved
        // specs are reused. With 1850 px visible, only 70 is hidden, so the new specs are saved
        // and used.
        int visibleHeight = visibleFrame.bottom - visibleFrame.top;

        // 被遮挡的高度超过屏幕高度的1/4时视为输入法可见，沿用之前保存的测量参数
        if (screenHeight - visibleHeight > screenHeight / 4) {
            super.onMeasure(savedWidthSpec, savedHeightSpec);
        } else {
            savedWidthSpec = widthMeasureSpec;
            savedHeightSpec = heightMeasureSpec;

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
