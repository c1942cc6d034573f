/*
 * Holds a response body fully read into a byte array. string and readString decode it as UTF-8.
 */
package com.elravo.sdk.common.net.request;

import java.io.IOException;
import java.nio.charset.Charset;

public class ResponseBody {

    private final byte[] bytes;

    ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() throws IOException {
        // Returns the held array itself, so changing it changes what string() decodes later.
        return bytes;
    }

    public String string() throws IOException {
        return new String(bytes, Charset.forName("UTF-8"));
    }

    public String readString() throws IOException {
        return string();
    }

    /**
     * The body is read whole into memory: nothing is left open.
     */
    public void close() throws IOException {
    }
}
