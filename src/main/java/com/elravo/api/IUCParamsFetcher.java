/*
 * Looks up one parameter by key, with a default value and an encode flag.
 */
package com.elravo.api;

public interface IUCParamsFetcher {

    String getUCParams(String key, String defValue, boolean encode);
}
