/*
 * Callback for a reward video load: it gets the loaded ads, or an error code and a message.
 */
package com.elravo.adn.huichuan.view.rewardvideo;

import java.util.List;

public interface RewardVideoListener {

    void onAdLoaded(List<RewardVideoAd2> ads);

    void onError(int code, String message);
}
