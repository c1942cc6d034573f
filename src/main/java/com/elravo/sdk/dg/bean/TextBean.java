/*
 * Immutable holder of one string, returned as passed, null included.
 */
package com.elravo.sdk.dg.bean;

public class TextBean {

    private final String text;

    public TextBean(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
