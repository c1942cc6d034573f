// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): the answer to a bidding result sent to an ad.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;

public interface BiddingListener {
    void onBiddingResult(boolean result, String msg, HashMap<String, Object> remoteParam);
}
