package com.elravo.api;

/**
 * A user's "not interested" feedback on an ad.
 */
public class NegativeFeedBackInfo {
}
