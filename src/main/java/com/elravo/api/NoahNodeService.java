package com.elravo.api;

import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;

import java.lang.ref.WeakReference;

/**
 * Lets the host app reach the fetch executor of its request while the request runs.
 */
public class NoahNodeService {

    /**
     * Weak, so a finished executor can be collected. getObserver then gives null.
     */
    private WeakReference<SspFetchAdExecutor> observer;

    public void registObserver(SspFetchAdExecutor executor) {
        // Replaces any earlier registration.
        observer = new WeakReference<>(executor);
    }

    public SspFetchAdExecutor getObserver() {
        return observer == null ? null : observer.get();
    }
}
