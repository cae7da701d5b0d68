package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Polls the IM conversations while a screen that shows them is in front: start begins polling, reset stops it and
 * clears the poll count, resume starts it again after a reset.
 */
public class MessageRefreshManager {
    /** Time between two polls, in ms. */
    static final long INTERVAL = 30 * 1000L;

    private static MessageRefreshManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int pollCount;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            pollCount++;
            ChatManager.getInstance(context).refresh();
            handler.postDelayed(this, INTERVAL);
        }
    };

    private MessageRefreshManager(Context context) {
        this.context = context;
    }

    public static synchronized MessageRefreshManager getInstance(Context context) {
        if (instance == null) {
            instance = new MessageRefreshManager(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(poll, INTERVAL);
    }

    public void reset() {
        running = false;
        pollCount = 0;
        handler.removeCallbacks(poll);
    }

    public void resume() {
        start();
    }

    public int getPollCount() {
        return pollCount;
    }
}
