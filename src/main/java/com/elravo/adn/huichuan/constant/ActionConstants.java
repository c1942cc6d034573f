package com.elravo.adn.huichuan.constant;

/**
 * 广告后续行为
 */
public class ActionConstants {

    /**
     * 跳转到tab页行为
     */
    public static final String ACTION_TAB = "tab";

    /**
     * 下载行为
     */
    public static final String ACTION_DOWNLOAD = "download";
}
