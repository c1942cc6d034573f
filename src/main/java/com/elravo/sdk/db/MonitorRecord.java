/*
 * Models one hourly counter for a slot, placement and action. The short constructor stamps the
 * current hour, and the long constructor restores a stored row as is. The hour key and the hour's
 * start time both come from one shared formatter, and the in-memory cache merges records whose
 * dateKey values are equal.
 */
package com.elravo.sdk.db;

import com.elravo.baseutil.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonitorRecord {

    /**
     * Uses the default locale and default time zone, so keys and the times parsed from them follow
     * the device settings.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.getDefault());

    private String dateKey;
    private String slotId;
    private String action;
    private String placementId;
    private long timeMillis;
    private long count;
    private long lastUpdateMillis;

    public MonitorRecord(String slotId, String action, String placementId) {
        long now = System.currentTimeMillis();
        String dateKey = formatDateKey(now);
        this.count = 1;
        this.slotId = slotId;
        this.action = action;
        this.placementId = placementId;
        // The hour key gets the action appended, so records for different actions in the same hour
        // have different dateKeys.
        this.dateKey = dateKey + "-" + this.action;
        // timeMillis is the start of the current hour, not the moment of the call. At 14:37, the
        // key ends in "-14" and timeMillis is 14:00:00.000 of that day. If formatting fails, the
        // key is "", parseDate returns -1, and isValid then rejects the record.
        this.timeMillis = parseDate(dateKey);
        this.lastUpdateMillis = now;
    }

    public MonitorRecord(String slotId, String action, String placementId, String dateKey, long count, long timeMillis, long lastUpdateMillis) {
        this.slotId = slotId;
        this.action = action;
        this.placementId = placementId;
        this.dateKey = dateKey;
        this.timeMillis = timeMillis;
        this.count = count;
        this.lastUpdateMillis = lastUpdateMillis;
    }

    public boolean isValid() {
        // Requires a positive timeMillis, so records whose hour could not be parsed are refused.
        return StringUtil.isNotEmpty(dateKey) && timeMillis > 0 &&
                StringUtil.isNotEmpty(slotId) &&
                StringUtil.isNotEmpty(placementId) &&
                StringUtil.isNotEmpty(action);
    }

    public void incrementCount() {
        count++;
    }

    public void touch() {
        lastUpdateMillis = System.currentTimeMillis();
    }

    public String getDateKey() {
        return dateKey;
    }

    public void setDateKey(String dateKey) {
        this.dateKey = dateKey;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getLastUpdateMillis() {
        return lastUpdateMillis;
    }

    public void setLastUpdateMillis(long lastUpdateMillis) {
        this.lastUpdateMillis = lastUpdateMillis;
    }

    private String formatDateKey(long timeMillis) {
        try {
            // An exception falls back to an empty string.
            return DATE_FORMAT.format(new Date(timeMillis));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns -1 when the text does not match the pattern or the parse throws.
     */
    public static long parseDate(String date) {
        try {
            return DATE_FORMAT.parse(date).getTime();
        } catch (Throwable e) {
            return -1;
        }
    }

}
