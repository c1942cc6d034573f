/*
 * Records ad actions, answers frequency and no-request questions, and stores request and price
 * history, all through one shared instance. The constructor reads server config sdk_monitor_open:
 * when it is 1 (the default) actions go to a MonitorCache, otherwise to a LocalCacheManager, so
 * exactly one of the two is non-null, while an ExlModelCache is always built. Action queries try
 * the local cache, then the monitor cache, then fall back to an empty answer. No-request windows
 * for no-fill and bidding are kept in CounterStore as absolute expiry times, set, read and cleared
 * per slot and placement.
 */
package com.elravo.sdk.dao;

import com.elravo.logger.util.RunLog;
import com.elravo.sdk.db.AdDbRecord;
import com.elravo.sdk.db.AdInfo;
import com.elravo.sdk.db.MonitorRecord;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.util.CounterStore;

public class DaoManager {
    private static final String TAG = "LocalCacheManager";

    private LocalCacheManager localCache;
    private MonitorCache monitorCache;
    private ExlModelCache exlCache;

    /**
     * Private so the only instance comes from InstanceHolder; it reads server config, so the ad
     * context must be ready by the first getInstance call.
     */
    private DaoManager() {
        if (AdContextProvider.getAdContext().getServerConfig().getInt("sdk_monitor_open", 1) == 1) {
            monitorCache = new MonitorCache();
        }
        else {
            localCache = new LocalCacheManager();
        }
        exlCache = new ExlModelCache();
    }

    /**
     * The JVM initializes InstanceHolder on the first call, which creates one instance without
     * explicit locking.
     */
    public static DaoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The local cache keeps the whole record, while the monitor cache gets only slot, action type
     * and placement.
     */
    public void saveAction(AdDbRecord record) {
        if (localCache != null) {
            localCache.addAction(record);
        }

        if (monitorCache != null) {
            MonitorRecord monitor = new MonitorRecord(record.getSlotId(), record.getActionType(), record.getPlacementId());
            monitorCache.addRecord(monitor);
        }
    }

    /**
     * Returns one count per entry of durations, in the same order. The local path ignores slotId
     * and passes -1 as the hash, which matches every hash, and it may return null when no duration
     * is non-negative. The monitor path needs a non-null placement. With neither path, the result
     * is an all-zero array of durations.length.
     */
    public int[] countActions(String slotId, String actionType, String placementId, long[] durations) {
        if (localCache != null) {
            return localCache.countActions(-1, actionType, placementId, durations);
        }
        if ((monitorCache != null) && (placementId != null)) {
            return monitorCache.countRecent(slotId, actionType, placementId, durations);
        }
        return new int[durations.length];
    }

    /**
     * Time in milliseconds of the latest ad_show for the placement, or -1 when none is known; the
     * local path does not filter by slot.
     */
    public long lastShowTime(String slotId, String placementId) {
        if (localCache != null) {
            return localCache.lastActionTime("ad_show", placementId);
        }
        if (monitorCache != null) {
            return monitorCache.getLastUpdateMillis(slotId, "ad_show", placementId);
        }
        return -1L;
    }

    /**
     * True when either slot-level no-request switch is 1; both default to 0, which means off.
     */
    public boolean isNoRqSwitchOn(String slotId) {
        boolean noFillSw = AdContextProvider.getAdContext().getServerConfig().getSlotInt(slotId, "pidnofill_norq_switch", 0) == 1;
        boolean bidSw = AdContextProvider.getAdContext().getServerConfig().getSlotInt(slotId, "pidbid_norq_switch", 0) == 1;
        return noFillSw || bidSw;
    }

    /**
     * Whether the requests of the slot are kept in the exl table (slot config exl_record_switch).
     */
    public boolean isRecordEnabled(String slotId) {
        return AdContextProvider.getAdContext().getServerConfig().getSlotInt(slotId, "exl_record_switch", 0) == 1;
    }

    public void saveExlModel(AdInfo exlModel) {
        if (exlCache != null) {
            exlCache.saveModel(exlModel);
        }
    }

    /**
     * The config value is in seconds (default 300) and becomes 300000 ms here; returns -1 without
     * an exl cache.
     */
    private int getNoFillCount(String slotId, String placementId) {
        if (exlCache != null) {
            long noRqDuration = AdContextProvider.getAdContext().getServerConfig().getSlotLong(slotId, "pidnofill_norq_duration", 300L) * 1000L;
            return exlCache.countRecentFills(slotId, placementId, noRqDuration);
        }
        return -1;
    }

