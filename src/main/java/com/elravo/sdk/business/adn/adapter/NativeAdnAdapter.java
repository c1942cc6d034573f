/*
 * Adapter for native ads (type 1). The host registers its views here, and view lookups, media
 * binding, video control and custom impressions and clicks all go to the NativeAdn, which receives
 * this adapter on each call. The shown state is kept both on the adapter and on the ad object's
 * cache metadata, so isShown also sees a shown mark stored there. Show reporting tells the network
 * after the base SDK-side show logic has run.
 */
package com.elravo.sdk.business.adn.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.MediaViewInfo;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.NativeAdn;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.cache.AdCacheMeta;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.bidding.BiddingResult;

import java.util.List;

import org.json.JSONObject;

public class NativeAdnAdapter extends BaseAdnAdapter {

    protected NativeAdn nativeAdn;
    /**
     * Set by registerInteractionViews. calculateFriendlyObstructions clears it once the network
     * reports success, so the calculation runs until one call succeeds.
     */
    protected boolean registered = false;
    /**
     * Cleared by destroyMediaView and by destroy.
     */
    protected MediaViewInfo mMediaViewInfo;

    public NativeAdnAdapter(AdnProduct adObject, NativeAdn adnNative, AdRequest engine) {
        super(adObject, engine);
        this.nativeAdn = adnNative;
    }

    /**
     * Marks the adapter as registered before handing the container and the clickable, creative and
     * closable view lists to the network.
     */
    public void registerInteractionViews(ViewGroup container, List<View> clickableViews, List<View> creativeViews,
                                         List<View> closableViews) {
        registered = true;
        nativeAdn.registerViewForInteractionPost(this, container, clickableViews, creativeViews, closableViews);
    }

    /**
     * Works only when the request enabled custom impressions; otherwise it logs an error and
     * returns without calling the network.
     */
    public void customImpression() {
        if (!getEngine().getRequestInfo().customImpression) {
            RunLog.e("Noah-Core", "customImpression ignore, key = false");
            return;
        }
        nativeAdn.customImpression(this);
    }

    /**
     * Works only when the request enabled custom clicks; otherwise it logs an error and returns
     * without calling the network.
     */
    public void customClick() {
        if (!getEngine().getRequestInfo().customClick) {
            RunLog.e("Noah-Core", "customClick ignore, key = false");
            return;
        }
        nativeAdn.customClick(this);
    }

    public void setMediaViewInfo(MediaViewInfo mediaViewInfo) {
        mMediaViewInfo = mediaViewInfo;
    }

    public MediaViewInfo getMediaViewInfo() {
        return mMediaViewInfo;
    }

    public View getAdChoicesView() {
        return nativeAdn.getAdChoicesView(this);
    }

    public View getMediaView() {
        return nativeAdn.getMediaViewPost(this);
    }

    public View getAdIconView() {
        return nativeAdn.getAdIconView(this);
    }

    public void setNativeAdToMediaView(View mediaView) {
        nativeAdn.setNativeAdToMediaView(this, mediaView);
    }

    public void setNativeAdToAdIconView(View adIconView) {
        nativeAdn.setNativeAdToAdIconView(this, adIconView);
    }

    public void setNativeAdToChoiceView(View choiceView) {
        nativeAdn.setNativeAdToChoiceView(this, choiceView);
    }

    /**
     * Besides the network's own cleanup, it drops the stored media view info.
     */
    public void destroyMediaView(View mediaView) {
        nativeAdn.destroyMediaView(this, mediaView);
        mMediaViewInfo = null;
    }

    public void destroyAdIconView(View adIconView) {
        nativeAdn.destroyAdIconView(this, adIconView);
    }

    public View getShakeView() {
        return nativeAdn.getShakeView(this);
    }

    public View getSlideView() {
        return nativeAdn.getSlideView(this);
    }

    public View getWinNoticeWarningView() {
        return nativeAdn.getWinNoticeWarningView(this);
    }

