/*
 * Binds to a vendor service named by an Intent action and package, waits up to three seconds for
 * its binder, reads an ID through the AsusIdService interface, hands it to the callback and then
 * unbinds. The ServiceConnection feeds a one-slot queue that fetchId blocks on. Android delivers
 * onServiceConnected on the main thread, so fetchId has to run off it; called on the main thread,
 * the poll would only time out.
 */
package device.identity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 按 action 绑定厂商 ID 服务, 经 AsusIdService 接口读取 ID
 */
public class IntentIdFetcher {
    private final Context context;
    /**
     * With capacity one, a second onServiceConnected that arrives before the poll has its offer
     * dropped rather than blocked.
     */
    private final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderQueue.offer(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public IntentIdFetcher(Context context) {
        this.context = context;
    }

    public void fetchId(RomIdentifier.IdCallback callback) {
        Intent intent = new Intent((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        intent.setPackage((String) Strings.decode(16777217, 0, 0L, "", new byte[]{}));
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Blocks for at most three seconds; null means the service did not connect in
                // time, and the callback is then never called.
                IBinder binder = binderQueue.poll(3, TimeUnit.SECONDS);
                if (binder == null) {
                    return;
                }
                String id = AsusIdService.Stub.asInterface(binder).getId();
                if (callback != null) {
                    callback.onIdResolved(id);
                }
            } catch (Exception ignore) {
            } finally {
                // Runs after success, a timeout or an exception, so every successful bindService
                // is paired with exactly one unbindService.
                context.unbindService(connection);
            }
        }
    }
}
