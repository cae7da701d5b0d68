/*
 * Moves messages from whichever thread enqueues them to the thread whose looper was current when
 * the helper was built, keeping their order. Producers block in enqueue once 500 are waiting. A
 * single background loop takes each message and posts it to the handler, which passes it to the
 * listener if one is set. Nothing is delivered until start runs, and stop ends the loop by
 * interrupting it.
 */
package com.elnoren.mobile.live;

import android.os.Handler;
import android.util.Log;

import com.ndk.cxim.CXIMMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class LiveMessageHelper {
    private final BlockingQueue<CXIMMessage> messageQueue = new LinkedBlockingQueue<>(500);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final DispatchLoop dispatchLoop = new DispatchLoop();
    private LiveMessageHelper.MessageListener listener = null;
    /**
     * new Handler() binds to the constructing thread's looper, so the helper must be created on a
     * thread that has one, such as the main thread.
     */
    private final Handler handler = new Handler();

    public void enqueue(CXIMMessage event) throws InterruptedException {
        //队列大小为500，队列已满时put会阻塞当前线程，直到有消息被取出分发
        messageQueue.put(event);
    }

    public void start() {
        executor.execute(dispatchLoop);
    }

    public void stop() {
        if(!executor.isShutdown()){
            executor.shutdownNow();
        }
    }

    public void setListener(MessageListener listener) {
        this.listener = listener;
    }

    private class DispatchLoop implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    final CXIMMessage message = messageQueue.take();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onMessage(message);
                        }
                    });
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes the while condition false, so the loop
                    // ends after shutdownNow. Messages still queued are then never delivered.
                    Thread.currentThread().interrupt();//设置中止状态位
                    Log.e("live_tag", Log.getStackTraceString(e));
                }
            }
        }
    }

    public interface MessageListener {
        void onMessage(CXIMMessage msg);
    }
}
