/*
 * Decides, per slot and ADN, whether native video ads may autoplay, reading a JSON string from the
 * slot's "nativevideo_autoplay" server config. It also counts plays per slot per day in
 * CounterStore. Counter keys join the prefix, the slot key and the yyyyMMdd date with underscores,
 * so each day starts on a new key. A task posted 30 seconds after class load passes the prefix and
 * today's date key to clearExpired.
 */
package com.elravo.sdk.service;

import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.util.CounterStore;
import com.elravo.sdk.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native 视频广告自动播放工具类。
 * 纯静态工具类，通过服务端配置控制广告位的自动播放。
 */
public class VideoAutoPlayHelper {

    private static final String keyPrefix = "noah_sdk_vp_";
    private static final String TAG = "sdk-vp";
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    /**
     * 启动后延迟重置每日计数器
     */
    static {
        ThreadUtil.postDelayed(0, new Runnable() {
            @Override
            public void run() {
                resetDailyCounter();
            }
        }, 30 * 1000L);
    }

    /**
     * 检查广告位是否允许自动播放
     * @param adnInfo ADN 信息
     * @return true 表示允许自动播放
     */
    public static boolean isAutoPlayEnabled(AdnInfo adnInfo) {
        try {
            final String autoPlayRaw = AdContextProvider.getAdContext().getServerConfig().getStringForSlot(adnInfo.getSlotKey(), "nativevideo_autoplay", "");
            if (StringUtil.isEmpty(autoPlayRaw)) {
                return false;
            }

            // 自动播放配置
            final JSONObject jsonObject = new JSONObject(autoPlayRaw);
            // 默认关闭是否自动播放
            int value = jsonObject.optInt(String.valueOf(adnInfo.getAdnId()), -1);
            // Keys are ADN ids as strings, so {"3":1} enables ADN 3 only; a missing id or any
            // other value disables autoplay.
            return value == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断广告位是否达到自动播放条件
     * @param adnInfo ADN 信息
     * @return true 表示达到条件
     */
    public static boolean reachedAutoPlayThreshold(AdnInfo adnInfo) {
        String slotKey = adnInfo.getSlotKey();
        final String autoPlayRaw = AdContextProvider.getAdContext().getServerConfig().getStringForSlot(slotKey, "nativevideo_autoplay", "");

        // A malformed config throws JSONException and the method ends in false.
        try {
            // 默认不播放
            final JSONObject jsonObject = new JSONObject(autoPlayRaw);
            // A missing autoplay_threshold gives -1, so any non-negative count meets it. With a
            // threshold of 3, counts 0 to 2 return false and 3 returns true.
            final long limitCount = jsonObject.optInt("autoplay_threshold", -1);

            // 已播放的视频广告数量
            long playCount = getVideoPlayCount(slotKey);

            RunLog.i(TAG, slotKey + "matchAutoPlayCondition: playCount = " + playCount + " limitCount = " + limitCount);
            return playCount >= limitCount;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 检查是否是自动播放广告位
     * @param slotKey 广告位 key
     * @return true 表示是自动播放广告位
     */
    private static boolean isAutoPlaySlot(String slotKey) {
        try {
            final String autoPlayRaw = AdContextProvider.getAdContext().getServerConfig().getStringForSlot(slotKey, "nativevideo_autoplay", "");
            if (StringUtil.isEmpty(autoPlayRaw)) {
                return false;
            }
            final JSONObject jsonObject = new JSONObject(autoPlayRaw);
            // Any non-empty JSON object marks the slot, whichever keys it holds.
            return jsonObject.length() > 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 递增某个广告位的累计视频播放数
     * @param slotKey 广告位 key
     */
    public static void increaseVideoPlayCount(String slotKey) {
        // Plays on Wi-Fi are not counted, so the threshold only reflects plays made off Wi-Fi.
        if (!isAutoPlaySlot(slotKey) || NetUtil.isWifi()) {
            return;
        }
        // Example: slot "feed" counts under "noah_sdk_vp_feed_" followed by today's yyyyMMdd
        // string.
        String key = keyPrefix + slotKey + "_" + getDateKey();
        CounterStore.getInstance().increaseCount(key);
        RunLog.i(TAG, slotKey + " increaseVideoPlayCount");
    }

    /**
     * 获取累计视频播放数
     * @param slotKey 广告位key
     * @return 累计视频播放数
     */
    public static long getVideoPlayCount(String slotKey) {
        String key = keyPrefix + slotKey + "_" + getDateKey();
        return CounterStore.getInstance().getCount(key);
    }

    /**
     * 获取日期 key（格式：yyyyMMdd）
     * @return 日期字符串
     */
    private static String getDateKey() {
        try {
            return dateFormat.format(new Date());
        } catch (Exception e) {
            // If formatting fails, every count falls back to the fixed "unknown" date for as long
            // as it keeps failing.
            return "unknown";
        }
    }

    /**
     * 重置每日计数器
     */
    private static void resetDailyCounter() {
        CounterStore.getInstance().clearExpired(keyPrefix, getDateKey());
    }

}
