package com.elravo.sdk.download.manager;

/**
 * An app download task started for an ADN's ad: the app's name and the placement it came from.
 */
public class AdnDlTask {

    /**
     * Public mutable fields, both null until set.
     */
    public String name;
    public String placementId;
}
