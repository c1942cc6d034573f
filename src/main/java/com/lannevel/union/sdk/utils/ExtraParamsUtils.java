/*
 * Builds the pass-through JSON string for server-side verification of a reward video: a new random
 * UUID without dashes as transUuid, the app id (empty if null), and the slot's ids when a slot is
 * given.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionAdSlot;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 激励视频服务端验证的透传参数，transUuid 标识这一次展示
 */
public class ExtraParamsUtils {

    public static String getExtraParams(String appId, UnionAdSlot slot) {
        JSONObject json = new JSONObject();
        try {
            // With the dashes removed, the UUID is 32 hex digits, and each call makes a new one.
            json.put("transUuid", UUID.randomUUID().toString().replace("-", ""));
            json.put("appId", appId == null ? "" : appId);
            if (slot != null) {
                json.put("slotId", slot.getSlotId());
                json.put("unitId", slot.getUnitId() == null ? "" : slot.getUnitId());
            }
        } catch (Exception e) {
        }
        return json.toString();
    }
}
