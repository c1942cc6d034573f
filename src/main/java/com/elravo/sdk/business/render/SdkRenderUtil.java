/*
 * Stateless helpers for template rendering: null-tolerant parsing and emptiness checks, per-slot
 * switches read as the string "1" from server config, groupings of template ids, and display and
 * TextView helpers.
 */
package com.elravo.sdk.business.render;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.elravo.api.AdScene;
import com.elravo.api.RequestInfo;
import com.elravo.common.INativeAssets;

/**
 * 模板渲染用到的判断与工具方法
 */
public class SdkRenderUtil {

    public static int parseInt(String value, int defValue) {
        try {
            // Whitespace is trimmed first. A null or non-integer value returns defValue; for
            // example, " 12 " gives 12, while "1.5" gives defValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defValue;
        }
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }

    public static boolean enableMarquee(String slotKey) {
        // Only the exact string "1" turns this on; the default "0" and any other value, such as
        // "true", leave it off.
        return "1".equals(SdkConfigManager.getInstance().getSdkConfigFromBridge(slotKey, "sdk_template_title_marquee", "0"));
    }

    public static boolean enableTitleLongerThanDescription(String slotKey) {
        return "1".equals(SdkConfigManager.getInstance().getSdkConfigFromBridge(slotKey, "sdk_template_title_longer", "0"));
    }

    public static boolean isListenBookScene(RequestInfo requestInfo) {
        return requestInfo != null && requestInfo.scene == AdScene.SHUQI_LISTEN_BOOK;
    }

    /**
     * 直播模板：信息流直播、TV 直播、Banner 直播
     */
    public static boolean isLiveTemplate(int templateId) {
        // The id groups overlap: 13 is live, TV and watch-out-only, and 14 is live, short-source
        // and watch-out-only.
        return templateId == 9 || templateId == 13 || templateId == 14;
    }

    public static boolean isTvTemplate(int templateId) {
        return templateId == 11 || templateId == 12 || templateId == 13;
    }

    public static boolean isThreeAreaCombine(int templateId) {
        return templateId == 17;
    }

    /**
     * Banner 类模板的来源文案用短格式
     */
    public static boolean isShortSource(int templateId) {
        return templateId == 3 || templateId == 6 || templateId == 14 || templateId == 16;
    }

    public static boolean isOnlyShowWatchOut(int templateId) {
        return templateId == 13 || templateId == 14;
    }

    public static boolean isSpanWatchOutColor(int templateId) {
        return templateId == 9;
    }

    public static boolean isTitleLonger(INativeAssets assets) {
        String title = assets.getTitle();
        String description = assets.getDescription();
        // A null title or description counts as length 0, and equal lengths give false; for
        // example, a 10-character title with a null description gives true.
        return (title == null ? 0 : title.length()) > (description == null ? 0 : description.length());
    }

    public static double getDeviceDpi(Context context) {
        // Returns the display density scale factor, for example 2.0 on a screen at twice the
        // baseline, rather than a dots-per-inch figure.
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void setMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee forever. Marquee text scrolls only while the view is
        // selected, which is why selected is set last.
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }
}
