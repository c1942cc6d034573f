/*
 * Helpers for checking permissions against AppHolder's context, copying streams, closing quietly,
 * and Base64 decoding without line wraps.
 */
package device.identity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChecksUtil {
    // True when the app holds every permission named.
    public static boolean checkAll(String[] permissions) {
        Context context = AppHolder.getInstance().getContext();
        // An empty array passes, since there is no permission to fail.
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        long total = 0;
        int n;
        // Copies up to 4096 bytes per read until read returns 0 or -1, then flushes and returns
        // the total bytes copied.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            // A null argument is ignored and a close failure is swallowed, so cleanup in finally
            // blocks never throws from here.
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static byte[] transform(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
