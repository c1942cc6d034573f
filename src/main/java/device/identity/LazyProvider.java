/*
 * Creates its value on the first get and caches it; double-checked locking on the volatile field
 * lets only one thread run create at a time. A null result is not cached, so create runs again on
 * the next get, and the args of later calls are ignored.
 */
package device.identity;

public abstract class LazyProvider<T> {
    private volatile T value;

    protected abstract Object create(Object[] args);

    @SuppressWarnings("unchecked")
    public T get(Object... args) {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = (T) create(args);
                }
            }
        }
        return value;
    }
}
