/*
 * Serializable record of a subscribed app that can now be downloaded.
 */
package com.elravo.sdk.business.subscribe.model;

import java.io.Serializable;

/**
 * 已上线、可下载的预约应用
 */
public class SubscribeApp implements Serializable {

    private static final long serialVersionUID = 1L;

    public long appId;

    public String appName;

    public String packageName;

    public String downloadUrl;

    /** 下载后检查安装的天数 **/
    public int checkDays;
}
