// Stand-in for the Pangle (CSJ) ad SDK: whether a load is a preload or a load for showing.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD,
    LOAD
}
