/*
 * Decodes a Base64 string with default flags into text in the platform default charset; a null
 * argument throws NullPointerException.
 */
package com.oplus.instant.router.util;

import android.util.Base64;

public class Base64Util {
    public static String decodeBase64(String base64) {
        return new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
    }
}
