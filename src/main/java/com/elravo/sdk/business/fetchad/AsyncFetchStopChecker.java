package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.config.server.AdnInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The ADNs of a request that load asynchronously, kept with the request while it runs.
 */
public class AsyncFetchStopChecker {

    private final List<AdnInfo> adnInfos;

    public AsyncFetchStopChecker(List<AdnInfo> adnInfos) {
        // Copied, so later changes to the caller's list do not show here. A null list throws.
        this.adnInfos = new ArrayList<>(adnInfos);
    }

    public List<AdnInfo> getAdnInfos() {
        return adnInfos;
    }
}
