package com.elravo.api;

/**
 * The host app's scene an ad is requested for.
 */
public enum AdScene {
    /**
     * getKey gives the lower-case key, not the enum name.
     */
    SHUQI_LISTEN_BOOK("shuqi_listen_book");

    private final String key;

    AdScene(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
