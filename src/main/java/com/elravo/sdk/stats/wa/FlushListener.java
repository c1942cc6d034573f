/*
 * Callback interface with a single flush method, which WaBusinessStatsManager calls on each
 * registered listener when it flushes.
 */
package com.elravo.sdk.stats.wa;

public interface FlushListener {
    void flush();
}
