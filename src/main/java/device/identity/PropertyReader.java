/*
 * Reads Android system properties by reflecting on android.os.SystemProperties.get(key, default).
 */
package device.identity;

import java.lang.reflect.Method;

class PropertyReader {
    // A system property, "" when unset or unreadable.
    static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
