/*
 * Suspends requests to a placement id after it keeps returning no ads. recordResponse counts
 * consecutive empty responses per placement id and, once the count reaches the configured limit,
 * stamps the time the suspension began; a response with ads deletes the record. shouldSuspend says
 * to suspend while a stamped record exists and has not expired, and removes expired records as it
 * meets them. Records expire when the suspension duration has passed or when they have gone
 * unupdated for the expiry time, and a throttled sweep handed to ThreadUtil.execute removes
 * expired ones.
 */
package com.elravo.sdk.business.frequently;

import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.service.AdContextProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * 无广告熔断器
 * 在指定时间内，访问次数超过限制，在接下来的一段时间内将不再发起请求。
 */
public class CircuitBreaker {
    private static final String TAG = "request_circuit_breaker";
    /**
     * Used when the slot has no req_record_expired_time setting; getExpireTime converts it to
     * milliseconds.
     */
    private static final int DEFAULT_EXPIRE_SECONDS = 3 * 60 * 60; // 发起请求次数记录过期时间，秒
    private static final int MIN_CLEAN_INTERVAL_SECONDS = 60; // 清理过期记录的最小相隔时间，秒
    private static final int MAX_DURATION_SECONDS = 60 * 60;

    private static final int MAX_COUNT_LIMIT = 50; // 请求次数的最大值
    /**
     * Also serves as the default clean interval in getCleanInterval.
     */
    private static final int MAX_INTERVAL_SECONDS = 60 * 60; // 熔断时间的最大值，单位 s

    private static final class RequestRecord {
        /**
         * Consecutive empty responses since the record was created; a response with ads deletes
         * the record rather than resetting this.
         */
        public int totalCount;
        /**
         * Time in milliseconds of the latest empty response; expiry by age is measured from here.
         */
        public long updateTime;

        public int count; // 限制的请求次数
        /**
         * Non-null marks the record as suspending; shouldSuspend tests only this field.
         */
        public Long matchConditionTime; // 记录符合熔断条件的时间
        public int durationMillis; // 熔断时间，单位毫秒
        public String slotKey;

        public RequestRecord(int totalCount, long updateTime, String slotKey) {
            this.totalCount = totalCount;
            this.updateTime = updateTime;
            this.slotKey = slotKey;
        }

        @Override
        public String toString() {
            return "RequestRecordInfo{" +
                    "totalCount=" + totalCount +
                    ", updateTime=" + updateTime +
                    ", matchConditionTime=" + (matchConditionTime == null ? "" : matchConditionTime) +
                    ", slotKey='" + slotKey + '\'' +
                    ", count=" + count +
                    ", durationInMills=" + durationMillis +
                    '}';
        }
    }

    /**
     * Holder class creates the single instance when getInstance first loads it, with class
     * initialization making that thread-safe.
     */
    private static final class InstanceHolder {
        private static final CircuitBreaker instance = new CircuitBreaker();
    }

    /**
     * pid ——> 访问次数记录
     */
    private final Map<String, RequestRecord> requestRecords;
    /**
     * Largest suspension duration in milliseconds seen by recordResponse; getExpireTime keeps
     * record expiry above it.
     */
    private int minExpireTime;
    /**
     * Time of the last sweep in milliseconds; starting at zero lets the first sweep with records
     * present run.
     */
    private long lastCleanTime;

    private CircuitBreaker() {
        requestRecords = new ConcurrentHashMap<>(4);
    }

    public static CircuitBreaker getInstance() {
        return InstanceHolder.instance;
    }

    private boolean isEnabled(AdnInfo adnInfo) {
        // Enabled unless the slot's req_circuit_breaker_enable setting is something other than 1;
        // a missing setting means enabled.
        return AdContextProvider.getAdContext().getSdkConfig().getSlotConfigInt(adnInfo.getSlotKey(), "req_circuit_breaker_enable", 1) == 1;
    }

