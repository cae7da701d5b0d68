/*
 * Shows a draggable floating button in a system overlay window, with an alternate background when
 * showType is 1. The constructors inflate the button layout into this view and send its touches to
 * a GestureDetector. attach must be called once: it obtains the WindowManager, places the window
 * near the screen's top-right and adds it. After that, show and hide change visibility only, and
 * remove detaches the window; remove fails without a prior attach. A single tap calls the
 * ClickListener, and scrolling drags the window by the finger's travel from the touch-down point.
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

public class WebFloatWindow extends FrameLayout {

    private WindowManager windowManager;
    /**
     * The inflate call attaches to this view and returns it, so this is the view itself and its
     * layout params become the window params.
     */
    private View floatView;
    private TextView contentView;

    private ClickListener clickListener;
    private GestureDetector gestureDetector;

    public WebFloatWindow(@NonNull Context context) {
        super(context);
        initView();
    }

    public WebFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WebFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * touchListener and gestureListener are field initialisers, which run before this is called
     * from the constructor body.
     */
    private void initView() {
        floatView = LayoutInflater.from(getContext()).inflate(R.layout.web_float_button, this, true);
        contentView = (TextView) floatView.findViewById(R.id.tv_content);

        floatView.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void attach(boolean isVisible, int showType) {
        // Only showType 1 changes the background; any other value keeps the layout's default.
        if(showType ==1){
            contentView.setBackgroundResource(R.drawable.ic_live_float_button);
        }
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int layout_parm_type;
        // TYPE_PHONE is used below Android O and TYPE_APPLICATION_OVERLAY from O on; both require
        // the overlay permission.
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
        // Left/top gravity makes x and y offsets from the top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        final int width = size.x;
        final int height = size.y;

        int statusHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing status_bar_height resource yields id 0, so no status-bar offset is added.
        if (resourceId > 0) {
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int width_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height_spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Measuring unconstrained gives the button's natural size before it has a window.
        floatView.measure(width_spec, height_spec);

        final int floatViewWidth = floatView.getMeasuredWidth();
        final int floatViewHeight = floatView.getMeasuredHeight() + statusHeight;

        // Example: screen width 720 and button width 120 give x = 600, flush with the right edge.
        layoutParams.x = width - floatViewWidth;
        // Example: 120 px height plus 48 px status bar plus 100 dp at density 1.5 (150 px) gives y
        // = 318.
        layoutParams.y = floatViewHeight + dpToPx(getContext(), 100);

        windowManager.addView(this, layoutParams);

        if (!isVisible) {
            // The window is added even when hidden, so show later only flips visibility.
            floatView.setVisibility(View.GONE);
        }
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: 100 dp at density 1.5 gives 150 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public void show() {
        floatView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        floatView.setVisibility(View.GONE);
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
     * Takes a ClickListener, an overload that sits beside View's own setOnClickListener rather
     * than replacing it.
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
            // The window position at touch-down is the drag origin.
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
            startX = params.x;
            startY = params.y;
            // Returning true claims the gesture so taps and scrolls are delivered afterwards.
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
            // Raw coordinates stay fixed to the screen while the window moves, unlike
            // view-relative ones.
            float x = e2.getRawX() - e1.getRawX();
            float y = e2.getRawY() - e1.getRawY();
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
            // Example: start (600, 318) and a finger move of (-50, 80) give (550, 398).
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
