/*
 * Contract through which a splash shake view receives its callback, data and layout mode.
 */
package com.elravo.sdk.business.splash.view.shake;

import com.elravo.adn.extend.InteractiveCallback;

public interface ShakeContract {
    public void bindData(InteractiveCallback callback, String data, boolean isFullScreen);
}
