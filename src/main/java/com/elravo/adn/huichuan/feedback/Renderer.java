package com.elravo.adn.huichuan.feedback;

/**
 * What a feedback carries about the shown or clicked view: the ad's layout or the click's details.
 */
public interface Renderer {
}
