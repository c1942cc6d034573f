/*
 * Adds bid, priority and floor-price fields to BusinessRuler's base input for the price models.
 * Subclasses supply the model name and enable flag: this class returns no model name and keeps the
 * default disabled state.
 */
package com.elravo.sdk.business.ruleengine;

import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdDispatcher;
import com.elravo.sdk.business.struct.AdvertiserInfo;

import java.util.Map;

import org.json.JSONObject;

public class PriceRuler extends BusinessRuler {

    @Override
    protected String getModelName() {
        // Null makes evaluate return -403 for a plain PriceRuler.
        return null;
    }

    @Override
    protected JSONObject buildInputData(BaseAdnAdapter adapter) {
        // 已经包含了：
        // common_params ,slot_key，app_id，adn_id，placement_id
        JSONObject json = super.buildInputData(adapter);
        if (json != null) {
            // Fields are put in order, so an exception stops filling at the failing field but
            // keeps the earlier ones. The partly filled object is still returned.
            try {
                json.put("slot_set_id", adapter.getEngine().getSlotSetId());
                json.put("price", adapter.getAdObject().getPrice());
                json.put("rerank_priority", adapter.getAdObject().getCacheInfo());
                json.put("bid_priority", adapter.getAdObject().getSecondaryPrice());
                json.put("creative_id", adapter.getAdObject().getAssetId());
                json.put("dsp_id", adapter.getAdObject().getDspId());
                json.put("adn_floor_price", adapter.getAdnInfo().getFloorPrice());
                json.put("app_floor_price", getAppFloorPrice(adapter.getEngine()));
                AdvertiserInfo adnExtra = adapter.getAdObject().getAdnExtra();
                // 提醒添加一下 advertise 的 value，为空的话 这里就默认给了一个空字符串
                json.put("advertiser", (adnExtra != null ? adnExtra.advertiser : ""));
                json.put("hc_account_id", adapter.getAdObject().getAdnSlotCode());
                // Stored as a string rather than a number.
                json.put("hc_ad_source_type", String.valueOf(adapter.getAdObject().getAdSourceType()));
                json.put("hc_bid_floor_price", adapter.getAdObject().get(1142, -1));
                json.put("req_num", FetchAdDispatcher.getInstance().getRequestCount(adapter.getEngine()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Returns -1 when the request has no app params or the client floor price is absent or empty;
     * otherwise the parsed value of that string.
     */
    private static double getAppFloorPrice(AdRequest request) {
        Map<String, String> appParams = request.getRequestInfo().appParams;

        if (appParams != null && StringUtil.isNotEmpty(appParams.get("client_request_ad_floor_price"))) {

            return NumberUtils.parseDouble(appParams.get("client_request_ad_floor_price"));
        }

        return -1;

    }

}
