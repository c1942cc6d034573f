/*
 * Frame layout that hosts the ad-choices view taken from a NativeAdnAdapter, replacing any view it
 * held before, and hands that view back to the adapter to bind the ad.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;

public class NativeAdView extends FrameLayout {

    private View adView;

    public NativeAdView(Context context) {
        this(context, null);
    }

    public NativeAdView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public NativeAdView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public void setNativeAd(NativeAdnAdapter adapter) {
        if (adapter == null) return;
        View adView = adapter.getAdChoicesView();
        if (adView == null) return;

        if (this.adView != null) {
            destroy();
        }
        this.adView = adView;
        // Layout params already set on the view are kept; only a view without params gets
        // MATCH_PARENT in both directions.
        if (adView.getLayoutParams() == null) {
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        addView(adView);

        adapter.setNativeAdToChoiceView(adView);
    }

    /**
     * Only removes the child and clears the field; unlike AdContainer.destroy, it makes no call
     * back into the adapter.
     */
    public void destroy() {
        removeView(adView);
        adView = null;
    }

}
