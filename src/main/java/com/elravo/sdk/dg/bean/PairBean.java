/*
 * Immutable holder of two strings, returned in the order given to the constructor; either may be
 * null.
 */
package com.elravo.sdk.dg.bean;

public class PairBean {

    private final String first;
    private final String second;

    public PairBean(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