    /**
     * 检查是否触发断熔
     *
     * @return true 不发起广告请求，false 可以发起请求
     */
    public boolean shouldSuspend(AdnBridge adnBridge) {
        AdnInfo adnInfo = adnBridge.getAdnInfo();
        if (!isEnabled(adnInfo)) {
            RunLog.d(TAG, "check, request circuit breaker is not enable, do not suspend, slot: "
                    + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + adnInfo.getPlacementId());
            return false;
        }

        // No records means no placement can be suspended, so the remaining checks are skipped.
        if (requestRecords.isEmpty()) {
            RunLog.d(TAG, "check, request record is empty, do not suspend, slot: "
                    + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + adnInfo.getPlacementId());
            return false;
        }

        String pid = adnInfo.getPlacementId();
        if (StringUtil.isEmpty(pid)) {
            RunLog.d(TAG, "pid is empty, do not suspend, slot: " + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId());
            return false;
        }

        RequestRecord record = requestRecords.get(pid); // 获取发起请求次数的记录对象；
        if (record == null) {
            requestRecords.remove(pid); // 记录数据有问题，移除它
            RunLog.d(TAG, "check, record data is invalid, remove record data, do not suspend, slot: "
                    + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + pid);
            return false;
        }

        // An expired record is removed here, so the next empty response starts a new count from 1.
        if (isRecordExpired(record)) { // 记录已过期，移除它
            requestRecords.remove(pid);
            RunLog.d(TAG, "check, record data is expired, remove record data, do not suspend, slot: "
                    + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + pid
                    + " , expired time: " + getExpireTime(adnInfo.getSlotKey()));
            return false;
        }

        // 判断是否触发了熔断
        boolean doSuspend = record.matchConditionTime != null;
        RunLog.d(TAG, "check, " + (doSuspend ? "do suspend" : "do not suspend") + ", not match condition "
                + ",request info: " + record
                + " ,slot: " + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + pid
                + " , expired time: " + getExpireTime(adnInfo.getSlotKey()));
        return doSuspend;
    }

    private long getExpireTime(String slotKey) {
        long expireTime = AdContextProvider.getAdContext().getSdkConfig().getSlotConfigInt(slotKey, "req_record_expired_time", DEFAULT_EXPIRE_SECONDS);
        expireTime *= 1000;
        // Example: a configured expiry of 1800 s gives 1,800,000 ms; if a one-hour suspension was
        // seen, minExpireTime is 3,600,000, so 3,610,000 is returned, keeping a stamped record
        // alive past its suspension.
        expireTime = expireTime < minExpireTime ? (minExpireTime + 10 * 1000) : expireTime;
        return expireTime;
    }

    /**
     * 单个元素的统计，仅记录是否有广告
     */
    public <T> void recordSingle(AdnInfo adnInfo, T o) {
        // A null item counts as an empty response and a non-null one as a filled response.
        recordResponse(adnInfo, o == null ? null : Collections.singletonList(o));
    }

