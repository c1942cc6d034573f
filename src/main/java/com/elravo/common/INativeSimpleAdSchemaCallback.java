/*
 * One-method callback that receives a result as an untyped Object.
 */
package com.elravo.common;

public interface INativeSimpleAdSchemaCallback {

    void result(Object value);
}
