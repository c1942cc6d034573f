/*
 * Empty marker interface: it declares no methods to implement.
 */
package com.elravo.oss.callback;

public interface BaseCallback {
}
