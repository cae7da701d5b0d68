/*
 * Counts seconds on the main thread and reports each count to one listener. start posts
 * tickRunnable to a main-looper Handler; each run adds one to the count and reposts itself a
 * second later, and stop removes it. getInstance hands out one shared timer.
 */
package com.elnoren.mobile.fanya;

import android.os.Handler;
import android.os.Looper;

public class ElapsedTimer {

    private static ElapsedTimer instance;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private int elapsedSeconds = 0;
    private TickListener listener;

    public static ElapsedTimer getInstance() {
        if (instance == null) {
            synchronized (ElapsedTimer.class) {
                if (instance == null) {
                    instance = new ElapsedTimer();
                }
            }
        }
        return instance;
    }
    /**
     * 开始
     */
    public void start(){
        // Clearing first keeps repeated start calls to a single tick chain. The count is not reset
        // here, and the first tick runs at once: after a fresh start, onTick gets 1 immediately,
        // then 2 about a second later.
        mainHandler.removeCallbacks(tickRunnable);
        mainHandler.post(tickRunnable);
    }
    /**
     * 结束
     */
    public void stop() {
        mainHandler.removeCallbacks(tickRunnable);
    }

    public TickListener getListener() {
        return listener;
    }
    /**
     * 设置监听
     */
    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    //每秒循环执行
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;

            listener.onTick(elapsedSeconds);

            mainHandler.postDelayed(this, 1000);
        }
    };

    public interface TickListener {
        /**
         * 时间变化
         */
        void onTick(int elapsedSeconds);
    }
}
