/*
 * Pushes fresh match parameters into each ad object's extend-touch-area service after a request.
 * For every non-null adapter whose ad object has such a service, it builds an AdMatchParams from
 * the adapter and calls updateService. Adapters without the service are skipped. The class is
 * static-only and keeps no state.
 */
package com.elravo.sdk.business.cache;

import com.elravo.api.ISdkExTouchAreaService;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.ServerConfig;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdMatchParams;

import java.util.List;

/**
 * 更新响应区域模块
 */
public class TouchAreaUpdater {

    private TouchAreaUpdater() {
    }

    /**
     * An empty or null adapter list returns at once. Null adapters inside the list are skipped one
     * by one.
     */
    public static void updateTouchAreaServices(final AdRequest adRequest, List<BaseAdnAdapter> adnAdapters) {
        if (CollectionUtil.isEmpty(adnAdapters)) {
            return;
        }

        for (final BaseAdnAdapter adnAdapter : adnAdapters) {
            if (adnAdapter == null) {
                continue;
            }
            ISdkExTouchAreaService extendTouchArea = adnAdapter.getAdObject().getExtendTouchArea();
            if (extendTouchArea == null) {
                continue;
            }
            extendTouchArea.updateService(buildServiceParams(adnAdapter));
        }
    }

    private static AdMatchParams buildServiceParams(final BaseAdnAdapter adnAdapter) {
        // The anonymous subclass resolves the server config through the adapter's engine at the
        // moment getServerConfig is called, not when the params are built.
        AdMatchParams params = new AdMatchParams() {
            @Override
            public ServerConfig getServerConfig() {
                return adnAdapter.getEngine().getAdContext().getServerConfig();
            }
        };
        // Carries the same adapter and ad-object fields that HorizontalScrollUpdater collects for
        // its condition matching.
        params.adProduct = adnAdapter.getAdObject();
        params.adnId = adnAdapter.getAdnInfo().getAdnId();
        params.slotKey = adnAdapter.getAdnInfo().getSlotKey();
        params.price = adnAdapter.getPrice();
        params.hcDsp = adnAdapter.getAdObject().getHcDsp();
        params.createType = adnAdapter.getAdObject().getCreateType();
        params.adnSlotCode = adnAdapter.getAdObject().getAdnSlotCode();
        params.bidType = adnAdapter.getAdObject().getAdnBidType();
        params.bidMode = adnAdapter.getAdObject().getAdnBidMode();
        params.bidLevel = adnAdapter.getAdObject().getAdnBidLevel();
        return params;
    }

}
