/*
 * Holds the app code and jump type of a scheme click. FeedBackManager adds both as the appcode and
 * jump_type parameters of scheme feedback URLs, and FeedBackHandler passes the app code to use-ad
 * statistics.
 */
package com.elravo.adn.huichuan.feedback;

public class SchemeInfo {

    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;

    public static final int VALUE_3 = 3;
    public static final int VALUE_5 = 5;
    public static final int VALUE_10 = 10;
    public static final int VALUE_11 = 11;
    public static final int VALUE_15 = 15;

    private int appCode;

    private int jumpType;

    public SchemeInfo(int appCode, int jumpType) {
        this.appCode = appCode;
        this.jumpType = jumpType;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }
}
