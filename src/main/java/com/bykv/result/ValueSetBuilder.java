/*
 * Makes empty ValueSet objects; the builder keeps no state, so each build call returns a new
 * implementation with no members.
 */
package com.bykv.result;

import com.bykv.vk.openvk.api.proto.ValueSet;

public class ValueSetBuilder {

    private ValueSetBuilder() {
    }

    public static final ValueSetBuilder create() {
        return new ValueSetBuilder();
    }

    // a set with no values
    public ValueSet build() {
        return new ValueSetImpl();
    }

    private static final class ValueSetImpl implements ValueSet {
    }
}
