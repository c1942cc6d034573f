/*
 * Keeps per-unit counters of requests, clicks, shows and consecutive errors, keyed by unit id, and
 * pauses any unit whose error streak reaches a limit set by the server. updateAdSlot adds up
 * results and sets a pause deadline. handleWfSoList later filters waterfall entries against that
 * deadline. The two methods share unitStats, so the filter only sees pauses recorded by earlier
 * updates.
 */
package com.lannevel.union.sdk.bidding;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 代码位维度的统计：展示、点击与连续出错次数；连续出错达到服务器下发的上限的代码位暂停一段时间，不进瀑布流
 */
public final class AdSlotManager {
    /**
     * Keyed by unit id; an entry is created on a unit's first update and is never removed here.
     */
    private final Map<String, UnitStat> unitStats = new ConcurrentHashMap<>();

    /**
     * Mutable counters for one unit, guarded by synchronizing on the instance itself.
     */
    static final class UnitStat {
        int requestCount;
        int clickCount;
        int showCount;
        int errorCount;
        double cpm;
        /**
         * Epoch milliseconds until which the unit is skipped; 0 means it has never been paused.
         */
        long pauseUntil;
    }

    public void updateAdSlot(String unitId, int request, double cpm, int click, int show, int errorCode,
            String errorMessage, String source) {
        if (TextUtils.isEmpty(unitId)) {
            return;
        }
        UnitStat stat = unitStats.get(unitId);
        if (stat == null) {
            stat = new UnitStat();
            unitStats.put(unitId, stat);
        }
        synchronized (stat) {
            stat.requestCount += request;
            stat.clickCount += click;
            stat.showCount += show;
            if (cpm > 0) {
                stat.cpm = cpm;
            }
            // A successful show breaks the error streak, so only consecutive errors count toward a
            // pause.
            if (show > 0) {
                stat.errorCount = 0;
            }
            if (errorCode != 0) {
                stat.errorCount++;
                // Example: with a limit of 3 and a pause time of 60 seconds, the third consecutive
                // error resets the streak and pauses the unit for 60000 ms from now.
                if (stat.errorCount >= AdTool.getAdTool().getAdxManager().getReqLimit()) {
                    stat.errorCount = 0;
                    stat.pauseUntil = System.currentTimeMillis() + AdTool.getAdTool().getAdxManager().getPauseTime() * 1000;
                    BLogger.d("UAD_LOG", source + " 代码位 " + unitId + " 连续出错暂停请求 " + errorCode + ":" + errorMessage);
                }
            }
        }
    }

    /**
     * 瀑布流列表去掉暂停中的代码位
     */
    public List<AdSetting.Data.As.Wf.So> handleWfSoList(long slotId, List<AdSetting.Data.As.Wf.So> wfSoList) {
        if (wfSoList == null) {
            return null;
        }
        List<AdSetting.Data.As.Wf.So> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (AdSetting.Data.As.Wf.So so : wfSoList) {
            UnitStat stat = so == null || so.getSi() == null ? null : unitStats.get(so.getSi());
            // Entries with no unit id or with a null entry are kept as they are; the result is a
            // new list, so the caller's list is not changed.
            if (stat != null && stat.pauseUntil > now) {
                BLogger.d("UAD_LOG", slotId + " 瀑布流跳过暂停中的代码位 " + so.getSi());
                continue;
            }
            list.add(so);
        }
        return list;
    }
}
