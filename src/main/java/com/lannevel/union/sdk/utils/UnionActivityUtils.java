/*
 * Keeps weak references to the app's activities in the order they were last created or resumed, so
 * the newest is at the end. Creation and resumption move an activity to the end, and destruction
 * removes it. Each of these also drops references whose activity has been collected. Lookups scan
 * from the end, optionally skipping activities whose class name starts with a listed package
 * prefix. closeAllActivitys finishes those ad activities. The list is guarded by the instance
 * lock.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

// The app's activities, newest resumed last (the application registers it for their lifecycle)
public class UnionActivityUtils implements Application.ActivityLifecycleCallbacks {
    // the packages of the ad network SDKs, whose own pages (landing pages, full-screen and reward videos) are ad activities
    private static final String[] AD_PACKAGES = {
            "com.qq.e.", "com.bytedance.sdk.", "com.kwad.", "com.baidu.mobads.", "com.sigmob.", "com.heytap.msp.",
            "com.elravo.", "com.lannevel.adx."
    };

    private static final UnionActivityUtils instance = new UnionActivityUtils();
    /**
     * Entries can clear at any time once their activity is collected, so every reader checks get()
     * for null.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static UnionActivityUtils getInstance() {
        return instance;
    }

    public synchronized Activity getCurrentActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null) {
                return activity;
            }
        }
        return null;
    }

    public synchronized Activity getCurrentNotAdActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !isAdActivity(activity)) {
                return activity;
            }
        }
        return null;
    }

    // finishes the ad activities still open (the pages an ad that the user closed or disliked has opened)
    public void closeAllActivitys() {
        // Ad activities are collected under the lock and finished after it is released, so
        // finish() never runs while the lock is held. Activities that are already finishing are
        // skipped.
        List<Activity> adActivities = new ArrayList<Activity>();
        synchronized (this) {
            for (WeakReference<Activity> ref : activities) {
                Activity activity = ref.get();
                if (activity != null && isAdActivity(activity)) {
                    adActivities.add(activity);
                }
            }
        }
        for (Activity activity : adActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private static boolean isAdActivity(Activity activity) {
        String name = activity.getClass().getName();
        for (String adPackage : AD_PACKAGES) {
            // Matching is by class-name prefix, so any class in a listed package or one of its
            // subpackages counts as an ad activity.
            if (name.startsWith(adPackage)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void remove(Activity activity) {
        // Walking backwards means removing index i does not shift the entries still to be visited.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity kept = activities.get(i).get();
            if (kept == null || kept == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        remove(activity);
        activities.add(new WeakReference<Activity>(activity));
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        remove(activity);
        activities.add(new WeakReference<Activity>(activity));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
