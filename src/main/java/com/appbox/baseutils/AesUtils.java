/*
 * Encrypts text for the box server and decrypts its replies: UTF-8 text goes through AES, and the
 * cipher bytes travel as single-line Base64. Both directions read the key from the app config on
 * each call.
 */
package com.appbox.baseutils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.javascript.box.appconfig.AppConfigManager;

// The box server's encryption: AES (ECB, PKCS5 padding) with the app's key, the cipher text as Base64
public class AesUtils {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key());
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key());
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /**
     * The key string's UTF-8 bytes are used as the raw AES key, so they must be 16, 24 or 32 bytes
     * long or cipher init throws.
     */
    private static SecretKeySpec key() {
        return new SecretKeySpec(AppConfigManager.getInstance().getAesKey().getBytes(StandardCharsets.UTF_8), "AES");
    }
}
