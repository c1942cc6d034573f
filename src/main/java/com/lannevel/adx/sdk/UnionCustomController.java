package com.lannevel.adx.sdk;

/**
 * Told when an ad network SDK has finished its init.
 */
public interface UnionCustomController {
    void onInitEnd(String source);
}
