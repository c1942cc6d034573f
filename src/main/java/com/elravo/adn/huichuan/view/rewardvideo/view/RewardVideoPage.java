/*
 * A plain FrameLayout subclass built only from a Context; it adds no behaviour to its parent.
 */
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 激励视频的一页（播放视频的容器），播放状态变化时随 RewardVideoInfo.RewardVideoCallback 回调
 */
public class RewardVideoPage extends FrameLayout {

    public RewardVideoPage(Context context) {
        super(context);
    }
}
