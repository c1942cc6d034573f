/*
 * Applies one waterfall tier to the slot shared with an InteractionLoader and starts an
 * interstitial load for the named sdk. The loader is passed as the callback.
 */
package com.lannevel.union.sdk.waterfall;

import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.adxloader.GdtAdHelper;
import com.lannevel.union.sdk.adxloader.KsAdAdapter;
import com.lannevel.union.sdk.adxloader.SspAdManager;
import com.lannevel.union.sdk.adxloader.TtAdLoader;

/**
 * Posted to the main-thread handler by InteractionLoader.loadNextAd. It reads the loader's
 * package-private adSlot, listener and cacheable fields when it runs, not when it is built.
 */
final class InteractionLoadTask implements Runnable {
    final InteractionLoader loader;
    final String unitId;
    final String sdkName;
    final String tag;

    InteractionLoadTask(InteractionLoader loader, String unitId, String sdkName, String tag) {
        this.loader = loader;
        this.unitId = unitId;
        this.sdkName = sdkName;
        this.tag = tag;
    }


    @Override
    public void run() {
        // The unit id is written before the sdk check, so an unknown sdkName still overwrites it
        // but starts no load.
        loader.adSlot.setUnitId(unitId);
        if ("gdt".equals(sdkName)) {
            loader.adSlot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            GdtAdHelper.loadInteractionAd(loader.adSlot, loader.listener, loader, tag, loader.cacheable);
        } else if ("ssp".equals(sdkName)) {
            loader.adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            SspAdManager.loadInteractionAd(loader.adSlot, loader.listener, loader, tag, loader.cacheable);
        } else if ("tt".equals(sdkName)) {
            loader.adSlot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            // tt and ks get an empty code instead of tag, while gdt and ssp receive tag.
            TtAdLoader.requestInteraction(loader.adSlot, loader.listener, loader, "", loader.cacheable);
        } else if ("ks".equals(sdkName)) {
            loader.adSlot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            KsAdAdapter.loadInteractionAd(loader.adSlot, loader.listener, loader, "", loader.cacheable);
        }
    }
}
