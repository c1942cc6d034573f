/*
 * One bid record kept for rule queries: its slot, scene and the time in milliseconds it was
 * recorded.
 */
package com.elravo.sdk.ruleengine.data;

/**
 * 一条出价记录，按行以 JSON 保存
 */
public class RuleBidData {
    public String slotKey;
    public String scene;
    public long timestamp;
}
