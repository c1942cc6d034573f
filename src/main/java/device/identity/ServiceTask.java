/*
 * Subscriber that passes each DeviceInfoEvent's info to the DeviceInfoListener held by
 * ListenerHolder, skipping delivery when getListener returns null. An event of any other type
 * fails the cast with ClassCastException.
 */
package device.identity;

import com.bytedance.bdinstall.DeviceInfoListener;

public class ServiceTask extends ListenerHolder<DeviceInfoEvent, DeviceInfoListener> implements Subscriber<DeviceInfoEvent> {
    @Override
    public void onEvent(Object event) {
        DeviceInfoEvent ev = (DeviceInfoEvent) event;
        DeviceInfoListener callback = (DeviceInfoListener) getListener();
        if (callback != null) {
            callback.onDeviceInfo(ev.getInfo());
        }
    }

    public ServiceTask(DeviceInfoListener listener) {
        super(listener);
    }
}
