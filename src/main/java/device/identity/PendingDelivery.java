/*
 * Delivers one event to one subscriber when run, but only while that subscriber is still a key of
 * its type's listener map. A subscriber removed before the run gets nothing.
 */
package device.identity;

class PendingDelivery implements Runnable {
    private final EventBus.TypeSubscribers subscribers;
    private final Subscriber subscriber;
    private final Object event;

    PendingDelivery(EventBus.TypeSubscribers subscribers, Subscriber subscriber, Object event) {
        this.subscribers = subscribers;
        this.subscriber = subscriber;
        this.event = event;
    }

    @Override
    public void run() {
        if (subscribers.listeners.containsKey(subscriber)) {
            subscriber.onEvent(event);
        }
    }
}