    public void unregister() {
        nativeAdn.unregister(this);
    }

    public void remove() {
        nativeAdn.deleteLocal(this);
    }

    public void calculateFriendlyObstructions(View selfView) {
        if (registered) {
            // A true result stops further calculations until the views are registered again.
            registered = !nativeAdn.calculateFriendlyObstructions(this, selfView);
        }
    }

    /**
     * True only when the stored click action is 600; the unset value -1 gives false.
     */
    public boolean isClickCta() {
        return clickAction == 600;
    }

    public boolean play(View video) {
        return nativeAdn.play(this, video);
    }

    public void autoPlay(View video) {
        nativeAdn.autoPlay(this, video);
    }

    public void pause(View video) {
        nativeAdn.pause(this, video);
    }

    public void pauseIfNeed(View video, boolean pipMode) {
        nativeAdn.pauseIfNeed(this, video, pipMode);
    }

    public void replay(View video) {
        nativeAdn.replay(this, video);
    }

    public void setMute(View video, boolean mute) {
        nativeAdn.setMute(this, video, mute);
    }

    @Override
    public void destroy() {
        nativeAdn.destroy(this);
        mMediaViewInfo = null;
        super.destroy();
    }

    /**
     * Stored in the base so destroy can drop it, and also handed to the network.
     */
    @Override
    public void setVideoLifeCallback(IVideoLifeCallback videoLifeCallback) {
        super.setVideoLifeCallback(videoLifeCallback);
        nativeAdn.setVideoLifeCallback(this, videoLifeCallback);
    }

    /**
     * Unlike handleClose, it only informs the listener and sends no close stats.
     */
    public void notifyAdClosed() {
        if (interactionListener != null) {
            interactionListener.onAdClosed(hashCode());
        }
    }

    /**
     * Mirrors the shown flag into the cache metadata when the ad has one.
     */
    @Override
    public void markShown(int showSource) {
        super.markShown(showSource);

        AdCacheMeta cacheInfo = getAdObject().getCacheInfo();
        if (cacheInfo != null) {
            cacheInfo.shown = true;
        }
    }

    /**
     * Clears both the adapter flag and, when present, the cache metadata flag.
     */
    @Override
    public void clearShown() {
        super.clearShown();

        AdCacheMeta cacheInfo = getAdObject().getCacheInfo();
        if (cacheInfo != null) {
            cacheInfo.shown = false;
        }
    }

    /**
     * The adapter flag is checked first. If it is false, the cache metadata flag decides, and
     * without metadata the result is false.
     */
    @Override
    public boolean isShown() {
        boolean shown = super.isShown();
        if (!shown) {
            AdCacheMeta cacheInfo = getAdObject().getCacheInfo();
            if (cacheInfo != null) {
                shown = cacheInfo.shown;
            }
        }
        return shown;
    }

    /**
     * Asks the NativeAdn directly instead of going through the ad object's bridge as the base
     * does.
     */
    @Override
    public boolean isReadyForShow() {
        return nativeAdn.isReadyForShow(this);
    }

    /**
     * The base logic (probe, stats, and the ADN-side show for loader ads) runs before the network
     * is told.
     */
    @Override
    public void reportShowFromNoah() {
        super.reportShowFromNoah();
        nativeAdn.onShowFromSdk(this);
    }

    @Override
    public final int getAdType() {
        return 1;
    }

    /**
     * Returns null here; a subclass may supply a container.
     */
    public ViewGroup getVideoContainer() {
        return null;
    }

    public void notifyNativeAd(JSONObject nativeAd) {
        nativeAdn.notifyNativeAd(this, nativeAd);
    }

    /**
     * Does nothing here; a subclass may react to the bid result.
     */
    public void onBidResult(BiddingResult bidResult) {
    }

    /**
     * Does nothing here; a subclass may react to size changes.
     */
    public void onViewSized(View view, int width, int height) {

    }
}
