/*
 * Turns a byte array into lowercase hexadecimal text, two characters per byte, high nibble first.
 */
package device.identity;

import java.util.Objects;

public class HexUtil {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String toHex(byte[] data) {
        Objects.requireNonNull(data, "bytes is null");
        int len = data.length;
        if (0 + len > data.length) {
            throw new IndexOutOfBoundsException();
        }
        int end = len * 2;
        char[] out = new char[end];
        int out_i = 0;
        for (int i = 0; i < len; i++) {
            // Masking with 255 turns a negative byte into 0–255; for example -1 becomes 255,
            // giving "ff", and 10 gives "0a".
            int value = data[i + 0] & 255;
            int i2 = value >> 4;
            int out_i2 = out_i + 1;
            char[] cArr = HEX_DIGITS;
            out[out_i] = cArr[i2];
            out_i = out_i2 + 1;
            out[out_i2] = cArr[value & 15];
        }
        return new String(out, 0, end);
    }
}
