/*
 * File helpers that report failure through the return value rather than exceptions: reads give an
 * empty list or null, and writes and deletes give false. Writes create missing parent directories
 * first. Text uses a caller-chosen encoding, with writeFile fixed to utf-8, and objects go through
 * Java serialization.
 */
package com.elravo.baseutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean makeDirs(File dir) {
        // True if the directory already exists or was created; a path taken by a regular file
        // gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles is null for a plain file, so only directories recurse. Children go first
        // because a directory must be empty to delete. Child results are ignored, so one left
        // behind makes the final delete return false.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    public static List<String> readLines(String path, String encoding) {
        List<String> lines = new ArrayList<>();
        File file = new File(path);
        if (!file.isFile()) {
            // A missing path or a directory yields an empty list, the same as an empty file.
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // An IOException, including one for an unknown encoding, returns the lines read before
            // it.
            return lines;
        }
        return lines;
    }

    public static String readString(String path, String encoding) {
        File file = new File(path);
        if (!file.isFile()) {
            // Null for a missing path or a read error, while an empty file gives an empty string.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), encoding)) {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, count);
            }
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }

    public static boolean writeFile(File file, String content, boolean append) {
        return writeFileWithEncoding(file, content, append, "utf-8");
    }

    public static boolean writeString(File file, String content, boolean append, String encoding) {
        return writeFileWithEncoding(file, content, append, encoding);
    }

    public static boolean writeFileWithEncoding(File file, String content, boolean append, String encoding) {
        // A null file or content fails before any directory is created.
        if (file == null || content == null) {
            return false;
        }
        // The result is not checked: if the parent cannot be made, opening the stream throws and
        // the method returns false.
        makeDirs(file.getParentFile());
        // With append true the text is added to the end; with false the file is truncated first.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), encoding)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static Object readObjectFromFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The caller must cast the result; an unknown class or a bad stream gives null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean writeObjectToFile(String path, Serializable object) {
        File file = new File(path);
        makeDirs(file.getParentFile());
        // Always replaces the file's content; objects have no append mode.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
