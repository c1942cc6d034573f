package com.elravo.sdk.db;

/**
 * noah_table_monitor: per slot, action, placement and hour (date key) the count of ad actions.
 */
class MonitorTable {

    /**
     * The primary key allows one row for each combination of slot, pid, action and date.
     */
    static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS noah_table_monitor ("
            + "slotId TEXT, action TEXT, pid TEXT, date TEXT, cnt INTEGER, millis INTEGER, "
            + "last_update_millis INTEGER, PRIMARY KEY (slotId, pid, action, date))";

    private MonitorTable() {
    }
}
