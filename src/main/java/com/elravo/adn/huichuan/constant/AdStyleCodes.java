/*
 * Catalogues ad style codes as numeric strings and answers questions about them: predicates group
 * codes into image, video, portrait and shake families, getAllTypes lists the codes isKnownType
 * accepts, resolveCategory folds a code into an integer layout category, and getAspectRatio turns
 * such a category into a ratio. Every comparison is an exact, case-sensitive string match, so a
 * code with spaces or leading zeros matches nothing. Codes come in open/download pairs, and many
 * have an alternate code that resolveCategory and getActionText treat like its primary.
 */
package com.elravo.adn.huichuan.constant;

import android.text.TextUtils;

import com.elravo.adn.huichuan.api.HCAdSlot;

import java.util.ArrayList;
import java.util.List;

/**
 * 样式常量类
 */
public class AdStyleCodes {

    /**
     * 大图打开样式
     */
    public static final String LARGE_IMAGE_OPEN = "1";
    /**
     * Alternate large-image open code; resolveCategory, getActionText, isBigImageType and
     * canShowPic all treat it like LARGE_IMAGE_OPEN.
     */
    public static final String LARGE_IMAGE_OPEN_ALT = "61";

    /**
     * 大图下载样式
     */
    public static final String LARGE_IMAGE_DOWNLOAD = "4";
    /**
     * Alternate large-image download code; resolveCategory, getActionText, isBigImageType and
     * canShowPic all treat it like LARGE_IMAGE_DOWNLOAD.
     */
    public static final String LARGE_IMAGE_DOWNLOAD_ALT = "64";

    /**
     * 小图打开样式
     */
    public static final String SMALL_IMAGE_OPEN = "2";
    /**
     * Alternate small-image open code; resolveCategory and getActionText treat it like
     * SMALL_IMAGE_OPEN.
     */
    public static final String SMALL_IMAGE_OPEN_ALT = "62";

    /**
     * 小图下载样式
     */
    public static final String SMALL_IMAGE_DOWNLOAD = "5";
    /**
     * Alternate small-image download code; resolveCategory and getActionText treat it like
     * SMALL_IMAGE_DOWNLOAD.
     */
    public static final String SMALL_IMAGE_DOWNLOAD_ALT = "65";

    /**
     * 三图打开样式
     */
    public static final String THREE_IMAGE_OPEN = "3";
    /**
     * Alternate three-image open code; resolveCategory, getActionText and isThreeImageType treat
     * it like THREE_IMAGE_OPEN.
     */
    public static final String THREE_IMAGE_OPEN_ALT = "63";

    /**
     * 三图下载样式
     */
    public static final String THREE_IMAGE_DOWNLOAD = "34";
    /**
     * Alternate three-image download code; resolveCategory, getActionText and isThreeImageType
     * treat it like THREE_IMAGE_DOWNLOAD.
     */
    public static final String THREE_IMAGE_DOWNLOAD_ALT = "66";

    /**
     * 单视频精准横版视频打开
     */
    public static final String PRECISE_LANDSCAPE_VIDEO_OPEN = "73";

    /**
     * 单视频横版视频打开
     */
    public static final String LANDSCAPE_VIDEO_OPEN = "24";

    /**
     * 单视频精准横版视频下载
     */
    public static final String PRECISE_LANDSCAPE_VIDEO_DOWNLOAD = "74";

    /**
     * 单视频横版视频下载
     */
    public static final String LANDSCAPE_VIDEO_DOWNLOAD = "25";

    /**
     * 单视频精准竖版视频打开
     */
    public static final String PRECISE_PORTRAIT_VIDEO_OPEN = "75";

    /**
     * 单视频竖版视频打开
     */
    public static final String PORTRAIT_VIDEO_OPEN = "71";

    /**
     * 单视频精准竖版视频下载
     */
    public static final String PRECISE_PORTRAIT_VIDEO_DOWNLOAD = "76";

    /**
     * 信息流大图品牌
     */
    public static final String INFO_FLOW_LARGE_IMAGE_BRAND = "77";

    /**
     * 信息流小图品牌
     */
    public static final String INFO_FLOW_SMALL_IMAGE_BRAND = "78";

