/*
 * Puts an icon view obtained from a NativeAdnAdapter into a caller-supplied ViewGroup and takes it
 * out again. attachAd first destroys any view it attached before, so this container holds at most
 * one such ad view at a time. destroy hands the view back to the adapter before removing it from
 * the container.
 */
package com.elravo.sdk.business.ad;

import android.view.View;
import android.view.ViewGroup;

import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;

public class AdContainer {

    private NativeAdnAdapter adapter;
    private ViewGroup container;
    private View view;

    public AdContainer(ViewGroup container) {
        this.container = container;
    }

    public AdContainer() {
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Does nothing if the adapter or its icon view is null. The container must be set first,
     * through the constructor or setContainer, because addView is called on it. Missing params
     * default to MATCH_PARENT in both directions.
     */
    public void attachAd(NativeAdnAdapter adapter, ViewGroup.LayoutParams params) {
        if (adapter == null) return;

        View adView = adapter.getAdIconView();
        if (adView == null) return;

        if (this.view != null) {
            destroy();
        }
        this.view = adView;
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        this.view.setLayoutParams(params);
        this.container.addView(this.view);
        this.adapter = adapter;

        adapter.setNativeAdToAdIconView(this.view);
    }

    public void destroy() {
        if (adapter != null && view != null) {
            adapter.destroyAdIconView(view);
            container.removeView(view);
            adapter = null;
            view = null;
        }
    }

}