    /**
     * Skips the placement once its run of newest failed requests reaches the threshold (default
     * 5); e.g. count 5 of 5 returns true, 4 of 5 returns false.
     */
    public boolean shouldSkipNoFill(String slotId, String placementId) {
        if (exlCache != null) {
            int consecutive = AdContextProvider.getAdContext().getServerConfig().getSlotInt(slotId, "pidnofill_norq_Consecutive", 5);
            int count = getNoFillCount(slotId, placementId);
            RunLog.i("Noah-Exl", slotId + " " + placementId + " no fill history: " + count + "/" + consecutive);
            return count >= consecutive;
        }
        return false;
    }

    /**
     * Averages at most pidbid_norq_time (default 5) newest entries of the slot inside the window;
     * -1 when there are too few entries.
     */
    private double getBidAvgPrice(String slotId) {
        if (exlCache != null) {
            long noRqDuration = AdContextProvider.getAdContext().getServerConfig().getSlotLong(slotId, "pidbid_norq_duration", 300L) * 1000L;
            int minTimes = AdContextProvider.getAdContext().getServerConfig().getSlotInt(slotId, "pidbid_norq_time", 5);
            return exlCache.averagePrice(slotId, noRqDuration, minTimes);
        }
        return -1.0D;
    }

    /**
     * True only when the placement's latest price in the window is positive and below the slot
     * average. When the average is -1 because data is short, any positive price fails, e.g. 2.0 <
     * -1 is false.
     */
    public boolean isBidPriceBetter(String slotId, String placementId) {
        if (exlCache != null) {
            long noRqDuration = AdContextProvider.getAdContext().getServerConfig().getSlotLong(slotId, "pidbid_norq_duration", 300L) * 1000L;
            double lastPrice = exlCache.latestPrice(slotId, noRqDuration, placementId);
            if (lastPrice > 0.0D) {
                double avaPrice = getBidAvgPrice(slotId);
                RunLog.i("Noah-Exl", slotId + " " + placementId + " price compare: " + lastPrice + "/ avaPrice = " + avaPrice);
                return lastPrice < avaPrice;
            }
            RunLog.i("Noah-Exl", slotId + " " + placementId + " last price invalid");
        }
        return false;
    }

    /**
     * Stores a deadline, not a duration: now plus pidnofill_norqtime seconds, so the default ends
     * the window 300000 ms from now.
     */
    public void setNoFillNoRqTime(String slotId, String placementId) {
        long period = AdContextProvider.getAdContext().getServerConfig().getSlotLong(slotId, "pidnofill_norqtime", 300L);
        long time = System.currentTimeMillis() + period * 1000L;
        CounterStore.getInstance().setNoFillTime(slotId, placementId, time);
    }

    public long getNoFillNoRqTime(String slotId, String sdfId) {
        return CounterStore.getInstance().getNoFillTime(slotId, sdfId);
    }

    /**
     * Writing -1 marks the no-fill window as cleared.
     */
    public void clearNoFillNoRq(String slotId, String placementId) {
        CounterStore.getInstance().setNoFillTime(slotId, placementId, -1L);
    }

    /**
     * Same deadline scheme as the no-fill window, using pidbid_norqtime seconds (default 300).
     */
    public void setBidNoRqTime(String slotId, String placementId) {
        long period = AdContextProvider.getAdContext().getServerConfig().getSlotLong(slotId, "pidbid_norqtime", 300L);
        long time = System.currentTimeMillis() + period * 1000L;
        CounterStore.getInstance().setBidTime(slotId, placementId, time);
    }

    public long getBidNoRqTime(String slotId, String sdfId) {
        return CounterStore.getInstance().getBidTime(slotId, sdfId);
    }

    /**
     * Writing -1 marks the bid window as cleared.
     */
    public void clearBidNoRq(String slotId, String placementId) {
        CounterStore.getInstance().setBidTime(slotId, placementId, -1L);
    }

    public void release() {
    }

    private static class InstanceHolder {
        private static final DaoManager INSTANCE = new DaoManager();

        private InstanceHolder() {
        }
    }
}
