/*
 * Tracks one ADN's load within a request. The mark methods stamp uptime millis and move the
 * status, and the last mark called decides it. attach copies the slot, status, request id and
 * price cost onto a stats event and returns that same event. Only status is volatile; the other
 * fields are plain and not synchronized.
 */
package com.elravo.sdk.stats;

import android.os.SystemClock;

import com.elravo.sdk.common.model.StatsEvent;

import java.util.Map;

/**
 * The load timeline of one ADN in one request (uptime millis) and its state, added to the ADN's stats events.
 */
public class StatsRecorder {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_RECEIVED = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_TIMEOUT = 4;
    public static final int STATUS_ABORTED = 5;

    private final String slotKey;
    /**
     * volatile, so a status set on one thread is seen by readers on another.
     */
    private volatile int status = STATUS_IDLE;
    private int abortType;
    private Object requestId;
    private long loadStartTime;
    private long sendTime;
    private long receiveTime;
    private long priceSendTime;
    private long priceReceiveTime;
    private long frsStartTime;
    private long frrStartTime;
    private long waitStartTime;
    private long takeStartTime;
    private int waitCount;
    private int requestIndex;
    private String rerankFrom;
    private boolean afScae;
    private Map<String, String> extraParams;
    private Object loadInfo;

    public StatsRecorder(String slotKey) {
        this.slotKey = slotKey;
    }

    public StatsEvent attach(StatsEvent event) {
        event.putString("slot_id", slotKey);
        // The raw status is attached here rather than getState, so an aborted load shows 5 without
        // its abort type.
        event.putInt("adn_status", status);
        if (requestId != null) {
            // The id may be any object and is written as text through String.valueOf.
            event.putString("demand_req_id", String.valueOf(requestId));
        }
        // The price cost is written only when a price request was sent and its response time is
        // not earlier. For example, send at 1000 and receive at 1250 give 250.
        if (priceSendTime > 0 && priceReceiveTime >= priceSendTime) {
            event.putLong("price_cost", priceReceiveTime - priceSendTime);
        }
        return event;
    }

    public void setRequestId(Object requestId) {
        this.requestId = requestId;
    }

    public void markLoadStart() {
        loadStartTime = SystemClock.uptimeMillis();
        status = STATUS_LOADING;
    }

    public void markAdSend() {
        sendTime = SystemClock.uptimeMillis();
        // Counts sends, so the index is 1 after the first send and grows with each retry.
        requestIndex++;
    }

    public void markAdReceive() {
        receiveTime = SystemClock.uptimeMillis();
        status = STATUS_RECEIVED;
    }

    public void markPriceSend() {
        priceSendTime = SystemClock.uptimeMillis();
    }

    public void markPriceReceive() {
        priceReceiveTime = SystemClock.uptimeMillis();
    }

    public void markLoadError() {
        status = STATUS_ERROR;
    }

    public void markLoadTimeout() {
        status = STATUS_TIMEOUT;
    }

    public void markAbort(int type) {
        // The abort type is read only by getState, and only while the status is aborted.
        abortType = type;
        status = STATUS_ABORTED;
    }

    public int getStatus() {
        return status;
    }

    /** The state as reported: the status, with the abort type for an aborted load. */
    public int getState() {
        // An aborted load packs its type as status times 100 plus the type, e.g. abort type 3
        // gives 503; other statuses are reported as they are.
        return status == STATUS_ABORTED ? status * 100 + abortType : status;
    }

    public long getLoadStartTime() {
        return loadStartTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public long getFrsStartTime() {
        return frsStartTime;
    }

    public long getFrrStartTime() {
        return frrStartTime;
    }

    public long getWaitStartTime() {
        return waitStartTime;
    }

    public long getTakeStartTime() {
        return takeStartTime;
    }

    public int getWaitCount() {
        return waitCount;
    }

    public int getRequestIndex() {
        return requestIndex;
    }

    public String getRerankFrom() {
        return rerankFrom;
    }

    public boolean isAfScae() {
        return afScae;
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public Object getLoadInfo() {
        return loadInfo;
    }
}
