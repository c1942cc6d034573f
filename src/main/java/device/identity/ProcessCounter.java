/*
 * A lazily created singleton holding the application context that counts the processes
 * ActivityManager reports as running.
 */
package device.identity;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

class ProcessCounter {
    private static ProcessCounter instance;
    private final Context context;

    private ProcessCounter(Context context) {
        this.context = context;
    }

    static synchronized ProcessCounter getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton never holds
            // on to an activity.
            instance = new ProcessCounter(context.getApplicationContext());
        }
        return instance;
    }

    // Running processes of this app.
    int getCount() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null, and that counts as zero.
        return processes == null ? 0 : processes.size();
    }
}
