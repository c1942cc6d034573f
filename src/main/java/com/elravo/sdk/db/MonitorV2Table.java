package com.elravo.sdk.db;

/**
 * noah_table_monitor_v2 (schema 2): per slot, action and placement the count of ad actions of a day.
 */
class MonitorV2Table {

    /**
     * Same key shape as noah_table_monitor, but keyed by day and without millis.
     */
    static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS noah_table_monitor_v2 ("
            + "slotId TEXT, action TEXT, pid TEXT, day TEXT, cnt INTEGER, last_update_millis INTEGER, "
            + "PRIMARY KEY (slotId, pid, action, day))";

    private MonitorV2Table() {
    }
}
