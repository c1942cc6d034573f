package com.elravo.api;

/**
 * What the SDK's shared landing-page activity runs for the ad that opened it (registered under a key with
 * SdkActivityImpManager).
 */
public interface IActivityBridge {
}
