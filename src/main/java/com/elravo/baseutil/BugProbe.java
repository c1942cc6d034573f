package com.elravo.baseutil;

import com.elravo.logger.NHLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Watches a stream of events of one object; the subclass judges each event against the history and reports a bug
 * through the callback, which sends it to the exception log.
 */
public abstract class BugProbe {

    private final List<Event> history = new ArrayList<>();
    /**
     * 1 reports every probed bug.
     */
    private float bugReportSampleRate = 1f;

    private final IBugCallback callback = new IBugCallback() {
        @Override
        public void onBugProbed(Bug bug) {
            // Math.random() is in [0, 1), so a rate of 1 always reports and 0 never does. A rate
            // of 0.25 reports about one bug in four.
            if (Math.random() < bugReportSampleRate) {
                NHLogger.sendException(bug.mBugName + " " + bug.mFields);
            }
        }
    };

    public void onEvent(Event event) {
        List<Event> snapshot;
        synchronized (history) {
            // The snapshot is taken before the event is added, so judgeBug sees only earlier
            // events. It is copied under the lock, so later events cannot change it.
            snapshot = Collections.unmodifiableList(new ArrayList<>(history));
            history.add(event);
        }
        // Runs outside the lock, so slow judging does not hold up events from other threads.
        judgeBug(event, snapshot, callback);
    }

    /** The share of probed bugs that are reported, 0 to 1. */
    public void setBugReportSampleRate(float rate) {
        bugReportSampleRate = rate;
    }

    protected abstract void judgeBug(Event event, List<Event> history, IBugCallback bugCallback);

    protected void postDelay(Runnable runnable, long delayMillis) {
        ThreadUtil.postDelayed(0, runnable, delayMillis);
    }

    protected void removeCallbacks(Runnable runnable) {
        ThreadUtil.removeRunnable(runnable);
    }

    public static class Event {
        public final String mEventName;
        /**
         * Stamped when the event is created, not when onEvent receives it.
         */
        public final long mTime = System.currentTimeMillis();

        public Event(String eventName) {
            mEventName = eventName;
        }
    }

    public static class Bug {
        public final String mBugName;
        public final Map<String, Object> mFields;

        public Bug(String bugName, Map<String, Object> fields) {
            mBugName = bugName;
            mFields = fields;
        }
    }

    public interface IBugCallback {
        void onBugProbed(Bug bug);
    }
}
