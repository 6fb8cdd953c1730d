/*
 * Names each thread the pool creates "Thread Pool thread:N", with N counting from 0 in creation
 * order; the atomic counter keeps numbers distinct when threads are created concurrently.
 */
package com.jalrelia.cache;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class PoolThreadFactory implements ThreadFactory {

    private final AtomicInteger mCount;

    public PoolThreadFactory() {
        mCount = new AtomicInteger();
    }

    public final Thread newThread(Runnable runnable) {
        int number = mCount.getAndIncrement();
        Object[] args = new Object[1];
        args[0] = Integer.valueOf(number);
        return new Thread(runnable, String.format("Thread Pool thread:%d", args));
    }
}
