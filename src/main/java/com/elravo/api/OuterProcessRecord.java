package com.elravo.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Events that the host app records about an ad load outside the SDK; the stats send them along.
 */
public class OuterProcessRecord {

    /**
     * Only the latest 20 events are kept.
     */
    private static final int MAX_EVENTS = 20;
    private static final List<String> EVENTS = new ArrayList<>();

    public static void addEvent(String event) {
        // Locks the shared list, so adding and formatting do not interleave.
        synchronized (EVENTS) {
            if (EVENTS.size() >= MAX_EVENTS) {
                // At the cap the oldest event is dropped first, so the count stays 20.
                EVENTS.remove(0);
            }
            // Stored as "millis:event", e.g. "123:load".
            EVENTS.add(System.currentTimeMillis() + ":" + event);
        }
    }

    public static String getFormattedEvents() {
        synchronized (EVENTS) {
            StringBuilder sb = new StringBuilder();
            for (String event : EVENTS) {
                // Joined with ';' and no separator at either end. No events give "".
                if (sb.length() > 0) {
                    sb.append(';');
                }
                sb.append(event);
            }
            return sb.toString();
        }
    }
}
