/*
 * Wraps a native library for string encryption, decryption and request signing. The static block
 * loads the library once, when the class initialises, and only logs if it is missing; a later
 * native call then throws UnsatisfiedLinkError. encrypt and decrypt pass strings straight to the
 * native pair. generateSign gathers device and channel values, lets native code produce a hex
 * digest, and turns that digest into a Base64 string with three characters substituted.
 */
package com.g.is;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class AesUtils {

    private static final Charset charset = StandardCharsets.UTF_8;


    private static AesUtils instance = null;

    private static Context context;

    static {
        try {
            System.loadLibrary("ReportEncrypt");
        } catch (UnsatisfiedLinkError e) {
            Log.e("sls_tag", "ReportEncrypt not loaded: " + e.getMessage());
        }
    }

    public static AesUtils getInstance() {
        if (instance == null) {
            instance = new AesUtils();
        }
        return instance;
    }

    /**
     * Static and synchronized, so calls to the native methods are serialised on the class lock.
     */
    public static synchronized String encrypt(String plaintext) {
        return jniencrypt(plaintext.getBytes());
    }

    public static synchronized String decrypt(String text) {
        byte[] textBytes = jnidecrypt(text);
       return new String(textBytes, charset);
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    /**
     * Any Throwable in the chain, native link errors included, is logged and yields an empty
     * string; a null path is signed as empty.
     */
    public static synchronized String generateSign(String path,String et,String nonceStr,String channelName){
        if (path == null) {
            path = "";
        }
        try {
            String[] list = new String[]{
                    path, et, DeviceInfo.getDeviceIdText(), DeviceInfo.getDeviceId2(),
                    DeviceInfo.getEmptyValue(), DeviceInfo.getChannelId(), channelName, DeviceInfo.getAppKey()
            };
            // Each null among the eight list values becomes the text "null", so native code gets
            // no null from the list; nonceStr is passed as is.
            for (int i = 0; i < list.length; i++) {
                if (list[i] == null) {
                    list[i] = "null";
                }
            }


            // Arguments are positional: native code receives the list entries in this order, with
            // nonceStr last.
            String encData = stringFromJNI(ContextProvider.getContext(), list[0], list[1], list[2], list[3], list[4], list[5], list[6], list[7], nonceStr);


            // 左侧补0至32位
            while (encData.length() < 32) {
                // Left-pads the hex result; for example, a 30-character result gains two leading
                // zeros and then decodes to 16 bytes.
                encData = "0" + encData;
            }

            // The hex pairs become raw bytes first, and the Base64 output has no padding or line
            // breaks.
            String encodedWithPlus = Base64.encodeToString(DeviceInfo.hexStringToBytes(encData), Base64.NO_PADDING | Base64.NO_WRAP);
            String encodedWithPlus1 = new String(new byte[]{(byte) 45});
            String encodedWithSlash = new String(new byte[]{(byte) 47});
            String encodedWithEqual = new String(new byte[]{(byte) 61});


            // replaceAll takes a regular expression, which is why the plus sign is escaped; each
            // of the three characters is swapped for its substitute.
            return encodedWithPlus.replaceAll("\\+", encodedWithPlus1).
                    replaceAll(encodedWithSlash, "_").replaceAll(encodedWithEqual, "");

        } catch (Throwable e) {
            Log.d("sls_tag", "getSignature error：" + e.getMessage());
        }
        return "";
    }




    private static native String stringFromJNI(Context context, String et, String urlPath, String imei, String deviceId, String deviceSerial, String androidId, String channelName, String appSecret, String nonce);

    private static native String jniencrypt(byte[] plaintext);

    private static native byte[] jnidecrypt(String text);

    private static native String jniFrom();

}
