/*
 * Keeps one process-wide loader in a volatile static field; getUseLoader returns null until
 * updateUseLoader is first called.
 */
package com.elravo.remote;

public class RemoteUseLoaderManager {

    private static volatile ISdkClassLoader sUseLoader;

    public static ISdkClassLoader getUseLoader() {
        return sUseLoader;
    }

    public static void updateUseLoader(ISdkClassLoader loader) {
        sUseLoader = loader;
    }
}
