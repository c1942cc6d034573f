/*
 * Finds the Activity that hosts a view by walking down the chain of wrapped contexts that starts
 * at the view's own context.
 */
package com.elravo.adn.huichuan.view.feed.life;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class LifeUtils {

    /**
     * 视图所在的 Activity，不在 Activity 中时为 null
     */
    public static Activity getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Each pass unwraps one layer; a base context that is neither an Activity nor a wrapper
        // ends the loop, and the result is null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
