/*
 * Remote-control overlay shown during screen casting, with a direction rocker and a draggable
 * word-cloud button, both visible only while ScreenCastController2's singleton state is 1. Rocker
 * directions go to a DirectionListener when one is set. Otherwise they go to built-in handling: up
 * and down start ElapsedTimer, whose ticks repeat OptionListener up() or down() calls, and center
 * calls center() once. The word-cloud button can be dragged anywhere inside the screen bounds. A
 * short tap that stays within the touch slop flips the shared wordShown flag, swaps the button
 * image and reports the flag to WordCloudListener.
 */
package com.elnoren.mobile.fanya.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ElapsedTimer;
import com.elnoren.mobile.fanya.ScreenCastController2;

/**
 * 投屏中的遥控器视图
 */
public class ScreenCastController extends FrameLayout {
    private ImageView wordImage;//词云按钮
    private RockerView rockerView;//方向按钮
    /**
     * Read by the tap handler, setShowWord and setWordVisible to pick the button image; it is only
     * flipped by a tap while the cast state is 1.
     */
    private boolean wordShown = false;//投屏上词云是否打开的标记
    /**
     * Container of the rocker area; refreshControls shows or hides it by cast state.
     */
    private View controlView;
    private OptionListener optionListener;
    private WordCloudListener wordCloudListener;
    private DirectionListener directionListener;
    private View rootView;

    /**
     * All three constructors reach this one, so init runs once per instance. Field initializers
     * such as statusBarHeight = 0 and wordTouchListener run after super returns and before init,
     * so the values init assigns are kept and the listener is already set.
     */
    public ScreenCastController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ScreenCastController(Context context) {
        this(context, null);
    }

