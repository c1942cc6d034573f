// Stand-in for the Shuzilm device-fingerprint SDK (cn.shuzilm.core), whose collector is a native library: init and
// setConfig keep the context, the app key and the options they are given.
package cn.shuzilm.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Main {
    public static Context context;
    public static String key;
    public static final Map<String, String> config = new ConcurrentHashMap<String, String>();

    public static void init(Context context, String key) {
        Main.context = context.getApplicationContext();
        Main.key = key;
    }

    public static void setConfig(String name, String value) {
        config.put(name, value);
    }
}
