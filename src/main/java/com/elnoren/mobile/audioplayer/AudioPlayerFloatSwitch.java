/*
 * Shows a small icon in a system overlay window above other apps, reports taps to an
 * OnSwitchListener and can spin the icon. setup must run first: it gets the WindowManager, places
 * the view near the bottom-right corner, adds it as a window and attaches a KeyboardAdjuster, and
 * release undoes both. Touches go through a GestureDetector, where a single tap calls onSwitch and
 * a scroll moves the window by the finger's offset from the position saved on touch-down. show and
 * hide only change the content's visibility while the window stays added, and startRotation and
 * stopRotation share one lazily built animator.
 */
package com.elnoren.mobile.audioplayer;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.library.keyboard.KeyboardAdjuster;
import com.elnoren.mobile.R;
import com.gartetor.util.StatusBarHelper;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AudioPlayerFloatSwitch extends FrameLayout {

    private View rootView;
    private ImageView switchIcon;

    //用于获取用户划动的事件
    private GestureDetector gestureDetector;

    /**
     * Set only in setup, so release and dragging rely on setup having run first.
     */
    private WindowManager windowManager;

    private OnSwitchListener switchListener;
    /**
     * Created and attached in setup, detached in release, and reset after every drag step.
     */
    private KeyboardAdjuster floatHelper;
    /**
     * Built on the first startRotation call and reused afterwards so the spin can be paused and
     * resumed instead of restarted.
     */
    private ObjectAnimator rotateAnimator;

    public AudioPlayerFloatSwitch(@NonNull Context context) {
        super(context);
        initView();
    }

    public AudioPlayerFloatSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioPlayerFloatSwitch(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With attachToRoot true, inflate returns this FrameLayout itself, so rootView is the same
        // view that setup adds to the WindowManager and that onScroll repositions.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.music_float_switch, this, true);
        rootView.setOnTouchListener(touchListener);
        switchIcon = rootView.findViewById(R.id.iv_switch);
        // The detector keeps gesture state across events, so one instance serves all touches.
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    public void setup(boolean visibale) {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final int LAYOUT_FLAG;
        // Below Android O the older system alert type is used; from O on, overlay windows must use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // NOT_TOUCH_MODAL lets touches outside the icon reach the windows behind it, and
        // NOT_FOCUSABLE keeps key input, including the soft keyboard, with the app underneath.
        final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);

        // With left-top gravity, x and y are offsets from the top-left corner, which the position
        // math below and in onScroll assumes.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        int screenHieght = point.y;
        int statusbarHeight = 0;
        // A zero id means the platform lacks this dimen, and the status bar height stays 0.
        int statusheightid = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (statusheightid > 0) {
            statusbarHeight = getResources().getDimensionPixelSize(statusheightid);
        }

        // The view is not laid out yet, so it is measured unconstrained to learn its natural size
        // before placing it.
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        rootView.measure(widthSpec, heightSpec);
        int contentViewWidth = rootView.getMeasuredWidth();
        int contentViewHeight = rootView.getMeasuredHeight();
        windowParams.x = screenWidth - contentViewWidth;
        // For example, on a 1080x1920 screen with a 63 px status bar, a 150x150 px view and 60dp
        // of 180 px, x becomes 930 (flush right) and y becomes 1920-63-150-180 = 1527.
        windowParams.y = screenHieght - statusbarHeight - contentViewHeight - dpToPx(getContext(), 60);
        windowManager.addView(this, windowParams);
        // Hiding after addView keeps the window registered, so a later show needs no second
        // addView.
        if (!visibale) {
            hide();
        }
        floatHelper = new KeyboardAdjuster(windowManager, this);
        floatHelper.attach();
    }

    /**
     * The result is truncated, so 60dp at a density of 2.75 gives 165 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
    }


    public void hide() {
        rootView.setVisibility(GONE);
    }

    public boolean isIconVisible() {
        return rootView.getVisibility() == VISIBLE;
    }

    public boolean isViewVisible() {
        return rootView.getVisibility() == VISIBLE;
    }

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * Must follow setup, since floatHelper and windowManager are only assigned there.
     */
    public void release() {
        floatHelper.detach();
        windowManager.removeView(this);
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            if (R.id.iv_switch == rootView.getId()) {
                if (null != switchListener) {
                    switchListener.onSwitch();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        private int startX;
        private int startY;

        @Override
        public boolean onDown(MotionEvent e) {
            // Stores the window's screen position at touch start so onScroll can add the total
            // finger offset to it rather than summing per-event deltas.
            int[] positions = new int[2];
            rootView.getLocationOnScreen(positions);
            startX = positions[0];
            startY = positions[1];
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (switchListener != null) {
                switchListener.onSwitch();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //x、y方向的距离
            float dx = e2.getRawX() - e1.getRawX();
            float dy = e2.getRawY() - e1.getRawY();
            //获取当前悬浮view的布局参数对象
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) rootView.getLayoutParams();
            p.x = (int) (startX + dx);
            // Screen y includes the status bar, so its height is subtracted to return to the
            // window coordinates setup used.
            p.y = (int) (startY + dy) - StatusBarHelper.getStatusBarHeight(getContext());
            //更新悬浮view的位置
            windowManager.updateViewLayout(rootView, p);
            // The keyboard helper is told about each new drag position.
            floatHelper.reset();
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    public interface OnSwitchListener {
        void onSwitch();
    }

    public void startRotation() {
        if (rotateAnimator == null) {
            // Going from -360 to 0 degrees turns the icon one full turn clockwise per cycle.
            rotateAnimator = ObjectAnimator.ofFloat(switchIcon, "rotation", -360f, 0);
            rotateAnimator.setDuration(5000);//转一圈需要多少毫秒
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);//设置属性变化为无限次
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);  //每次从头重新开始
        }
        // Animator pause and resume exist only from KitKat on; older devices can only start and
        // cancel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (rotateAnimator.isPaused()) {
                rotateAnimator.resume();
            } else {
                if (!rotateAnimator.isRunning()) {
                    rotateAnimator.start();
                }
            }
        } else {
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.start();
            }
        }
    }

    /**
     * On KitKat and later pausing keeps the current angle, so a stop after 2.5 s leaves the icon
     * at -180 degrees and startRotation resumes from there.
     */
    public void stopRotation() {
        if (rotateAnimator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                rotateAnimator.pause();
            } else {
                rotateAnimator.cancel();
            }
        }
    }

}
