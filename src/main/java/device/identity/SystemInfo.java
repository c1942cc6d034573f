/*
 * Reads a system property by name, or reads this process's name from /proc/self/cmdline.
 */
package device.identity;

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

class SystemInfo {
    static Object read(String name) {
        return PropertyReader.get(name);
    }

    // The name of this process, from /proc/self/cmdline.
    static Object read() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int n = in.read(buffer);
            int end = 0;
            // cmdline separates its arguments with NUL bytes, so the name ends at the first zero.
            // A read of -1 leaves end at 0, and names longer than 256 bytes are cut off.
            while (end < n && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure to open or read the file gives an empty string.
            return "";
        } finally {
            ChecksUtil.closeQuietly(in);
        }
    }
}
