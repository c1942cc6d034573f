/*
 * Bidding listener that ignores every result it receives, for callers that require a listener.
 */
package com.lannevel.union.sdk.adxloader;

import com.baidu.mobads.sdk.api.BiddingListener;

import java.util.HashMap;

final class NoopBiddingListener implements BiddingListener {
    @Override
    public void onBiddingResult(boolean b, String s, HashMap<String, Object> hashMap) {

    }
}
