package org.cocos2dx.javascript.box.utils.permission;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class PhonePermissionUtils {

    // whether the user lets the app show notifications
    public static boolean checkNotifySetting(Context context) {
        // False when the user has turned off notifications for the app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
