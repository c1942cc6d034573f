// Stand-in for the OPPO (HeyTap) union ad SDK (com.heytap.msp.mobad.api): a reward video load's parameters.
package com.heytap.msp.mobad.api.params;

public class RewardVideoAdParams {
    long fetchTimeout;

    public static class Builder {
        private final RewardVideoAdParams params = new RewardVideoAdParams();

        public Builder setFetchTimeout(long fetchTimeout) {
            params.fetchTimeout = fetchTimeout;
            return this;
        }

        public RewardVideoAdParams build() {
            return params;
        }
    }
}
