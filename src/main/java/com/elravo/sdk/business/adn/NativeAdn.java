/*
 * Capabilities a native ADN offers per adapter: binding the host's views for clicks and
 * impressions, supplying and releasing the media, icon and choice views, controlling video
 * playback, and reporting custom clicks, impressions and readiness. Nearly every method takes the
 * adapter whose ad it acts on. getWinNoticeWarningView is the exception and needs a
 * NativeAdnAdapter. The interface itself sets no call order.
 */
package com.elravo.sdk.business.adn;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;

import java.util.List;

import org.json.JSONObject;

/**
 * 信息流 ADN 对 NativeAdnAdapter 提供的能力（由 NativeAdnBase 实现）
 */
public interface NativeAdn {

    /**
     * Gives the ADN the host's container plus three separate lists of views (click, creative and
     * access) for this adapter's ad; the Post variant takes exactly the same arguments.
     */
    void registerViewForInteraction(BaseAdnAdapter adapter, ViewGroup container, List<View> clickViews,
                                    List<View> creativeViews, List<View> accessViews);

    void registerViewForInteractionPost(BaseAdnAdapter adapter, ViewGroup container, List<View> clickViews,
                                        List<View> creativeViews, List<View> accessViews);

    void unregister(BaseAdnAdapter adapter);

    View getMediaViewPost(BaseAdnAdapter adapter);

    View getAdChoicesView(BaseAdnAdapter adapter);

    View getAdIconView(BaseAdnAdapter adapter);

    View getShakeView(BaseAdnAdapter adapter);

    View getSlideView(BaseAdnAdapter adapter);

    View getWinNoticeWarningView(NativeAdnAdapter adapter);

    ViewGroup getAdContainer(BaseAdnAdapter adapter, boolean b);

    /**
     * These three setters attach the adapter's ad to views the host supplies; destroyMediaView and
     * destroyAdIconView take media and icon views back.
     */
    void setNativeAdToMediaView(BaseAdnAdapter adapter, View view);

    void setNativeAdToAdIconView(BaseAdnAdapter adapter, View view);

    void setNativeAdToChoiceView(BaseAdnAdapter adapter, View view);

    void setVideoLifeCallback(BaseAdnAdapter adapter, IVideoLifeCallback callback);

    boolean play(BaseAdnAdapter adapter, View view);

    void autoPlay(BaseAdnAdapter adapter, View view);

    void pause(BaseAdnAdapter adapter, View view);

    void replay(BaseAdnAdapter adapter, View view);

    /**
     * The flag tells the ADN to pause only when auto-play could apply to this view.
     */
    void pauseIfNeed(BaseAdnAdapter adapter, View view, boolean needAutoPauseIfCanAutoPlay);

    void setMute(BaseAdnAdapter adapter, View view, boolean mute);

    void customClick(BaseAdnAdapter adapter);

    void customImpression(BaseAdnAdapter adapter);

    void showFromSdk(BaseAdnAdapter adapter);

    void onShowFromSdk(BaseAdnAdapter adapter);

    void deleteLocal(BaseAdnAdapter adapter);

    void destroy(BaseAdnAdapter adapter);

    void destroyMediaView(BaseAdnAdapter adapter, View view);

    void destroyAdIconView(BaseAdnAdapter adapter, View view);

    void notifyNativeAd(BaseAdnAdapter adapter, JSONObject jsonObject);

    boolean calculateFriendlyObstructions(BaseAdnAdapter adapter, View container);

    boolean isReadyForShow(BaseAdnAdapter adapter);
}
