/*
 * A thread factory that names each thread with a fixed prefix plus a running number, so that
 * threads from the pool can be told apart.
 */
package com.lannevel.union.sdk.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 给线程池的线程加上名字前缀，日志里能看出是哪个任务
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Numbers start at 1, so prefix "io" gives "io-1", then "io-2". The atomic counter gives
        // concurrent calls different numbers.
        return new Thread(runnable, name + "-" + threadNumber.getAndIncrement());
    }
}