    /**
     * 信息流三图品牌
     */
    public static final String INFO_FLOW_THREE_IMAGE_BRAND = "79";

    /**
     * 单视频竖版视频下载
     */
    public static final String PORTRAIT_VIDEO_DOWNLOAD = "72";
    /**
     * All four portrait-image codes map to category 9 in resolveCategory. isPortraitImage and
     * canShowPic match only PORTRAIT_IMAGE_OPEN and PORTRAIT_IMAGE_DOWNLOAD, not the ALT codes.
     */
    public static final String PORTRAIT_IMAGE_OPEN = "95";
    public static final String PORTRAIT_IMAGE_OPEN_ALT = "99";
    public static final String PORTRAIT_IMAGE_DOWNLOAD = "96";
    public static final String PORTRAIT_IMAGE_DOWNLOAD_ALT = "100";

    /**
     * 晃动样式
     */
    public static final String INTERACTIVE_85 = "85";
    /**
     * INTERACTIVE_85 and INTERACTIVE_86 map to category 15, and INTERACTIVE_87 and INTERACTIVE_88
     * map to 16. All four count as shake interactions in isShakeInteractive.
     */
    public static final String INTERACTIVE_86 = "86";
    public static final String INTERACTIVE_87 = "87";
    public static final String INTERACTIVE_88 = "88";

    /**
     * In resolveCategory, CARD_89 joins category 15 and CARD_90 joins category 16. Neither is
     * matched by isShakeInteractive.
     */
    public static final String CARD_89 = "89";
    public static final String CARD_90 = "90";

    /**
     * SHAKE_91 maps to category 17 and is not matched by isShakeInteractive. SHAKE_92 maps to 18
     * and is matched.
     */
    public static final String SHAKE_91 = "91";
    public static final String SHAKE_92 = "92";

    /**
     * All four EXTENDED codes resolve to category 18. None is in getAllTypes, so isKnownType
     * returns false for them.
     */
    public static final String EXTENDED_106 = "106";
    public static final String EXTENDED_107 = "107";
    public static final String EXTENDED_108 = "108";
    public static final String EXTENDED_109 = "109";

    /**
     * Each SPECIAL code feeds a different branch: 103 maps to category 14 and counts in
     * isVideoStyle; 6007 maps to 17; 6063 maps to 9 with portrait images; 6073 takes the
     * landscape-video category; 6055 and 6056 map to 18 and count as shake interactions. Only 103,
     * 6063 and 6073 appear in getAllTypes.
     */
    public static final String SPECIAL_103 = "103";
    public static final String SPECIAL_6007 = "6007";
    public static final String SPECIAL_6063 = "6063";
    public static final String SPECIAL_6073 = "6073";
    public static final String SPECIAL_6055 = "6055";
    public static final String SPECIAL_6056 = "6056";

    public static final String SPECIAL_6076 = "6076";

    /**
     * 是否是竖版视频
     *
     * @param style 广告样式
     */
    public static boolean isPortraitVideo(String style) {
        // Matches exactly the four codes that resolveCategory sends to category 5 or 9 depending
        // on isVerticalEnabled. These are the precise and plain portrait-video codes, each in its
        // open and download form.
        return TextUtils.equals(style, PORTRAIT_VIDEO_OPEN)
                || TextUtils.equals(style, PORTRAIT_VIDEO_DOWNLOAD)
                || TextUtils.equals(style, PRECISE_PORTRAIT_VIDEO_OPEN)
                || TextUtils.equals(style, PRECISE_PORTRAIT_VIDEO_DOWNLOAD);
    }

    /**
     * Matches the same eight video codes as isVideoType plus SPECIAL_103. TextUtils.equals accepts
     * null, so a null style simply gives false.
     */
    public static boolean isVideoStyle(String style) {
        return TextUtils.equals("73", style)
                || TextUtils.equals("75", style)
                || TextUtils.equals("74", style)
                || TextUtils.equals("76", style)
                || TextUtils.equals("24", style)
                || TextUtils.equals("71", style)
                || TextUtils.equals("25", style)
                || TextUtils.equals("72", style)
                || TextUtils.equals("103", style);
    }

