/*
 * Returns whatever DeviceIdFacade.getValue holds, whatever context is passed in.
 */
package device.identity;

import android.content.Context;

class UdidHelper {
    static Object of(Context context) {
        return DeviceIdFacade.getValue();
    }
}
