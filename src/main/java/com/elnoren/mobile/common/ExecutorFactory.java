package com.elnoren.mobile.common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the thread pools the managers and screens keep in static fields, in place of the default
 * serial AsyncTask executor. Queues are unbounded, so a task is never rejected: at most the core
 * number of threads run and the rest wait in submission order.
 */
public class ExecutorFactory {

    private static final int DEFAULT_CORE_SIZE = 3;
    private static final int DEFAULT_MAX_SIZE = 5;
    private static final long DEFAULT_KEEP_ALIVE_SECONDS = 30;

    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    public static ThreadPoolExecutor newExecutor() {
        return newExecutor(DEFAULT_CORE_SIZE, DEFAULT_MAX_SIZE, DEFAULT_KEEP_ALIVE_SECONDS);
    }

    /**
     * Up to poolSize threads; idle ones end after the keep-alive time.
     */
    public static ThreadPoolExecutor newExecutor(int poolSize) {
        ThreadPoolExecutor executor = newExecutor(poolSize, poolSize, DEFAULT_KEEP_ALIVE_SECONDS);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * corePoolSize threads run at once (maximumPoolSize is kept for the pool's record: the queue
     * is unbounded); idle threads above the core size end after keepAliveSeconds.
     */
    public static ThreadPoolExecutor newExecutor(int corePoolSize, int maximumPoolSize, long keepAliveSeconds) {
        return newExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public static ThreadPoolExecutor newExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                                 TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        return new ThreadPoolExecutor(corePoolSize, Math.max(corePoolSize, maximumPoolSize), keepAliveTime, unit,
                workQueue, newThreadFactory());
    }

    public static ThreadPoolExecutor newThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveSeconds) {
        return newExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds);
    }

    public static ExecutorService newFixedThreadPool(int poolSize) {
        return newExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * One thread: tasks run one after another in submission order.
     */
    public static ExecutorService newSingleThreadExecutor() {
        return newFixedThreadPool(1);
    }

    private static ThreadFactory newThreadFactory() {
        final int poolNumber = POOL_NUMBER.getAndIncrement();
        return new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "pool-" + poolNumber + "-thread-" + threadNumber.getAndIncrement());
                thread.setDaemon(false);
                return thread;
            }
        };
    }
}
