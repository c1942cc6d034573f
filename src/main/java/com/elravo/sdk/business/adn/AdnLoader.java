package com.elravo.sdk.business.adn;

import com.elravo.api.AdError;
import com.elravo.sdk.business.engine.AdRequest;

import java.util.List;

/**
 * The load an ADN runs: what the SDK asks of it and how it answers.
 */
public final class AdnLoader {

    /**
     * Only a holder for the nested types, so it is never instantiated.
     */
    private AdnLoader() {
    }

    /**
     * Asks an ADN for ads: how many, from its cache or not, and where to answer.
     */
    public static class LoadCallback<T> {
        public int fetchCount;
        public boolean useCache;
        public boolean onlyCache;
        public LoadListener<T> listener;
    }

    public interface LoadListener<T> {
        void onAdLoaded(List<T> ads);

        void onError(AdError error);

        void onFinish();
    }

    /**
     * A load on demand (to fill an ADN's cache), outside a request's waterfall.
     */
    public static class DemandRequest {
        private final String requestId;
        /**
         * Public and not final, so the callback can be swapped later, while requestId stays fixed.
         */
        public DemandResultCallback demandCallBack;

        public DemandRequest(String requestId, DemandResultCallback callback) {
            this.requestId = requestId;
            this.demandCallBack = callback;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    public interface DemandResultCallback {
        void onDemandResult(AdRequest request, boolean success);
    }
}
