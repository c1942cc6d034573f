package com.elravo.sdk.business.ad;

import com.elravo.api.AdError;

/**
 * Whether a fetch could start, and if not why.
 */
public class AdCheckResult {
    /**
     * Public fields that stay false and null until a caller fills them.
     */
    public boolean fetchStarted;
    public AdError error;
}