    /**
     * Matches the eight landscape and portrait video codes, precise and plain, open and download.
     * Unlike isVideoStyle, it excludes SPECIAL_103.
     */
    public static boolean isVideoType(String style) {
        return TextUtils.equals("24", style)
                || TextUtils.equals("73", style)
                || TextUtils.equals("25", style)
                || TextUtils.equals("74", style)
                || TextUtils.equals("71", style)
                || TextUtils.equals("75", style)
                || TextUtils.equals("72", style)
                || TextUtils.equals("76", style);
    }

    /**
     * 是否是竖版图片
     * @param style
     * @return
     */
    public static boolean isPortraitImage(String style) {
        return TextUtils.equals(style, PORTRAIT_IMAGE_OPEN)
                || TextUtils.equals(style, PORTRAIT_IMAGE_DOWNLOAD);
    }
    public static boolean canShowPic(HCAdSlot slot, String style) {
        // The slot must be non-null because it is dereferenced first. The server config gates the
        // result: with no config, or with the slot's noah_reward_show_pic value set to anything
        // but 1 (1 when unset), the method returns false whatever the style.
        boolean canShowPic = slot.getServerConfig() != null && slot.getServerConfig().getIntOrDefault(slot.getSlotKey(), "noah_reward_show_pic", 1) == 1;
        if (!canShowPic) {
            return false;
        }
        // Only the four large-image codes and the two primary portrait-image codes pass. Small,
        // three-image, video and ALT portrait codes do not.
        return TextUtils.equals("1", style)
                || TextUtils.equals("4", style)
                || TextUtils.equals(AdStyleCodes.LARGE_IMAGE_OPEN_ALT, style)
                || TextUtils.equals(AdStyleCodes.LARGE_IMAGE_DOWNLOAD_ALT, style)
                || TextUtils.equals(AdStyleCodes.PORTRAIT_IMAGE_OPEN, style)
                || TextUtils.equals(AdStyleCodes.PORTRAIT_IMAGE_DOWNLOAD, style);
    }

    /**
     * 是否为横版视频
     *
     * @param style
     * @return
     */
    public static boolean isHorizontalVideo(String style) {
        // Matches the landscape video codes only, precise and plain. The set is a subset of
        // isVideoType.
        return TextUtils.equals("24", style)
                || TextUtils.equals("73", style)
                || TextUtils.equals("25", style)
                || TextUtils.equals("74", style);
    }

    /**
     * 是否是晃动样式交互
     *
     * @param style
     * @return
     */
    public static boolean isShakeInteractive(String style) {
        // Matches INTERACTIVE 85 to 88, SHAKE_92, SPECIAL_6055 and SPECIAL_6056. SHAKE_91 and the
        // CARD codes are excluded.
        return TextUtils.equals(AdStyleCodes.INTERACTIVE_85, style)
                || TextUtils.equals(AdStyleCodes.INTERACTIVE_86, style)
                || TextUtils.equals(AdStyleCodes.INTERACTIVE_87, style)
                || TextUtils.equals(AdStyleCodes.INTERACTIVE_88, style)
                || TextUtils.equals(AdStyleCodes.SHAKE_92, style)
                || TextUtils.equals(AdStyleCodes.SPECIAL_6055, style)
                || TextUtils.equals(AdStyleCodes.SPECIAL_6056, style);
    }

    /**
     * 是否是已知样式
     *
     * @param style
     * @return
     */
    public static boolean isKnownType(String style) {
        // Builds a fresh list on every call and does a linear equals search. Codes that
        // resolveCategory maps but getAllTypes lacks, such as the INTERACTIVE, CARD, SHAKE and
        // EXTENDED families, return false. A null style also returns false.
        return getAllTypes().contains(style);
    }

    /**
     * 获取广告样式类型
     *
     * @param style
     * @return
     */
    public static int getCategory(String style) {
        // Resolves with isVerticalEnabled fixed to false, so landscape videos come back as 4 and
        // portrait videos as 5.
        return resolveCategory(style, false);
    }

