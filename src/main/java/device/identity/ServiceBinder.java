/*
 * Binds to a service named by a decoded package and class, waits up to three seconds to connect,
 * reads an id through RemoteIdProxy and passes it to the callback, then unbinds. The
 * ServiceConnection stores the proxy and releases the latch. If fetchFromService runs on the
 * thread that delivers onServiceConnected, the wait can only end by timeout.
 */
package device.identity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceBinder {
    RemoteIdProxy service;
    /**
     * The count is one and is never reset, so once a connection has arrived, later calls on the
     * same object do not wait and reuse the stored proxy.
     */
    final CountDownLatch connected = new CountDownLatch(1);
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            ServiceBinder.this.service = new RemoteIdProxy(binder);
            connected.countDown();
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
        // Flag 1 is Context.BIND_AUTO_CREATE; unbindService runs only when bindService returned
        // true.
        if (this.context.bindService(intent, this.connection, 1)) {
            try {
                // the connection comes on the main thread after the bind, as in ServiceIdFetcher
                connected.await(3, TimeUnit.SECONDS);
                RemoteIdProxy proxy = this.service;
                // A timeout leaves service null, so no callback runs; await's return value is not
                // checked.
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
