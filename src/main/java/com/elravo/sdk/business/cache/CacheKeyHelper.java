/*
 * Builds the condition maps used to look up per-condition remote config, either from an ad's match
 * params or from its product.
 */
package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.service.AdMatchParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 按广告的属性生成读取分条件配置时用的匹配参数
 */
public class CacheKeyHelper {

    private CacheKeyHelper() {
    }

    public static Map<String, String> buildMatchParams(AdMatchParams params) {
        return RemoteConfigMatcher.toConditions(params);
    }

    /**
     * A narrower set than AdnFilterRemoteCache uses: no placement, bid type or slot code. hc_dsp
     * is omitted when null, and product must not be null.
     */
    public static Map<String, String> buildProductParams(AdnProduct product) {
        Map<String, String> conditions = new HashMap<>();
        conditions.put("slot_key", product.getSlotKey());
        conditions.put("adn_id", String.valueOf(product.getAdnId()));
        conditions.put("create_type", String.valueOf(product.getCreateType()));
        if (product.getHcDsp() != null) {
            conditions.put("hc_dsp", product.getHcDsp());
        }
        return conditions;
    }
}
