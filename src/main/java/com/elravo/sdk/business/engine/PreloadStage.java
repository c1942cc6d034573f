package com.elravo.sdk.business.engine;

/**
 * The stage that preloads ads for a slot ahead of its requests; the engine keeps none yet.
 */
public class PreloadStage {
}
