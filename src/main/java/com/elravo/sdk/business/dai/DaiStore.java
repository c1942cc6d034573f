package com.elravo.sdk.business.dai;

import com.elravo.sdk.common.model.StatsRecord;

import java.util.List;

/**
 * The device AI (DAI) data center: keeps the stats events the SDK uploads, as its model's input.
 */
public interface DaiStore {

    /**
     * Takes a whole batch of events in one call.
     */
    void saveEvents(List<StatsRecord> events);
}
