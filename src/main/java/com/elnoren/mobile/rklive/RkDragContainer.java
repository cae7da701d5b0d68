/*
 * A draggable panel that inflates a layout holding a background container and a shade, and takes
 * every touch aimed at its children. It moves itself by rewriting its own RelativeLayout margins
 * as the finger moves. Each move is clamped so the panel stays within the display width, and
 * within the display height less the status bar. A press that ends within 4 pixels of where it
 * started, while the shade is hidden, is reported to the tap listener. The parent must lay it out
 * with RelativeLayout.LayoutParams, since margins are read and written through that type.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;
import com.gartetor.util.StatusBarHelper;

class RkDragContainer extends RelativeLayout {

    private WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private int statusBarHeight;
    private FrameLayout bgContainer;
    private FrameLayout shade;
    /**
     * Raw screen position where the press started; on release it is compared with the last move
     * position to tell a tap from a drag.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Raw position at the previous move event, so each move shifts the margins only by the
     * distance covered since then.
     */
    private int lastTouchX;
    private int lastTouchY;
    private OnTapListener tapListener;

    public RkDragContainer(Context context) {
        super(context);
        initView();
    }

    public RkDragContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RkDragContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext());

        inflate(getContext(), R.layout.view_rk_drag_layout, this);
        bgContainer = (FrameLayout) findViewById(R.id.bg_container);
        shade = (FrameLayout) findViewById(R.id.shade);
        // The shade starts hidden, so taps are reported until setShadeVisible(true) is called.
        shade.setVisibility(GONE);
    }

    public FrameLayout getBgContainer() {
        return bgContainer;
    }

    public void setShadeVisible(boolean visible) {
        shade.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The display size is read again on every event, so the bounds follow any change in
        // display size.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getRawX();
                touchDownY = (int) event.getRawY();
                lastTouchX = touchDownX;
                lastTouchY = touchDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastTouchX;
                int dy = (int) event.getRawY() - lastTouchY;
                RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
                int left = params.leftMargin + dx;
                int top = params.topMargin + dy;
                // Right and bottom margins are the space left after the view. For example, display
                // width 1080, view width 300 and left 950 give right -170, so the check below sets
                // left to 780 and right to 0.
                int right = displayWidth - left - getMeasuredWidth();
                int bottom = displayHeight - statusBarHeight - top - getMeasuredHeight();
                if (left < 0) {
                    left = 0;
                    right = displayWidth - getMeasuredWidth();
                }
                if (right < 0) {
                    left = displayWidth - getMeasuredWidth();
                    right = 0;
                }
                // Top is measured from below the status bar, so the usable height is the display
                // height minus the status bar height; a negative top pins the panel to that edge.
                if (top < 0) {
                    top = 0;
                    bottom = displayHeight - statusBarHeight - getMeasuredHeight();
                }
                if (bottom < 0) {
                    bottom = 0;
                    top = displayHeight - statusBarHeight - getMeasuredHeight();
                }
                params.leftMargin = left;
                params.topMargin = top;
                params.rightMargin = right;
                params.bottomMargin = bottom;
                setLayoutParams(params);
                lastTouchX = (int) event.getRawX();
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (shade.getVisibility() != VISIBLE
                        && Math.abs(lastTouchX - touchDownX) < 4
                        && Math.abs(lastTouchY - touchDownY) < 4) {
                    if (tapListener != null) {
                        tapListener.onTap();
                    }
                }
                break;
        }
        // Returning true claims the gesture from ACTION_DOWN on, so the later move and up events
        // keep arriving here.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every event away from the children means views inside the background container
        // never receive touches; dragging and tapping are handled only in onTouchEvent.
        return true;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        setLayoutParams(params);
    }

    public void setTapListener(OnTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface OnTapListener {
        void onTap();
    }
}
