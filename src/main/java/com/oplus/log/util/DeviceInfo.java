package com.oplus.log.util;

/**
 * Information on the process that writes the logs.
 */
public final class DeviceInfo {

    /**
     * The name of the current process, or null when it can't be read.
     */
    public static String getProcessInfo() {
        Object name = ReflectUtils.invokeStatic(ReflectUtils.loadClass("android.app.ActivityThread"),
                "currentProcessName", new Class[0], new Object[0]);
        return name == null ? null : name.toString();
    }

    /**
     * The short form of a process name: "main" for the app's main process, else the part after ':'.
     */
    public static String encodeProcess(String processName) {
        if (processName == null || processName.length() == 0) {
            return "";
        }
        int index = processName.indexOf(':');
        return index < 0 ? "main" : processName.substring(index + 1);
    }

}
