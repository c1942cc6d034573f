package com.elravo.sdk.service;

import android.content.Context;

import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.NoahAdContext;

/**
 * The SDK context of this process, for code that has no request at hand.
 */
public class AdContextProvider {

    public static NoahAdContext getAdContext() {
        // Null passes through as null; an instance of another type throws ClassCastException.
        return (NoahAdContext) AdSdkBase.getInstance();
    }

    public static Context getApplicationContext() {
        return AdSdkBase.getApplicationContext();
    }
}
