package com.elravo.rta.bean;

/**
 * How the RTA tags of an ad request came out.
 */
public class NoahRTATagResult {
    /**
     * All public and mutable strings; any of them may be null when not set.
     */
    public String scene;
    public String category;
    public String type;
    public String price;
    public String source;
    public String target;
    public String showOrder;
    public String targetBlockReason;
}
