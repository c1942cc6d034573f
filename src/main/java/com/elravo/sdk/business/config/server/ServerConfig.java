package com.elravo.sdk.business.config.server;

/**
 * The server config as the match params see it; ConfigStore is the one implementation.
 */
public interface ServerConfig {
}
