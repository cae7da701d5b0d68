/*
 * Shows a draggable floating button in a system overlay window above other apps. The constructors
 * inflate the layout into this view and route its touches into a GestureDetector. setup must run
 * once: it gets the WindowManager, places the window near the screen's top-right and adds it. show
 * and hide only toggle visibility, while the window stays attached until remove, which also
 * depends on setup having set windowManager. A single tap calls the ClickListener, and a scroll
 * moves the window by the finger's total travel since touch-down.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class PPTActiveFloatWindow extends FrameLayout {

    private WindowManager windowManager;
    /**
     * inflate with attachToRoot true returns the root, so this field refers to this view itself,
     * and its layout params are the ones passed to addView.
     */
    private View floatView;
    private TextView contentView;

    private ClickListener clickListener;
    private GestureDetector gestureDetector;

    public PPTActiveFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public PPTActiveFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PPTActiveFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * The touchListener and gestureListener field initialisers run before any constructor body, so
     * both are set before they are used here.
     */
    private void initView() {
        floatView = LayoutInflater.from(getContext()).inflate(R.layout.ppt_active_float_button, this, true);
        contentView = (TextView) floatView.findViewById(R.id.tv_content);

        floatView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setup(boolean isVisible) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int layout_parm_type;
        // Both window types show over other apps, and adding either needs the overlay permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layout_parm_type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            // Android O以上使用TYPE_APPLICATION_OVERLAY
            layout_parm_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_parm_type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888
        );
        // With left/top gravity, x and y are pixel offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        final int width = size.x;
        final int height = size.y;

        int statusHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, and the status-bar offset then
        // stays 0.
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int width_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // The view is measured before it is attached so its size is known for placement.
        floatView.measure(width_spec, height_spec);

        final int floatViewWidth = floatView.getMeasuredWidth();
        final int floatViewHeight = floatView.getMeasuredHeight() + statusHeight;

        // Example: a 1080 px screen and a 150 px button give x = 930, flush with the right edge.
        layoutParams.x = width - floatViewWidth;
        // Example: 150 px height, 72 px status bar and 60 dp at density 2 (120 px) give y = 342.
        layoutParams.y = floatViewHeight + dpToPx(getContext(), 60);

        windowManager.addView(this, layoutParams);

        if (!isVisible) {
            // Attached even when hidden, so a later show only changes visibility.
            floatView.setVisibility(View.GONE);
        }
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Example: 60 dp at density 2.0 gives 120 px, truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public void show() {
        floatView.setVisibility(VISIBLE);
    }

    public void hide() {
        floatView.setVisibility(GONE);
    }

    public boolean isShowing() {
        return floatView.getVisibility() == VISIBLE;
    }

    public boolean isVisible() {
        return floatView.getVisibility() == VISIBLE;
    }

    public void remove() {
        windowManager.removeView(this);
    }

    public ClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * An overload taking ClickListener; it does not replace View's own OnClickListener.
     */
    public void setOnClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        private int startX = 0;
        private int startY = 0;

        @Override
        public boolean onDown(MotionEvent e) {
            // Records the window position at touch-down. onScroll moves from this origin.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
            startX = params.x;
            startY = params.y;
            // Returning true from onDown lets the detector go on to deliver tap and scroll events.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onClick();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Raw screen coordinates are used because the window moves under the finger, which
            // would shift view-relative ones.
            float x = e2.getRawX() - e1.getRawX();
            float y = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
            // Example: start (930, 342) and a finger move of (-100, +50) put the window at (830,
            // 392).
            params.x = (int) (startX + x);
            params.y = (int) (startY + y);
            windowManager.updateViewLayout(floatView, params);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    public interface ClickListener {
        public void onClick();
    }

}
