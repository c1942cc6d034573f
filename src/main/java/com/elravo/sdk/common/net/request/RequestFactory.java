/*
 * Builds a POST HttpRequest whose body is the gzip-compressed content of a file. The request
 * carries octet-stream content-type and gzip content-encoding headers.
 */
package com.elravo.sdk.common.net.request;

import com.elravo.sdk.business.engine.AdSdkBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Requests that upload a saved stats file, gzipped.
 */
public class RequestFactory {

    /**
     * Returns null when the file cannot be read or compressed, so callers must check the result.
     * The url is not checked here.
     */
    public static HttpRequest create(String filePath, String url, AdSdkBase adSdk) {
        byte[] body;
        try {
            body = gzip(new File(filePath));
        } catch (IOException e) {
            return null;
        }
        HttpRequest request = HttpRequest.builder().url(url).build();
        request.method = "POST";
        request.body = body;
        request.setHeader("Content-Type", "application/octet-stream");
        request.setHeader("Content-Encoding", "gzip");
        return request;
    }

    private static byte[] gzip(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the gzip stream, which writes its trailer, before
        // out.toByteArray runs. Taking the bytes inside the block would give incomplete gzip data.
        try (FileInputStream in = new FileInputStream(file); GZIPOutputStream zip = new GZIPOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                zip.write(buffer, 0, count);
            }
        }
        return out.toByteArray();
    }
}
