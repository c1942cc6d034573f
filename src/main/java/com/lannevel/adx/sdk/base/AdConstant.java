package com.lannevel.adx.sdk.base;

/**
 * Layout switches of the express ads: full width and automatic height instead of the slot's size.
 */
public final class AdConstant {
    /**
     * Process-wide switches. Both start false, so the slot's size is used until they are set.
     */
    public static boolean isAdFullWidth;
    public static boolean isAdAutoHeight;
}
