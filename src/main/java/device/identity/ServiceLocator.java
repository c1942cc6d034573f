/*
 * A process-wide holder of a vendor device ID. The first of() creates it and starts RomIdentifier
 * with it as the callback, and onIdResolved stores whatever arrives later. getDeviceId returns
 * null until an ID has arrived.
 */
package device.identity;

import android.content.Context;

/**
 * 厂商 ID 查询结果的缓存: 第一次 of() 时开始查询
 */
class ServiceLocator implements RomIdentifier.IdCallback {
    private static ServiceLocator instance;
    private volatile String deviceId;

    static synchronized ServiceLocator of(Context context) {
        if (instance == null) {
            instance = new ServiceLocator();
            new RomIdentifier(instance).identify(context);
        }
        return instance;
    }

    @Override
    public void onIdResolved(String id) {
        // A null result never erases an ID already stored.
        if (id != null) {
            deviceId = id;
        }
    }

    Object getDeviceId() {
        return deviceId;
    }

    void shutdown() {
        synchronized (ServiceLocator.class) {
            // Clears the shared instance only if it is still this one, so the next of() starts a
            // fresh lookup.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
