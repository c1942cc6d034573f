package com.elravo.adn.huichuan.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {

    /**
     * Reads the whole stream (of {@code len} bytes when known, else to its end) into memory and closes it.
     */
    public static InputStream readStream(InputStream in, int len) throws IOException {
        // len only sizes the buffer; reading always runs to the stream's end.
        ByteArrayOutputStream out = new ByteArrayOutputStream(len > 0 ? len : 1024);
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The input is closed even when a read fails; the memory stream needs no close.
            in.close();
        }
        return new ByteArrayInputStream(out.toByteArray());
    }
}
