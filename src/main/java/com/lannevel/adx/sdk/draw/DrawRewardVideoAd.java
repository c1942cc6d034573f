/*
 * Holds a reward-video bid together with its backup list and callbacks, which other SDK code fills
 * in through the public fields. The getters derive id, type, cpm and tracking strings from the bid
 * with fixed fallbacks. showRewardVideoAd passes the bid's orientation and uuid to AdDispatcher,
 * which does the actual display. The listeners are only stored here and handed back by their
 * getters.
 */
package com.lannevel.adx.sdk.draw;

import android.app.Activity;

import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.ad.AdDispatcher;
import com.lannevel.adx.sdk.ad.DrawAdUtils;
import com.lannevel.adx.sdk.entity.AdItem;

import java.io.Serializable;
import java.util.List;

public final class DrawRewardVideoAd implements LiquidRewardVideoAd, Serializable {
    private LiquidAdDownloadListener downloadListener;
    private LiquidRewardVideoAd.InteractionListener interactionListener;
    /**
     * Set once in the constructor and used by getCacheTime to measure how long this object has
     * existed.
     */
    private long createTime = 0;
    public AdItem.Bid bid;
    public List<String> backupList;

    public DrawRewardVideoAd() {
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public final String getCacheTime() {
        // Whole seconds since construction, truncated: 12,500 ms gives "12".
        return ((System.currentTimeMillis() - createTime) / 1000) + "";
    }

    @Override
    public final boolean isApp() {
        // A null bid counts as an app ad; otherwise only action value 5 does.
        return bid == null ? true : (bid.getAction() == 5 ? true : false);
    }

    @Override
    public final String getCpm() {
        if(bid!=null){
            return bid.getCpm();
        }
        return "0";
    }

    @Override
    public final String getId() {
        return bid != null && DrawAdUtils.hasAssets(bid) ? String.valueOf(bid.getAdmnative().getAdId()) : "";
    }
    @Override
    public final int getType() {
        if (bid != null && DrawAdUtils.hasAssets(bid)) {
            return bid.getAction();
        } else {
            return 0;
        }
    }

    @Override
    public final String getPayload() {
        return DrawAdUtils.isValidBid(bid) ?  bid.getAdSystem() : null;
    }

    @Override
    public final List<String> getAdxBackupList() {
        return backupList;
    }

    @Override
    public final String getUuid() {
        // Unlike the other getters, uuid is also returned when the bid fails isValidBid but still
        // has assets.
        return DrawAdUtils.isValidBid(bid)  || DrawAdUtils.hasAssets(bid) ? bid.getUuid() : null;
    }

    @Override
    public final String getExtraInfo() {
        return DrawAdUtils.isValidBid(bid) ? bid.getExtraInfo() : null;
    }

    @Override
    public final void showRewardVideoAd(Activity activity, boolean showSkipBtn) {
        // Orientation defaults to 1 when there is no bid, and the uuid passed on may be null.
        AdDispatcher.showRewardVideo(activity,  bid == null?1:bid.getOrientation(), getUuid(), showSkipBtn);
    }

    @Override
    public final void setInteractionListener(
        LiquidRewardVideoAd.InteractionListener interactionListener1) {
        this.interactionListener = interactionListener1;
    }

    @Override
    public final LiquidRewardVideoAd.InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public final void setDownloadListener(LiquidAdDownloadListener downloadListener1) {
        downloadListener = downloadListener1;
    }

    @Override
    public final LiquidAdDownloadListener getDownloadListener() {
        return downloadListener;
    }

    @Override
    public final String source() {
        return "adx";
    }
}
