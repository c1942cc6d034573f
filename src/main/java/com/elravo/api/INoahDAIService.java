/*
 * A service whose only entry point is init, which sets it up.
 */
package com.elravo.api;

public interface INoahDAIService {

    void init();
}
