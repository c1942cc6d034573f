// Stand-in for the multi-process SharedPreferences library that the Noah SDK bundles relocated under
// com.elravo.external.newsharedpreferences: the app runs in one process here, so the platform's preferences do.
package com.elravo.external.newsharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
