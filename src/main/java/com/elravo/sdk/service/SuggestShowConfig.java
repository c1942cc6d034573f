/*
 * Picks a suggested show duration for one slot from a server-configured list of price tiers.
 * updateService reads the slot's JSON array of bid and show_time objects and orders it by bid. It
 * keeps the show_time of the lowest bid strictly above the ad price. The value stays -1 when
 * nothing matches, the config is empty or the JSON fails to parse. The constructor runs
 * updateService once, and later calls refresh the value.
 */
package com.elravo.sdk.service;

import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestShowConfig {
    private static final String TAG = "sdk-suggest-show";

    private final double price;
    /**
     * -1 means no suggestion; a successful match overwrites it.
     */
    private int suggestShowDuration = -1;
    private final String mSlotKey;

    public SuggestShowConfig(double price, String slotKey) {
        this.price = price;
        this.mSlotKey = slotKey;
        updateService();
    }


    public int getSuggestAdShowDuration() {
        return suggestShowDuration;
    }

    public void updateService() {
        // Reset first, so a refresh that finds no match does not keep a stale duration.
        suggestShowDuration = -1;
        String configValue = AdContextProvider.getAdContext().getServerConfig().getStringWithDefault(mSlotKey, "banner_ad_show_time_config", "");
        if (StringUtil.isNotEmpty(configValue)) {
            RunLog.i(TAG, "suggest show config is: " + configValue);
            try {
                JSONArray jsonArray = new JSONArray(configValue);
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optJSONObject(i));
                }
                // Sorts ascending by bid, so the first tier above the price is the lowest such
                // tier. For tiers bid 2 show 30 and bid 5 show 15, price 3 gives 15, price 1 gives
                // 30, and price 5 gives -1 because the comparison is strict.
                Collections.sort(list, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        if (o1.optDouble("bid") < o2.optDouble("bid")) {
                            return -1;
                        } else {
                            return 1;
                        }
                    }
                });
                // the first threshold above the price decides the show time
                for (JSONObject jsonObject : list) {
                    double thresholdPrice = jsonObject.optDouble("bid");
                    RunLog.i(TAG, "price = " + price + " suggest show config element: thresholdPrice = " + thresholdPrice + " time = " + jsonObject.optInt("show_time"));
                    if (price < thresholdPrice) {
                        suggestShowDuration = jsonObject.optInt("show_time");
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
