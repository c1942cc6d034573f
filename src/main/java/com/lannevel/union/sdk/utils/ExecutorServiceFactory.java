/*
 * Caches named thread pools in one map and hands them out by key: fixed pools per thread count or
 * per slot and thread count, and cached pools per slot. A pool that was shut down is replaced on
 * the next request, and createThreadPool forcibly replaces the per-slot cached pools. All public
 * methods synchronize on the class, so lookups and replacements do not interleave.
 */
package com.lannevel.union.sdk.utils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 广告请求线程池：按线程数共用的池，每个广告位并发瀑布流的池，以及每个广告位串行请求的池
 */
public class ExecutorServiceFactory {
    private static final Map<String, ExecutorService> pools = new ConcurrentHashMap<>();

    public static synchronized ExecutorService getThreadPool(int threads) {
        // Callers asking for the same thread count share one fixed pool.
        return getFixedPool("union_ad_" + threads, threads);
    }

    /**
     * 广告位的并发瀑布流：各层在 CyclicBarrier 上等待，每个等待的层占一个线程，线程数不设上限
     */
    public static synchronized ExecutorService getThreadPool(long slotId) {
        String name = "union_ad_" + slotId;
        ExecutorService pool = pools.get(name);
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newCachedThreadPool(new NamedThreadFactory(name));
            pools.put(name, pool);
        }
        return pool;
    }

    public static synchronized ExecutorService getThreadPool(long slotId, int threads) {
        // Example key: slot 1001 with 2 threads maps to union_ad_1001_2.
        return getFixedPool("union_ad_" + slotId + "_" + threads, threads);
    }

    /**
     * 重新开始预加载的广告位换新的并发瀑布流线程池，上一轮还在等待的层随旧池结束
     */
    public static synchronized void createThreadPool(List<Long> slotIds) {
        for (Long slotId : slotIds) {
            ExecutorService old = pools.remove("union_ad_" + slotId);
            if (old != null) {
                // shutdownNow interrupts the old pool's running tasks before a new pool is created
                // under the same key.
                old.shutdownNow();
            }
            getThreadPool(slotId.longValue());
        }
    }

    private static ExecutorService getFixedPool(String name, int threads) {
        ExecutorService pool = pools.get(name);
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newFixedThreadPool(threads, new NamedThreadFactory(name));
            pools.put(name, pool);
        }
        return pool;
    }
}
