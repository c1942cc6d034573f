/*
 * Reads the id-value pairs of an APK's signing block directly from the file. It finds the ZIP end
 * record near the end of the file and takes the central directory offset from it. It then checks
 * the 24-byte footer just before that offset for the two magic words, and walks the
 * length-prefixed pairs before the footer. Every read is little-endian, and any exception gives
 * null.
 */
package device.identity;

import android.os.Build;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取 APK Signing Block 中的 id-value 对 (渠道信息写在这里)
 */
public class ApkSigningBlockReader {
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    // The signing block exists from APK signature scheme v2 (Android 7.0) on.
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 24;
    }

    // The block's pairs by id, values as UTF-8 text; null when the file has no block.
    public static Map<Integer, String> readPairsFromFile(String apkPath) {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(apkPath, "r");
            long length = file.length();
            // The end record is 22 bytes plus a comment of up to 0xffff bytes, so it lies within
            // this tail; shorter files are read whole.
            int tail = (int) Math.min(length, 0xffff + 22);
            ByteBuffer end = read(file, length - tail, tail);
            int eocd = -1;
            // The scan starts at the last position where a whole 22-byte record fits, so the
            // record nearest the end is found first.
            for (int i = tail - 22; i >= 0; i--) {
                if (end.getInt(i) == 0x06054b50) {
                    eocd = i;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDir = end.getInt(eocd + 16) & 0xffffffffL;
            if (centralDir < 32) {
                return null;
            }
            // The footer holds the block size at offset 0 and the magic words at offsets 8 and 16.
            ByteBuffer footer = read(file, centralDir - 24, 24);
            if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
                return null;
            }
            long blockSize = footer.getLong(0);
            // The size leaves out the block's leading size field, so the pairs start blockSize
            // bytes before the central directory and run up to the 24-byte footer.
            int pairsSize = (int) (blockSize - 24);
            ByteBuffer pairs = read(file, centralDir - blockSize, pairsSize);
            Map<Integer, String> out = new HashMap<Integer, String>();
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                int id = pairs.getInt();
                // Each pair's length covers its 4-byte id plus the value, hence the minus 4.
                byte[] value = new byte[(int) pairLength - 4];
                pairs.get(value);
                out.put(id, new String(value, StandardCharsets.UTF_8));
            }
            return out;
        } catch (Exception e) {
            return null;
        } finally {
            ChecksUtil.closeQuietly(file);
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws java.io.IOException {
        byte[] bytes = new byte[size];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
