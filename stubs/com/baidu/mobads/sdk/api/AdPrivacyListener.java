// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): an express feed ad's privacy page callbacks.
package com.baidu.mobads.sdk.api;

public interface AdPrivacyListener {
    void onADPrivacyClick();

    void onADPrivacyClose();

    void onADPrivacyShow();
}
