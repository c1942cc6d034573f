/*
 * Base class that keeps one listener, fixed at construction, and returns it from getListener.
 */
package device.identity;

public abstract class ListenerHolder<Event, Listener> {
    private final Listener listener;

    ListenerHolder(Listener listener) {
        this.listener = listener;
    }

    Listener getListener() {
        return listener;
    }
}
