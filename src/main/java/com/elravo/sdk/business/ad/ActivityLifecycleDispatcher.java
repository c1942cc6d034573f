/*
 * Sends Android Activity lifecycle events from one process-wide instance to listeners held only
 * through weak references, so registering does not keep a listener alive. Adds and removes are
 * wrapped in Runnables passed to ThreadUtil.execute with the argument 2. Each lifecycle callback
 * loops over a copy of the list and skips references whose target has been collected. Entries
 * whose target was collected stay in the list and are skipped on every pass.
 */
package com.elravo.sdk.business.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elravo.baseutil.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 将 Activity 生命周期回调分发给以弱引用持有的监听者
 */
public class ActivityLifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Every hook is empty, so subclasses override only the events they need. The creation hook is
     * named onActivityCreated2 and gets no saved-state Bundle, unlike the platform callback.
     */
    public static abstract class LifecycleListener {
        public void onActivityCreated2(Activity activity) {
        }

        public void onActivityStarted(Activity activity) {

        }

        public void onActivityStopped(Activity activity) {

        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        public void onActivityPaused(Activity activity) {

        }

        public void onActivityResumed(Activity activity) {

        }

        public void onActivityDestroyed(Activity activity) {

        }
    }

    private ActivityLifecycleDispatcher() {
    }


    /**
     * Created eagerly; the private constructor keeps it the only instance. As an
     * ActivityLifecycleCallbacks it only receives events once registered with the Application.
     */
    private static ActivityLifecycleDispatcher instance = new ActivityLifecycleDispatcher();

    public static ActivityLifecycleDispatcher getInstance() {
        return instance;
    }

    /**
     * A copy-on-write list lets the lifecycle loops and the add and remove Runnables touch it at
     * the same time without ConcurrentModificationException; each write copies the backing array.
     */
    private List<WeakReference<LifecycleListener>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        for (WeakReference<LifecycleListener> wr : snapshotListeners()) {
            LifecycleListener lifecycleListener = wr.get();
            if (lifecycleListener == null) {
                continue;
            }
            lifecycleListener.onActivityCreated2(activity);
        }
    }

    /**
     * Returns a separate copy, so a dispatch loop is not affected by listeners added or removed
     * while it runs.
     */
    private List<WeakReference<LifecycleListener>> snapshotListeners() {
        return new CopyOnWriteArrayList<>(listeners);
    }

    /**
     * Duplicates are detected by identity (==), not equals. If the same object is already held by
     * a live reference it is not added again, so adding a listener twice and then removing it once
     * leaves it unregistered.
     */
    public void addListener(final LifecycleListener listener) {
        ThreadUtil.execute(2, new Runnable() {
            @Override
            public void run() {
                boolean foundListener = false;
                for (WeakReference<LifecycleListener> wr : listeners) {
                    LifecycleListener lifecycleListener = wr.get();
                    if (lifecycleListener == null) {
                        continue;
                    }
                    if (lifecycleListener == listener) {
                        foundListener = true;
                        break;
                    }
                }
                if (!foundListener) {
                    listeners.add(new WeakReference<LifecycleListener>(listener));
                }
            }
        });
    }


    /**
     * Removes the first live reference whose target is this exact object. Breaking after one match
     * is enough because addListener checks for an existing entry before adding. A listener that
     * was already collected cannot be matched.
     */
    public void removeListener(final LifecycleListener listener) {
        ThreadUtil.execute(2, new Runnable() {
            @Override
            public void run() {
                for (WeakReference<LifecycleListener> wr : listeners) {
                    LifecycleListener lifecycleListener = wr.get();
                    if (lifecycleListener == null) {
                        continue;
                    }
                    if (lifecycleListener == listener) {
                        // WeakReference does not override equals, so remove(wr) drops exactly this
                        // entry. Removing while iterating is allowed here because the
                        // copy-on-write iterator walks the old array.
                        listeners.remove(wr);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (WeakReference<LifecycleListener> wr : snapshotListeners()) {
            LifecycleListener lifecycleListener = wr.get();
            if (lifecycleListener == null) {
                continue;
            }
            lifecycleListener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (WeakReference<LifecycleListener> wr : snapshotListeners()) {
            LifecycleListener lifecycleListener = wr.get();
            if (lifecycleListener == null) {
                continue;
            }
            lifecycleListener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (WeakReference<LifecycleListener> wr : snapshotListeners()) {
            LifecycleListener lifecycleListener = wr.get();
            if (lifecycleListener == null) {
                continue;
            }
            lifecycleListener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (WeakReference<LifecycleListener> wr : snapshotListeners()) {
            LifecycleListener lifecycleListener = wr.get();
            if (lifecycleListener == null) {
                continue;
            }
            lifecycleListener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (WeakReference<LifecycleListener> wr : snapshotListeners()) {
            LifecycleListener lifecycleListener = wr.get();
            if (lifecycleListener == null) {
                continue;
            }
            lifecycleListener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (WeakReference<LifecycleListener> wr : snapshotListeners()) {
            LifecycleListener lifecycleListener = wr.get();
            if (lifecycleListener == null) {
                continue;
            }
            lifecycleListener.onActivityDestroyed(activity);
        }
    }

}
