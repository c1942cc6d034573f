/*
 * Full contract of one feed ad, joining the FeedAd marker with FeedVideoAd. It exposes creative
 * getters (images, title, logo, video view, app data), type and format codes, and the actions a
 * host calls. bindInteraction wires click, creative and privacy views and impression tracking to a
 * container. customImpression and customClick let the host report those events itself.
 */
package com.elravo.adn.huichuan.view.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.sdk.download.HCDownloadAdListener;

import java.util.List;
import java.util.Map;

/**
 * 信息流广告的素材、视频和交互
 */
public interface IFeedAd extends FeedAd, FeedVideoAd {

    HcAdImage getFeedImage();

    AdData getAdData();

    String getLandingUrl();

    String getTitle();

    String getAdLogo();

    long getVideoDuration();

    int getPosition();

    String getDescription();

    String getAppPackage();

    String getSource();

    double getRating();

    String getAdId();

    int getCreativeType();

    List<HcAdImage> getImageList(boolean styleIgnore);

    String getAction();

    String getShowStyle();

    View getVideoView();

    void bindInteraction(Context context, ViewGroup viewGroup, List<View> clickViewList, List<View> creativeViewList, List<View> privacyViewList,
                         AdClickListener clickListener, boolean clickEnabled, boolean showEnabled, int downloadSafeCode, boolean supportDeepLink);

    void setVideoAdListener(VideoAdListener listener);

    void setDownloadAdListener(HCDownloadAdListener listener);

    void customImpression();

    void customClick();

    int getAdType();

    int getAdSubType();

    int getAdFormat();

    Map<String, Object> getExtras();
}
