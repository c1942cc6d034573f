/*
 * init marks the SDK as started, shows the real-name dialog on the current activity when there is
 * one, and starts the timer. stopTimer sends the elapsed milliseconds and resets startTime to 0,
 * so a second stop sends nothing until startTimer runs again.
 */
package org.cocos2dx.javascript.box.utils;

import android.app.Activity;
import android.os.SystemClock;

import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.HashMap;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;

// The anti-addiction part of the game: the real-name check and the play-time timer
public class YSDKUtils {
    public static boolean isInit = false;
    private static long startTime;

    public static void init() {
        isInit = true;
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        if (activity != null) {
            new VerifyNoUtils(activity).checkAndShowDialog(activity);
        }
        startTimer();
    }

    public static void startTimer() {
        // elapsedRealtime counts from boot and includes deep sleep, so time asleep between start
        // and stop is counted.
        startTime = SystemClock.elapsedRealtime();
    }

    // reports the play time since startTimer
    public static void stopTimer() {
        if (startTime == 0) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // For example, a start at 10000 ms and a stop at 70000 ms give a duration of 60000.
        map.put("duration", String.valueOf(SystemClock.elapsedRealtime() - startTime));
        MultiProcessBoxTracker.onEvent("u_play_time", map);
        startTime = 0;
    }
}
