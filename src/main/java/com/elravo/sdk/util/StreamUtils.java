/*
 * Opens assets as streams and reads whole streams into strings, turning IO failures into null.
 */
package com.elravo.sdk.util;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Returns null when the asset can't be opened; otherwise the caller owns the stream and must
     * close it.
     */
    public static InputStream createInputStreamFromAssets(Application application, String path) {
        try {
            return application.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it; null for no stream or a read error.
     */
    public static String readInputStreamContent(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // Bytes are gathered first and decoded once, so a multi-byte character split across
            // two reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the stream on both success and failure; a failing close is ignored.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
