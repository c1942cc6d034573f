/*
 * Load result callbacks: the loaded feed ads or an error, plus a shake toggle.
 */
package com.elravo.adn.huichuan.view.feed;

import java.util.List;

public interface FeedAdListener {

    void setShakeEnabled(boolean enabled);

    void onAdLoaded(List<HcFeedAd> ads);

    void onError(int code, String message);
}
