/*
 * Stores one UTF-8 text file in the app's private files directory. Reads and writes on the same
 * FileStore instance are serialized by its monitor. write replaces the file by renaming a fully
 * written temp file, so a read through that instance sees either the old content or the new
 * content.
 */
package com.elravo.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * One text file under files/noah_ads. read and write give result codes: 0 done, 1 no file, -1 failed.
 */
public class FileStore {

    public static final int RESULT_OK = 0;
    public static final int RESULT_NO_FILE = 1;
    public static final int RESULT_FAILED = -1;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final File file;

    public FileStore(Context context, String name) {
        file = new File(context.getFilesDir(), "noah_ads" + File.separator + name);
    }

    /**
     * @param code code[0] gets the result code
     * @return the content, or null
     */
    public synchronized String read(int[] code) {
        // code needs at least one element, because every path through read writes code[0].
        if (!file.isFile()) {
            code[0] = RESULT_NO_FILE;
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int offset = 0;
            int count;
            // Reads until the buffer is full or the stream ends early; only the bytes actually
            // read become the string.
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) > 0) {
                offset += count;
            }
            code[0] = RESULT_OK;
            return new String(data, 0, offset, UTF8);
        } catch (IOException e) {
            code[0] = RESULT_FAILED;
            return null;
        }
    }

    /**
     * Writes to a temporary file and renames it over the old one.
     */
    public synchronized int write(String content) {
        File dir = file.getParentFile();
        // A missing directory that can't be created fails with RESULT_FAILED before any temp file
        // is made.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return RESULT_FAILED;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(content.getBytes(UTF8));
        } catch (IOException e) {
            return RESULT_FAILED;
        }
        return tmp.renameTo(file) ? RESULT_OK : RESULT_FAILED;
    }

    public long length() {
        return file.length();
    }

    public boolean delete() {
        return file.delete();
    }
}
