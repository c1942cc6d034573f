package com.elravo.sdk.db;

/**
 * ad_local_ac: one row an ad action (show, click ...) of a slot's placement.
 */
class AdLocalAcTable {

    /**
     * IF NOT EXISTS lets this statement run again without an error.
     */
    static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS ad_local_ac ("
            + "id TEXT PRIMARY KEY, slotId TEXT, placement_id TEXT, action_type TEXT, time INTEGER, "
            + "action_hash INTEGER)";

    private AdLocalAcTable() {
    }
}
