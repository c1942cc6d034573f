/*
 * Holds one static Context: init replaces it and getContext returns it, null before init.
 */
package com.g.is;

import android.content.Context;

public class ContextProvider {
    private static Context context;

    public static void init(Context context) {
        ContextProvider.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
