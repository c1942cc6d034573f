/*
 * Turns the system's memory trim callbacks into four status levels and forwards each to every
 * listener. The singleton registers itself as component callbacks on the application context when
 * a listener is added and that context is available. It never unregisters; removing a listener
 * only stops that listener's notifications.
 */
package com.elravo.sdk.service;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the system's memory trim calls and tells its listeners the memory status: 1 normal, 2 moderate, 3 low,
 * 4 critical. It registers with the application when the first listener comes.
 */
public class MemoryStatusMonitor implements ComponentCallbacks2 {

    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_MODERATE = 2;
    public static final int STATUS_LOW = 3;
    public static final int STATUS_CRITICAL = 4;

    private static final MemoryStatusMonitor INSTANCE = new MemoryStatusMonitor();

    /**
     * The copy-on-write list lets notifyStatus iterate while listeners are added or removed on
     * other threads.
     */
    private final List<MemoryStatusListener> listeners = new CopyOnWriteArrayList<>();
    private boolean registered;

    public interface MemoryStatusListener {
        void onMemoryStatusChanged(int status);
    }

    public static MemoryStatusMonitor getInstance() {
        return INSTANCE;
    }

    public void addListener(MemoryStatusListener listener) {
        // Duplicates are ignored, so a listener added twice is still called once per status.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        register();
    }

    public void removeListener(MemoryStatusListener listener) {
        listeners.remove(listener);
    }

    /**
     * It is synchronized so racing first adds register only once. With no application context yet,
     * registered stays false and the next addListener tries again.
     */
    private synchronized void register() {
        if (registered) {
            return;
        }
        Context context = AdContextProvider.getApplicationContext();
        if (context != null) {
            context.registerComponentCallbacks(this);
            registered = true;
        }
    }

    @Override
    public void onTrimMemory(int level) {
        int status;
        // Levels are checked from most to least severe. Background levels compare with >=, while
        // the running levels are numerically lower and need exact matches. For example,
        // TRIM_MEMORY_RUNNING_LOW gives 3 and TRIM_MEMORY_UI_HIDDEN gives 1.
        if (level >= TRIM_MEMORY_COMPLETE || level == TRIM_MEMORY_RUNNING_CRITICAL) {
            status = STATUS_CRITICAL;
        } else if (level >= TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_RUNNING_LOW) {
            status = STATUS_LOW;
        } else if (level >= TRIM_MEMORY_BACKGROUND || level == TRIM_MEMORY_RUNNING_MODERATE) {
            status = STATUS_MODERATE;
        } else {
            status = STATUS_NORMAL;
        }
        notifyStatus(status);
    }

    @Override
    public void onLowMemory() {
        notifyStatus(STATUS_CRITICAL);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Listeners run on whatever thread delivered the callback.
     */
    private void notifyStatus(int status) {
        for (MemoryStatusListener listener : listeners) {
            listener.onMemoryStatusChanged(status);
        }
    }
}
