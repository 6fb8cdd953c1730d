package com.jalrelia.cache;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class PoolThreadFactory implements ThreadFactory {

    private final AtomicInteger mCount;

    public PoolThreadFactory() {
        mCount = new AtomicInteger();
    }

    public final Thread newThread(Runnable runnable) {
        AtomicInteger counter = mCount;
        int number = counter.getAndIncrement();
        Object[] args = new Object[1];
        args[0] = Integer.valueOf(number);
        String name = String.format("Thread Pool thread:%d", args);
        return new Thread(runnable, name);
    }
}
