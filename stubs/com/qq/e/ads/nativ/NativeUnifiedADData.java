// Stand-in for the Tencent GDT (YLH) ad SDK: a self-rendered native ad, with the booked ad's title, description, image
// and icon URLs, price (getECPM, cents) and app facts. bindAdToView makes the click views call onADClicked and calls
// onADExposed when the container is attached to a window; bindMediaView puts the video in the media view and plays it
// (at once unless the auto-play policy is NEVER, else on startVideo or resume): onVideoInit, onVideoLoading,
// onVideoReady, onVideoLoaded, onVideoStart, onVideoCompleted; a click on the media view is onVideoClick(ed).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.BookedAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class NativeUnifiedADData {
    /** getAppStatus: the app is not installed / is installed. */
    private static final int APP_NOT_INSTALLED = 0;
    private static final int APP_INSTALLED = 1;

    private final Context context;
    private final BookedAd booked;
    private NativeADEventListener eventListener;
    private NativeADMediaListener mediaListener;
    private boolean videoPlayed;
    private boolean destroyed;

    NativeUnifiedADData(Context context, BookedAd booked) {
        this.context = context;
        this.booked = booked;
    }

    public String getTitle() {
        return booked.ad.title;
    }

    public String getDesc() {
        return booked.ad.description;
    }

    public String getImgUrl() {
        return booked.ad.imageUrl;
    }

    public List<String> getImgList() {
        List<String> images = new ArrayList<String>();
        if (booked.ad.imageUrl.length() > 0) {
            images.add(booked.ad.imageUrl);
        }
        return images;
    }

    public String getIconUrl() {
        return booked.ad.iconUrl;
    }

    public int getAdPatternType() {
        return booked.ad.hasVideo() ? AdPatternType.NATIVE_VIDEO : AdPatternType.NATIVE_2IMAGE_2TEXT;
    }

    public int getECPM() {
        return booked.ad.price;
    }

    public String getECPMLevel() {
        return booked.ecpmLevel();
    }

    public boolean isAppAd() {
        return booked.ad.app;
    }

    /** Whether the ad's app is installed on this device. */
    public int getAppStatus() {
        try {
            context.getPackageManager().getPackageInfo(booked.ad.packageName, 0);
            return APP_INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
            return APP_NOT_INSTALLED;
        }
    }

    /** The download progress of the ad's app: the stand-in downloads nothing. */
    public int getProgress() {
        return 0;
    }

    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return booked.ad.app ? new NativeUnifiedADAppMiitInfo(booked.ad.appName) : null;
    }

    public boolean isValid() {
        return !destroyed && booked.isValid();
    }

    public void destroy() {
        destroyed = true;
        eventListener = null;
        mediaListener = null;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews) {
        bindAdToView(context, container, logoParams, clickViews, Collections.<View>emptyList());
    }

    /**
     * logoParams is ignored in this stub; the SDK places its ad logo in the container by them.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> creativeViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onADClicked();
                }
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(click);
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(click);
            }
        }
        BookedAdView.whenShown(container, new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onADExposed();
                }
            }
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        mediaListener = listener;
        mediaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaListener != null) {
                    mediaListener.onVideoClick();
                    mediaListener.onVideoClicked();
                }
            }
        });
        if (option == null || option.getAutoPlayPolicy() != VideoOption.AutoPlayPolicy.NEVER) {
            startVideo();
        }
    }

    public void startVideo() {
        if (videoPlayed || mediaListener == null || !booked.ad.hasVideo()) {
            return;
        }
        videoPlayed = true;
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                NativeADMediaListener listener = mediaListener;
                if (listener == null) {
                    return;
                }
                listener.onVideoInit();
                listener.onVideoLoading();
                listener.onVideoReady();
                // Durations are 0 in this stub; the SDK passes the video's real length.
                listener.onVideoReady(0L);
                listener.onVideoLoaded(0);
                listener.onVideoStart();
                listener.onVideoCompleted();
            }
        });
    }

    /** Resumes the ad's video: plays it if it has not played yet. */
    public void resume() {
        startVideo();
    }
}