    /**
     * 获取广告样式类别
     *
     * @param style
     * @param isVerticalEnabled
     * @return
     */
    public static int resolveCategory(String style, boolean isVerticalEnabled) {
        // A string switch matches with equals and throws NullPointerException for a null style, so
        // callers must pass a non-null code. For example, "74" gives 4 when isVerticalEnabled is
        // false and 1 when it is true, and "76" gives 5 or 9. Any unlisted code returns -1.
        switch (style) {
            // Large image
            case AdStyleCodes.LARGE_IMAGE_OPEN_ALT:
            case AdStyleCodes.LARGE_IMAGE_DOWNLOAD_ALT:
            case AdStyleCodes.LARGE_IMAGE_OPEN:
            case AdStyleCodes.LARGE_IMAGE_DOWNLOAD:
            case AdStyleCodes.INFO_FLOW_LARGE_IMAGE_BRAND:
                return 1;

            // Small image
            case AdStyleCodes.SMALL_IMAGE_OPEN_ALT:
            case AdStyleCodes.SMALL_IMAGE_DOWNLOAD_ALT:
            case AdStyleCodes.SMALL_IMAGE_OPEN:
            case AdStyleCodes.SMALL_IMAGE_DOWNLOAD:
            case AdStyleCodes.INFO_FLOW_SMALL_IMAGE_BRAND:
                return 2;

            // Three image
            case AdStyleCodes.THREE_IMAGE_OPEN_ALT:
            case AdStyleCodes.THREE_IMAGE_DOWNLOAD_ALT:
            case AdStyleCodes.THREE_IMAGE_OPEN:
            case AdStyleCodes.THREE_IMAGE_DOWNLOAD:
            case AdStyleCodes.INFO_FLOW_THREE_IMAGE_BRAND:
                return 3;

            // Landscape video (precise)
            case AdStyleCodes.PRECISE_LANDSCAPE_VIDEO_OPEN:
            case AdStyleCodes.PRECISE_LANDSCAPE_VIDEO_DOWNLOAD:
            // Landscape video
            case AdStyleCodes.LANDSCAPE_VIDEO_OPEN:
            case AdStyleCodes.SPECIAL_6073:
            case AdStyleCodes.LANDSCAPE_VIDEO_DOWNLOAD:
                // With vertical mode on, landscape videos share category 1 with large images. For
                // example, "24" returns 1 when vertical mode is on and 4 when it is off.
                return isVerticalEnabled ? 1 : 4;

            // Portrait video (precise)
            case AdStyleCodes.PRECISE_PORTRAIT_VIDEO_OPEN:
            case AdStyleCodes.PRECISE_PORTRAIT_VIDEO_DOWNLOAD:
            // Portrait video
            case AdStyleCodes.PORTRAIT_VIDEO_OPEN:
            case AdStyleCodes.PORTRAIT_VIDEO_DOWNLOAD:
                // With vertical mode on, portrait videos return 9, the same category as the
                // portrait images below.
                return isVerticalEnabled ? 9 : 5;

            case AdStyleCodes.EXTENDED_106:
            case AdStyleCodes.SHAKE_92:
            case AdStyleCodes.EXTENDED_107:
            case AdStyleCodes.EXTENDED_108:
            case AdStyleCodes.EXTENDED_109:
            case AdStyleCodes.SPECIAL_6055:
            case AdStyleCodes.SPECIAL_6056:
                return 18;

            case AdStyleCodes.INTERACTIVE_85:
            case AdStyleCodes.INTERACTIVE_86:
            case AdStyleCodes.CARD_89:
                return 15;

            case AdStyleCodes.INTERACTIVE_87:
            case AdStyleCodes.INTERACTIVE_88:
            case AdStyleCodes.CARD_90:
                return 16;

            case AdStyleCodes.SHAKE_91:
            case AdStyleCodes.SPECIAL_6007:
                return 17;

            case AdStyleCodes.SPECIAL_103:
                return 14;

            // Portrait image
            case AdStyleCodes.PORTRAIT_IMAGE_OPEN:
            case AdStyleCodes.PORTRAIT_IMAGE_DOWNLOAD:
            case AdStyleCodes.PORTRAIT_IMAGE_OPEN_ALT:
            case AdStyleCodes.PORTRAIT_IMAGE_DOWNLOAD_ALT:
            case AdStyleCodes.SPECIAL_6063:
                return 9;

            default:
                return -1;
        }
    }

