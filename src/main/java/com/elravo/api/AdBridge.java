package com.elravo.api;

import android.content.Context;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.NoahAdContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the public ad classes share: submitting a load to the engine, and the bidding notices of an adapter.
 */
final class AdBridge {

    /** Loads ask the engine directly, outside its request queue. */
    static final int CALLER_TYPE = 1;
    /** The load type of a get by the host app (the stats' "ad_get"; 2 is a preload). */
    static final int LOAD_TYPE_GET = 1;

    private AdBridge() {
    }

    /**
     * A public ad class's load: a load without ads ends in no fill, the engine's events are not told to the host.
     */
    abstract static class LoadCallback implements AdRequest.Callback {
        @Override
        public void onAdLoaded(List<BaseAdnAdapter> adapters) {
            // Null and empty both end in NO_FILL, so onAdsLoaded always gets at least one adapter.
            if (adapters == null || adapters.isEmpty()) {
                onAdError(AdError.NO_FILL);
            } else {
                onAdsLoaded(adapters);
            }
        }

        /** The adapters of a load that filled (one at least). */
        abstract void onAdsLoaded(List<BaseAdnAdapter> adapters);

        @Override
        public void onEvent(String event, Map<String, Object> params) {
        }
    }

    /**
     * Submits the load; when the SDK is not initialised the callback gets the error SDK_NOT_INIT at once.
     */
    static void load(Context context, String slotKey, AdRequest.Callback callback) {
        AdSdkBase sdk = AdSdkBase.getInstance();
        // Any other context means the SDK is not initialised. The callback then runs synchronously
        // on the caller's thread.
        if (!(sdk instanceof NoahAdContext)) {
            callback.onAdError(AdError.SDK_NOT_INIT);
            return;
        }
        AdRequest request = new AdRequest((NoahAdContext) sdk, context, slotKey, AdRequest.TYPE_LOAD,
                CALLER_TYPE, new RequestInfo(), callback);
        request.setLoadType(LOAD_TYPE_GET);
        AdEngine.getInstance().submit(request);
    }

    static void sendNotification(BaseAdnAdapter adapter, boolean win, int price, int reason, BiddingInfoList infos) {
        Map<String, String> extra = new HashMap<>();
        // Only the first bidding info goes into the extras. No infos gives an empty map, not null.
        if (infos != null && !infos.getInfos().isEmpty()) {
            BiddingInfo info = infos.getInfos().get(0);
            extra.put("adn_name", info.getAdnName());
            extra.put("price", String.valueOf(info.getPrice()));
            extra.put("bid_type", info.getBidType());
            extra.put("result", info.getResult());
        }
        adapter.sendNotification(win, price, reason, extra);
    }

    static DownloadApkInfo getDownloadApkInfo(BaseAdnAdapter adapter) {
        // Asks the network adapter behind this adapter's ad object, passing the adapter itself.
        return adapter.getAdObject().getAdnAdapter().getDownloadApkInfo(adapter);
    }
}
