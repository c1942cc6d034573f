package com.elravo.api;

/**
 * Supplied by the host app: its foreground state, and where the SDK hands the bidding details of a request.
 */
public interface IAppStateHelper {

    /**
     * The listener is told when the host app's foreground state changes.
     */
    void registerAppStateListener(IAppStateListener listener);

    void notifyBidDetail(String bidDetail);
}
