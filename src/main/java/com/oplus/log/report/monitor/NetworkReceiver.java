/*
 * Records network state changes after register subscribes this receiver to connectivity-change
 * broadcasts. Each broadcast starts its own thread, which builds a severity-4 "Network_Info"
 * record from DeviceInfo.getNetworkInfo() and queues it on the sink.
 */
package com.oplus.log.report.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oplus.log.logger.LogSink;
import com.oplus.log.report.LogRecord;
import com.oplus.log.util.DeviceInfo;

// listen network info
public final class NetworkReceiver extends BroadcastReceiver {
    private LogSink sink;

    public NetworkReceiver(LogSink sink) {
        this.sink = sink;
    }

    @Override
    public final void onReceive(Context context, final Intent intent) {
        // The lookup and the enqueue run off the thread that delivers the broadcast, with one new
        // thread for every broadcast.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (sink != null) {
                    LogRecord record = new LogRecord("Network_Info",
                            DeviceInfo.getNetworkInfo(),
                            (byte) 4,
                            null, null);
                    sink.enqueue(record);
                }
            }
        }).start();
    }

    /**
     * register receiver
     */
    public final void register(Context context) {
        // Any failure while registering is swallowed, so the receiver can stay unregistered
        // without the caller knowing.
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(this, filter);
        } catch (Throwable t) {
            // ignore exception
        }
    }
}
