/*
 * Builds the JSON inputs that rule models receive. Every factory starts with the common fields:
 * app and session ids when a request is given, then slot, platform, slot config and local device
 * and network values. The adapter and product variants add ad fields and flatten the product's
 * struct data into top-level keys. Errors inside each fill step are logged and leave a partly
 * filled object.
 */
package com.elravo.sdk.business.ruleengine;

import android.os.Build;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.struct.AdvertiserInfo;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.util.AdnUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class RuleInputHelper {

    private final static String TAG = "rule_input_helper";


    /**
     * Static helpers only; no instances are made.
     */
    private RuleInputHelper() {}

    /**
     * 基于 AdRequest 填充公共输入
     */
    public static JSONObject createInputData(AdRequest adRequest) {
        JSONObject json = new JSONObject();
        // adRequest must not be null, since its slot key is read outside the guarded fill.
        fillCommonParams(json, adRequest, adRequest.getSlotKey());
        return json;
    }

    /**
     * 基于 slotkey 填充公共输入
     */
    public static JSONObject createSlotInputData(String slotKey) {
        JSONObject json = new JSONObject();
        // Without a request, app_id, slot_set_id and session_id are left out.
        fillCommonParams(json, null, slotKey);
        return json;
    }

    /**
     * 基于 adapter 填充公共输入和广告信息
     */
    public static JSONObject createAdapterInputData(BaseAdnAdapter adapter) {
        JSONObject json = new JSONObject();
        // Common fields go in first and ad fields after, so a struct-data key matching a common
        // field overwrites it.
        fillCommonParams(json, adapter.getEngine(), adapter.getEngine().getSlotKey());
        fillAdContent(json, adapter);
        return json;
    }

    /**
     * 基于 AdRequest 填充 根据 slot key 填充
     */
    public static JSONObject createInputData(AdRequest adRequest, String slotKey, AdnProduct adnProduct) {
        JSONObject json = new JSONObject();
        // The given slotKey drives the config lookups even if it differs from the request's own
        // slot key.
        fillCommonParams(json, adRequest, slotKey);
        fillProductParams(json, adnProduct);
        return json;
    }

    /**
     * 在已有参数上补充 slot key 对应的公共参数
     */
    public static void fillSlotParams(JSONObject commonParams, String slotKey) {
        // Common fields are added or replaced; other existing keys are kept.
        fillCommonParams(commonParams, null, slotKey);
    }

    /**
     * 基于 AdRequest 及其 slot key 填充公共参数
     */
    public static void fillCommonParams(JSONObject commonParams, AdRequest adRequest) {
        fillCommonParams(commonParams, adRequest, adRequest.getSlotKey());
    }

    /**
     * All puts share one try, so a failure stops at that field and every later field, such as the
     * local config values, is missing.
     */
    private static void fillCommonParams(JSONObject commonParams, AdRequest adRequest, String slotKey) {
        try {
            if (null != adRequest) {
                commonParams.put("app_id", adRequest.getAppKey());
                commonParams.put("slot_set_id", adRequest.getSlotSetId());
                commonParams.put("session_id", adRequest.getSessionId());
            }
            commonParams.put("platform", "android");
            commonParams.put("slot_key", slotKey);
            commonParams.put("media_type", AdContextProvider.getAdContext().getSdkConfig().getMediaType(slotKey));
            commonParams.put("traffic_ids", AdContextProvider.getAdContext().getSdkConfig().getTrafficIds(slotKey));
            commonParams.put("sdk_vn", "11.4.4011");
            commonParams.put("pkg_vn", AdContextProvider.getAdContext().getLocalConfig().getValue("pkg_vn"));
            commonParams.put("province", AdContextProvider.getAdContext().getLocalConfig().getValue("province"));
            commonParams.put("city", AdContextProvider.getAdContext().getLocalConfig().getValue("city"));
            commonParams.put("brand", Build.BRAND);
            commonParams.put("net", AdContextProvider.getAdContext().getLocalConfig().getValue("net"));
            commonParams.put("isp", AdContextProvider.getAdContext().getLocalConfig().getValue("isp"));
            commonParams.put("mem", AdContextProvider.getAdContext().getLocalConfig().getValue("mem"));
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", "create input data error", e);
        }
    }

    /**
     * 基于adapter填充 product 的信息
     */
    public static void fillAdContent(JSONObject commonParams, BaseAdnAdapter adapter) {
        try {
            // idx takes the adapter's notify flag.
            commonParams.put("idx", adapter.getNotifyFlag());
            fillProductParams(commonParams, adapter.getAdObject());
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", "fill ad content with adapter error", e);
        }
    }

    /**
     * 基于product填充prduct的信息，将结构化广告信息放在顶层
     */
    public static void fillProductParams(JSONObject commonParams, AdnProduct adnProduct) {
        try {
            // With a null product or adn info this first put throws, the error is logged, and no
            // product field is added.
            commonParams.put("adn_id", adnProduct.getAdnInfo().getAdnId());//adn_id是int类型
            commonParams.put("creative_type", adnProduct.getCreateType());
            commonParams.put("price", adnProduct.getPrice());
            // 1 when the source kind is positive, else 0.
            commonParams.put("from_ins_cache", adnProduct.getAdnSourceKind() > 0 ? 1 : 0);
            commonParams.put("account_id", adnProduct.getAdnSlotCode());
            commonParams.put("ad_download_type", adnProduct.isNativeMode() ? 1 : 0);
            commonParams.put("a_template_id", adnProduct.getTemplateId());
            commonParams.put("placement_id", adnProduct.getPlacementId());
            commonParams.put("is_dp", adnProduct.getMultiMergeTemplate() != null ? 1 : 0);
            commonParams.put("hc_dsp", adnProduct.getHcDsp());
            // -1 means no card position, so spl_sens is omitted.
            if (adnProduct.getCardPosition() != -1) {
                commonParams.put("spl_sens", adnProduct.getCardPosition());
            }

            // Products for which isHcAd is true get ind1 from the bid type and skip struct data;
            // the others flatten struct data below.
            if (AdnUtils.isHcAd(adnProduct.getAdnInfo().getAdnId())) {
                commonParams.put("ind1", adnProduct.getAdnBidType());
            } else {
                AdvertiserInfo advertiserInfo = adnProduct.getAdnExtra();
                RunLog.d(TAG, "createInputData, structAdContent is null ? " + (advertiserInfo == null));
                if (advertiserInfo != null) {
                    //从AdnProduct 中提取结构化广告数据，并将部分字段放置在顶层
                    try {
                        if (advertiserInfo.structData != null) {
                            // Struct data is reparsed from its string form. A parse error is
                            // caught by the inner handler, so the product fields above are kept.
                            JSONObject dspBrand = new JSONObject(advertiserInfo.structData.toString());
                            Iterator<String> keys = dspBrand.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = dspBrand.get(key);

                                // 联盟广告数据拆分
                                if ("adn_id".equals(key) || "ind1".equals(key)){

                                    if (value instanceof String) {
                                        try {
                                            int iValue = Integer.parseInt((String) value);
                                            commonParams.put(key, iValue);
                                            continue;
                                        } catch (Throwable e) {
                                            RunLog.e(TAG, "createInputData parse adn_id or ind1 error", e);
                                        }
                                    }
                                }
                                // Other keys go to the top level and overwrite earlier fields of
                                // the same name.
                                commonParams.put(key, value);
                            }
                        }
                    } catch (Throwable e) {
                        RunLog.e(TAG, "createInputData parse structAdContent error", e);
                    }
                }
            }
        } catch (Throwable e) {
            RunLog.e("Noah-RuleEngine", "fill ad content with product error", e);
        }
    }

    /**
     * 当前slot是否开启公共参数的下发
     */
    public static boolean isCommonParamsEnabled(String slotKey) {
        // Defaults to 1, so common params are used unless the slot sets the key to another value.
        return 1 == AdContextProvider.getAdContext().getSdkConfig().getSlotIntValue(slotKey, "rule_input_use_common_params", 1);
    }

}
