/*
 * Holds one name, fixed at construction.
 */
package com.elravo.sdk.dg.bean;

public class LabeledBean {

    private final String name;

    public LabeledBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
