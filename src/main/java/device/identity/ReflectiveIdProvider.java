/*
 * Loads a class by name in the constructor, creates an instance and looks up a method that takes a
 * Context. getId then invokes that method on the instance with the stored context.
 */
package device.identity;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 反射获取设备 ID
 *
 */
public class ReflectiveIdProvider {

    private final Context context;
    private Class clazz;
    private Method method;
    private Object instance;

    /**
     * Returns null when setup failed or the invocation throws.
     */
    public String getId() {
        String id = null;

        Context ctx = context;
        Object obj = instance;
        Method mtd = method;
        if (obj != null && mtd != null) {
            try {
                id = (String) mtd.invoke(obj, new Object[]{ctx});
            } catch (Exception ignored) {
            }
        }

        return id;
    }

    /**
     * All failures are swallowed. If loading or instantiation fails, instance stays null. If clazz
     * is null, getMethod throws NullPointerException, which is also caught, so getId later returns
     * null.
     */
    public ReflectiveIdProvider(Context context) {
        context = this.context = context;

        try {
            clazz = Class.forName((String) Strings.decode(16777217, 0, 0L, "",
                    new byte[]{}));
            instance = clazz.newInstance();
        } catch (Exception ignored) {
        }

        try {
            method = clazz.getMethod((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}),
                    new Class[]{Context.class});
        } catch (Exception ignored) {
        }
    }
}
