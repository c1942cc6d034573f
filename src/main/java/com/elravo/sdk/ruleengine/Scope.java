/*
 * Holds variables in a chain of scopes: define always writes to the current scope, while contains
 * and get walk outward through the parents until some scope has the name.
 */
package com.elravo.sdk.ruleengine;

import java.util.HashMap;
import java.util.Map;

/**
 * 变量作用域，查找时逐级向外层作用域查找
 */
public class Scope {

    private final Scope parent;
    private final Map<String, Object> variables = new HashMap<>();

    public Scope(Scope parent) {
        this.parent = parent;
    }

    public boolean contains(String name) {
        for (Scope s = this; s != null; s = s.parent) {
            if (s.variables.containsKey(name)) {
                return true;
            }
        }
        return false;
    }

    public Object get(String name) {
        for (Scope s = this; s != null; s = s.parent) {
            if (s.variables.containsKey(name)) {
                return s.variables.get(name);
            }
        }
        // A name mapped to null still counts as found because containsKey is used, so get returns
        // null; only a name absent from every scope throws.
        throw new RuntimeException("undefined variable: " + name);
    }

    public void define(String name, Object value) {
        variables.put(name, value);
    }
}
