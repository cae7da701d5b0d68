/*
 * Draggable floating recording ball that lives in its own window and shows a looping animation
 * with an elapsed-time label. Touch events move the window by rewriting the shared layoutParams
 * and pushing them to the WindowManager. A press and release with almost no movement is reported
 * to the stored click listener instead. The paused flag is read only when the view is attached,
 * where it picks either the running animation or the paused look; showPausedState and
 * resumeAnimation switch between the two while attached. updateTime, setText and showPausedState
 * all write the same label, so whichever runs last is shown.
 */
package com.elnoren.record.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.hooks.CallbackRegistry;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class FloatRecordView extends LinearLayout {
    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float rawX;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float rawY;
    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float touchX;
    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float touchY;
    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float downRawX;
    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float downRawY;

    /**
     * Held here instead of being passed to View, because onTouchEvent consumes every event and
     * calls this listener itself on a short tap.
     */
    private View.OnClickListener clickListener;

    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams layoutParams = null;

    /**
     * 悬浮球
     */
    private ImageView ballImage;

    /**
     * 时间
     */
    private TextView timeText;

    /**
     * Set whenever the animated background is started, and stopped on detach and when the paused
     * look is shown.
     */
    private AnimationDrawable animation;

    /**
     * Only read in onAttachedToWindow, so setPause changes nothing until the view is next
     * attached.
     */
    private boolean paused = false;


    public FloatRecordView(Context context) {
        super(context);
        if(layoutParams == null) {
            // Uses the params from the registered provider, and falls back to default window
            // params when the provider returns none.
            layoutParams = CallbackRegistry.getLayoutParamsProvider().getLayoutParams();
            if(layoutParams == null) {
                layoutParams = new WindowManager.LayoutParams();
            }
        }
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.voice_recording_ball, this);
        ballImage = (ImageView) findViewById(R.id.iv);
        timeText = (TextView) findViewById(R.id.tvTime);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-based; subtracting the top of the visible frame puts rawY in
        // the same space as the window's y position.
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        System.out.println("statusBarHeight:" + statusBarHeight);
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        Log.i("tag", "currX" + rawX + "====currY" + rawY);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Offset of the finger inside the view, kept so that dragging moves the window
                // without the ball jumping to put its corner under the finger.
                touchX = event.getX();
                touchY = event.getY();
                downRawX = rawX;
                downRawY = rawY;
                Log.i("tag", "startX" + touchX + "====startY"
                        + touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                updateWindowPosition();
                break;
            case MotionEvent.ACTION_UP:
                // The position is updated before the offsets are zeroed, so the final move still
                // uses the drag offset.
                updateWindowPosition();
                touchY = touchX = 0;
                // 移动距离很小时视为点击
                if(Math.abs(rawX - downRawX) < 5 && Math.abs(rawY - downRawY) < 5) {
                    // A release within 5 px of the press on both axes counts as a tap: pressed at
                    // (100, 200) and released at (103, 198) fires the listener, but released at
                    // (106, 200) does not.
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                }
                break;
        }
        // Returning true keeps the MOVE and UP events of this gesture coming to this view.
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateWindowPosition() {
        // Places the window so the touch point stays under the finger: the finger at raw x 300
        // after pressing 40 px into the view gives x 260. The view must already be added to the
        // window manager, otherwise updateViewLayout throws.
        layoutParams.x = (int) (rawX - touchX);
        layoutParams.y = (int) (rawY - touchY);
        windowManager.updateViewLayout(this, layoutParams);
    }


    /**
     * 根据时长显示时间格式 [分:秒] [时:分:秒]
     *
     * @param ms 时长（毫秒）
     */
    public void updateTime(long ms) {
        SimpleDateFormat dateFormat;
        // One hour or more adds hours: 3,723,000 ms gives "1:02:03", while 75,000 ms gives
        // "01:15". H is hour of day, so a duration of 25 hours shows as "1:00:00".
        if (ms >= 60 * 60 * 1000) {
            dateFormat = new SimpleDateFormat("H:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }

        // Formatting in GMT treats the duration as time since the epoch, so no local offset is
        // added to the hours.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String time = dateFormat.format(ms);
        timeText.setText(time);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!paused) {
            ballImage.setBackgroundResource(R.drawable.voice_record_ball_anim);
            animation = (AnimationDrawable) ballImage.getBackground();
            animation.setOneShot(false);
            animation.start();
        } else {
            showPausedState();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the looping frames once the view leaves its window.
        if (animation != null) {
            animation.stop();
        }
        super.onDetachedFromWindow();
    }


    /**
     * Stops any running animation, then replaces the time label with the continue-record string
     * and shows the pause image; the paused flag is left unchanged.
     */
    public void showPausedState() {
        if (animation != null) {
            animation.stop();
        }
        timeText.setText(R.string.record_continue_record);
        ballImage.setBackgroundResource(R.drawable.view_record_pause);
    }

    /**
     * Loads a fresh animated background and starts it looping; it does not clear the paused flag,
     * so a later re-attach still follows setPause.
     */
    public void resumeAnimation() {
        ballImage.setBackgroundResource(R.drawable.voice_record_ball_anim);
        animation = (AnimationDrawable) ballImage.getBackground();
        animation.setOneShot(false);
        animation.start();
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    public void setText(String text) {
        timeText.setText(text);
    }
}
