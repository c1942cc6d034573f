// Stand-in for the ByteDance conversion SDK (com.bytedance.ads.convert, obfuscated names as its callers spell them):
// its entry, started with the application (or a context and the current activity) and the config. Its conversion
// reports go to ByteDance's servers, which are not here: the stand-in keeps the application context and the config.
package com.bytedance.ads.convert.uc38_2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bytedance.ads.convert.uc38.uc38_2;

public class స {
    private static Context context;
    private static uc38_2 config;

    public static void స(Context appContext, uc38_2 startConfig, Activity activity) {
        context = appContext.getApplicationContext();
        config = startConfig;
    }

    public static void స(Application application, uc38_2 startConfig) {
        స(application, startConfig, null);
    }
}
