package com.elravo.sdk.util;

import com.elravo.baseutil.NumberUtils;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.Map;

/**
 * The position in its channel the app gives a request (app param "ch_req_pos"), and whether the app marks an extra
 * position before it ("ch_extra_pos" = "1"). -1 when the app gives none.
 */
public class ChannelPositionUtil {

    private static final String KEY_CHANNEL_POS = "ch_req_pos";
    private static final String KEY_EXTRA_POS = "ch_extra_pos";

    public static int getChannelPos(AdRequest adRequest) {
        Map<String, String> appParams = getAppParams(adRequest);
        // No request, no request info or no app params gives -1.
        return appParams == null ? -1 : NumberUtils.parseInt(appParams.get(KEY_CHANNEL_POS), -1);
    }

    public static boolean hasExtraPos(AdRequest adRequest) {
        Map<String, String> appParams = getAppParams(adRequest);
        // Only the exact value "1" counts.
        return appParams != null && "1".equals(appParams.get(KEY_EXTRA_POS));
    }

    private static Map<String, String> getAppParams(AdRequest adRequest) {
        // A null here means the app gave no params.
        if (adRequest == null || adRequest.getRequestInfo() == null) {
            return null;
        }
        return adRequest.getRequestInfo().appParams;
    }
}
