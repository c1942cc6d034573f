/*
 * Sends one ads_receive monitoring event under ad_monitor for each loaded adapter of an ADN. Each
 * event carries the slot, ADN and placement ids, the ad's asset id, title and price, and the
 * monitor flag as "1" or "0".
 */
package com.elravo.sdk.business.monitor;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdSdkBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告返回后的素材监控打点
 */
public class MonitorManager {

    public static MonitorManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final MonitorManager INSTANCE = new MonitorManager();
    }

    public void reportAdsMonitor(AdSdkBase adContext, AdnInfo adnInfo, List<BaseAdnAdapter> adapters, boolean monitorFlag) {
        // Returns without tracking anything when the context or ADN info is missing or the list is
        // empty.
        if (adContext == null || adnInfo == null || CollectionUtil.isEmpty(adapters)) {
            return;
        }
        for (BaseAdnAdapter adapter : adapters) {
            if (adapter == null) {
                continue;
            }
            // A new map is built for every adapter, so one event's parameters never carry over to
            // the next.
            Map<String, String> params = new HashMap<>();
            params.put("slot_key", adnInfo.getSlotKey());
            params.put("adn_id", String.valueOf(adnInfo.getAdnId()));
            params.put("placement_id", adnInfo.getPlacementId());
            params.put("ad_id", adapter.getAdObject().getAssetId());
            params.put("title", adapter.getAdObject().getTitle());
            params.put("price", String.valueOf(adapter.getPrice()));
            params.put("monitor_flag", monitorFlag ? "1" : "0");
            // Goes out once per non-null adapter; null entries are skipped without an event.
            adContext.getWaStatsManager().track("ad_monitor", "ads_receive", params);
        }
    }
}
