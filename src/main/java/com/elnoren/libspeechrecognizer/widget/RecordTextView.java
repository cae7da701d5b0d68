/*
 * Shows recognized text, and while recording ends it with three dots drawn by a
 * CyclingDrawableSpan that switches frame every 800 ms. showText(text, true) resets the span and
 * starts the Handler loop. advanceFrame steps the span and reschedules itself while animating
 * stays set. The loop pauses on detach, resumes on attach, and ends when the Activity is destroyed
 * or animation is turned off.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elnoren.libspeechrecognizer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 可显示录制中动画效果的文本框
 */
public class RecordTextView extends TextView {
    private boolean animating;

    private static final int MSG_REFRESH_FRAME = 100;

    private CyclingDrawableSpan frameSpan;

    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_FRAME:
                    advanceFrame();
                    break;
                default:
                    break;
            }
        }
    };

    public RecordTextView(Context context) {
        this(context, null);
    }

    public RecordTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadFrames();
    }

    private void loadFrames() {
        List<Drawable> frames = new ArrayList<>();
        frames.add(loadDrawable(R.drawable.voice_input_more_1));
        frames.add(loadDrawable(R.drawable.voice_input_more_2));
        frames.add(loadDrawable(R.drawable.voice_input_more_3));

        frameSpan = new CyclingDrawableSpan(frames);
    }

    private Drawable loadDrawable(int id) {
        Resources res = getContext().getResources();
        Drawable drawable = res.getDrawable(id);
        // Bounds must be set here, because CyclingDrawableSpan measures and places each frame from
        // them.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    public void showText(CharSequence text, boolean animating) {
        this.animating = animating;
        if (animating) {
            // 有动画效果，部分内容使用frameSpan
            SpannableString spannableString = SpannableString.valueOf(text + "...");
            frameSpan.resetFrame();
            spannableString.setSpan(frameSpan, text.length(), spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            super.setText(spannableString);

            scheduleFrame();
        } else {
            super.setText(text);
        }
    }

    private void scheduleFrame() {
        // Removes any pending tick first, so repeated showText calls keep a single 800 ms loop
        // instead of stacking them.
        animHandler.removeMessages(MSG_REFRESH_FRAME);
        animHandler.sendEmptyMessageDelayed(MSG_REFRESH_FRAME, 800);
    }

    private void advanceFrame() {
        // Once the Activity is destroyed or the view is detached the loop is not rescheduled.
        if (isActivityDead(getContext()) || getWindowToken() == null) {
            return;
        }
        // Calling showText with false clears the flag, so the next tick does nothing and the loop
        // ends.
        if (animating) {
            frameSpan.nextFrame();
            // The span stepped here is the same object placed in the text, so invalidating is
            // enough to repaint with the new frame.
            postInvalidate();
            animHandler.sendEmptyMessageDelayed(MSG_REFRESH_FRAME, 800);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            scheduleFrame();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the loop does not run while detached. onAttachedToWindow
        // restarts it if animation is still on.
        animHandler.removeMessages(MSG_REFRESH_FRAME);
        super.onDetachedFromWindow();
    }

    /**
     * A null context counts as dead, and a context that is not an Activity never does.
     */
    public static boolean isActivityDead(Context context) {
        if (context == null) {
            return true;
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }
}
