/*
 * Answers rule queries over locally stored records for the context's slot. query loads the "bid"
 * or "ins" records of that slot from their stores. It keeps those that match the optional scene
 * and adn_id filters and are at or after sinceTime, and returns them as a list of field maps. The
 * single instance is created lazily through the holder class.
 */
package com.elravo.sdk.ruleengine.data;

import com.elravo.sdk.ruleengine.Context2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 规则里 sdk_query 查询的本地数据源："bid" 为出价记录，"ins" 为展示请求记录
 */
public class DataSourceManager {

    public static DataSourceManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * @param params    过滤条件，字段 scene、adn_id；未给出的字段不过滤
     * @param sinceTime 只返回该时间（毫秒）之后的记录
     * @return 记录列表，每条为字段名到值的 Map
     */
    public Object query(Context2 rc, String dataName, JSONObject params, long sinceTime) {
        // A missing scene key gives null, which turns scene filtering off.
        String scene = params.optString("scene", null);
        List<Map<String, Object>> result = new ArrayList<>();
        if ("bid".equals(dataName)) {
            for (RuleBidData data : RuleBidDataStore.getInstance().loadBidDatas(rc.slotKey)) {
                // Records at exactly sinceTime are kept; a sinceTime of 0 keeps every record from
                // the store.
                if ((scene == null || scene.equals(data.scene)) && data.timestamp >= sinceTime) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("slot_key", data.slotKey);
                    row.put("scene", data.scene);
                    row.put("timestamp", data.timestamp);
                    result.add(row);
                }
            }
        } else if ("ins".equals(dataName)) {
            // -1 means no ADN filter whether the key is absent or not an int, so passing -1
            // explicitly also matches every record.
            int adnId = params.has("adn_id") ? params.optInt("adn_id", -1) : -1;
            for (RuleDataRecord record : RuleInsDataStore.getInstance().loadInsDatas(rc.slotKey)) {
                if ((scene == null || scene.equals(record.scene)) && (adnId == -1 || adnId == record.adnId)
                        && record.timestamp >= sinceTime) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("slot_key", record.slotKey);
                    row.put("scene", record.scene);
                    row.put("adn_id", record.adnId);
                    row.put("timestamp", record.timestamp);
                    row.put("count", record.count);
                    result.add(row);
                }
            }
        } else {
            // Any other name fails the rule evaluation rather than returning an empty list.
            throw new RuntimeException("unknown data source: " + dataName);
        }
        return result;
    }

    private static final class InstanceHolder {
        private static final DataSourceManager instance = new DataSourceManager();
    }
}
