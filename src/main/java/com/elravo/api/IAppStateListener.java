/*
 * Told each time the host app enters or leaves the foreground.
 */
package com.elravo.api;

public interface IAppStateListener {

    void onForegroundStateChanged(boolean foreground);
}
