/*
 * Delivers events to subscribers grouped by event type, always on the looper that u60b.స()
 * returns; a post from any other thread is re-queued there through u60b.ഋ. Each type keeps its
 * most recent event, so a subscriber registering with dispatchIfAvailable gets that event
 * replayed. post looks subscribers up by the event's runtime class, while register uses the
 * subscriber's declared type argument, so a subscriber for a supertype does not receive subclass
 * events.
 */
package device.identity;

import android.os.Looper;

import com.bytedance.bdinstall.u60b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {

    /**
     * Held only while finding or creating a TypeSubscribers entry, so two threads cannot install
     * separate entries for one type.
     */
    private static final Object lock = new Object();

    /**
     * Shared dummy value; the listener maps are used as concurrent sets.
     */
    private static final Object marker = new Object();

    private static final ConcurrentHashMap<Type, TypeSubscribers> subscribersByType = new ConcurrentHashMap<Type, TypeSubscribers>();

    public static final ConcurrentHashMap<ListenerHolder, Object> subscribersByListener = new ConcurrentHashMap<ListenerHolder, Object>();

    static class TypeSubscribers {
        Object lastEvent;
        ConcurrentHashMap<Subscriber, Object> listeners;

        private TypeSubscribers() {
            this.listeners = new ConcurrentHashMap<Subscriber, Object>();
        }
    }

    public static <Event> void post(Event event) {
        // Delivery always happens on the looper returned by u60b
        if (Looper.myLooper() != u60b.స()) {
            u60b.ഋ(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        TypeSubscribers subscribers = null;
        synchronized (lock) {
            subscribers = subscribersByType.get(event.getClass());
            if (subscribers == null) {
                subscribers = new TypeSubscribers();
                subscribersByType.put(event.getClass(), subscribers);
            }
        }
        subscribers.lastEvent = event;
        // Iterating a ConcurrentHashMap key set does not throw if subscribers are added during
        // delivery; they may or may not get this event.
        for (Subscriber subscriber : subscribers.listeners.keySet()) {
            if (subscriber != null) {
                subscriber.onEvent(event);
            }
        }
    }

    public static <EVENT> void register(boolean dispatchIfAvailable, Subscriber<EVENT> subscriber) {
        // Precondition: the subscriber's first declared interface is generic and names the event
        // type, and the subscriber is also a ListenerHolder, as the cast below needs.
        Type eventType = ((ParameterizedType) subscriber.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0];
        synchronized (lock) {
            TypeSubscribers subscribers = subscribersByType.get(eventType);
            if (subscribers == null) {
                subscribers = new TypeSubscribers();
                subscribersByType.put(eventType, subscribers);
            }
            subscribers.listeners.put(subscriber, marker);
            subscribersByListener.put((ListenerHolder) subscriber, marker);
            if (dispatchIfAvailable) {
                Object lastEvent = subscribers.lastEvent;
                if (lastEvent != null) {
                    u60b.ഋ(new PendingDelivery(subscribers, subscriber, lastEvent));
                }
            }
        }
    }
}
