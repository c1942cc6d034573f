package org.cocos2dx.javascript.box.appconfig;

import com.g.is.Urls;

// The app's settings: placeholders for the product's own keys and ids, which the first commit does not hold
public class AppConfigManager {
    // Shuzilm device-fingerprint app key
    public static String SM_KEY = "sm-app-key";
    // Bugly crash report app id
    public static String BUGLY_APP_ID = "bugly-app-id";
    // MeiQia customer-service app key
    public static String MQ_APP_KEY = "mq-app-key";
    // AES key (16, 24 or 32 characters) of the box server's encrypted data
    public static String AES_KEY = "box-aes-key-0016";

    private static final AppConfigManager instance = new AppConfigManager();

    /**
     * One shared instance with no state of its own; it only reads the statics.
     */
    public static AppConfigManager getInstance() {
        return instance;
    }

    /**
     * Each getter reads its public static at call time, so reassigning one changes later results.
     */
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
