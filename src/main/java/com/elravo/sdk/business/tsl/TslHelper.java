/*
 * Reads lambda and extra from the slot config and writes them and the score into each adapter's
 * TslInfo.
 */
package com.elravo.sdk.business.tsl;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * Scores ads for TSL ranking: price times the slot's tsl_lambda (percent) plus its tsl_extra.
 */
public class TslHelper {

    public static void applyScores(AdRequest request, List<BaseAdnAdapter> adapters) {
        ConfigStore store = request.getAdContext().getServerConfig();
        // Dividing by 100d keeps the fraction: lambda 80, extra 5 and price 200 give 200 * 0.8 + 5
        // = 165.
        double lambda = store.getIntOrDefault(request.getSlotKey(), "tsl_lambda", 100) / 100d;
        double extra = store.getIntOrDefault(request.getSlotKey(), "tsl_extra", 0);
        for (BaseAdnAdapter adapter : adapters) {
            TslInfo info = adapter.getAdObject().getTslParams();
            info.lambdaValue = lambda;
            info.extraValue = extra;
            info.score = adapter.getPrice() * lambda + extra;
        }
    }
}
