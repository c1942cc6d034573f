/*
 * Builds JSON array text that describes enabled accessibility service entries, as a ReflectionCall
 * that ignores its arguments. It gets a system service by a decoded name and calls a decoded
 * no-argument method on the manager's class by reflection to get a list of
 * AccessibilityServiceInfo. Each entry becomes an object holding its event types and id under
 * decoded keys. A missing manager, failed reflection or empty list returns "[]".
 */
package device.identity;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccessibilityCollector extends ReflectionHelper.ReflectionCall {
    @Override
    public Object invoke(int api, long keyOrDefault, String pkgOrNull, Object valueOrNull) throws Throwable {
        Context context = AppHolder.getInstance().getContext();
        JSONArray out = new JSONArray();
        String str = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(str);
        if (am != null) {
            List<AccessibilityServiceInfo> serviceList = null;
            Class amClz = am.getClass();
            try {
                String str2 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
                // getDeclaredMethod searches only the manager's runtime class, not its
                // superclasses; any failure here is swallowed and leaves serviceList null, which
                // returns the empty array below.
                Method getEnabled = amClz.getDeclaredMethod(str2, new Class[0]);
                if (getEnabled != null) {
                    Object result = getEnabled.invoke(am, new Object[0]);
                    serviceList = (List) result;
                }
            } catch (Throwable th) {
            }
            if (serviceList == null || serviceList.size() == 0) {
                return out.toString();
            }
            Iterator<AccessibilityServiceInfo> it = serviceList.iterator();
            while (it.hasNext()) {
                AccessibilityServiceInfo item = it.next();
                JSONObject obj = new JSONObject();
                try {
                    String str3 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
                    obj.put(str3, item.eventTypes);
                    String str4 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
                    obj.put(str4, item.getId());
                    // The object is added only after both puts succeed, so an entry whose put
                    // throws is skipped and the array can hold fewer objects than the list.
                    out.put(obj);
                } catch (Throwable th2) {
                }
            }
        }
        return out.toString();
    }
}
