package com.elravo.sdk.business.subscribe.model;

import java.io.Serializable;

/**
 * 一个预约下载任务，保存在本地文件中
 */
public class SubscribeTask implements Serializable {

    private static final long serialVersionUID = 1L;

    public long appId;

    public String appName;

    public String packageName;

    public String downloadUrl;

    public String downloadDir;

    public String fileName;

    public int checkDays;

    public long lastCheckTime;
}
