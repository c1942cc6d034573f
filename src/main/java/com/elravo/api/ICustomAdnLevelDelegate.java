package com.elravo.api;

/**
 * Lets the host app stop the SDK from creating the ADNs of a waterfall level.
 */
public interface ICustomAdnLevelDelegate {

    /**
     * Returning false keeps the SDK from creating that level's ADNs.
     */
    boolean needCreate(boolean isMarketHighPriority);
}
