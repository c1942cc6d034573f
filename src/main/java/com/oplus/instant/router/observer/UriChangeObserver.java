/*
 * A one-shot content observer that answers a single URI. When that URI changes, it reads the
 * response with ResponseReader, passes it to the callback along with the original params, and then
 * unregisters itself. All instances share one static handler on a background thread named
 * "instant_callback", so callbacks run off the caller's thread.
 */
package com.oplus.instant.router.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.oplus.instant.router.callback.Callback;
import com.oplus.instant.router.util.ResponseReader;

import java.util.Map;

public class UriChangeObserver extends ContentObserver {
    /**
     * Guards handler and handlerThread, so concurrent constructors neither start two threads nor
     * see a half-built handler.
     */
    private static final Object lock = new Object();
    private static Handler handler;
    private static HandlerThread handlerThread;
    private Context context;
    private Uri uri;
    private Map<String, Object> params;
    private Callback callback;

    public UriChangeObserver(Context context, Map<String, Object> params, Callback callback, Uri uri) {
        // getHandler runs before super, so the observer is bound to the shared thread from the
        // start.
        super(getHandler());
        this.context = context;
        this.params = params;
        this.callback = callback;
        this.uri = uri;
    }

    protected static Handler getHandler() {
        synchronized (lock) {
            // A thread that has quit or died is replaced, so later observers still get a working
            // looper.
            if (handlerThread == null || !handlerThread.isAlive()) {
                handlerThread = new HandlerThread("instant_callback");
                handlerThread.start();
                Looper looper = handlerThread.getLooper();
                if (looper != null) {
                    handler = new Handler(looper);
                } else {
                    // getLooper returns null only if the thread died right away; Handler() then
                    // binds to the calling thread's looper.
                    handler = new Handler();
                }
            }
            return handler;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // If uri is null, the observer cannot match any change, so it simply unregisters.
        if (uri != null) {
            onChange(selfChange, uri);
        } else {
            if (context != null) {
                context.getContentResolver().unregisterContentObserver(this);
            }
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // Changes to other URIs are ignored, and the observer stays registered until its own URI
        // fires.
        if (this.uri != null && this.uri.equals(uri)) {
            if (context != null && callback != null) {
                callback.onResponse(params, ResponseReader.read(context, uri));
            }
            if (context != null) {
                context.getContentResolver().unregisterContentObserver(this);
            }
        }
    }
}
