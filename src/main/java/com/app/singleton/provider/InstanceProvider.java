package com.app.singleton.provider;

import android.app.Application;
import android.content.Context;

final public class InstanceProvider {
    /**
     * Private constructor will prevent the instantiation of this class directly
     */
    private InstanceProvider() {
    }

    /**
     * Ignores the application; every call returns the same shared instance.
     */
    public static SharedInstance getInstance(Application application) {
        return SharedInstance.instance;
    }

    /**
     * Always false, whatever context is passed.
     */
    public static boolean isSupported(Context context) {
        return false;
    }
}
