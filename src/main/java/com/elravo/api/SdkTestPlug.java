/*
 * Keeps an in-memory, bounded list of text records, one per request or ad event, guarded by a lock
 * on the list.
 */
package com.elravo.api;

import com.elravo.sdk.business.engine.AdRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the requests and ad events of a run for automated tests of the host app.
 */
public class SdkTestPlug {

    private static final SdkTestPlug INSTANCE = new SdkTestPlug();
    private static final int MAX_RECORDS = 100;

    private final List<String> records = new ArrayList<>();

    public static SdkTestPlug getInstance() {
        return INSTANCE;
    }

    public void hookSlotKey(AdRequest request) {
        add(request.getSlotKey() + ":request:" + request.getSessionId());
    }

    public void addAdEvent(AdRequest request, int event) {
        add(request.getSlotKey() + ":event:" + event);
    }

    public List<String> getRecords() {
        synchronized (records) {
            // Returns a copy so callers can iterate while new records arrive.
            return new ArrayList<>(records);
        }
    }

    private void add(String record) {
        synchronized (records) {
            // At 100 records the oldest is dropped before adding, so the list holds the latest 100
            // in arrival order; the 101st record evicts the first.
            if (records.size() >= MAX_RECORDS) {
                records.remove(0);
            }
            records.add(record);
        }
    }
}
