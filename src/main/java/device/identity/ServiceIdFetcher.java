/*
 * Binds to a system service, waits for its binder and reads an identifier from it through
 * DeviceIdBinderProxy, then reports it to the callback. onServiceConnected hands the binder to
 * bindAndFetch through a one-slot queue. bindAndFetch must therefore run off the main thread,
 * where Android delivers that callback.
 */
package device.identity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServiceIdFetcher {
    private final Context context;
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

    public ServiceIdFetcher(Context context) {
        this.context = context;
    }

    public void bindAndFetch(RomIdentifier.IdCallback cb) {
        // API 28 and API 33 or later are skipped entirely: no bind and no callback.
        if (Build.VERSION.SDK_INT == 28) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return;
        }
        try {
            this.context.getPackageManager().getPackageInfo(
                    (String) Strings.decode(16777217, 0, 0L, "", new byte[]{}), 0);
        } catch (Exception ignore) {
        }
        Intent intent = new Intent((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        intent.setPackage((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        if (context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Waits at most three seconds; a timeout returns without a callback, and the
                // finally block still unbinds.
                IBinder binder = binderQueue.poll(3, TimeUnit.SECONDS);
                if (binder == null) {
                    return;
                }
                DeviceIdBinderProxy proxy = new DeviceIdBinderProxy(binder);
                String deviceId = proxy.getId();
                if (cb != null) {
                    cb.onIdResolved(deviceId);
                }
            } catch (Exception ignore) {
            } finally {
                // Unbinding happens only after a successful bindService, matching the bind it
                // undoes.
                context.unbindService(this.connection);
            }
        }
    }

    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (Exception ignore) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
