package com.elravo.api;

/**
 * Supplied by the host app: told before an ADN is created, so that it can load what the ADN depends on.
 */
public interface ISdkCreateAdnNotify {

    void notifyCreateAdn(int adnId, String adnName, ILoadAdnDependResult result);

    interface ILoadAdnDependResult {
        /**
         * Tells the SDK whether loading the ADN's dependencies failed and whether it finished.
         */
        void loadDependComplete(boolean hasError, boolean loaded);
    }
}
