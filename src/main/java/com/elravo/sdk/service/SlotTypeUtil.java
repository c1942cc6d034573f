package com.elravo.sdk.service;

import com.elravo.baseutil.StringUtil;

/**
 * Kinds of slots as the server config names them.
 */
public class SlotTypeUtil {

    private SlotTypeUtil() {
    }

    /**
     * Whether the slot shows multi-image ads: it is listed in the server config "images_ad_slots" (comma separated).
     */
    public static boolean isImagesAdSlot(String slotKey) {
        if (StringUtil.isEmpty(slotKey)) {
            return false;
        }
        // Read on every call, so config changes apply at once; an empty config matches no slot.
        String slots = AdContextProvider.getAdContext().getServerConfig().getString("images_ad_slots", "");
        for (String slot : slots.split(",")) {
            // Entries are trimmed, so spaces after commas are allowed; the match is
            // case-sensitive.
            if (slotKey.equals(slot.trim())) {
                return true;
            }
        }
        return false;
    }
}
