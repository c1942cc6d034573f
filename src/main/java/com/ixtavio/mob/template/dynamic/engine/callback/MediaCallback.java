/*
 * A marker type with no methods for implementers to declare.
 */
package com.ixtavio.mob.template.dynamic.engine.callback;

public interface MediaCallback {
}
