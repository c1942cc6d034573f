package com.elravo.sdk.business.tsl;

/**
 * The TSL (value ranking) score of an ad: its price times the slot's lambda, plus the extra value.
 */
public class TslInfo {
    /**
     * Equals price × lambdaValue + extraValue as set by TslHelper.applyScores.
     */
    public double score;
    public double lambdaValue;
    public double extraValue;
}
