package com.elravo.adn.huichuan.view.feed;

/**
 * 信息流广告：加载回调交出的广告对象类型，具体能力见 {@link IFeedAd}
 */
public interface FeedAd {
}
