package com.elravo.api.bean;

/**
 * Texts a template shows on the interaction button, for download ads and for the others.
 */
public class TemplateExpand {

    private final String adInterDownload;
    private final String adInterNoDownload;

    /**
     * Either text may be null. Nothing here checks them.
     */
    public TemplateExpand(String adInterDownload, String adInterNoDownload) {
        this.adInterDownload = adInterDownload;
        this.adInterNoDownload = adInterNoDownload;
    }

    public String getAdInterDownload() {
        return adInterDownload;
    }

    public String getAdInterNoDownload() {
        return adInterNoDownload;
    }
}