    /**
     * 记录请求返回的结果，统计广告访问次数；
     * 如果有广告则清除统计记录；
     * 如果连续无广告次数超过阈值，则记录无广告统计的时间，在接下来的一段时间禁止请求这个 placementId。
     */
    public <T> void recordResponse(AdnInfo adnInfo, List<T> list) {
        // Info-flow bid adapters are never counted, so they never get a record.
        if (adnInfo.isInfoflowBidAdn()) {
            return;
        }
        if (!isEnabled(adnInfo)) {
            RunLog.d(TAG, "response, request circuit breaker is not enable, do nothing, slot: "
                    + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + adnInfo.getPlacementId());
            return;
        }

        // The configured limit is capped at 50 and the duration at 3600 seconds before conversion
        // to milliseconds.
        int countLimit = getMaxCount(adnInfo);
        int durationInMills = getDurationSeconds(adnInfo) * 1000;
        // A zero or negative limit or duration turns counting off for this adapter.
        if (countLimit <= 0 || durationInMills <= 0) {
            RunLog.d(TAG, "response, adn config is invalid, do nothing, slot: "
                    + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId());
            return;
        }

        boolean hasAd = !CollectionUtil.isEmpty(list);

        String pid = adnInfo.getPlacementId();
        if (StringUtil.isEmpty(pid)) {
            RunLog.d(TAG, "response, pid is empty, do nothing, slot: " + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId());
            return;
        } else {
            RunLog.d(TAG, "response, " + (hasAd ? "filled" : "not filled")
                    + " ,slot: " + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + pid);
        }

        if (hasAd) {
            // Any fill clears the streak, so only consecutive empty responses can reach the limit.
            requestRecords.remove(pid); // 有广告则清除记录
        } else {
            minExpireTime = minExpireTime < durationInMills ? durationInMills : minExpireTime;
            RequestRecord record = requestRecords.get(pid); // 获取发起请求次数的记录对象；
            boolean isRecordExpired = record != null && isRecordExpired(record);
            if (isRecordExpired) {
                RunLog.d(TAG, "response, record info is expired, remove"
                        + " ,slot: " + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + pid);
            }
            // A missing or expired record is replaced with a fresh one at count 1, and the limit
            // is tested only on later increments; with a limit of 3, the third consecutive empty
            // response sets matchConditionTime.
            if (record == null || isRecordExpired) {
                record = new RequestRecord(1, System.currentTimeMillis(), adnInfo.getSlotKey()); // 创建发起请求次数的记录对象；
            } else {
                record.totalCount++;
                record.updateTime = System.currentTimeMillis();
                // Only the first crossing is stamped; further empty responses update the count and
                // time but leave the suspension start and duration unchanged.
                if (record.matchConditionTime == null && record.totalCount >= countLimit) {
                    // 记录首次符合熔断条件的时间
                    record.matchConditionTime = record.updateTime;
                    record.count = countLimit;
                    record.durationMillis = durationInMills;
                }
            }
            requestRecords.put(pid, record); // 重新保存发起请求次数的记录对象；
            RunLog.d(TAG, "response, current request info: " + record
                    + " ,slot: " + adnInfo.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId() + " ,pid: " + pid);
        }

        // 清理过期记录，减少内存资源占用
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                cleanExpiredRecords();
            }
        });
    }

    private int getMaxCount(AdnInfo adnInfo) {
        int count = adnInfo.getNoAdLimit();
        // A limit above 50 becomes 50; zero or negative values pass through and recordResponse
        // rejects them.
        return count > MAX_COUNT_LIMIT ? MAX_COUNT_LIMIT : count;
    }

    private int getDurationSeconds(AdnInfo adnInfo) {
        int duration = adnInfo.getNoAdSuspendTime();
        // Same capping for the suspension time, in seconds, at one hour.
        return duration > MAX_INTERVAL_SECONDS ? MAX_INTERVAL_SECONDS : duration;
    }

    /**
     * 检查记录是否过期
     * 过期的条件：1. 首次触发熔断的时间到现在超过了熔断最大时长
     * 2. 记录最新更新的时间到现在超过了过期时间
     */
    private boolean isRecordExpired(RequestRecord record) {
        // Example: a 600,000 ms suspension stamped at time T counts as expired at any check after
        // T plus 600,000 ms, which lifts the suspension.
        if (record.matchConditionTime != null
                && System.currentTimeMillis() - record.matchConditionTime > record.durationMillis) {
            RunLog.d(TAG, "check record, is exceed circuit breaker duration, need remove: " + record);
            return true;
        }
        long expireTime = getExpireTime(record.slotKey);
        // Uses the slot's own expiry, so records of different slots can age at different rates.
        boolean isExpired = System.currentTimeMillis() - record.updateTime >= expireTime;
        if (isExpired) {
            RunLog.d(TAG, "check record, is expired, need remove: " + record);
        }
        return isExpired;
    }

    /**
     * 定期清理过期的记录
     */
    private void cleanExpiredRecords() {
        if (requestRecords.isEmpty()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long cleanInterval = getCleanInterval();
        // Returns unless more than the clean interval has passed since the last sweep; with the
        // default interval, at most one sweep runs per hour.
        if (currentTime - lastCleanTime <= getCleanInterval()) {
            return;
        }
        RunLog.d(TAG, "remove, currentTime: " + currentTime + " , mLastCleanTime: " + lastCleanTime + " , interval: " + cleanInterval);
        lastCleanTime = currentTime;
        JSONArray removeArray = new JSONArray();
        // ConcurrentHashMap iteration tolerates removals made inside the loop.
        for (Map.Entry<String, RequestRecord> entry : requestRecords.entrySet()) {
            RequestRecord info = entry.getValue();
            if (info == null) {
                requestRecords.remove(entry.getKey());
                removeArray.put(entry.getKey());
                continue;
            }
            if (isRecordExpired(info)) {
                requestRecords.remove(entry.getKey());
                removeArray.put(entry.getKey());
            }
        }
        if (removeArray.length() > 0) {
            RunLog.d(TAG, "remove, expired pids: " + removeArray);
        }
    }

    private long getCleanInterval() {
        int interval = AdContextProvider.getAdContext().getSdkConfig().getConfigInt("req_record_clean_interval", MAX_INTERVAL_SECONDS);
        // Values below 60 s are raised to 60 s; the result is in milliseconds.
        interval = interval < MIN_CLEAN_INTERVAL_SECONDS ? MIN_CLEAN_INTERVAL_SECONDS : interval;
        return interval * 1000L;
    }
}
