/*
 * Parses each product's response content as a JSON object into an AdvertiserInfo and hands the
 * list to a StructCacheService callback, in product order. Content that is empty, does not start
 * with "{" after trimming, fails to parse, or has no advertiser name, industry or struct data
 * gives null for that product. The manager is a singleton held by a nested holder class.
 */
package com.elravo.sdk.business.struct;

import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.service.StructCacheService;
import com.elravo.sdk.util.AdnUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the structured content (advertiser, industry) of fetched ads from their response content.
 */
public class AdStructManager {

    private static final String TAG = "dai-struct-manager";

    private AdStructManager() {
    }

    /**
     * Holder is initialized the first time getInstance reads it, and class initialization makes
     * the creation thread-safe.
     */
    static class Holder {
        static AdStructManager INSTANCE = new AdStructManager();
    }

    public static AdStructManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Server config "ad_struct_parse_enable" of the request's slot.
     */
    public boolean isParseAdStructContentEnable(AdRequest adRequest) {
        // Only a value of exactly 1 enables parsing; the default 0 and any other value disable it.
        return adRequest.getAdContext().getServerConfig().getIntOrDefault(adRequest.getSlotKey(), "ad_struct_parse_enable", 0) == 1;
    }

    /**
     * Gives the callback one struct per product, in the products' order (null where a product has none).
     */
    public void parseStructs(AdRequest adRequest, List<AdnProduct> products, StructCacheService.StructLoadCallback callback) {
        List<AdvertiserInfo> structs = new ArrayList<>();
        for (AdnProduct product : products) {
            // A null is added for each product without a struct, keeping indexes aligned: three
            // products where only the second fails give [info, null, info].
            structs.add(parseStruct(product));
        }
        RunLog.i(TAG, adRequest.getSlotKey() + " parsed structs of " + products.size() + " ads");
        callback.onStructsLoaded(structs);
    }

    private AdvertiserInfo parseStruct(AdnProduct product) {
        String content = product.getResponseContent();
        // The prefix check skips arrays or non-JSON content without going through an exception.
        if (StringUtil.isEmpty(content) || !content.trim().startsWith("{")) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(content);
            AdvertiserInfo info = new AdvertiserInfo();
            // The asset id is the key when present; otherwise AdnUtils.buildAdKey derives one from
            // the product.
            info.key = StringUtil.isNotEmpty(product.getAssetId()) ? product.getAssetId() : AdnUtils.buildAdKey(product);
            info.advertiser = json.opt("advertiser");
            info.advertiserName = json.optString("advertiser_name", null);
            // When ind1 is present it wins over industry, even if industry is also set.
            info.industry = json.has("ind1") ? json.optString("ind1") : json.optString("industry", null);
            // industryCode stays null when the field is absent, so a missing code is told apart
            // from 0.
            info.industryCode = json.has("industry_code") ? json.optInt("industry_code") : null;
            info.contentType = json.optString("content_type", null);
            info.structData = json.optJSONObject("struct_data");
            return info.isValid() ? info : null;
        } catch (Exception e) {
            RunLog.e(TAG, "parse struct error", e);
            return null;
        }
    }
}
