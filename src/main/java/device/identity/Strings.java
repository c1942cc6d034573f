/*
 * Builds a string from data alone, decoded as UTF-8; the other arguments do not affect the result.
 */
package device.identity;

import java.nio.charset.StandardCharsets;

/**
 * 字符串解码: 调用方传入的字节即字符串内容
 */
public class Strings {
    public static Object decode(int type, int flags, long key, String tag, byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
