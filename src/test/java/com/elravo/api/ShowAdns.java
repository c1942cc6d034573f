package com.elravo.api;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.sdk.business.adn.AdnLoader;
import com.elravo.sdk.business.adn.NativeAdnBase;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.business.cache.AdRecycler;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.Collections;
import java.util.List;

/**
 * The ADNs a show test makes, one of each ad kind, each filling a load with one ad and reporting what its SDK would:
 * the impression the Noah SDK saw and the clicks on the views registered with it.
 */
public final class ShowAdns {

    private ShowAdns() {
    }

    /** A native ADN: one ad of the given price; clicks on the registered click views are its ad clicks. */
    public static class Native extends NativeAdnBase<Double> {
        private final double price;

        public Native(AdnInfo adnInfo, AdRequest request, double price) {
            super(adnInfo, request);
            this.price = price;
        }

        @Override
        protected void fetchAd(AdnLoader.LoadCallback<Double> callback) {
            callback.listener.onAdLoaded(Collections.singletonList(price));
        }

        @Override
        protected void onLoadedAds(List<Double> ads) {
            for (Double ad : ads) {
                currentAdapter = new NativeAdnAdapter(buildAdProduct(ad), this, engine);
                adsByAdapter.put(currentAdapter, ad);
                adapterQueue.add(currentAdapter);
            }
        }

        @Override
        protected AdRecycler<Double> getAdCache() {
            return null;
        }

        @Override
        public void registerViewForInteraction(final BaseAdnAdapter adapter, ViewGroup container, List<View> clickViews,
                                               List<View> creativeViews, List<View> accessViews) {
            for (View view : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAdClick(adapter);
                    }
                });
            }
        }

        @Override
        public void onShowFromSdk(BaseAdnAdapter adapter) {
            onAdShown(adapter);
        }
    }
}
