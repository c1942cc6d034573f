/*
 * Start and stop hooks, each given an Android Context.
 */
package com.oplus.log.report.monitor;

import android.content.Context;

public interface Registrable {
    void start(Context context);

    void stop(Context context);
}
