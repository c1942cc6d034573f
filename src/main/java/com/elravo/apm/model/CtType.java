package com.elravo.apm.model;

/**
 * The phases of an ad load that the cost tracers time.
 */
public enum CtType {
    adRequest(1),
    fetchAd(2),
    areaBid(3),
    levelBid(4),
    adnInit(5),
    loadToLoaded(6);

    /**
     * Codes run 1 to 6, each one above ordinal(). Read type, not ordinal.
     */
    public final int type;

    CtType(int type) {
        this.type = type;
    }
}
