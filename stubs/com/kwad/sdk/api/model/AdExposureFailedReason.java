// Stand-in for the Kuaishou ad SDK (com.kwad.sdk): why a bidding ad was not shown (the winner's eCPM).
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
    public int winEcpm;
}
