package com.elravo.sdk;

/**
 * Build-time constants of the SDK.
 */
public final class BuildConfig {

    /** Preset configs built into the SDK, each "slot:key:value"; read by AdnInfo.lookupBuildConfig. None preset. */
    public static final String[] PC = new String[0];

    private BuildConfig() {
    }
}
