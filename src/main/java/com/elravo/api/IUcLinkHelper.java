/*
 * Opens a URL outside, reporting success as a boolean, or starts a link from a source.
 */
package com.elravo.api;

public interface IUcLinkHelper {

    boolean externalOpenUrl(String url);

    void startUCLink(String url, String from);
}
