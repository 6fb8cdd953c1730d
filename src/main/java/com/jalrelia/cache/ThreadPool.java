/*
 * Shared executor for background work such as LoginTask. ThreadPoolExecutor runs up to 6 threads,
 * then queues up to 10 tasks, and only when the queue is full adds threads up to 100; past that,
 * execute throws RejectedExecutionException.
 */
package com.jalrelia.cache;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {

    private static int corePoolSize = 6;
    private static int maximumPoolSize = 100;
    /**
     * Read as seconds below, so threads above the core six end after 10000 idle seconds; core
     * threads do not time out by default.
     */
    private static int keepAliveTime = 10000;
    private static BlockingQueue workQueue = new ArrayBlockingQueue<Runnable>(10);
    private static ThreadFactory threadFactory = new PoolThreadFactory();
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue, threadFactory
    );

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
