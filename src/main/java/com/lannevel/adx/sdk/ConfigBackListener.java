package com.lannevel.adx.sdk;

/**
 * Told when a config fetch from the exchange's server has ended.
 */
public interface ConfigBackListener {
    /**
     * Told with false when the fetch failed, true otherwise.
     */
    void onConfigBack(boolean success);
}
