/*
 * Returns the host's turn-page support string for an ADN id, a create type and a native flag.
 */
package com.elravo.api;

public interface IAdTurnPage {

    String getSupportTurnPage(int adnId, int createType, boolean isNative);
}
