// Stand-in for the report SDK's native library libReportEncrypt.so (the maker's binary behind com.g.is.AesUtils'
// native methods): a Robolectric shadow of those methods (src/test/resources/robolectric.properties), pure Java.
// jniencrypt is AES (AES/ECB/PKCS5) of the bytes it is given with the key below, as Base64 text; jnidecrypt the bytes
// such a text holds; stringFromJNI the MD5 of the parameters it is given, in hex (the sign of ApiClient's requests).
// The key is the setting the token server stand-in (confme.TokenServer) shares.
package reportencrypt;

import android.content.Context;

import com.g.is.AesUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@Implements(AesUtils.class)
public class ShadowAesUtils {
    /** The AES key (16 bytes) of the report SDK and its token server. */
    public static String key = "report-aes-key16";

    @Implementation
    protected static String stringFromJNI(Context context, String et, String urlPath, String imei, String deviceId,
            String deviceSerial, String androidId, String channelName, String appSecret, String nonce)
            throws GeneralSecurityException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (String parameter : new String[]{et, urlPath, imei, deviceId, deviceSerial, androidId, channelName,
                appSecret, nonce}) {
            md5.update(parameter.getBytes(StandardCharsets.UTF_8));
        }
        return new BigInteger(1, md5.digest()).toString(16);
    }

    @Implementation
    public static String jniencrypt(byte[] plaintext) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plaintext));
    }

    @Implementation
    public static byte[] jnidecrypt(String text) throws GeneralSecurityException {
        return cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text));
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
