package com.elravo.sdk.business.detective;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a detective event of an ad known only by its slot key and adn id to the DetectiveManager.
 */
public class DetectiveHelper {

    public static void report(int type, String slotId, int adnId, Map<String, String> params) {
        // Works on a copy, so the caller's map is never changed; slot_id and adn_id overwrite any
        // same-named entries in it.
        Map<String, String> eventParams = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        eventParams.put("slot_id", slotId);
        eventParams.put("adn_id", String.valueOf(adnId));
        DetectiveManager.getInstance().onEvent(new DetectiveEvent(type, null, eventParams));
    }
}
