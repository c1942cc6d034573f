// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): a draw (full-screen feed video) ad, carrying a booked ad (its data in
// mAdTemplate). Its view is the booked ad's plain view: attached to a window it calls onAdShow and plays the video
// (onVideoPlayStart, onVideoPlayComplete); clicked it calls onAdClicked.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.core.response.model.AdTemplate;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class KsDrawAd extends KsBookedAd {
    private final AdTemplate mAdTemplate;
    private AdInteractionListener listener;
    private View drawView;

    KsDrawAd(AdBook.Ad bookedAd, long llsid) {
        super(bookedAd, llsid);
        mAdTemplate = adTemplate(bookedAd);
    }

    public View getDrawView(Context context) {
        if (drawView == null) {
            drawView = new BookedAdView(context, bookedAd, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow();
                        // Start and completion come at once when shown in this stub; the SDK
                        // reports them as the video plays.
                        listener.onVideoPlayStart();
                        listener.onVideoPlayComplete();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            });
        }
        return drawView;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onDislikeClicked();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayComplete();

        void onVideoPlayError(int code, int extra);
    }
}
