/*
 * Static helpers that turn ad events into tracking requests and pick URLs out of an ad's target
 * list. Clicks and scheme-open results are handed to FeedBackManager as typed FeedBackInfo
 * objects. The close report builds its URL here and sends it straight through its own
 * FeedBackHandler. All three use the same retry count. Two plain holder classes carry the slot, ad
 * and context of one ad view, and the touch and sensor details of one click.
 */
package com.elravo.adn.huichuan.view;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.feedback.FeedBackHandler;
import com.elravo.adn.huichuan.feedback.FeedBackInfo;
import com.elravo.adn.huichuan.feedback.FeedBackManager;
import com.elravo.adn.huichuan.feedback.SchemeInfo;
import com.elravo.adn.huichuan.view.click.ClickEventInfo;

import java.util.List;

/**
 * 广告视图的点击/曝光参数
 */
public class AdViewUtils {

    /**
     * Retry count used by every report built here; for close it is given to both the info and the
     * handler.
     */
    private static final int FEEDBACK_RETRY_COUNT = 2;

    /**
     * 上报点击（curl），subId > 0 时带上 hc_subid
     */
    public static void reportClick(AdData adData, int subId) {
        reportClick(adData, subId, null);
    }

    /**
     * 上报点击（curl），clickInfo 用于替换点击链接中的宏
     */
    public static void reportClick(AdData adData, int subId, ClickEventInfo clickInfo) {
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder()
                .setAdData(adData)
                .setRetryCount(FEEDBACK_RETRY_COUNT)
                .setType(2)
                .setSubId(subId)
                .setRenderer(clickInfo)
                .build());
    }

    /**
     * 上报唤起结果（scheme_feedback_url）：jumpType 为跳转方式，appCode 为结果码（0 成功）
     */
    public static void reportAdEvent(AdData adData, int jumpType, int appCode) {
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder()
                .setAdData(adData)
                .setRetryCount(FEEDBACK_RETRY_COUNT)
                .setType(9)
                .setClickInfo(new SchemeInfo(appCode, jumpType))
                .build());
    }

    /**
     * 上报关闭（eurl），subId > 0 时带上 hc_subid
     */
    public static void reportClose(AdData adData, int subId) {
        // With no ad or no end URL there is nothing to report, so nothing is sent.
        if (adData == null || TextUtils.isEmpty(adData.endUrl)) {
            return;
        }
        // {TS} becomes the current time in whole seconds, with the milliseconds truncated: for
        // example, 5999 ms gives 5.
        String url = adData.endUrl.replace("{TS}", Long.toString(System.currentTimeMillis() / 1000));
        if (subId > 0) {
            url = CommonUtils.setUrlParam(url, "hc_subid", String.valueOf(subId));
        }
        FeedBackInfo info = new FeedBackInfo.Builder()
                .setAdData(adData)
                .setRetryCount(FEEDBACK_RETRY_COUNT)
                .build();
        new FeedBackHandler(FEEDBACK_RETRY_COUNT, url).send(info);
    }

    /**
     * 下载类广告的下载地址：turl 的第二项
     */
    public static String getDownloadUrl(List<String> urls) {
        // Needs at least two entries, so a one-entry list gives null rather than the landing page.
        return urls != null && urls.size() > 1 ? urls.get(1) : null;
    }

    /**
     * 落地页地址：turl 的第一项
     */
    public static String getUrl(List<String> urls) {
        // A null or empty list gives null.
        return urls != null && !urls.isEmpty() ? urls.get(0) : null;
    }

    /**
     * 一个广告视图：所在广告位、广告数据和上下文
     */
    public static class AdViewInfo {
        public HCAdSlot slot;
        public AdData adData;
        public Context context;
    }

    /**
     * 一次点击的位置、尺寸和交互方式，用于替换点击链接中的宏
     */
    public static class ClickParams {
        public int width;
        public int height;
        public int clickType;
        public float shackMaxAccX;
        public float shackMaxAccY;
        public float shackMaxAccZ;
        public float turnX;
        public float turnY;
        public float turnZ;
        public long turnTime;
        public String interactionType;
        public int downX;
        public int downY;
        public int upX;
        public int upY;
        public long touchDownTime;
        public long touchUpTime;
    }
}
