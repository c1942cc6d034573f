// Stand-in for the Pangle (CSJ) ad SDK: a self-rendered draw (full-screen vertical video) ad: a TTFeedAd whose video
// view (getAdView, a plain view of the booked ad) plays the video when attached to a window (onVideoLoad,
// onVideoAdStartPlay, onVideoAdComplete), with the booked ad's icon and cover image.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adnetworks.BookedAdView;

public class TTDrawFeedAd extends TTFeedAd {
    private FrameLayout adView;
    private boolean canInterruptVideoPlay;

    TTDrawFeedAd(Context context, BookedAd booked) {
        super(context, booked);
    }

    public View getAdView() {
        if (adView == null) {
            adView = booked.view(context, null);
            BookedAdView.whenShown(adView, new Runnable() {
                @Override
                public void run() {
                    VideoAdListener listener = videoListener;
                    if (listener != null && !destroyed) {
                        listener.onVideoLoad(TTDrawFeedAd.this);
                        listener.onVideoAdStartPlay(TTDrawFeedAd.this);
                        listener.onVideoAdComplete(TTDrawFeedAd.this);
                    }
                }
            });
        }
        return adView;
    }

    public TTImage getIcon() {
        return new TTImage(booked.ad.iconUrl);
    }

    public TTImage getVideoCoverImage() {
        return new TTImage(booked.ad.imageUrl);
    }

    /** The video's length in seconds: not known for a booked ad (0). */
    public double getVideoDuration() {
        return 0;
    }

    /** The form of the ad, as getImageMode (a video for a booked video). */
    public int getAdvertisementType() {
        return getImageMode();
    }

    /** Whether the user may pause the video (kept; the stand-in's video plays through). */
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        canInterruptVideoPlay = canInterrupt;
    }
}
