/*
 * Holds the display and state data for a reward video ad: title, app and icon fields, a reward
 * type, click and reward timestamps, and a callback for play-state and click events.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import android.view.View;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.rewardvideo.view.RewardVideoPage;

public class RewardVideoInfo extends BaseRewardBean {

    public interface RewardVideoCallback {
        void onPlayStateChanged(RewardVideoPage page, boolean finish);
        void onClickAction(int type, View view, boolean isPlaying);
    }

    public RewardVideoCallback callback;

    public String title;
    public String subtitle;
    public String appName;
    public String packageName;
    public String iconUrl;
    public int rewardType;

    public boolean   clicked;
    public long      clickTime;
    public long      rewardTime;

    public RewardVideoInfo(HCAdSlot slot, AdData adData) {
        super(slot, adData);
    }

    @Override
    protected String getTypeTag() {
        // Overrides the base bean's tag with a fixed constant that does not depend on the slot or
        // the ad data.
        return "11";
    }
}
