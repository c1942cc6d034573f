package com.elravo.api.delegate;

/**
 * The host app's HTTP connection, which the shell's plugin download goes through when the SDK delegates it.
 */
public interface IHttpConnector {
}
