/*
 * Looks up the extend touch area height of one native ad in the ad cache and reports it while the
 * area is bound. The constructor and both updateService calls query AdCacheManager with the ad's
 * match params plus remoteTag 4 and returnKey exta_height. They store the entry's config and its
 * value parsed as a double, and they set bound. unbindExtendArea clears bound, so every height
 * getter reports zero until the next update binds again.
 */
package com.elravo.sdk.service;

import android.util.Pair;

import com.elravo.api.ISdkExTouchAreaService;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.cache.AdCacheManager;
import com.elravo.sdk.business.cache.CacheEntry;
import com.elravo.sdk.business.cache.CacheKeyHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * 原生广告下方的扩展点击区域：高度取实时下发的扩展区域配置(remoteTag 4)中匹配该广告的一条
 */
public class ExTouchAreaService implements ISdkExTouchAreaService {

    private static final int FROM_REMOTE = 1;

    private AdMatchParams params;
    private JSONObject remoteConfig;
    private double extendHeight;
    private boolean bound;

    public ExTouchAreaService(AdMatchParams params) {
        this.params = params;
        updateService();
    }

    @Override
    public JSONObject getRemoteConfig() {
        return remoteConfig;
    }

    @Override
    public Pair<Double, Integer> getExtendHeightInfo() {
        // The result is null whenever the bound height is not positive; otherwise the pair carries
        // the height and source 1.
        return getExtendHeight() > 0 ? new Pair<>(extendHeight, FROM_REMOTE) : null;
    }

    @Override
    public double getExtendHeight() {
        return bound ? extendHeight : 0;
    }

    @Override
    public boolean isExaClick() {
        return getExtendHeight() > 0;
    }

    @Override
    public void unbindExtendArea() {
        bound = false;
    }

    @Override
    public void updateService() {
        updateService(params);
    }

    @Override
    public void updateService(AdMatchParams params) {
        // A null argument keeps the previous params, config, height and bound state.
        if (params == null) {
            return;
        }
        this.params = params;
        Map<String, String> conditions = CacheKeyHelper.buildMatchParams(params);
        conditions.put("remoteTag", "4");
        conditions.put("returnKey", "exta_height");
        CacheEntry entry = AdCacheManager.getInstance().getCachedAd(params.slotKey, conditions, params);
        remoteConfig = entry != null ? entry.config : null;
        // A missing entry gives height 0, so a bound service with no matching config still reports
        // no extend area.
        extendHeight = entry != null ? StringUtil.parseDouble(entry.value, 0) : 0;
        bound = true;
    }
}
