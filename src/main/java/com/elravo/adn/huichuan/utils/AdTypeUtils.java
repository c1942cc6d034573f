/*
 * Classifies an AdData in two ways: its creative category, resolved by AdStyleCodes from the style
 * and the slot's vertical flag, and its interaction type.
 */
package com.elravo.adn.huichuan.utils;

import com.elravo.adn.huichuan.constant.AdStyleCodes;
import com.elravo.adn.huichuan.data.AdData;

/**
 * 广告的素材类型和交互类型
 */
public class AdTypeUtils {

    /**
     * 素材类型：广告样式的类别（大图 1、小图 2、三图 3、横版视频 4、竖版视频 5 ...），未知样式为 -1
     */
    public static int resolveCreativeType(AdData adData) {
        if (adData == null || adData.style == null) {
            return -1;
        }
        // Without a slot, the vertical flag is false.
        boolean verticalEnabled = adData.adSlot != null && adData.adSlot.isVerticalEnabled();
        return AdStyleCodes.resolveCategory(adData.style, verticalEnabled);
    }

    /**
     * 广告交互类型，下载为 1，其他为 2
     */
    public static int getAdType(AdData adData) {
        // A null AdData counts as non-download and gives 2.
        return adData != null && adData.isDownloadAction() ? 1 : 2;
    }
}
