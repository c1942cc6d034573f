// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): an express feed ad's close callback.
package com.baidu.mobads.sdk.api;

public interface AdCloseListener {
    void onAdClose();
}
