// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): an express feed ad's render, show, click and video callbacks.
package com.baidu.mobads.sdk.api;

public interface ExpressInteractionListener {
    void onAdClick(boolean clickOnTitle);

    void onAdShow();

    void onRenderFail(int code, String msg);

    void onRenderSuccess();

    void onAdVideoPlayStart();

    void onAdVideoPlayComplete();

    void onAdVideoPlayError(String msg);
}
