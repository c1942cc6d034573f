// Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib): evalString hands a script to the engine's JS VM,
// which is native and not here. The stand-in keeps each script it is given, in order, in scripts, and logs it.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Cocos2dxJavascriptJavaBridge {
    public static final BlockingQueue<String> scripts = new LinkedBlockingQueue<String>();

    /**
     * Unlike the engine's native evalString, this one returns no int result.
     */
    public static void evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString: " + value);
        scripts.add(value);
    }
}
