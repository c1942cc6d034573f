package com.elravo.sdk.business.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The queued requests of the engine: per slot one runs at a time, one more may wait, a further one is a repeat.
 * The engine calls it under its lock.
 */
public class AdRequestQueue {

    private final List<AdRequest> waiting = new ArrayList<>();
    private final Set<AdRequest> running = new HashSet<>();

    public void add(AdRequest request) {
        // AdRequest keeps Object equality, so only the same instance counts as a duplicate, and it
        // is ignored.
        if (!waiting.contains(request) && !running.contains(request)) {
            waiting.add(request);
        }
    }

    public void remove(AdRequest request) {
        // Removes the request from both lists, whichever one holds it.
        waiting.remove(request);
        running.remove(request);
    }

    /** Another request of the same slot is already waiting. */
    public boolean hasRepeatTask(AdRequest request) {
        for (AdRequest other : waiting) {
            // The request itself is skipped, so a request waiting alone is not a repeat.
            if (other != request && other.getSlotKey().equals(request.getSlotKey())) {
                return true;
            }
        }
        return false;
    }

    /** A request of the same slot is running. */
    public boolean isBusy(AdRequest request) {
        for (AdRequest other : running) {
            if (other != request && other.getSlotKey().equals(request.getSlotKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The oldest waiting request of the slot: taken off the queue, and marked running when it is the given one.
     */
    public AdRequest pollNext(AdRequest request) {
        for (AdRequest other : waiting) {
            if (other.getSlotKey().equals(request.getSlotKey())) {
                // Removing inside the loop is safe only because the loop returns right after.
                waiting.remove(other);
                // A different, older request is handed back off the queue but not marked running.
                if (other == request) {
                    running.add(other);
                }
                return other;
            }
        }
        return null;
    }
}
