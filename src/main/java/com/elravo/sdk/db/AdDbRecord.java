/*
 * Holds one ad action row: slot, placement, action type, creation time, a generated id and a hash
 * built from two keys. The short constructor fills the id, the current time and the hash itself.
 * The long constructor takes all values as given.
 */
package com.elravo.sdk.db;

import com.elravo.baseutil.StringUtil;

import java.util.UUID;

public class AdDbRecord {

    private String id;
    private String slotId;
    private String placementId;
    private String actionType;
    private int hash;
    private long timeMillis;

    public AdDbRecord(String slotId, String actionType, String placementId, String impId, String sdkTag) {
        this(
                generateId(),
                slotId,
                actionType,
                placementId,
                System.currentTimeMillis(),
                hashOf(impId, sdkTag)
        );
    }

    public AdDbRecord(String id, String slotId, String actionType, String placementId, long time, int hash) {
        this.slotId = slotId;
        this.actionType = actionType;
        this.placementId = placementId;
        this.timeMillis = time;
        this.id = id;
        this.hash = hash;
    }

    public static String generateId() {
        // The id is "AC-" followed by a random UUID, so two records never share an id unless the
        // UUIDs collide.
        return "AC-" + UUID.randomUUID();
    }

    /**
     * Joins the keys with a hyphen and returns the String hashCode of the result. If either key is
     * empty, it returns -1. For example, keys "a" and "b" hash the string "a-b".
     */
    public static int hashOf(String firstKey, String secondKey) {
        if (StringUtil.isNotEmpty(firstKey) && StringUtil.isNotEmpty(secondKey)) {
            return (firstKey + "-" + secondKey).hashCode();
        }
        return -1;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getActionType() {
        return actionType;
    }

    public long getTime() {
        return timeMillis;
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String toString() {
        return "slot_id=" + slotId + ", hash=" + hash + ", time=" + timeMillis + ", action_type=" + actionType;
    }

    public int getHash() {
        return hash;
    }

    public String getId() {
        return id;
    }

}
