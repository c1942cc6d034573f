/*
 * Receives one delivered event as a plain Object, which is how PendingDelivery calls it.
 */
package device.identity;

public interface Subscriber<E> {
    void onEvent(Object event);
}
