package com.elravo.sdk.business.dai;

/**
 * Holds the handler and store of the device AI (DAI) service. The DAI service (loaded by ServiceBootstrap) registers
 * them when it starts; until then both are null and the callers take their own paths.
 */
public class DaiManager {

    /**
     * volatile, so a register call on one thread is seen on others. The two fields are written
     * separately, so a reader may briefly see the new handler with the old store.
     */
    private volatile DaiHandler handler;
    private volatile DaiStore store;

    private DaiManager() {
    }

    static class Holder {
        /**
         * Created when getInstance first loads Holder; class initialization makes the creation
         * thread-safe.
         */
        static DaiManager INSTANCE = new DaiManager();
    }

    public static DaiManager getInstance() {
        return Holder.INSTANCE;
    }

    public void register(DaiHandler handler, DaiStore store) {
        this.handler = handler;
        this.store = store;
    }

    public DaiHandler getHandler() {
        return handler;
    }

    public DaiStore getStore() {
        return store;
    }
}
