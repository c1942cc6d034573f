package com.oplus.instant.router.util;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public class ResponseReader {
    /**
     * Reads the platform's answer at the given URI as a map (null when there is none).
     */
    public static Map<String, Object> read(Context context, Uri uri) {
        // Queries with no projection, selection or sort order; ResponseUtil turns the cursor into
        // the map.
        return ResponseUtil.toMap(context.getContentResolver().query(uri, null, null, null, null));
    }
}