    /**
     * 是否为大图样式
     *
     * @param style
     * @return
     */
    public static boolean isBigImageType(String style) {
        // Covers the primary and ALT large-image codes but not INFO_FLOW_LARGE_IMAGE_BRAND, which
        // resolveCategory still places in category 1.
        return TextUtils.equals(LARGE_IMAGE_OPEN_ALT, style) ||
                TextUtils.equals(LARGE_IMAGE_OPEN, style) ||
                TextUtils.equals(LARGE_IMAGE_DOWNLOAD_ALT, style) ||
                TextUtils.equals(LARGE_IMAGE_DOWNLOAD, style);
    }

    /**
     * 是否为三图样式
     *
     * @param style
     * @return
     */
    public static boolean isThreeImageType(String style) {
        // Covers the primary and ALT three-image codes but not INFO_FLOW_THREE_IMAGE_BRAND, which
        // resolveCategory still places in category 3.
        return TextUtils.equals(THREE_IMAGE_OPEN_ALT, style) ||
                TextUtils.equals(THREE_IMAGE_DOWNLOAD_ALT, style) ||
                TextUtils.equals(THREE_IMAGE_OPEN, style) ||
                TextUtils.equals(THREE_IMAGE_DOWNLOAD, style);
    }


    /**
     * 描述 获取所有已知广告样式
     *
     * @return 全部已知广告样式
     */
    public static List<String> getAllTypes() {
        // Returns a new mutable list of 30 distinct codes on each call, so a caller that modifies
        // it does not affect later calls.
        List<String> allAdTypes = new ArrayList<>();

        allAdTypes.add(LARGE_IMAGE_OPEN_ALT);
        allAdTypes.add(LARGE_IMAGE_OPEN);    // 大图打开样式
        allAdTypes.add(LARGE_IMAGE_DOWNLOAD_ALT);
        allAdTypes.add(LARGE_IMAGE_DOWNLOAD);    // 大图下载样式
        allAdTypes.add(THREE_IMAGE_OPEN_ALT);
        allAdTypes.add(THREE_IMAGE_OPEN);    // 三图打开样式
        allAdTypes.add(THREE_IMAGE_DOWNLOAD_ALT);
        allAdTypes.add(THREE_IMAGE_DOWNLOAD);    // 三图下载样式

        allAdTypes.add(PRECISE_LANDSCAPE_VIDEO_OPEN); // 单视频精准横版视频打开
        allAdTypes.add(PRECISE_LANDSCAPE_VIDEO_DOWNLOAD);    // 单视频精准横版视频下载

        allAdTypes.add(SMALL_IMAGE_OPEN_ALT);
        allAdTypes.add(SMALL_IMAGE_OPEN);    // 小图打开样式
        allAdTypes.add(SMALL_IMAGE_DOWNLOAD_ALT);
        allAdTypes.add(SMALL_IMAGE_DOWNLOAD);    // 小图下载样式
        allAdTypes.add(LANDSCAPE_VIDEO_OPEN);   // 横版视频打开样式
        allAdTypes.add(LANDSCAPE_VIDEO_DOWNLOAD);    // 横版视频下载样式

        allAdTypes.add(PORTRAIT_IMAGE_OPEN);
        allAdTypes.add(PORTRAIT_IMAGE_OPEN_ALT);
        allAdTypes.add(PORTRAIT_IMAGE_DOWNLOAD);
        allAdTypes.add(PORTRAIT_IMAGE_DOWNLOAD_ALT);

        // 竖版视频点击、下载样式
        allAdTypes.add(PORTRAIT_VIDEO_OPEN);
        allAdTypes.add(PORTRAIT_VIDEO_DOWNLOAD);
        allAdTypes.add(PRECISE_PORTRAIT_VIDEO_OPEN);
        allAdTypes.add(PRECISE_PORTRAIT_VIDEO_DOWNLOAD);

        allAdTypes.add(INFO_FLOW_LARGE_IMAGE_BRAND);    // 信息流大图品牌类型
        allAdTypes.add(INFO_FLOW_SMALL_IMAGE_BRAND);    // 信息流小图品牌类型
        allAdTypes.add(INFO_FLOW_THREE_IMAGE_BRAND);   // 信息流三图品牌类型
        allAdTypes.add(SPECIAL_6063);
        allAdTypes.add(SPECIAL_6073);
        allAdTypes.add(SPECIAL_103);

        return allAdTypes;
    }
    /***********************************图片样式－－－结束*******************************************/

