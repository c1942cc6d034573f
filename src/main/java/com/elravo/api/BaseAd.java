package com.elravo.api;

import com.elravo.logger.NHLogger;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

/**
 * An ad of the SDK: its ADN adapter and the assets of its product.
 */
public abstract class BaseAd {

    protected final BaseAdnAdapter mAdapter;
    protected final NativeAssetsWrapper mSdkAssets;

    public BaseAd(BaseAdnAdapter adapter) {
        mAdapter = adapter;
        // Assets are wrapped once, when the ad is built. A null adapter throws here.
        mSdkAssets = new NativeAssetsWrapper(adapter.getAdObject());
    }

    public void destroy() {
        // Destroying the ad destroys its adapter.
        mAdapter.destroy();
    }

    /** In debug mode, shows in the log what the SDK knows of this ad. */
    protected void showNoahDevView() {
        // Recorded under the slot key, so debug info groups per slot.
        SdkDebugEnvoy.getInstance().recordAdProcessDebugInfo(mAdapter.getAdnInfo().getSlotKey(),
                "ad " + mAdapter.getAdnInfo().getAdnName() + " " + mAdapter.getAdnInfo().getPlacementId());
    }

    protected void reportException() {
        // Reported with the ADN name and placement id, so the failing network can be told apart.
        NHLogger.sendException("ad view touch timeout: " + mAdapter.getAdnInfo().getAdnName() + " "
                + mAdapter.getAdnInfo().getPlacementId());
    }
}
