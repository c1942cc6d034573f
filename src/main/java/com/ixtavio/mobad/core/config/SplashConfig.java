package com.ixtavio.mobad.core.config;

/**
 * The host's settings for a splash ad.
 */
public class SplashConfig {
}
