/*
 * Decides whether an ad source may be requested now, returning the first reason it may not as an
 * AdError. checkAllowed runs its checks in a fixed order: show counts, send counts, show interval,
 * no-fill exclusion, price exclusion, then the CircuitBreaker singleton, stopping at the first
 * failure. Counts and times come from DaoManager, and the no-fill and price checks also write and
 * clear silent-period times there, so a refusal earlier in the order keeps those checks from
 * touching that state. isWithinLimits runs only the first three checks.
 */
package com.elravo.sdk.business.frequently;

import com.elravo.api.AdError;
import com.elravo.baseutil.LogUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.dao.DaoManager;

public class FrequentManager {
    private static final String TAG = "AdFrequentManager";

    private FrequentManager() {
    }

    public static FrequentManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 广告是否允许请求，以及不允许的时候的具体原因
     *
     * @param adnBridge 底层广告
     * @return 广告是否允许的原因，AdError.SUCCESS 表示允许
     */
    public AdError checkAllowed(AdnBridge adnBridge, AdRequest adRequest) {
        // A null bridge is allowed rather than refused.
        if (adnBridge == null) {
            return AdError.SUCCESS;
        }
        // Setting frequent_open to anything other than 1 for this slot and adn id switches every
        // check off; the default is 1, so checks run.
        boolean skipCheck = adRequest.getAdContext().getSdkConfig().getAdnConfigInt(adnBridge.getAdnInfo().getSlotKey(), adnBridge.getAdnInfo().getAdnId(), "frequent_open", 1) != 1;

        if (skipCheck) {
            return AdError.SUCCESS;
        }

        boolean isShowOk = checkShowCount(adnBridge, adRequest);
        if (!isShowOk) {
            return AdError.ADN_FREQUENT_SHOW_COUNT;
        }

        boolean isSendOk = checkSendCount(adnBridge, adRequest);
        if (!isSendOk) {
            return AdError.ADN_FREQUENT_SEND_COUNT;
        }
        boolean isIntervalOk = checkShowInterval(adnBridge, adRequest);
        if (!isIntervalOk) {
            return AdError.ADN_FREQUENT_SHOW_INTERVAL;
        }
        boolean isNoFillExcluded = checkNoFill(adnBridge, adRequest);
        if (!isNoFillExcluded) {
            return AdError.ADN_FREQUENT_EXL_NOFILL;
        }
        boolean isPriceExcluded = checkPrice(adnBridge, adRequest);
        if (!isPriceExcluded) {
            return AdError.ADN_FREQUENT_EXL_PRICE;
        }

        if (!checkCircuitBreaker(adnBridge, adRequest)) {
            return AdError.ADN_FREQUENT_REQUEST_CIRCUIT_BREAKER;
        }

        return AdError.SUCCESS;
    }

    public boolean isWithinLimits(AdnBridge adnBridge, AdRequest adRequest) {
        // Lighter check that leaves the no-fill, price and circuit breaker state untouched.
        return checkShowCount(adnBridge, adRequest) && checkSendCount(adnBridge, adRequest) && checkShowInterval(adnBridge, adRequest);
    }

    /**
     * 检测展现次数是否合法
     */
    private boolean checkShowCount(AdnBridge ab, AdRequest adRequest) {
        long limitForHourly = ab.getAdnInfo().getRequestLimitHourly();
        long limitForDaily = ab.getAdnInfo().getImpressionLimitDaily();
        // A negative limit means no limit; with both negative the database is not queried.
        if (limitForHourly < 0 && limitForDaily < 0) {
            return true;
        }
        // One query returns counts of ad_show actions for this slot and pid over the past hour and
        // the past day, in the order of the window array.
        int[] actionCounts = DaoManager.getInstance().countActions(ab.getAdnInfo().getSlotKey(), "ad_show", ab.getAdnInfo().getPlacementId(),
                new long[]{3600000L, 86400000L});
        int actionCountForHourly = actionCounts[0];
        int actionCountForDaily = actionCounts[1];
        LogUtil.log("Noah-Core", adRequest.getSessionId(), adRequest.getSlotKey(), TAG, "show hour : " + actionCountForHourly + "/" + limitForHourly + "" +
                "day : " + actionCountForDaily + "/" + limitForDaily
                + " adnId = " + ab.getAdnInfo().getAdnId() + " pid = " + ab.getAdnInfo().getPlacementId());
        // Example: an hourly limit of 5 with 5 shows in the past hour fails because 5 is not below
        // 5; a limit of 0 always fails.
        boolean ok = limitForHourly < 0 || actionCountForHourly < limitForHourly;
        ok = ok && (limitForDaily < 0 || actionCountForDaily < limitForDaily);
        return ok;
    }

