/*
 * Holds one reward record for a slot and session, and converts it between an ad adapter, a loosely
 * typed map and JSON. fromAdapter captures a shown ad's identifiers and price, and fromMap
 * rebuilds a record from an ad network's result map. toJson produces the payload used in reward
 * results and stats reports.
 */
package com.elravo.sdk.business.rewards;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardQueryBean {

    /**
     * These keys are shared by fromMap, toJson and the stats report, so renaming one changes both
     * the accepted input and the emitted fields.
     */
    public static final String SLOT_KEY = "slot_key";
    public static final String SID = "sid";
    public static final String TASK_START_TIME = "task_start_time";
    public static final String PID = "pid";
    public static final String ADN_ID = "adn_id";
    public static final String REWARD_TIME = "reward_time";
    public static final String REWARDED = "rewarded";
    public static final String PRICE = "price";
    public static final String APP_ID = "app_id";
    public static final String REWARD_TYPE = "reward_type";

    public String slotKey;
    public String sid;
    public long taskStartTime;
    public String placementId;
    public int adnId;
    public long rewardTime;
    public boolean rewarded;
    public double price;
    public String appId;
    public int rewardType;

    /**
     * rewarded and rewardType are left at false and 0 for the caller to set. rewardTime falls back
     * to -1 when the ad object holds no value under key 1133.
     */
    public static RewardQueryBean fromAdapter(BaseAdnAdapter adapter) {
        RewardQueryBean rqb = new RewardQueryBean();
        rqb.slotKey = adapter.getAdObject().getSlotKey();
        rqb.sid = adapter.getAdObject().getSessionId();
        rqb.taskStartTime = adapter.getEngine().getTaskStartTime();
        rqb.placementId = adapter.getAdObject().getPlacementId();
        rqb.adnId = adapter.getAdObject().getAdnId();
        rqb.rewardTime = adapter.getAdObject().get(1133, -1L).longValue();
        rqb.price = adapter.getPrice();
        rqb.appId = adapter.getEngine().getAppKey();
        return rqb;
    }

    /**
     * Each value is used only if its runtime type matches exactly; otherwise a default applies: ""
     * for strings, -1 for numbers and false for rewarded. For example, a task_start_time stored as
     * Integer 5 rather than Long becomes -1.
     */
    public static RewardQueryBean fromMap(Map<String, Object> map) {
        if (map == null) {
            return null;
        }

        RewardQueryBean rqb = new RewardQueryBean();
        rqb.slotKey = map.get(SLOT_KEY) instanceof String ? (String) map.get(SLOT_KEY) : "";
        rqb.sid = map.get(SID) instanceof String ? (String) map.get(SID) : "";
        rqb.taskStartTime = map.get(TASK_START_TIME) instanceof Long ? (Long) map.get(TASK_START_TIME) : -1;
        rqb.placementId = map.get(PID) instanceof String ? (String) map.get(PID) : "";
        rqb.adnId = map.get(ADN_ID) instanceof Integer ? (int) map.get(ADN_ID) : -1;
        rqb.rewardTime = map.get(REWARD_TIME) instanceof Long ? (long) map.get(REWARD_TIME) : -1;
        rqb.rewarded = map.get(REWARDED) instanceof Boolean ? (boolean) map.get(REWARDED) : false;
        rqb.price = map.get(PRICE) instanceof Double ? (double) map.get(PRICE) : -1.0d;
        rqb.appId = map.get(APP_ID) instanceof String ? (String) map.get(APP_ID) : "";
        rqb.rewardType = map.get(REWARD_TYPE) instanceof Integer ? (int) map.get(REWARD_TYPE) : -1;
        return rqb;
    }

    /**
     * Every field except reward_type is written as a string, so price 1.5 becomes "1.5" and
     * rewarded becomes "true", while reward_type stays an int. If a JSONException occurs, the
     * partly filled object is returned.
     */
    public static JSONObject toJson(RewardQueryBean rewardQueryBean) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(SLOT_KEY, rewardQueryBean.slotKey);
            jsonObject.put(SID, rewardQueryBean.sid);
            jsonObject.put(TASK_START_TIME, String.valueOf(rewardQueryBean.taskStartTime));
            jsonObject.put(PID, rewardQueryBean.placementId);
            jsonObject.put(ADN_ID, String.valueOf(rewardQueryBean.adnId));
            jsonObject.put(REWARD_TIME, String.valueOf(rewardQueryBean.rewardTime));
            jsonObject.put(REWARDED, String.valueOf(rewardQueryBean.rewarded));
            jsonObject.put(PRICE, String.valueOf(rewardQueryBean.price));
            jsonObject.put(APP_ID, rewardQueryBean.appId);
            jsonObject.put(REWARD_TYPE, rewardQueryBean.rewardType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
