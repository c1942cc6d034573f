/*
 * Holds the count of events for one slot, network id and scene, stamped with a time; on disk each
 * record is one "timestamp:count" line.
 */
package com.elravo.sdk.ruleengine.data;

import com.elravo.baseutil.StringUtil;

public class RuleDataRecord {
    public String slotKey;
    public int adnId;
    public long timestamp = -1;
    public int count = 0;
    public String scene;

    public RuleDataRecord(String slotKey, int adnId, String scene, int count) {
        this.scene = scene;
        this.adnId = adnId;
        this.slotKey = slotKey;
        this.count = count;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Parses a stored line such as "12345:3" into timestamp 12345 and count 3. A line that does
     * not split into two parts keeps timestamp -1 and count 0.
     */
    public RuleDataRecord(String slotKey, int adnId, String scene, String fileLineStr) {
        this.scene = scene;
        this.adnId = adnId;
        this.slotKey = slotKey;
        String[] line = StringUtil.split(fileLineStr, ":");
        if (line.length == 2) {
            timestamp = StringUtil.parseLong(line[0], -1);
            count = StringUtil.parseInt(line[1], 0);
        }
    }
}
