// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): a feed ad, carrying a booked ad (its data in mAdInfo). Its view is the
// booked ad's plain view: attached to a window it calls onAdShow, clicked onAdClicked.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.core.response.model.AdInfo;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class KsFeedAd extends KsBookedAd {
    private final AdInfo mAdInfo;
    private AdInteractionListener listener;
    private View feedView;

    KsFeedAd(AdBook.Ad bookedAd, long llsid) {
        super(bookedAd, llsid);
        mAdInfo = adInfo(bookedAd);
    }

    public View getFeedView(Context context) {
        if (feedView == null) {
            feedView = new BookedAdView(context, bookedAd, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow();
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
        return feedView;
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
    }
}
