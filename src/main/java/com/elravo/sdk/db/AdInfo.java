package com.elravo.sdk.db;

import com.elravo.baseutil.StringUtil;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Wraps a JSON string for one slot and action and reads per-SDK values from it by key, where each
 * key is an SDK tag plus one of the suffixes. The JSON is parsed once in the constructor into
 * mMap, and each getter reads that map. Later calls to setJson change the stored string but do not
 * parse it again.
 */
public class AdInfo {

    public static final String SUFFIX_STATE = "-state";
    public static final String SUFFIX_TIME = "-time";
    public static final String SUFFIX_PRICE = "-price";

    public static final int STATE_ERROR = 0;
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_SUCCESS = 1;

    private String id;
    private String slotId;
    private String action;
    private String json;
    private Map<String, Object> mMap;

    private long timeMillis = -1;

    public AdInfo(String slotId, String action, String json, long timeMillis) {
        // The id defaults to the slot and action joined by a hyphen. The second constructor takes
        // the id as given instead.
        this.id = slotId + "-" + action;
        this.slotId = slotId;
        this.action = action;
        this.json = json;
        this.timeMillis = timeMillis;
        this.mMap = JSONObject.parseObject(json);
    }

    public AdInfo(String slotId, String action, String json, String id, long timeMillis) {
        this.slotId = slotId;
        this.action = action;
        this.json = json;
        this.id = id;
        this.timeMillis = timeMillis;
        this.mMap = JSONObject.parseObject(json);
    }

    public boolean isValid() {
        // Only the slot, action and JSON text are checked. The parsed map is not.
        return StringUtil.isNotEmpty(slotId) && StringUtil.isNotEmpty(action) && StringUtil.isNotEmpty(json);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    /**
     * True only when the value under tag plus "-state" is an Integer equal to STATE_SUCCESS.
     */
    public boolean isStateSuccess(String sdkTag) {
        if (mMap != null) {
            Object r = mMap.get(sdkTag + SUFFIX_STATE);
            if (r instanceof Integer) {
                int state = (int) r;
                return state == STATE_SUCCESS;
            }
        }
        return false;
    }

    /**
     * True for any Integer state other than STATE_SUCCESS, which includes STATE_ERROR and
     * STATE_UNKNOWN. It is false when the key is missing or its value is not an Integer, so a
     * false result here does not imply success.
     */
    public boolean isStateFailed(String sdkTag) {
        if (mMap != null) {
            Object r = mMap.get(sdkTag + SUFFIX_STATE);
            if (r instanceof Integer) {
                int state = (int) r;
                return state != STATE_SUCCESS;
            }
        }
        return false;
    }

    public long getTimeOf(String sdkTag) {
        if (mMap != null) {
            // the stored value is checked but not returned; the result is always -1
            boolean isLong = mMap.get(sdkTag + SUFFIX_TIME) instanceof Long;
        }
        return -1;
    }

    /**
     * Parses the string form of the value under tag plus "-price". When the key is missing, it
     * returns -1 and gives -1 to parseDouble as its fallback.
     */
    public double getPrice(String sdkTag) {
        if (mMap != null) {
            Object o = mMap.get(sdkTag + SUFFIX_PRICE);
            if (o != null) {
                return StringUtil.parseDouble(String.valueOf(o), -1);
            }
        }
        return -1;
    }

    /**
     * Returns the number of priced SDKs in the first slot and their total in the second. Only
     * values that parse above zero count. For example, prices 1.5, "2" and 0 give [2.0, 3.5].
     */
    public double[] getPriceSummary() {
        double[] result = new double[2];
        if (mMap != null) {
            for (String key : mMap.keySet()) {
                if (key.endsWith(SUFFIX_PRICE)) {
                    Object o = mMap.get(key);
                    if (o != null) {
                        double value = StringUtil.parseDouble(String.valueOf(o), -1);
                        if (value > 0) {
                            result[0]++;
                            result[1] += value;
                        }
                    }
                }
            }
        }
        return result;
    }

}
