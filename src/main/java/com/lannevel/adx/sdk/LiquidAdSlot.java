/*
 * Collects a slot id and request parameters into a fastjson object for the exchange's bid request.
 * The Builder sets the id and a few fixed fields on one instance, the public setters add the rest
 * later, and toJson returns them with slot_id added. Each value keeps its Java type, so string
 * setters give JSON strings while numeric and boolean setters give numbers and booleans.
 */
package com.lannevel.adx.sdk;

import com.alibaba.fastjson.JSONObject;

/**
 * An exchange ad slot: the slot id and the parameters that go with its bid request.
 */
public final class LiquidAdSlot {
    /**
     * Keys are written in snake case, and setting the same key again overwrites the earlier value.
     */
    private final JSONObject params = new JSONObject();
    private long slotId;

    public long getSlotId() {
        return slotId;
    }

    /**
     * The slot's parameters as the bid request sends them.
     */
    public JSONObject toJson() {
        // slot_id is put last, so it takes precedence over any slot_id already among the params.
        JSONObject json = new JSONObject(params);
        json.put("slot_id", slotId);
        return json;
    }

    public void setCache_time(String cache_time) {
        params.put("cache_time", cache_time);
    }

    public void setCpm(String cpm) {
        params.put("cpm", cpm);
    }

    public void setRpm(String rpm) {
        params.put("rpm", rpm);
    }

    public void setWf_sort(String wf_sort) {
        params.put("wf_sort", wf_sort);
    }

    public void setValid_time(long valid_time) {
        params.put("valid_time", valid_time);
    }

    public void setWf_switch(String wf_switch) {
        params.put("wf_switch", wf_switch);
    }

    public void setSource(String source) {
        params.put("source", source);
    }

    public void setIs_fs(String is_fs) {
        params.put("is_fs", is_fs);
    }

    public void setIs_force(boolean is_force) {
        params.put("is_force", is_force);
    }

    public void setUnitId(String unitId) {
        params.put("unit_id", unitId);
    }

    public void setRty_cn(int rty_cn) {
        params.put("rty_cn", rty_cn);
    }

    public void setStartFetchTime(long startFetchTime) {
        params.put("start_fetch_time", startFetchTime);
    }

    public void setReq_count(int req_count) {
        params.put("req_count", req_count);
    }

    public static final class Builder {
        /**
         * build returns this same instance, so setters called after build, or a second build, all
         * act on one shared slot.
         */
        private final LiquidAdSlot slot = new LiquidAdSlot();

        public Builder setSlotId(long slotId) {
            slot.slotId = slotId;
            return this;
        }

        public Builder setAppInfo(String appInfo) {
            slot.params.put("app_info", appInfo);
            return this;
        }

        public Builder setWebInfo(String webInfo) {
            slot.params.put("web_info", webInfo);
            return this;
        }

        public Builder setPlugin(boolean plugin) {
            slot.params.put("plugin", plugin);
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.params.put("orientation", orientation);
            return this;
        }

        public LiquidAdSlot build() {
            return slot;
        }
    }
}
