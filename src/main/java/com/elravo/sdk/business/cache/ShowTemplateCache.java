/*
 * Stores show-template arrays per slot key from the realtime response and hands each array out
 * once. update picks the images or disposable template list from the first slot config, depending
 * on the slot type. An empty or absent list removes the slot's entry. popTemplates removes the
 * entry as it returns it, so each stored array is consumed by a single caller.
 */
package com.elravo.sdk.business.cache;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.service.SlotTypeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowTemplateCache {

    private static final String TAG = "m-tpa";

    private final Map<String, JSONArray> templates = new ConcurrentHashMap<>();

    public void update(String slotKey, JSONObject data) {
        JSONArray templateArray = new JSONArray();
        if (data != null) {
            JSONArray slotConfigs = data.optJSONArray("slot_configs");
            if (slotConfigs != null && slotConfigs.length() > 0) {
                // Only the first element of slot_configs is read, whatever its slot_key.
                JSONObject slotConfig = slotConfigs.optJSONObject(0);
                if (slotConfig != null) {
                    if (SlotTypeUtil.isImagesAdSlot(slotKey)) {
                        // optJSONArray can return null here, and putTemplates treats null like an
                        // empty array.
                        templateArray = slotConfig.optJSONArray("images_ad_show_templates");
                    } else {
                        templateArray = slotConfig.optJSONArray("disposable_ad_show_templates");
                    }
                }
            }

        }
        putTemplates(slotKey, templateArray);
    }

    private void putTemplates(String slotKey, JSONArray templates) {
        if (templates != null && templates.length() > 0) {
            RunLog.i(TAG, slotKey  + " update templates success");
            this.templates.put(slotKey, templates);
        } else {
            // Removing instead of storing empty keeps popTemplates returning null when there is
            // nothing to show.
            this.templates.remove(slotKey);
        }
    }

    public JSONArray popTemplates(String slotKey) {
        // A second pop before the next update returns null.
        return templates.remove(slotKey);
    }
}
