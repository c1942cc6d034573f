/*
 * Maps int codes to ReflectionCall handlers. register keeps one handler per code, replacing any
 * earlier one, and call dispatches to it. The five-argument invoke drops options and forwards to
 * the four-argument form, which subclasses such as MonitorBase override.
 */
package device.identity;

import android.util.SparseArray;

public class ReflectionHelper {
    private static final SparseArray<ReflectionCall> handlers = new SparseArray<ReflectionCall>();

    public static synchronized void register(int code, ReflectionCall handler) {
        handlers.put(code, handler);
    }

    // Hands a call to the handler registered under its code; null when none is.
    public static Object call(int code, int options, long arg, String tag, Object extra) throws Throwable {
        ReflectionCall handler;
        synchronized (ReflectionHelper.class) {
            handler = handlers.get(code);
        }
        // The handler runs outside the lock, so a slow handler never blocks register or other
        // lookups.
        return handler == null ? null : handler.invoke(code, options, arg, tag, extra);
    }

    public abstract static class ReflectionCall {
        public Object invoke(int code, int options, long arg, String tag, Object extra) throws Throwable {
            return invoke(code, arg, tag, extra);
        }

        protected Object invoke(int code, long arg, String tag, Object extra) throws Throwable {
            return null;
        }
    }
}
