package device.identity;

import com.bytedance.bdinstall.DeviceInfoListener;

public class ServiceTask extends ListenerHolder<DeviceInfoEvent, DeviceInfoListener> implements Task {
    @Override
    public void execute(Object event) {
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
