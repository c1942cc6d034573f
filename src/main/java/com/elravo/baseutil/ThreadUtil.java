/*
 * Maps an int thread type onto the SDK's executors and handlers. Through the handler methods, type
 * 2 uses a Handler on the main looper and every other type shares one lazily started
 * HandlerThread. execute instead sends type 4 to a single-thread executor and other non-UI types
 * to a cached pool. Several methods ignore their type argument: the postToMain/postOnMainThread
 * pair always use the main thread, and runOnPool always uses the two-thread pool.
 */
package com.elravo.baseutil;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads. The first argument of most methods names the thread: 2 is the main (UI) thread, every other
 * value a background thread of the SDK (0 and 10 the database/work thread, 1 and 3 the worker thread, 4 the stats pool).
 */
public class ThreadUtil {

    public static final int THREAD_UI = 2;

    public static final int THREAD_STATS = 4;

    /**
     * Unbounded: a task that finds no idle thread gets a new one.
     */
    public static final Executor EXECUTOR = Executors.newCachedThreadPool(new NamedFactory("noah-exec"));

    public static final Executor SDK_EXECUTOR = Executors.newFixedThreadPool(4, new NamedFactory("noah-sdk"));

    private static final ExecutorService POOL = Executors.newFixedThreadPool(2, new NamedFactory("noah-pool"));

    /** The stats thread: one thread, so that the stats buffers see their tasks in order. */
    private static final ExecutorService STATS = Executors.newSingleThreadExecutor(new NamedFactory("noah-stats"));

    private static Handler sMainHandler;
    private static Handler sWorkHandler;

    /**
     * Synchronized so each handler is created only once. The work HandlerThread is started before
     * its looper is read, and nothing here quits it.
     */
    private static synchronized Handler getHandler(int type) {
        if (type == THREAD_UI) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            return sMainHandler;
        }
        if (sWorkHandler == null) {
            HandlerThread thread = new HandlerThread("noah-work");
            thread.start();
            sWorkHandler = new Handler(thread.getLooper());
        }
        return sWorkHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void execute(int type, Runnable runnable) {
        if (type == THREAD_UI) {
            // Type 2 always posts to the main handler, even from the main thread, so the task
            // never runs inline.
            post(type, runnable);
        } else if (type == THREAD_STATS) {
            STATS.execute(runnable);
        } else {
            EXECUTOR.execute(runnable);
        }
    }

    public static void executeDelayed(int type, Runnable runnable, long delayMillis) {
        // A delayed non-UI task runs on the work handler thread, not on a pool as execute would
        // use.
        postDelayed(type, runnable, delayMillis);
    }

    public static void post(int type, Runnable runnable) {
        getHandler(type).post(runnable);
    }

    public static void postDelayed(int type, Runnable runnable, long delayMillis) {
        getHandler(type).postDelayed(runnable, delayMillis);
    }

    public static void postToMain(int type, Runnable runnable) {
        post(THREAD_UI, runnable);
    }

    public static void postOnMainThread(int type, Runnable runnable) {
        post(THREAD_UI, runnable);
    }

    public static void postToThread(int type, Runnable runnable) {
        post(type, runnable);
    }

    public static void runOnUiThread(int type, Runnable runnable) {
        runOnThread(THREAD_UI, runnable);
    }

    /**
     * The type is ignored. From the main thread the task goes to the cached pool; from any other
     * thread it runs inline on the caller.
     */
    public static void runInBackground(int type, Runnable runnable) {
        if (isMainThread()) {
            EXECUTOR.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Runs at once when already on the named thread, else posts.
     */
    public static void runOnThread(int type, Runnable runnable) {
        runOnThread(type, runnable, false);
    }

    public static void runOnThread(int type, Runnable runnable, boolean forcePost) {
        Handler handler = getHandler(type);
        // Runs inline only when the caller is already on that handler's looper and forcePost is
        // false. Otherwise the task is queued behind earlier posts.
        if (!forcePost && handler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void runOnPool(int type, Runnable runnable) {
        POOL.execute(runnable);
    }

    public static void runOnPoolDelayed(int type, final Runnable runnable, long delayMillis) {
        // The delay is counted on the handler of the given type. Only after it ends is the task
        // handed to POOL, so no pool thread waits during the delay.
        getHandler(type).postDelayed(new Runnable() {
            @Override
            public void run() {
                POOL.execute(runnable);
            }
        }, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Removes pending posts from the main and work handlers only. Tasks already given to an
        // executor, and the wrappers made by runOnPoolDelayed, are not matched.
        getHandler(THREAD_UI).removeCallbacks(runnable);
        getHandler(0).removeCallbacks(runnable);
    }

    private static class NamedFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named like noah-exec-1 and noah-exec-2 and are made daemon, so they do
            // not keep the JVM from exiting.
            Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
