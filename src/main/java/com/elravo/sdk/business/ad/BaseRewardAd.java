/*
 * Reward ad facade whose show call is forwarded to an interstitial adapter.
 */
package com.elravo.sdk.business.ad;

import com.elravo.api.BaseAd;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.InterstitialAdnAdapter;

public class BaseRewardAd extends BaseAd {
    private static final String TAG = "BaseRewardAd";

    public BaseRewardAd(BaseAdnAdapter adapter) {
        super(adapter);
    }

    public void show() {
        // Any other adapter type only gets a debug log line, and nothing is displayed.
        if (mAdapter instanceof InterstitialAdnAdapter) {
            ((InterstitialAdnAdapter) mAdapter).show();
        } else {
            RunLog.d(TAG, "not support show");
        }
    }
}
