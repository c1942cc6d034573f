/*
 * Decides whether an error from a given ad source should be reported. It fetches that source's
 * rule from the ADX manager's settings on every call and keeps no state between calls.
 */
package com.lannevel.union.sdk.bidding;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;

public final class ErrorReportFilter {

    // Without a configured rule only a few fixed codes are reported; otherwise the code must be listed
    // and the message must not contain any of the configured exclusion texts.
    public static boolean shouldReportError(String source, int errorCode, String errorMsg) {
        boolean shouldReport = false;
        AdSetting.Data.As.Ermr ermr = AdTool.getAdTool().getAdxManager().getReportErrorMsg(source);
        if (ermr == null) {
            // Code 20001 needs a non-empty message, so 20001 with an empty message returns false
            // instead of falling through to the other default codes.
            if (errorCode == 20001 && !TextUtils.isEmpty(errorMsg)) {
                if (errorMsg.contains("设置了底价")) {
                    shouldReport = false;
                } else {
                    shouldReport = true;
                }
            } else if (errorCode == 109502 || errorCode == 112001) {
                shouldReport = true;
            }
            return shouldReport;
        }

        // A rule whose code list is null or empty reports nothing, not even the default codes used
        // when no rule exists.
        if (ermr.getEr_cd() != null && ermr.getEr_cd().size() > 0) {
            // Codes are compared as strings, so error code 5003 matches only the list entry
            // "5003".
            if (ermr.getEr_cd().contains(String.valueOf(errorCode))) {
                shouldReport = true;
            } else {
                shouldReport = false;
            }
        } else {
            return false;
        }

        if (ermr.getEr_ms() != null && ermr.getEr_ms().size() > 0) {
            for (int i = 0; i < ermr.getEr_ms().size(); i++) {
                // An empty message can never match an exclusion text, so it keeps whatever the
                // code-list check decided.
                if (!TextUtils.isEmpty(errorMsg)) {
                    if (errorMsg.contains(ermr.getEr_ms().get(i))) {
                        shouldReport = false;
                    }
                }
            }
        }
        return shouldReport;
    }

}
