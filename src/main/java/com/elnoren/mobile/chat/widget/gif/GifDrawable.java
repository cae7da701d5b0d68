/*
 * Draws a shared decoded animation scaled into its bounds, picking the frame from the time elapsed
 * since this drawable was built. A tick posted on the main thread every 100 ms calls the listener,
 * so the host view redraws and draw() shows the next frame. setOnFrameUpdateListener starts the
 * ticking and stop() ends it.
 */
package com.elnoren.mobile.chat.widget.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Draws an animated emoticon at its square size, at the frame of the current time, and asks its listener to redraw
 * the host view once per frame while the animation has more than one frame.
 */
public class GifDrawable extends Drawable {
    /** Time between two frames, in ms. */
    private static final long FRAME_DELAY = 100;

    public interface OnFrameUpdateListener {
        void onFrameUpdate();
    }

    /**
     * One main-looper handler serves every drawable; each drawable removes only its own tick, so
     * they never cancel each other.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final GifDatas datas;
    /**
     * Each drawable keeps its own clock, so two drawables over the same GifDatas can show
     * different frames.
     */
    private final long startTime = SystemClock.uptimeMillis();
    private OnFrameUpdateListener listener;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that was already queued when stop() ran ends here instead of posting itself
            // again.
            if (!running) {
                return;
            }
            if (listener != null) {
                listener.onFrameUpdate();
            }
            handler.postDelayed(this, FRAME_DELAY);
        }
    };

    public GifDrawable(GifDatas datas) {
        this.datas = datas;
        setBounds(0, 0, datas.getSize(), datas.getSize());
    }

    /** Starts telling the listener of each new frame; null stops it. */
    public void setOnFrameUpdateListener(OnFrameUpdateListener listener) {
        this.listener = listener;
        // The old tick is removed first, so changing the listener never leaves two ticks running.
        handler.removeCallbacks(tick);
        // There is no ticking without a listener, or for a single frame (duration 0).
        running = listener != null && datas.getDuration() > 0;
        if (running) {
            handler.postDelayed(tick, FRAME_DELAY);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    public void draw(Canvas canvas) {
        Movie movie = datas.getMovie();
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        int duration = datas.getDuration();
        // For example, a duration of 800 with 2500 ms elapsed gives 2500 % 800 = frame time 100.
        movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - startTime) % duration) : 0);
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // A 96-pixel-wide movie in 48-pixel bounds is scaled by 0.5.
        canvas.scale(getBounds().width() / (float) movie.width(), getBounds().height() / (float) movie.height());
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return datas.getSize();
    }

    @Override
    public int getIntrinsicHeight() {
        return datas.getSize();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
