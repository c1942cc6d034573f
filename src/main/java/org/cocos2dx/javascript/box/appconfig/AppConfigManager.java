package org.cocos2dx.javascript.box.appconfig;

import com.g.is.Urls;

// The app's settings; a run sets them
public class AppConfigManager {
    // Shuzilm device-fingerprint app key
    public static String SM_KEY = "";
    // Bugly crash report app id
    public static String BUGLY_APP_ID = "";
    // MeiQia customer-service app key
    public static String MQ_APP_KEY = "";
    // AES key (16, 24 or 32 characters) of the box server's encrypted data
    public static String AES_KEY = "";

    private static final AppConfigManager instance = new AppConfigManager();

    public static AppConfigManager getInstance() {
        return instance;
    }

    public String getSMKEY() {
        return SM_KEY;
    }

    public String getBuglyAppID() {
        return BUGLY_APP_ID;
    }

    public String getMQAppKey() {
        return MQ_APP_KEY;
    }

    public String getAesKey() {
        return AES_KEY;
    }

    // the box server's domain: the confme host is the report SDK's (com.g.is.Urls.Domain)
    public String getBaseUrl() {
        return Urls.Domain.DOMAIN;
    }
}