    /**
     * 检测请求次数是否合法
     */
    private boolean checkSendCount(AdnBridge ab, AdRequest adRequest) {
        long limitForHourly = ab.getAdnInfo().getRequestLimitHourlyValue();
        long limitForDaily = ab.getAdnInfo().getRequestLimitDaily();
        if (limitForHourly < 0 && limitForDaily < 0) {
            return true;
        }
        // Same windows, counting ad_send actions instead.
        int[] actionCounts = DaoManager.getInstance().countActions(ab.getAdnInfo().getSlotKey(), "ad_send", ab.getAdnInfo().getPlacementId(),
                new long[]{3600000L, 86400000L});
        int actionCountForHourly = actionCounts[0];
        int actionCountForDaily = actionCounts[1];
        LogUtil.log("Noah-Core", adRequest.getSessionId(), adRequest.getSlotKey(), TAG, "send hour : " + actionCountForHourly + "/" + limitForHourly +
                " day : " + actionCountForDaily + "/" + limitForDaily
                + " adnId = " + ab.getAdnInfo().getAdnId() + " pid = " + ab.getAdnInfo().getPlacementId());
        // Both limits must hold when set; either one passes alone by being negative.
        boolean ok = limitForHourly < 0 || actionCountForHourly < limitForHourly;
        ok = ok && (limitForDaily < 0 || actionCountForDaily < limitForDaily);
        return ok;
    }

    /**
     * 检测展示间隔是否合法
     */
    private boolean checkShowInterval(AdnBridge ab, AdRequest adRequest) {
        long showInterval = ab.getAdnInfo().getImpressionPeriodMillis();
        // A negative period disables the interval check.
        if (showInterval < 0) {
            return true;
        }
        long lastShowTime = DaoManager.getInstance().lastShowTime(ab.getAdnInfo().getSlotKey(), ab.getAdnInfo().getPlacementId());
        LogUtil.log("Noah-Core", adRequest.getSessionId(), adRequest.getSlotKey(), TAG, "showInterval = " + showInterval + " lastShowTime = " + lastShowTime + " interval = " + (System.currentTimeMillis() - lastShowTime)
                + " adnId = " + ab.getAdnInfo().getAdnId() + " pid = " + ab.getAdnInfo().getPlacementId());
        // Example: a 30,000 ms period with the last show 20 s ago gives 20,000, below 30,000, so
        // the request is refused.
        return System.currentTimeMillis() - lastShowTime >= showInterval;
    }

