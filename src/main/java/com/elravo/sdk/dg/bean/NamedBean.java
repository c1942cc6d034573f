/*
 * Holds one name, fixed at construction.
 */
package com.elravo.sdk.dg.bean;

public class NamedBean {

    private final String name;

    public NamedBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
