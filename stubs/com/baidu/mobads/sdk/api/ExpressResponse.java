// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): an express (SDK-rendered) feed ad, carrying a booked
// ad (stubs/adnetworks/AdBook). render() reports the render done; its view is the booked ad's plain view: attached to a
// window it calls onAdShow, clicked onAdClick.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import adnetworks.AdBook;
import adnetworks.BookedAdView;

public class ExpressResponse extends BaiduBookedAd {
    private final View adView;
    private ExpressInteractionListener interactionListener;
    AdCloseListener closeListener;
    AdPrivacyListener privacyListener;
    IAdDislikeListener dislikeListener;

    ExpressResponse(Context context, AdBook.Ad ad) {
        this.ad = ad;
        adView = new BookedAdView(context, ad, new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onAdShow();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(false);
                }
            }
        });
    }

    public View getExpressAdView() {
        return adView;
    }

    public void render() {
        AdBook.answer(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onRenderSuccess();
                }
            }
        });
    }

    /**
     * Fixed true in this stub, whereas the SDK reports false once a loaded ad is no longer valid
     * to show.
     */
    public boolean isAdAvailable() {
        return true;
    }

    public NativeResponse getAdData() {
        return new XAdNativeResponse(ad);
    }

    public void setInteractionListener(ExpressInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * The close, privacy and dislike listeners are only stored; this stub never calls them, unlike
     * the SDK, which calls them on the user's action.
     */
    public void setAdCloseListener(AdCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setAdPrivacyListener(AdPrivacyListener privacyListener) {
        this.privacyListener = privacyListener;
    }

    public void setAdDislikeListener(IAdDislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }
}
