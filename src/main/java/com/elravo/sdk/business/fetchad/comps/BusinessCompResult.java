/*
 * Outcome of one component run, kept in package-private fields so that only classes in this
 * package set success, code, message and adapters.
 */
package com.elravo.sdk.business.fetchad.comps;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;

import java.util.List;

public class BusinessCompResult {

    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_NOT_ALLOWED = 405;
    public static final int CODE_NOT_IMPLEMENTED = 501;

    boolean success;
    int code;
    String message;
    List<BaseAdnAdapter> adapters;

}
