/*
 * Runs two rule models through the shared rule-engine service. One returns a map that becomes a
 * ClickServiceResult for an ad match; the other returns an integer that guides scheme calling for
 * an adapter. For the first, createInputData builds the input from the common-params helper or
 * from AdMatchParams fields plus the product's flattened struct data. It then always appends the
 * slot's interaction counters and style flags. Errors inside the evaluation blocks are caught and
 * reported as null or -1.
 */
package com.elravo.sdk.business.ruleengine;

import android.util.Log;

import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.struct.AdvertiserInfo;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.service.AdMatchParams;
import com.elravo.sdk.service.ClickServiceResult;
import com.elravo.sdk.service.ServiceBootstrap;
import com.elravo.sdk.util.AdnUtils;
import com.elravo.sdk.util.CounterStore;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NoahRuleEngineSvrUtils {
    private static final String TAG = "NoahRuleEngineSvrUtils";
    /**
     * Model evaluated by getFromRuleEngine with type "ext".
     */
    private static final String EXTA_HEIGHT_MODEL = "exta_height_model";
    /**
     * Model evaluated by callSchemeFromRuleEngine.
     */
    private static final String HOOK_SCHEME_MODEL = "hook_scheme_model";

    /**
     * True only for a non-empty slot whose config key is 1; the default of 1 leaves it on unless
     * the slot turns it off.
     */
    private static boolean isRuleClickHandleEnabled(String slotId) {
        if (StringUtil.isEmpty(slotId)) {
            return false;
        }
        return 1 == AdContextProvider.getAdContext().getSdkConfig().getSlotIntValue(slotId, "rule_ext_clk_h_enable", 1);
    }

    /**
     * Returns null when the service is missing, the result is not a HashMap, or any exception
     * occurs, including one from a null adMatchParams.
     */
    public static ClickServiceResult getFromRuleEngine(AdRequest request, AdMatchParams adMatchParams) {
        try {
            RuleEngineService rulerService = ServiceBootstrap.getRuleEngineService();
            if (rulerService == null) {
                RunLog.d(TAG, "getFromRuleEngine, ruleEngineService is null");
                return null;
            }
            // Uses the overload with a type argument. createInputData may return null on error,
            // and that null is still passed on.
            Object result = rulerService.evaluate(request, adMatchParams.slotKey, EXTA_HEIGHT_MODEL, createInputData(request, adMatchParams), "ext");
            RunLog.d(TAG, "getFromRuleEngine success, result: " + result);
            // Only a HashMap is accepted; any other result is logged as an error and gives null.
            if (result instanceof HashMap) {
                RunLog.d(TAG, "getFromRuleEngine success, mScrollCase: " + result);
                return new ClickServiceResult((HashMap) result);
            }
            RunLog.e(TAG, "getFromRuleEngine error, result is not HashMap");
        } catch (Exception e) {
            RunLog.e(TAG, "getFromRuleEngine error", e);
        }
        return null;
    }

    /**
     * 获取归因拉调端唤端广告的依据
     */
    public static int callSchemeFromRuleEngine(BaseAdnAdapter adapter) {
        // Returns -1 for a null adapter, a slot switch not set to 1 (default 0), a missing
        // service, a non-Integer result or an exception. Otherwise it returns the model's integer.
        if (null == adapter) {
            Log.e(TAG, "[cultCallSchemeFromRuleEngine] adapter is invalidate.");
            return -1;
        }
        // The switch is read for the ad object's slot key, while the evaluation below uses the
        // engine's slot key.
        if (1 != AdContextProvider.getAdContext().getSdkConfig().getSlotIntValue(adapter.getAdObject().getSlotKey(), "rule_scheme_opt_switch", 0)) {
            Log.e(TAG, "[cultCallSchemeFromRuleEngine] function ssp switch is invalidate.");
            return -1;
        }

        try {
            RuleEngineService rulerService = ServiceBootstrap.getRuleEngineService();
            if (rulerService == null) {
                Log.e(TAG, "[cultCallSchemeFromRuleEngine] getRuleEngineService is invalidate.");
                return -1;
            }
            // Input comes from createAdapterInputData directly, without checking
            // isCommonParamsEnabled.
            Object result = rulerService.evaluate(adapter.getEngine(), adapter.getEngine().getSlotKey(), HOOK_SCHEME_MODEL, RuleInputHelper.createAdapterInputData(adapter));

            Log.w(TAG, "[cultCallSchemeFromRuleEngine] 获取到的调端广告信息如下，请检查和你操作的是否为同一广告 : adapter info = "
                    + adapter.getAdObject().getDescription() + ", adn name = " + adapter.getAdObject().getAdnChineseName()
                    + ", execute result = " + result);
            if (result instanceof Integer) {
                return (int) result;
            }
        } catch (Exception e) {
            Log.e(TAG, "[cultCallSchemeFromRuleEngine] getFromRuleEngine error", e);
        }
        return -1;
    }

    /**
     * The common path needs a non-empty slot key, a product, and common params enabled for that
     * slot; otherwise the fallback copies match fields and product details. The interaction fields
     * are appended after either path, so they replace any same-named keys set earlier. Any
     * Throwable yields null.
     */
    private static JSONObject createInputData(AdRequest request, AdMatchParams adMatchParams) {
        try {
            JSONObject json = null;

            String slotId = adMatchParams.getSlotKey();
            AdnProduct adnProduct = adMatchParams.getAdnProduct();
            if (StringUtil.isNotEmpty(slotId) && adnProduct != null && RuleInputHelper.isCommonParamsEnabled(slotId)) {
                json = RuleInputHelper.createInputData(request, slotId, adnProduct);
                // RuleInputHelper already stores this value as hc_dsp; it is added again under
                // hcDsp.
                json.put("hcDsp", adnProduct.getHcDsp());
            }
            if (json == null) {
                json = new JSONObject();
                json.put("slot_key", adMatchParams.getSlotKey());
                json.put("adn_id", adMatchParams.getAdnId());
                json.put("ind1", adMatchParams.getInd1() != null ? adMatchParams.getInd1() : null);
                json.put("creative_type", adMatchParams.getCreateType());
                json.put("price", adMatchParams.getPrice());
                json.put("media_type", adMatchParams.getMediaType());
                json.put("idx", adMatchParams.getIdx());
                json.put("advertiser", adMatchParams.getAdvertiser());
                json.put("account_id", adMatchParams.getAccountId());
                // Runs last in the fallback so struct-data keys can replace the fields set just
                // above.
                fillInputFromAd(adMatchParams, json);
            }

            json.put("sdk_open_slide_touch", adMatchParams.getSlideTouchOpen());
            json.put("noah_scroll_style", adMatchParams.getScrollStyle());
            json.put("noah_nativeshake_style", adMatchParams.getNativeShakeStyle());
            json.put("noah_nativeshake_logo", adMatchParams.getNativeShakeLogo());
            // Counters are read per slot key from the shared CounterStore instance.
            json.put("last_shake_count", CounterStore.getInstance().getShakeCount(adMatchParams.getSlotKey()));
            json.put("last_slide_count", CounterStore.getInstance().getSlideCount(adMatchParams.getSlotKey()));
            json.put("last_extclick_count", CounterStore.getInstance().getExtClickCount(adMatchParams.getSlotKey()));
            json.put("last_gift_count", adMatchParams.getLastGiftCount());
            // Boolean stored as 1 or 0, like the other flags in these inputs.
            json.put("na_ad_flow_gift_style_enable", adMatchParams.isGiftStyleEnabled() ? 1 : 0);
            json.put("na_gift_card_interval", adMatchParams.getGiftCardInterval());
            RunLog.d(TAG, "inputData:" + json.toString());
            return json;
        } catch (Throwable e) {
            RunLog.e(TAG, "createInputData error", e);
        }
        return null;
    }

    /**
     * 基于 product 提取常用信息
     */
    private static void fillInputFromAd(AdMatchParams adMatchParams, JSONObject json) throws JSONException {
        // Nothing is added when the match has no product.
        AdnProduct adnProduct = adMatchParams.getAdnProduct();
        if (adnProduct != null) {
            json.put("session_id", adnProduct.getSessionId());
            json.put("ad_download_type", adnProduct.isNativeMode() ? 1 : 0);
            json.put("a_template_id", adnProduct.getTemplateId());
            json.put("placement_id", adnProduct.getPlacementId());
            json.put("is_dp", adnProduct.getMultiMergeTemplate() != null ? 1 : 0);
            json.put("hcDsp", adnProduct.getHcDsp());
            // -1 marks no card position, so spl_sens is omitted.
            if (adnProduct.getCardPosition() != -1) {
                json.put("spl_sens", adnProduct.getCardPosition());
            }

            AdvertiserInfo advertiserInfo = adnProduct.getAdnExtra();
            RunLog.d(TAG, "createInputData, structAdContent is null ? "
                    + (advertiserInfo == null) + " , isHcAd: " + AdnUtils.isHcAd(adMatchParams.getAdnId()));
            if (advertiserInfo != null) {
                if (advertiserInfo.structData != null) {
                    //从AdnProduct 中提取结构化广告数据，并将部分字段放置在顶层
                    JSONObject dspBrand = new JSONObject(advertiserInfo.structData.toString());
                    Iterator<String> keys = dspBrand.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = dspBrand.get(key);
                        // adn_id and ind1 given as strings are stored as ints, e.g. "12" becomes
                        // 12. A non-numeric string fails to parse, is logged, and is then stored
                        // unchanged by the general put below.
                        if ("adn_id".equals(key) || "ind1".equals(key)) {
                            if (value instanceof String) {
                                try {
                                    int iValue = Integer.parseInt((String) value);
                                    json.put(key, iValue);
                                    continue;
                                } catch (Throwable e) {
                                    RunLog.e(TAG, "createInputData parse adn_id or ind1 error", e);
                                }
                            }
                        }
                        // Every struct key lands at the top level, replacing any earlier field of
                        // the same name such as placement_id or price.
                        json.put(key, value);
                    }
                }
            }
        }
    }

}
