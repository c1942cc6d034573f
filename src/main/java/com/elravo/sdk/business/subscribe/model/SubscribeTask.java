/*
 * Serializable subscription task whose identity is its appId alone, so two tasks with the same id
 * are equal whatever their other fields.
 */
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

    /**
     * 同一个应用的任务视为同一个，保存时替换旧数据
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SubscribeTask && ((SubscribeTask) o).appId == appId;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of appId, the formula of Long.hashCode, so equal tasks
        // always share a hash.
        return (int) (appId ^ (appId >>> 32));
    }
}
