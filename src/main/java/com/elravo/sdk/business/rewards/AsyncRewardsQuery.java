/*
 * Builds the list of ad network entries configured for a slot and asks each one for its pending
 * rewards. queryRewards reads the slot's layers from the server config, getAdnConfigs flattens
 * them into one list, and parseAdnNodes filters each layer's networks. AdnCreator then creates a
 * bridge per entry, and every bridge reports back through the same callback.
 */
package com.elravo.sdk.business.rewards;

import com.elravo.api.IRewardsQueryCallback;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.fetchad.FetchAdChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncRewardsQuery {
    private static final String TAG = "AsyncQueryRewards";

    /**
     * @return 返回发起请求的adn个数
     */
    public int queryRewards(AdRequest context, final IRewardsQueryCallback callback) {
        if (callback == null) {
            RunLog.e(TAG, "queryRewards: callback is null");
            return -1;
        }

        List<AdnInfo> adnConfigs = getAdnConfigs(context);
        if (adnConfigs == null || adnConfigs.isEmpty()) {
            // Code 3 with reward type -1 and no map means no network entry qualified; the -1
            // return tells the caller that no queries were started.
            callback.onResult(3, -1, null);
            return -1;
        }

        // A null bridge still answers with code 3, so a caller counting answers against the
        // returned size gets one answer for that entry too.
        AdnCreator.createAdns(context, adnConfigs, new AdnCreator.AdnCallback() {
            @Override
            public void onAdnCreated(AdnBridge adnBridge) {
                if (adnBridge != null) {
                    adnBridge.queryRewards(callback);
                } else {
                    callback.onResult(3, -1, null);
                }
            }
        });

        // This is the size of the entry list handed to AdnCreator, not a count of answers already
        // received.
        return adnConfigs.size();
    }

    private List<AdnInfo> getAdnConfigs(AdRequest context) {
        JSONArray layerArray = context.getAdContext().getServerConfig().getLayers(context.getSlotKey());
        if (layerArray == null || layerArray.length() <= 0) {
            return null;
        }

        List<AdnInfo> result = new ArrayList<>();
        for (int i = 0; i < layerArray.length(); i++) {
            // The layer's position in the array is passed on and ends up in each entry's retry
            // count field.
            result.addAll(parseAdnNodes(context, layerArray.optJSONObject(i), i));
        }

        return result;
    }

    private List<AdnInfo> parseAdnNodes(AdRequest context, JSONObject layerValues, int layerIndex) {
        List<AdnInfo> layerInfoList = new ArrayList<>();
        if (layerValues == null) {
            return layerInfoList;
        }

        // A layer is dropped unless adn_node_type, level_node_type and priority are all positive
        // and it has an adns array. For example, a missing level_node_type reads as -1 and drops
        // the whole layer.
        int adnNodeType = layerValues.optInt("adn_node_type");

        if (adnNodeType <= 0) {
            return layerInfoList;
        }

        int levelNodeType = layerValues.optInt("level_node_type", -1);
        if (levelNodeType <= 0) {
            return layerInfoList;
        }

        int priority = layerValues.optInt("priority");
        if (priority <= 0) {
            return layerInfoList;
        }

        JSONArray adnArray = layerValues.optJSONArray("adns");
        if (adnArray == null) {
            return layerInfoList;
        }

        String levelId = layerValues.optString("level_id");

        // Slot-wide values are read once per layer and copied into every entry of that layer.
        ConfigStore configStore = context.getAdContext().getServerConfig();
        int adType = configStore.getAdType(context.getSlotKey());
        String posId = configStore.getAdnPosId(context.getSlotKey());
        String strategy = configStore.getAdnStrategy(context.getSlotKey());
        String ruId = configStore.getAdnUnitId(context.getSlotKey());

        for (int i = 0; i < adnArray.length(); i++) {
            JSONObject adn = adnArray.optJSONObject(i);
            if (adn == null) {
                continue;
            }

            // Only entries whose api_type is 12 are kept; a missing api_type reads as -1 and is
            // skipped.
            int apiType = adn.optInt("api_type", -1);
            if (apiType != 12) {
                continue;
            }

            AdnInfo adnInfo = new AdnInfo(adn);
            adnInfo.setAdType(adType);
            adnInfo.setAdnStrategy(strategy);
            adnInfo.setAdnPosId(posId);
            adnInfo.setAdnUnitId(ruId);
            // Layer-level values go into existing AdnInfo fields: adn_node_type as sort weight,
            // level_id as bid token, level_node_type as preload count, the layer index as retry
            // count and priority as fill count.
            adnInfo.setSortWeight(adnNodeType);
            adnInfo.setBidToken(levelId);
            adnInfo.setAdnPreloadCount(levelNodeType);
            adnInfo.setAdnRetryCount(layerIndex);
            adnInfo.setFillCount(priority);
            adnInfo.setSlotKey(context.getSlotKey());
            int hcPriceRate = configStore.getIntValue(context.getSlotKey(), "hc_price_rate", 100);
            adnInfo.setPriceRatio(hcPriceRate);

            // Entries rejected by FetchAdChecker are dropped silently, so the result can be
            // shorter than the adns array.
            if (FetchAdChecker.isAdnAllowed(adnInfo, context)) {
                layerInfoList.add(adnInfo);
            }
        }

        return layerInfoList;
    }
}
