// Stand-in for the Baidu Union ad SDK (com.baidu.mobads.sdk.api): feed ad loads for an ad place. A load answers, on the
// main thread, with every ad booked for the ad place (network "ssp"), or with onNoAd when none is booked.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import adnetworks.AdBook;

public class BaiduNativeManager {
    private final Context context;
    private final String adPlaceId;

    public BaiduNativeManager(Context context, String adPlaceId) {
        this.context = context;
        this.adPlaceId = adPlaceId;
    }

    /**
     * The request parameters are ignored here, while the SDK sends them with its ad request;
     * onNativeFail, onVideoDownloadSuccess, onVideoDownloadFailed and onLpClosed are never called
     * by this stub.
     */
    public void loadExpressAd(RequestParameters parameters, final ExpressAdListener listener) {
        AdBook.load("ssp", adPlaceId, 0, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                List<ExpressResponse> responses = new ArrayList<ExpressResponse>();
                for (AdBook.Ad ad : ads) {
                    responses.add(new ExpressResponse(context, ad));
                }
                listener.onNativeLoad(responses);
            }

            @Override
            public void noAd() {
                listener.onNoAd(BaiduBookedAd.NO_AD, BaiduBookedAd.NO_AD_MSG, null);
            }
        });
    }

    public void loadFeedAd(RequestParameters parameters, final FeedAdListener listener) {
        AdBook.load("ssp", adPlaceId, 0, new AdBook.Answer() {
            @Override
            public void booked(List<AdBook.Ad> ads) {
                List<NativeResponse> responses = new ArrayList<NativeResponse>();
                for (AdBook.Ad ad : ads) {
                    responses.add(new XAdNativeResponse(ad));
                }
                listener.onNativeLoad(responses);
            }

            @Override
            public void noAd() {
                listener.onNoAd(BaiduBookedAd.NO_AD, BaiduBookedAd.NO_AD_MSG, null);
            }
        });
    }

    public interface ExpressAdListener {
        void onNativeLoad(List<ExpressResponse> list);

        void onNativeFail(int code, String msg, ExpressResponse response);

        void onNoAd(int code, String msg, ExpressResponse response);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> list);

        void onNativeFail(int code, String msg, NativeResponse response);

        void onNoAd(int code, String msg, NativeResponse response);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }
}
