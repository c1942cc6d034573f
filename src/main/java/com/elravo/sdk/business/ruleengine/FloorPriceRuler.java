/*
 * Always-enabled rule for the floor price model. Its input adds the user level, user tag and card
 * position to PriceRuler's price fields.
 */
package com.elravo.sdk.business.ruleengine;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.Map;

import org.json.JSONObject;

public class FloorPriceRuler extends PriceRuler {

    public static final String MODEL_NAME = "floor_price_model";

    @Override
    protected String getModelName() {
        return MODEL_NAME;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected JSONObject buildInputData(BaseAdnAdapter adapter) {
        // 已经包含了：
        // common_params ,slot_key，app_id，adn_id，placement_id
        JSONObject json = super.buildInputData(adapter);
        if (json != null) {
            try {
                // Both values stay empty strings when appParams is null. A missing key yields null
                // from the map, and org.json's put with a null value drops that key instead of
                // storing it.
                Map<String, String> appParams = adapter.getEngine().getRequestInfo().appParams;
                String userTag = "";
                String userLevel = "";
                if (appParams != null) {
                    userTag = appParams.get("user_tag");
                    userLevel = appParams.get("user_level");
                }

                json.put("cms_user_level",userLevel);
                json.put("cms_user_tag",userTag);

                // -1 means no card position, so spl_sens is left out.
                if (adapter.getAdObject().getCardPosition() != -1) {
                    json.put("spl_sens", adapter.getAdObject().getCardPosition());
                }

            } catch (Exception e) {
                // Any failure is only printed, and the object filled so far is still returned.
                e.printStackTrace();
            }
        }
       return json;
    }


}
