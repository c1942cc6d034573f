/*
 * Provides file helpers that report failure by returning null instead of throwing: reading a whole
 * file into bytes, making a directory path, and creating an empty file.
 */
package com.oplus.log.util;

import com.oplus.log.LogConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Tools for operating file.
 */
public final class FileUtils {

    public static byte[] readBytes(File file) {
        FileInputStream fis;
        byte[] result = null;
        try {
            fis = new FileInputStream(file);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // Reads in 1024-byte chunks until end of stream, so an empty file yields an empty
            // array, not null.
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            fis.close();
            baos.close();
            result = baos.toByteArray();
        } catch (FileNotFoundException e) {
            if (LogConfig.isDebug()) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            if (LogConfig.isDebug()) {
                e.printStackTrace();
            }
        }
        // Null here means the file could not be opened or read, so callers must check before use.
        return result;
    }

    public static File ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // Null only when mkdirs fails; an existing path is returned as is, even if it names a
            // regular file.
            return file.mkdirs() ? file : null;
        }
        return file;
    }

    public static File createFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // The boolean result is ignored; only an IOException turns the return value to
                // null.
                file.createNewFile();
            } catch (IOException e) {
                file = null;
            }
        }

        return file;
    }

}
