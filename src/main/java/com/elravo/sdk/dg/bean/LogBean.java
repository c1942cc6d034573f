/*
 * An immutable log line: a level such as "E" and its text, both fixed at construction.
 */
package com.elravo.sdk.dg.bean;

/**
 * 一条日志：级别（如 "E"）和内容
 */
public class LogBean {

    private final String level;
    private final String content;

    public LogBean(String level, String content) {
        this.level = level;
        this.content = content;
    }

    public String getLevel() {
        return level;
    }

    public String getContent() {
        return content;
    }
}