    /**
     * 获取比例
     *
     * @param style
     * @return
     */
    public static double getAspectRatio(int style) {
        // Takes a category as returned by resolveCategory, not a style code. Categories 2 and 3
        // give 1.5, and 5 and 9 give 0.5625. Every other value, including 1, 4 and -1, gives 16/9,
        // about 1.778.
        switch (style) {
            case 2:
            case 3:
                return 1.5;
            case 5:
            case 9:
                return 0.5625;
            default:
                return 16.0 / 9;
        }
    }

    /**
     * 根据 type 获取对应 string
     *
     * @param style ad 类型
     * @return
     */
    public static String getActionText(String style) {
        // A null or empty style returns an empty label before the switch, which would otherwise
        // throw on null.
        if(TextUtils.isEmpty(style)) {
            return "";
        }
        // Each ALT code shares its primary's label. Codes without a label, such as the
        // interactive, card, shake and special families, fall to the default empty string.
        switch (style) {
            case LARGE_IMAGE_OPEN:
            case LARGE_IMAGE_OPEN_ALT:
                return "大图打开";    // 大图打开样式
            case SMALL_IMAGE_OPEN:
            case SMALL_IMAGE_OPEN_ALT:
                return "小图打开";    // 小图打开样式
            case THREE_IMAGE_OPEN:
            case THREE_IMAGE_OPEN_ALT:
                return "三图打开";    //三图打开样式
            case LARGE_IMAGE_DOWNLOAD:
            case LARGE_IMAGE_DOWNLOAD_ALT:
                return "大图下载";   // 大图下载样式
            case SMALL_IMAGE_DOWNLOAD:
            case SMALL_IMAGE_DOWNLOAD_ALT:
                return "小图下载";   // 小图下载样式
            case LANDSCAPE_VIDEO_OPEN:
                return "横版视频打开";   // 横版视频打开样式
            case THREE_IMAGE_DOWNLOAD:
            case THREE_IMAGE_DOWNLOAD_ALT:
                return "三图下载";    // 三图下载样式
            case LANDSCAPE_VIDEO_DOWNLOAD:
                return "横版视频下载";  // 横版视频下载样式
            case PORTRAIT_IMAGE_OPEN_ALT:
            case PORTRAIT_IMAGE_OPEN:
                return "竖版图片打开";
            case PORTRAIT_IMAGE_DOWNLOAD_ALT:
            case PORTRAIT_IMAGE_DOWNLOAD:
                return "竖版图片下载";
            case PORTRAIT_VIDEO_OPEN:
                return "竖版视频打开";   // 竖版视频打开样式
            case PORTRAIT_VIDEO_DOWNLOAD:
                return "竖版视频下载"; // 竖版视频下载样式
            case PRECISE_LANDSCAPE_VIDEO_OPEN:
                return "精准横版视频打开";  // 精准横版视频打开
            case PRECISE_LANDSCAPE_VIDEO_DOWNLOAD:
                return "精准横版视频下载"; // 精准横版视频下载
            case PRECISE_PORTRAIT_VIDEO_OPEN:
                return "精准竖版视频打开";  // 精准竖版视频打开
            case PRECISE_PORTRAIT_VIDEO_DOWNLOAD:
                return "精准竖版视频下载"; // 精准竖版视频下载
            case INFO_FLOW_LARGE_IMAGE_BRAND:
                return "信息流大图品牌";
            case INFO_FLOW_SMALL_IMAGE_BRAND:
                return "信息流小图品牌";
            case INFO_FLOW_THREE_IMAGE_BRAND:
                return "信息流三图品牌";
            default:
                return "";
        }
    }
}
