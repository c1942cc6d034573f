/*
 * Copies the host's providers and two switches from a Builder into final fields at construction.
 * The custom stat provider is the exception. It goes into a static field, so it is shared by every
 * caller of getCustomStatProvider, whichever GlobalConfig they hold.
 */
package com.elravo.api;

/**
 * The host app's global switches and providers for the SDK; a plain Builder().build() keeps the defaults
 * (no providers, ADNs loaded one after another, plain locks).
 */
public class GlobalConfig {

    /**
     * Static, and written by every GlobalConfig constructor, so the config built last decides its
     * value. It is null when that Builder held no provider.
     */
    private static ICustomStatProvider sCustomStatProvider;

    private final IAdCommonParamProvider adCommonParamProvider;
    private final IAppStateHelper appStateHelper;
    private final IAdTurnPage adTurnPage;
    private final IRealTimeDataCallback realTimeDataCallback;
    private final IAdStatCommonParamProvider adStatCommonParamProvider;
    private final boolean loadAdConcurrently;
    private final boolean enableReadWriteLock;

    private GlobalConfig(Builder builder) {
        adCommonParamProvider = builder.adCommonParamProvider;
        appStateHelper = builder.appStateHelper;
        adTurnPage = builder.adTurnPage;
        realTimeDataCallback = builder.realTimeDataCallback;
        adStatCommonParamProvider = builder.adStatCommonParamProvider;
        loadAdConcurrently = builder.loadAdConcurrently;
        enableReadWriteLock = builder.enableReadWriteLock;
        // Constructing any GlobalConfig resets the shared provider, even a config that is then
        // thrown away. With a Builder that holds none, the provider becomes null.
        sCustomStatProvider = builder.customStatProvider;
    }

    public static ICustomStatProvider getCustomStatProvider() {
        return sCustomStatProvider;
    }

    public IAdCommonParamProvider getAdCommonParamProvider() {
        return adCommonParamProvider;
    }

    public IAppStateHelper getAppStateHelper() {
        return appStateHelper;
    }

    public IRealTimeDataCallback getRealTimeDataCallback() {
        return realTimeDataCallback;
    }

    public IAdTurnPage getAdTurnPage() {
        return adTurnPage;
    }

    public IAdStatCommonParamProvider getAdStatCommonParamProvider() {
        return adStatCommonParamProvider;
    }

    /**
     * False unless the Builder set it, as with every boolean here.
     */
    public boolean shouldLoadAdConcurrently() {
        return loadAdConcurrently;
    }

    public boolean isEnableReadWriteLock() {
        return enableReadWriteLock;
    }

    public static class Builder {
        private IAdCommonParamProvider adCommonParamProvider;
        private IAppStateHelper appStateHelper;
        private ICustomStatProvider customStatProvider;
        private IAdTurnPage adTurnPage;
        private IRealTimeDataCallback realTimeDataCallback;
        private IAdStatCommonParamProvider adStatCommonParamProvider;
        /**
         * Java's default false applies to both switches.
         */
        private boolean loadAdConcurrently;
        private boolean enableReadWriteLock;

        public GlobalConfig build() {
            return new GlobalConfig(this);
        }
    }
}