    /**
     * NoFill时是否需要做降权
     */
    private boolean checkNoFill(AdnBridge ab, AdRequest adRequest) {
        String slotKey = adRequest.getSlotKey();
        String pid = ab.getAdnInfo().getPlacementId();

        // Off by default; when pidnofill_norq_switch is not 1 this check always passes.
        boolean isNoFillNoRqSwitchOpen = adRequest.getAdContext().getSdkConfig().getAdnConfigInt(slotKey, ab.getAdnInfo().getAdnId(), "pidnofill_norq_switch", 0) == 1;

        if (isNoFillNoRqSwitchOpen) {
            // 判断是AlwaysNoFill的屏蔽的情况
            long alwaysNoFillBlockTime = DaoManager.getInstance().getNoFillNoRqTime(slotKey, pid);
            // Inside an active no-fill silent period the source is refused without re-evaluating;
            // once it has passed, the stored time is cleared.
            if (alwaysNoFillBlockTime > System.currentTimeMillis()) {
                RunLog.i("Noah-Exl", adRequest.getSlotKey() + " stop load adn by exl adn always no fill: "
                        + ab.getAdnInfo().getAdnId() + " " + ab.getAdnInfo().getPlacementId());
                return false;
            } else {
                //清理alwaysNoFill的屏蔽时间
                DaoManager.getInstance().clearNoFillNoRq(slotKey, pid);
            }
            //在noBid的屏蔽时间里永远不进行降权
            long bidSilentTime = DaoManager.getInstance().getBidNoRqTime(slotKey, pid);
            // A price silent period, which checkPrice sets, takes precedence: the source passes
            // here, and checkPrice refuses it later if its own switch is on.
            if (bidSilentTime > System.currentTimeMillis()) {
                return true;
            }
            // 判断是否需要降权
            boolean isNoFillOverThreshold = DaoManager.getInstance().shouldSkipNoFill(slotKey, pid);
            if (isNoFillOverThreshold) {
                // AlwaysNoFill时记录进入静默期时间
                RunLog.i("Noah-Exl", adRequest.getSlotKey() + " stop load adn by exl adn always no fill and into slient time: "
                        + ab.getAdnInfo().getAdnId() + " " + ab.getAdnInfo().getPlacementId());
                // Starting a silent period makes later calls refuse at the check above until it
                // ends.
                DaoManager.getInstance().setNoFillNoRqTime(slotKey, pid);
            }
            // Returns false when the threshold was crossed, which checkAllowed reports as
            // ADN_FREQUENT_EXL_NOFILL.
            return !isNoFillOverThreshold;
        }
        return true;
    }

    /**
     * 如果出价不合理则判定为被排除（可配置用价格做降权）
     */
    private boolean checkPrice(AdnBridge ab, AdRequest adRequest) {
        String slotKey = adRequest.getSlotKey();
        String pid = ab.getAdnInfo().getPlacementId();

        // Off by default; only a pidbid_norq_switch value of 1 enables the price check.
        boolean isNoFillNoRqSwitchOpen = adRequest.getAdContext().getSdkConfig().getAdnConfigInt(ab.getAdnInfo().getSlotKey(), ab.getAdnInfo().getAdnId(), "pidbid_norq_switch", 0) == 1;

        if (isNoFillNoRqSwitchOpen) {
            long bidSilentTime = DaoManager.getInstance().getBidNoRqTime(slotKey, pid);
            // Same pattern as the no-fill check: refuse inside the silent period, otherwise clear
            // the stored time and evaluate again.
            if (bidSilentTime > System.currentTimeMillis()) {
                RunLog.i("Noah-Exl", adRequest.getSlotKey() + " stop load adn by exl adn price too low: "
                        + ab.getAdnInfo().getAdnId() + " " + ab.getAdnInfo().getPlacementId());
                return false;
            } else {
                DaoManager.getInstance().clearBidNoRq(slotKey, pid);
            }
            // When isBidPriceBetter reports true, a silent period is recorded and the source is
            // refused for this call.
            boolean isBidPriceTooLow = DaoManager.getInstance().isBidPriceBetter(slotKey, pid);
            if (isBidPriceTooLow) {
                RunLog.i("Noah-Exl", adRequest.getSlotKey() + " stop load adn by exl adn price too low and into slient time: "
                        + ab.getAdnInfo().getAdnId() + " " + ab.getAdnInfo().getPlacementId());
                DaoManager.getInstance().setBidNoRqTime(slotKey, pid);
            }
            return !isBidPriceTooLow;
        }
        return true;
    }

    /**
     * 是否触发熔断，触发则不再进行请求
     */
    private boolean checkCircuitBreaker(AdnBridge ab, AdRequest adRequest) {
        // Inverts shouldSuspend so true means the request may go ahead.
        return !CircuitBreaker.getInstance().shouldSuspend(ab);
    }

    /**
     * Holder class creates the instance when getInstance first loads it.
     */
    static class InstanceHolder {
        static FrequentManager instance = new FrequentManager();
    }
}
