package com.elravo.sdk.business.struct;

import com.elravo.baseutil.StringUtil;

import org.json.JSONObject;

/**
 * The structured content of an ad: who advertises and in which industry, with the raw struct data it was read from
 * and what a content model made of it. Kept per ad key (asset id) in the struct caches.
 */
public class AdvertiserInfo {

    public String key;
    public Object advertiser;
    public String advertiserName;
    public String industry;
    public Integer industryCode;
    public String contentType;
    public Object structData;
    public Object modelContent;

    /**
     * Advertiser, industry code or content type alone do not make a struct valid.
     */
    public boolean isValid() {
        return StringUtil.isNotEmpty(advertiserName) || StringUtil.isNotEmpty(industry) || structData != null;
    }

    /**
     * JSONObject.put with a null value leaves the key out, and fromJson reads a missing key back
     * as null.
     */
    JSONObject toJson() throws Exception {
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("advertiser", advertiser);
        json.put("advertiser_name", advertiserName);
        json.put("industry", industry);
        json.put("industry_code", industryCode);
        json.put("content_type", contentType);
        json.put("struct_data", structData);
        json.put("model_content", modelContent);
        return json;
    }

    /**
     * Industry is read only from "industry", the key toJson writes it to.
     */
    static AdvertiserInfo fromJson(JSONObject json) {
        AdvertiserInfo info = new AdvertiserInfo();
        info.key = json.optString("key", null);
        info.advertiser = json.opt("advertiser");
        info.advertiserName = json.optString("advertiser_name", null);
        info.industry = json.optString("industry", null);
        info.industryCode = json.has("industry_code") ? json.optInt("industry_code") : null;
        info.contentType = json.optString("content_type", null);
        info.structData = json.opt("struct_data");
        info.modelContent = json.opt("model_content");
        return info;
    }
}
