/*
 * Fans each statistics event out to every registered StatsListener, acting itself as one listener
 * behind a lazily created singleton. Listeners sit in a copy-on-write set, so a listener can be
 * added during dispatch, each loop walks a snapshot, and an equal listener is stored once.
 */
package device.identity;

import com.bytedance.bdinstall.StatsListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class EventDispatcher implements StatsListener {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EventDispatcher instance;
    private final CopyOnWriteArraySet<StatsListener> listeners = new CopyOnWriteArraySet<>();

    private EventDispatcher() {
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            synchronized (EventDispatcher.class) {
                if (instance == null) {
                    instance = new EventDispatcher();
                }
            }
        }
        return instance;
    }

    public void addListener(StatsListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void onEvent(String category, String action, String label) {
        Iterator<StatsListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            StatsListener listener = it.next();
            // An exception thrown by one listener propagates and stops delivery to the listeners
            // after it.
            listener.onEvent(category, action, label);
        }
    }

    @Override
    public void onEvent(boolean isSuccess, String category, String action, String appId, String channel, String version, String errorMessage) {
        Iterator<StatsListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            StatsListener listener = it.next();
            listener.onEvent(isSuccess, category, action, appId, channel, version, errorMessage);
        }
    }
}
