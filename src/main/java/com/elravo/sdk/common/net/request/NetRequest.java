/*
 * An empty class with no fields or methods.
 */
package com.elravo.sdk.common.net.request;

public class NetRequest {
}
