package com.elravo.api;

/**
 * A video ad that the host app plays itself: the url and the play events it reports back.
 */
public class CustomizeVideo {
}
