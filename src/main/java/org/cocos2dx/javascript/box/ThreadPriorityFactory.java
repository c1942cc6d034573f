package org.cocos2dx.javascript.box;

import android.os.Process;

// Threads for the app's background work, below the UI thread's priority
public class ThreadPriorityFactory {

    public static Thread newThread(String name, final Runnable runnable) {
        // The thread is returned unstarted; the caller starts it.
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // Set inside the new thread, because setThreadPriority applies to the calling
                // thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, name);
    }
}
