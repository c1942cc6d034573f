package device.identity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class ServiceBinder {
    RemoteIdProxy service;
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            ServiceBinder.this.service = new RemoteIdProxy(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    private final Context context;

    public ServiceBinder(Context context) {
        this.context = context;
    }

    public void fetchFromService(RomIdentifier.IdCallback callback) {
        Intent intent = new Intent();
        String str = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
        String str2 = (String) Strings.decode(16777217, 0, 0L, "", new byte[0]);
        intent.setClassName(str, str2);
        if (this.context.bindService(intent, this.connection, 1)) {
            try {
                RemoteIdProxy proxy = this.service;
                if (proxy != null) {
                    String id = proxy.getRemoteId();
                    if (callback != null) {
                        callback.onIdResolved(id);
                    }
                }
            } catch (Throwable e) {
            }
            this.context.unbindService(this.connection);
        }
    }
}
