/*
 * A marker with no members of its own; it only narrows Renderer.
 */
package com.elravo.adn.huichuan.feedback;

public interface FeedbackData extends Renderer {
}
