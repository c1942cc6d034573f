package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.AdMatchParams;

import java.util.List;
import java.util.Map;

public class AdCacheManager {

    private final RealTimeConfigService cacheImpl;

    private AdCacheManager() {
        cacheImpl = RealTimeConfigService.getInstance();
    }


    static class Holder {
        static AdCacheManager INSTANCE = new AdCacheManager();
    }

    public static AdCacheManager getInstance() {
        return AdCacheManager.Holder.INSTANCE;
    }

    public boolean isCached(BaseAdnAdapter adapter) {
        return cacheImpl.isAdnFiltered(adapter);
    }

    public List<BaseAdnAdapter> filterCached(List<BaseAdnAdapter> adnAdapters) {
        return cacheImpl.filterAdnList(adnAdapters);
    }

    public void refreshCache(AdRequest request) {
        String sid = SessionStore.getStoredSid(request);
        cacheImpl.fetchRealTimeConfig(request, sid);
    }

    public String buildCacheKey(String sessionId, Map<String, String> configParams) {
        return cacheImpl.getRemoteValue(sessionId, configParams);
    }

    public CacheEntry getCachedAd(String presetKey, Map<String, String> configParams, AdMatchParams adMatchParams) {
        return cacheImpl.getMatchedConfig(presetKey, configParams, adMatchParams);
    }



}
