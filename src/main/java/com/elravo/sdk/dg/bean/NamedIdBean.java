/*
 * Immutable holder pairing a name with an id, each kept exactly as passed, null included.
 */
package com.elravo.sdk.dg.bean;

public class NamedIdBean {

    private final String name;
    private final String id;

    public NamedIdBean(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
