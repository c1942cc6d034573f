package com.oplus.log.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Tools for crypto
 */
public final class CryptoUtils {

    /**
     * Encrypt the input text with AES/GCM and return it as hex.
     *
     * @param cryptoKey The Base64 key for encryption, whose bytes also serve as the IV
     * @param data      The data for encrypting
     * @return The encrypted text
     * @throws Exception
     */
    public static String encryptAesGcm(String cryptoKey, String data) throws Exception {
        // The IV is the key string's raw bytes in the default charset, while the AES key is its
        // Base64-decoded bytes.
        IvParameterSpec params = new IvParameterSpec(cryptoKey.getBytes());
        // The decoded key must be 16, 24 or 32 bytes, or init throws.
        byte[] encodedKey = Base64.decode(cryptoKey, Base64.NO_WRAP);
        SecretKeySpec secretKeySpec = new SecretKeySpec(encodedKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, params);
        // The result is lowercase hex, two characters for each byte of ciphertext and tag.
        return toHex(cipher.doFinal(data.getBytes()));
    }

    private static String toHex(byte[] buf) {
        if (buf == null || buf.length == 0)
            return "";
        final String HEX = "0123456789abcdef";
        StringBuilder result = new StringBuilder(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // The 0x0f mask strips sign extension: byte -1 (0xff) gives "ff".
            result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));
        }
        return result.toString();
    }

}
