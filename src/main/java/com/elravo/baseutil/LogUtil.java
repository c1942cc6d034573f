/*
 * Writes lines to the Android log. The first string of each call is the tag, or the default tag
 * when it is empty, and the other non-empty strings are joined with " | ". The public methods only
 * pick a priority (INFO, DEBUG, WARN or ERROR). The tag-plus-name forms first prepend those two
 * strings to the message array through join and then call print.
 */
package com.elravo.baseutil;

import android.util.Log;

/**
 * The SDK's line logger: the parts of a line are joined with " | ", the first part is the log tag.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "Noah";

    /**
     * log, info and record all write at INFO priority.
     */
    public static void log(String... parts) {
        print(Log.INFO, parts);
    }

    public static void info(String... parts) {
        print(Log.INFO, parts);
    }

    public static void record(String... parts) {
        print(Log.INFO, parts);
    }

    public static void debug(String... parts) {
        print(Log.DEBUG, parts);
    }

    public static void debug(String tag, String[] messages) {
        print(Log.DEBUG, join(tag, "", messages));
    }

    public static void debug(String tag, String name, String[] messages) {
        print(Log.DEBUG, join(tag, name, messages));
    }

    public static void w(String... parts) {
        print(Log.WARN, parts);
    }

    public static void e(String... parts) {
        print(Log.ERROR, parts);
    }

    public static void error(String... parts) {
        print(Log.ERROR, parts);
    }

    /**
     * Always logged under the default tag, with the message as the only part.
     */
    public static void fail(String message) {
        print(Log.ERROR, DEFAULT_TAG, message);
    }

    public static void adLog(String tag, String slotKey, String... messages) {
        print(Log.INFO, join(tag, slotKey, messages));
    }

    public static void printArray(String tag, String name, String[] messages) {
        print(Log.INFO, join(tag, name, messages));
    }

    private static String[] join(String first, String second, String[] rest) {
        // A null message array yields just the tag and name.
        int count = rest == null ? 0 : rest.length;
        String[] parts = new String[count + 2];
        parts[0] = first;
        parts[1] = second;
        for (int i = 0; i < count; i++) {
            parts[i + 2] = rest[i];
        }
        return parts;
    }

    private static void print(int priority, String... parts) {
        if (parts == null || parts.length == 0) {
            return;
        }
        // For the parts ("Ad", "", "load", null, "ok") the tag is Ad and the message is load | ok.
        // A call with only a tag logs an empty message.
        String tag = StringUtil.isEmpty(parts[0]) ? DEFAULT_TAG : parts[0];
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            if (StringUtil.isEmpty(parts[i])) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(" | ");
            }
            sb.append(parts[i]);
        }
        Log.println(priority, tag, sb.toString());
    }
}
