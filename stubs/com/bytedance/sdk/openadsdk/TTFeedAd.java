// Stand-in for the Pangle (CSJ) ad SDK: a self-rendered feed ad, with the booked ad's title, description, image (a
// large image, or a video ad), button text, media extra info ("price" in cents, "request_id") and interaction type.
// registerViewForInteraction makes the click views call onAdClicked and the creative views onAdCreativeClick, and
// calls onAdShow when the container is attached to a window. A video ad's video (TTDrawFeedAd) plays when its view is
// attached: onVideoLoad, onVideoAdStartPlay, onVideoAdComplete.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class TTFeedAd implements TTNativeAd {
    final Context context;
    final BookedAd booked;
    VideoAdListener videoListener;
    boolean destroyed;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTFeedAd ad);

        void onAdCreativeClick(View view, TTFeedAd ad);

        void onAdShow(TTFeedAd ad);
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }

    TTFeedAd(Context context, BookedAd booked) {
        this.context = context;
        this.booked = booked;
    }

    public String getTitle() {
        return booked.ad.title;
    }

    public String getDescription() {
        return booked.ad.description;
    }

    public String getButtonText() {
        // A fixed text chosen only by whether the booked ad is an app, where the Pangle SDK gives
        // the button text served with the ad.
        return booked.ad.app ? "立即下载" : "查看详情";
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<TTImage>();
        images.add(new TTImage(booked.ad.imageUrl));
        return images;
    }

    public int getImageMode() {
        return booked.ad.hasVideo() ? TTAdConstant.IMAGE_MODE_VIDEO : TTAdConstant.IMAGE_MODE_LARGE_IMG;
    }

    /** The "ad" mark drawn on the ad: a plain purple 28 x 16 bitmap here. */
    public Bitmap getAdLogo() {
        Bitmap logo = Bitmap.createBitmap(28, 16, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFF8E24AA);
        return logo;
    }

    public int getInteractionType() {
        return booked.interactionType();
    }

    public Map<String, Object> getMediaExtraInfo() {
        return booked.mediaExtraInfo();
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                listener.onAdClicked(view, TTFeedAd.this);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                listener.onAdCreativeClick(view, TTFeedAd.this);
            }

            @Override
            public void onAdShow(View view, TTNativeAd ad) {
                listener.onAdShow(TTFeedAd.this);
            }
        });
    }

    public void registerViewForInteraction(final ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final TTNativeAd.AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(v, TTFeedAd.this);
                }
            });
        }
        for (View view : creativeViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdCreativeClick(v, TTFeedAd.this);
                }
            });
        }
        BookedAdView.whenShown(container, new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdShow(container, TTFeedAd.this);
                }
            }
        });
    }

    public void setVideoAdListener(VideoAdListener listener) {
        videoListener = listener;
    }

    /**
     * Only calls onIdle, once and on the main thread through AdBook.answer; the Pangle SDK goes on
     * to report the app download's progress and states to this listener.
     */
    public void setDownloadListener(final TTAppDownloadListener listener) {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                listener.onIdle();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        videoListener = null;
    }
}
