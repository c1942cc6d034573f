package org.cocos2dx.javascript.box.boxtracker.config;

public class Constants {
    // where the running WeChat login was started from; reset when the callback page closes
    public static String mWXFrom = "";

    // this build's WeChat open platform app id (a placeholder, as AppConfigManager's settings)
    public static String WX_APP_ID = "wx-app-id";

    // log service project and logstore the box tracker reports to
    public static String SLS_PROJECT = "box-tracker";
    public static String SLS_LOGSTORE = "box_event";
    /**
     * Sent as the SDK version with every report.
     */
    public static String TRACKER_VERSION = "1.0";

    // events tracked before the report engine starts, replayed by AppActivity.setTracker
    public static final String FILE_USER_DATA = "file_user_data";
    /**
     * The tests read the queued events back through these same two names.
     */
    public static final String KEY_TRACKER_CACHE = "key_tracker_cache";
}