    public ScreenCastController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.screen_cast_controller, this, true);
        controlView = rootView.findViewById(R.id.screen_cast_control);
        rockerView = (RockerView) rootView.findViewById(R.id.rocker_view);
        wordImage = (ImageView) rootView.findViewById(R.id.ivWord);

        // These limits bound the drag area in wordTouchListener; when the system status_bar_height
        // dimen is not found, statusBarHeight stays 0 and the bottom limit is the full screen
        // height.
        screenWidth = DensityUtil.getScreenWidth(getContext());
        screenHeight = DensityUtil.getScreenHeight(getContext());
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Places the button 150dp from the top and 15dp from the right edge; after that, dragging
        // moves it by direct layout calls.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) wordImage.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = DensityUtil.dip2px(getContext(), 150);
        layoutParams.rightMargin = DensityUtil.dip2px(getContext(), 15);
        wordImage.setLayoutParams(layoutParams);
        wordImage.setOnTouchListener(wordTouchListener);

        // refreshControls, called next, sets this visibility again from the cast state.
        controlView.setVisibility(VISIBLE);

        refreshControls();
    }

    /**
     * 刷新遥控器上的按钮：投屏状态为 1 时显示方向按钮区，否则隐藏
     */
    public void refreshControls() {
        // Each call made in state 1 installs a new eight-direction listener on the rocker; in any
        // other state only the container is hidden and the rocker listener is not touched.
        if (ScreenCastController2.getInstance().getState() == 1) {
            controlView.setVisibility(VISIBLE);
            rockerView.setDirectionListener(RockerView.DirectionMode.DIRECTION_8, new RockerView.OnDirectionChangeListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onDirectionChange(RockerView.Direction direction) {
                    // An external DirectionListener receives every direction and bypasses all the
                    // timer handling below.
                    if (directionListener != null) {
                        directionListener.onDirection(direction);
                    } else {
                        // Stopping first means every direction change ends a running up or down
                        // repeat; a direction other than up, down or center just stops it and
                        // starts nothing.
                        ElapsedTimer.getInstance().stop();
                        if (direction == RockerView.Direction.DIRECTION_UP) {
                            // While the timer runs, each tick calls optionListener.up(), so
                            // holding the rocker up repeats the action. The null check is inside
                            // the tick because the listener can be replaced or cleared after the
                            // timer starts.
                            ElapsedTimer.getInstance().start();
                            ElapsedTimer.getInstance().setListener(new ElapsedTimer.TickListener() {
                                @Override
                                public void onTick(int seconds) {
                                    if (optionListener != null) {
                                        optionListener.up();
                                    }
                                }
                            });
                        } else if (direction == RockerView.Direction.DIRECTION_DOWN) {
                            ElapsedTimer.getInstance().start();
                            ElapsedTimer.getInstance().setListener(new ElapsedTimer.TickListener() {
                                @Override
                                public void onTick(int seconds) {
                                    if (optionListener != null) {
                                        optionListener.down();
                                    }
                                }
                            });
                        } else if (direction == RockerView.Direction.DIRECTION_CENTER) {
                            // Center fires once, with no timer.
                            if (optionListener != null) {
                                optionListener.center();
                            }
                        }
                    }
                }
            });
        } else {
            controlView.setVisibility(GONE);
        }
    }

    /**
     * 供外部控制词云按钮的显示状态：<br/>
     * 投屏状态为 1 且有词云时显示，否则隐藏<br/>
     */
    public void setShowWord(boolean showWord) {
        // The image is refreshed from wordShown before visibility is decided, so a button shown
        // again displays the current open or closed state.
        ScreenCastController2 screenCast = ScreenCastController2.getInstance();
        setWordImage(wordShown);
        if (screenCast.getState() == 1 && showWord) {
            wordImage.setVisibility(VISIBLE);
        } else {
            wordImage.setVisibility(GONE);
        }
    }

    /**
     * Unlike setShowWord, this ignores the cast state and follows only the argument.
     */
    public void setWordVisible(boolean visible) {
        setWordImage(wordShown);
        if (visible) {
            wordImage.setVisibility(VISIBLE);
        } else {
            wordImage.setVisibility(GONE);
        }
    }

    /**
     * 根据词云状态切换按钮图片
     */
    private void setWordImage(boolean open) {
        // The open state shows the img_topic_screen_word_close drawable; the closed state shows
        // img_topic_screen_word.
        if (open) {
            wordImage.setImageResource(R.drawable.img_topic_screen_word_close);
        } else {
            wordImage.setImageResource(R.drawable.img_topic_screen_word);
        }
    }

    public OptionListener getOnOptionListener() {
        return optionListener;
    }

    public void setOnOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setOnWordCloudListener(WordCloudListener onWordCloudListener) {
        this.wordCloudListener = onWordCloudListener;
    }

    public void setmOnDirectionListener(DirectionListener onDirectionListener) {
        this.directionListener = onDirectionListener;
    }

    /*---------------------------词云按钮的拖动与点击---------------------------*/
    int lastX;// 记录触点x位置
    /**
     * Raw screen coordinates of the previous event. Each MOVE shifts the view by the delta from
     * these and then updates them, so movement is incremental rather than measured from the down
     * point.
     */
    int lastY;// 记录触点y位置
    private int screenWidth;// 屏幕宽度
    private int screenHeight;// 屏幕高度
    private int statusBarHeight = 0;//状态栏高度
    /**
     * View-local down coordinates, used only to test whether the finger has gone beyond the touch
     * slop.
     */
    private float downX;//点下的位置
    private float downY;//点下的位置
    private long downTime;//点下的时间

    /**
     * Every branch returns true, so the gesture is consumed here and tap detection is done by this
     * handler instead of the view's own click handling.
     */
    private View.OnTouchListener wordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    tapPending = true;
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = event.getX();
                    downTime = event.getEventTime();
                    downY = event.getY();
                    downRawX = lastX;
                    downRawY = lastY;

                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - lastX);
                    int dy = (int) (event.getRawY() - lastY);
                    // Once either local offset from the down point exceeds the slop, the gesture
                    // can no longer count as a tap, even if the finger comes back.
                    if (Math.abs(event.getX() - downX) > ViewConfiguration.getTouchSlop() || Math.abs(event.getY() - downY) > ViewConfiguration.getTouchSlop()) {
                        tapPending = false;
                    }
                    // All four edges shift by the raw delta and are then clamped to the screen.
                    // For example, with screen width 1080, view width 120, left at 10 and dx -30,
                    // l is -20, so l becomes 0 and r becomes 120, keeping the width.
                    int l = v.getLeft() + dx;
                    int b = v.getBottom() + dy;
                    int r = v.getRight() + dx;
                    int t = v.getTop() + dy;
                    // 下面判断移动是否超出屏幕
                    if (l < 0) {
                        l = 0;
                        r = l + v.getWidth();
                    }
                    if (r > screenWidth) {
                        r = screenWidth;
                        l = r - v.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + v.getHeight();
                    }
                    // The bottom limit leaves out the status bar height.
                    if (b > screenHeight - statusBarHeight) {
                        b = screenHeight - statusBarHeight;
                        t = screenHeight - statusBarHeight - v.getHeight();
                    }
                    v.layout(l, t, r, b);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Repeats the slop test on the release position in case no MOVE event got past
                    // the threshold.
                    if (Math.abs(event.getX() - downX) > ViewConfiguration.getTouchSlop() || Math.abs(event.getY() - downY) > ViewConfiguration.getTouchSlop()) {
                        tapPending = false;
                    }
                    // 未移动且未超过长按时间才算点击
                    if (tapPending && event.getEventTime() - downTime <= ViewConfiguration.getLongPressTimeout()) {
                        // Outside state 1 the flag is not flipped, but the listener is still told
                        // its unchanged value.
                        if (ScreenCastController2.getInstance().getState() == 1) {
                            wordShown = !wordShown;
                            setWordImage(wordShown);
                        }
                        if (wordCloudListener != null) {
                            wordCloudListener.onWordStateChanged(wordShown);
                        }
                    }
                    // Cleared so the next gesture starts fresh from ACTION_DOWN.
                    tapPending = false;
                    break;
            }
            return true;
        }
    };

    private boolean tapPending = false;// 本次触摸是否仍可能是一次点击，移动超出阈值后置为 false
    private int downRawX;// 按下时的 x
    private int downRawY;// 按下时的 y

    public interface OptionListener {
        void up();//上按钮事件

        void center();

        void down();
    }

    public interface WordCloudListener {
        void onWordStateChanged(boolean open);
    }

    public interface DirectionListener {
        void onDirection(RockerView.Direction direction);
    }

}
