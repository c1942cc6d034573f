/*
 * Turns a FeedBackInfo into the feedback URLs for its type and hands each one to its own
 * FeedBackHandler. dispatchFeedBack first checks the test flags, then getFeedBackUrls picks the
 * URL source from the ad data by type. The URL builders then fill in macros: {TS} timestamps, sdk
 * price, auction id and price, eid and eventData, sub ids, and renderer-specific click or expose
 * parameters. Most builders reject URLs that are over MAX_URL_LENGTH or not http or https. Every
 * method is static and no state is kept between calls.
 */
package com.elravo.adn.huichuan.feedback;

import android.text.TextUtils;
import android.util.Log;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.constant.HcType;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdLayout;
import com.elravo.adn.huichuan.utils.FeedbackUrlProcessor;
import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.adn.huichuan.view.click.ClickEventInfo;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.player.PlayStats;
import com.elravo.sdk.service.AdContextProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedBackManager {

    private static final String TAG = "HCFeedBackManager";

    private static final int ERROR_CODE_101 = 101;
    private static final int ERROR_URL_EMPTY = 102;
    private static final int ERROR_CODE_103 = 103;
    private static final int ERROR_STYLE_NOT_SUPPORT = 104;
    private static final int ERROR_CODE_DEFAULT = 105;

    /**
     * Appended to the first target URL for type 2 when the UC link flag is set, so that URL is
     * requested as well as the click URLs.
     */
    public static final String NO_REDIRECT_SUFFIX = "&__should_not_follow_redirect__=1";
    /**
     * Placeholder that replaceSdkPrice turns into sdk_price followed by the ad's encrypted second
     * price.
     */
    public static final String SDK_PRICE_MACRO = "sdk_price=__SP__";
    private static final String SDK_PRICE_FORMAT = "sdk_price=%s";
    public static final String KEY_ENCRYPTED_SECOND_PRICE = "encryptedSecondPrice";
    /**
     * replaceTimestamp and replaceAuction turn URLs longer than this into null, while
     * replaceIfAllowed leaves them unchanged.
     */
    private static final int MAX_URL_LENGTH = 10240;
    public static final int TYPE_LIST_FEEDBACK = 2;

    /**
     * Values for the eid parameter of play URLs; getEventId picks one by type.
     */
    private static final String EID_1002 = "1002";
    private static final String EID_1003 = "1003";
    private static final String EID_1005 = "1005";
    private static final String EID_6 = "6";
    private static final String EID_1004 = "1004";


    private static final String PARAM_EID = "eid";
    private static final String PARAM_EVENT_DATA = "eventData";
    private static final String PARAM_HC_SUBID = "hc_subid";

    private static final int ERROR_DATA_INCOMPLETE = 100;

    private static final boolean DEBUG = HuichuanConfig.DEBUG;

    /**
     * Each non-empty URL gets a new handler with the info's retry count, so the retry budget is
     * per URL, not shared across the list. Null or empty entries, which some builders can produce,
     * are skipped.
     */
    public static void dispatchFeedBack(FeedBackInfo info) {
        if (!isFeedbackEnabled(info)) {
            return;
        }
        List<String> urls = getFeedBackUrls(info);
        if (urls == null || urls.isEmpty()) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (DEBUG) {
                HcLog.d(TAG, "【HC】【FeedBack】 url=" + url);
                HcLog.d(TAG, "【HC】【FeedBack】 type=" + HcType.getTypeName(info.getType()));
            }
            new FeedBackHandler(info.getRetryCount(), url).send(info);
        }
    }

    /**
     * Returns null for a null info, missing ad data, an unknown type, or types 11 to 13 when the
     * chosen field is empty; dispatchFeedBack treats null as nothing to send.
     */
    private static List<String> getFeedBackUrls(FeedBackInfo info) {
        if (info == null) {
            return null;
        }
        AdData adData = info.getAdData();
        if (adData == null) {
            return null;
        }
        int type = info.getType();
        switch (type) {
            case 1:
                return getLinkUrls(info);
            case 2:
                // Copied so that appending the target URL doesn't change the ad data's own click
                // list.
                List<String> urls = new ArrayList<>(adData.clickUrls);
                boolean ucLinkFlag = AdData.isUcLinkEnabled(info.getAdData());
                if (ucLinkFlag && adData.targetUrls.size() > 0) {
                    String urlWithRedirectParam = adData.targetUrls.get(0) + NO_REDIRECT_SUFFIX;
                    urls.add(urlWithRedirectParam);
                }
                return getViewUrls(info, urls);
            case 3:
                return getRenderFailUrls(adData.fallbackUrl, info.getErrorCode());
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return getPlayUrls(adData.videoPlayUrl, type, info.getPlayer());
            case 9:
                return getSchemeFeedbackUrls(adData, info.getClickInfo());
            case 10:
                // Without an engine, the auction id macro is replaced by an empty string.
                return getBidFeedbackUrls(adData, info.getEngine() != null ? info.getEngine().getSessionId() : "", info.getPrice());
            case 11:
                // Types 11 to 13 each return one string field of the ad data as a one-element
                // list.
                String adName = adData.getAppName();
                if (StringUtil.isNotEmpty(adName)) {
                    RunLog.d(TAG, "getFeedBackUrl ad.download_start_murl: " + adName);
                    return Collections.singletonList(adName);
                } else {
                    RunLog.d(TAG, "getFeedBackUrl ad.download_start_murl is null");
                }
                break;
            case 12:
                String adVersion = adData.getAppVersion();
                if (StringUtil.isNotEmpty(adVersion)) {
                    RunLog.d(TAG, "getFeedBackUrl ad.download_finish_murl: " + adVersion);
                    return Collections.singletonList(adVersion);
                } else {
                    RunLog.d(TAG, "getFeedBackUrl ad.download_finish_murl is null");
                }
                break;
            case 13:
                String adDev = adData.getAppDeveloper();
                if (StringUtil.isNotEmpty(adDev)) {
                    RunLog.d(TAG, "getFeedBackUrl ad.appcall_success_murl: " + adDev);
                    return Collections.singletonList(adDev);
                } else {
                    RunLog.d(TAG, "getFeedBackUrl ad.appcall_success_murl is null");
                }
                break;
        }
        return null;
    }

    /**
     * Builds at most one URL from the win notice URL, with auction id and price filled in. The
     * entry is null when replaceAuction rejects the URL. For example, price 350 turns
     * ${AUCTION_PRICE} into 350.
     */
    private static List<String> getBidFeedbackUrls(AdData adData, String auctionId, int price) {
        List<String> httpUrls = new ArrayList<>();

        final String loseFeedbackUrl = adData.winNoticeUrl;
        if (!TextUtils.isEmpty(loseFeedbackUrl)) {
            String httpUrl = replaceAuction(loseFeedbackUrl, auctionId, price);
            if (HuichuanConfig.DEBUG) {
                HcLog.i(TAG, "BidFeedbackUrl is: " + httpUrl);
            }
            httpUrls.add(httpUrl);
        }
        return httpUrls;
    }

    /**
     * Uses the merged hc and t video lists when the ad is a video type and both lists are
     * non-empty, otherwise the plain video URL list. Timestamps and sdk price are resolved either
     * way.
     */
    private static List<String> getLinkUrls(FeedBackInfo info) {
        AdData adData = info.getAdData();
        List<String> list;
        if (adData.isVideoType() && adData.hcVideoUrls != null && adData.hcVideoUrls.size() > 0 && adData.tVideoUrls != null && adData.tVideoUrls.size() > 0) {
            List<String> urlTemp = new ArrayList<>();
            urlTemp.addAll(adData.hcVideoUrls);
            urlTemp.addAll(adData.tVideoUrls);
            list = resolveUrls(info, urlTemp);
        } else {
            list = resolveUrls(info, adData.videoUrls);
        }
        if (!CollectionUtil.isEmpty(list)) {
            Renderer renderer = info.getRenderer();
            // Only an AdLayout renderer gets expose parameters filled in; with any other renderer
            // the resolved list is returned as it is.
            if (renderer instanceof AdLayout) {
                AdLayout adLayout = (AdLayout) renderer;
                List<String> adFilledList = new ArrayList<>();
                String replaceUrl = null;
                for (String str : list) {
                    if (StringUtil.isEmpty(str)) {
                        continue;
                    }
                    replaceUrl = FeedbackUrlProcessor.replaceExposeUrlParams(str, adLayout);
                    adFilledList.add(replaceUrl);
                }
                return adFilledList;
            }
        }
        return list;
    }

    /**
     * When the list is empty or the renderer is not a ClickEventInfo, the input list comes back
     * unchanged, without timestamp or price substitution. Otherwise each URL is resolved, filled
     * with click parameters and, if the sub id is positive, tagged with it.
     */
    private static List<String> getViewUrls(FeedBackInfo info, List<String> viewUrls) {
        if (viewUrls == null || viewUrls.isEmpty()) {
            return viewUrls;
        }
        Renderer renderer = info.getRenderer();
        if (!(renderer instanceof ClickEventInfo)) {
            return viewUrls;
        }
        ClickEventInfo viewInfo = (ClickEventInfo) renderer;
        List<String> urls = resolveUrls(info, viewUrls);
        int subId = info.getSubId();
        List<String> filledUrls = new ArrayList<>();
        String subIdKey = PARAM_HC_SUBID;
        String subIdValue = String.valueOf(subId);
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            String processUrl = FeedbackUrlProcessor.replaceClickUrlParams(url, viewInfo);
            // The builder default of -1 and a value of 0 both skip the parameter; sub id 7 adds
            // hc_subid=7.
            if (subId > 0) {
                processUrl = CommonUtils.setUrlParam(processUrl, subIdKey, subIdValue);
            }
            filledUrls.add(processUrl);
        }
        return filledUrls;
    }

    /**
     * One clock reading feeds both {TS} and clickstm, each in whole seconds, so 12345678 ms gives
     * 12345 in both. Click parameters are added only when scheme info is given, and scheme_code
     * only when the ad content's scheme yields a non-empty value.
     */
    private static List<String> getSchemeFeedbackUrls(AdData adData, SchemeInfo info) {
        List<String> httpUrls = new ArrayList<>();
        String schemeFeedbackUrl = adData.schemeFeedbackUrl;
        if (!TextUtils.isEmpty(schemeFeedbackUrl)) {
            long timeStamp = System.currentTimeMillis();
            String httpUrl = replaceTimestamp(schemeFeedbackUrl, timeStamp);
            if (info != null) {
                httpUrl = CommonUtils.setUrlParam(httpUrl, "event", "scheme");
                httpUrl = CommonUtils.setUrlParam(httpUrl, "appcode", String.valueOf(info.getAppCode()));
                httpUrl = CommonUtils.setUrlParam(httpUrl, "jump_type", String.valueOf(info.getJumpType()));
                httpUrl = CommonUtils.setUrlParam(httpUrl, "clickstm", String.valueOf(timeStamp / 1000));
            }
            if (adData != null && adData.adContent != null) {
                String scheme = CommonUtils.getUrlScheme(adData.adContent.scheme);
                if (StringUtil.isNotEmpty(scheme)) {
                    httpUrl = CommonUtils.setUrlParam(httpUrl, "scheme_code", scheme);
                }
            }
            if (HuichuanConfig.DEBUG) {
                HcLog.i(TAG, "SchemeFeedbackUrlList is: " + httpUrl);
            }
            httpUrls.add(httpUrl);
        }
        return httpUrls;
    }

    /**
     * Appends the mapped error code as the code parameter; a missing error code maps to 105.
     */
    private static List<String> getRenderFailUrls(String str, HcErrorCode errorCode) {
        List<String> httpUrls = new ArrayList<>();
        if (str == null || TextUtils.isEmpty(str)) {
            return httpUrls;
        }
        String httpUrl = replaceTimestamp(str, System.currentTimeMillis());
        httpUrl += "&code=" + getErrorCode(errorCode);
        if (HuichuanConfig.DEBUG) {
            HcLog.i(TAG, "HCRenderFailFeedback httpUrl is: " + httpUrl);
        }
        httpUrls.add(httpUrl);
        return httpUrls;
    }

    /**
     * Play types 4 to 8 share the one video play URL. The eid parameter is set first, then
     * eventData. The single entry is null when the play stats are null, and dispatchFeedBack skips
     * it.
     */
    private static List<String> getPlayUrls(String playUrl, int type, PlayStats playStats) {
        if (TextUtils.isEmpty(playUrl)) {
            return null;
        }
        String appendUrl = appendEid(playUrl, type);
        String finalUrl = buildPlayUrl(appendUrl, type, playStats);
        List<String> list = new ArrayList<>();
        list.add(finalUrl);
        return list;
    }

    private static String appendEid(String playUrl, int type) {
        String eid = getEventId(type);
        if (!TextUtils.isEmpty(playUrl)) {
            playUrl = CommonUtils.setUrlParam(playUrl, PARAM_EID, eid);
        }
        return playUrl;
    }

    /**
     * Types 4 and 5 carry only the timestamp in eventData. Types 6 to 8 add position, duration,
     * played time, complete flag, play time and player tag, in that order. A null player gives
     * null.
     */
    private static String buildPlayUrl(String playUrl, int type, PlayStats player) {
        String builtPlayUrl = null;
        if (TextUtils.isEmpty(playUrl) || player == null) {
            return builtPlayUrl;
        }
        switch (type) {
            case 4:
            case 5:
                builtPlayUrl = appendEventData(playUrl);
                break;
            case 6:
            case 7:
            case 8:
                builtPlayUrl = appendEventData(playUrl, getPositionSeconds(player), getDurationSeconds(player), getPlayedSeconds(player), getCompleteFlag(player), getPlayTimeSeconds(player), getPlayerTag(player));
                break;
        }
        return builtPlayUrl;
    }

    private static String getPlayTimeSeconds(PlayStats player) {
        return player != null ? String.valueOf(player.getPlayTime() / 1000) : "";
    }

    /**
     * The current time in milliseconds always leads, and each argument follows a comma; for
     * example, arguments "12" and "30" give eventData as the millis, then 12, then 30,
     * comma-separated.
     */
    public static String appendEventData(String baseUrl, String... args) {
        if (!TextUtils.isEmpty(baseUrl)) {
            StringBuilder builder = new StringBuilder();
            builder.append(System.currentTimeMillis());
            if (args != null && args.length > 0) {
                for (String param : args) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(param);
                }
            }
            baseUrl = CommonUtils.setUrlParam(baseUrl, PARAM_EVENT_DATA, builder.toString());
        }
        return baseUrl;
    }



    private static String getPlayerTag(PlayStats player) {
        return player != null ? player.getPlayerTag() : "";
    }

    /**
     * Converts milliseconds to whole seconds by integer division, so 12500 ms becomes 12. The
     * other duration helpers work the same way.
     */
    private static String getPositionSeconds(PlayStats player) {
        return player != null ? String.valueOf(player.getCurrentPosition() / 1000) : "";
    }

    private static String getDurationSeconds(PlayStats player) {
        return player != null ? String.valueOf(player.getDuration() / 1000) : "";
    }

    private static String getPlayedSeconds(PlayStats player) {
        return player != null ? String.valueOf(player.getPlayedDuration() / 1000) : "";
    }

    private static String getCompleteFlag(PlayStats player) {
        return player != null && player.isComplete() ? "1" : "0";
    }

    /**
     * Maps render-failure codes to URL codes: incomplete data gives 100, an empty URL 102, an
     * unsupported style 104, and null or anything else 105.
     */
    private static int getErrorCode(HcErrorCode errorCode) {
        int errorCodeResult = ERROR_CODE_DEFAULT;
        if (errorCode == null) {
            return errorCodeResult;
        }
        switch (errorCode) {
            case AD_DATA_INCOMPLETE:
                errorCodeResult = ERROR_DATA_INCOMPLETE;
                break;
            case AD_URL_EMPTY:
                errorCodeResult = ERROR_URL_EMPTY;
                break;
            case AD_STYLE_NOT_SUPPORT:
                errorCodeResult = ERROR_STYLE_NOT_SUPPORT;
                break;
        }
        return errorCodeResult;
    }

    /**
     * Keeps order and drops null or empty inputs, as well as any URL left empty after timestamp
     * and price substitution. A null list yields an empty list.
     */
    private static List<String> resolveUrls(FeedBackInfo info, List<String> originUrls) {
        List<String> httpUrls = new ArrayList<>();
        int size = originUrls == null ? 0 : originUrls.size();
        for (int i = 0; i < size; i++) {
            String httpUrl = originUrls.get(i);
            if (!TextUtils.isEmpty(httpUrl)) {
                httpUrl = replaceTimestamp(httpUrl, System.currentTimeMillis());
                httpUrl = replaceSdkPrice(info, httpUrl);
                if (HuichuanConfig.DEBUG) {
                    HcLog.i(TAG, "httpUrl is: " + httpUrl);
                }
                if (!TextUtils.isEmpty(httpUrl)) {
                    httpUrls.add(httpUrl);
                }
            }
        }
        return httpUrls;
    }

    private static String replaceTimestamp(String originUrl, long timestamp) {
        if (originUrl == null) {
            return null;
        }

        if (originUrl.length() > MAX_URL_LENGTH) {
            return null;
        }

        if (!originUrl.toLowerCase().startsWith("http://") && !originUrl.toLowerCase().startsWith("https://")) {
            return null;
        }

        return originUrl.replace("{TS}", Long.toString(timestamp / 1000));
    }

    /**
     * Applies the same checks as replaceTimestamp, then replaces every ${AUCTION_ID} and
     * ${AUCTION_PRICE}.
     */
    private static String replaceAuction(String originUrl, String auctionId, int price) {
        if (originUrl == null) {
            return null;
        }

        if (originUrl.length() > MAX_URL_LENGTH) {
            return null;
        }

        if (!originUrl.toLowerCase().startsWith("http://") && !originUrl.toLowerCase().startsWith("https://")) {
            return null;
        }

        return originUrl.replace("${AUCTION_ID}", auctionId).replace("${AUCTION_PRICE}", Integer.toString(price));
    }

    /**
     * Returns false for a test slot or for ADN info with its test flag set. A null info, or one
     * without ADN info and not on a test slot, counts as enabled.
     */
    private static boolean isFeedbackEnabled(FeedBackInfo info) {
        if (info != null) {
            if (info.getAdData() != null && info.getAdData().adSlot != null) {
                // slots configured with test_flag = 1 send no feedback
                boolean isTestSlot = AdContextProvider.getAdContext().getSdkConfig()
                        .getSlotIntValue(info.getAdData().adSlot.getSlotKey(), "test_flag", 0) == 1;
                if (isTestSlot) {
                    return false;
                }
            }
            if (info.getAdnInfo() != null) {
                return !info.getAdnInfo().isTestFlag();
            }
        }
        return true;
    }

    /**
     * Acts only when the URL holds the macro and the ad carries a non-empty encrypted second
     * price; otherwise the URL is returned unchanged.
     */
    public static String replaceSdkPrice(FeedBackInfo info, String feedbackUrl) {
        if (StringUtil.isEmpty(feedbackUrl)) {
            return feedbackUrl;
        }
        if (info == null || info.getAdData() == null) {
            return feedbackUrl;
        }
        String replacedUrl = feedbackUrl;
        if (replacedUrl.contains(SDK_PRICE_MACRO)) {
            String secondPrice = info.getAdData().extData.get(KEY_ENCRYPTED_SECOND_PRICE);
            if (StringUtil.isNotEmpty(secondPrice)) {
                String newParam = String.format(SDK_PRICE_FORMAT, secondPrice);
                Log.i("replaceSdkPrice", "replace hc url:" + newParam);
                replacedUrl = replaceIfAllowed(replacedUrl, SDK_PRICE_MACRO, newParam);
            }
        }
        return replacedUrl;
    }

    /**
     * Applies the same length and scheme checks as replaceTimestamp, but a URL that fails them is
     * returned unchanged rather than null, so the placeholder stays in place.
     */
    private static String replaceIfAllowed(String url, String usPlaceholder, String targetValue) {
        if (StringUtil.isEmpty(url)) {
            return url;
        }
        if (!url.contains(usPlaceholder)) {
            return url;
        }
        if (url.length() > MAX_URL_LENGTH) {
            return url;
        }
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            return url;
        }
        return url.replace(usPlaceholder, targetValue);
    }

    /**
     * Type 4 gives 1002, 5 gives 1003, 6 gives 1005 and 7 gives 6; type 8 and any other type fall
     * back to 1004.
     */
    private static String getEventId(int type) {
        switch (type) {
            case 4:
                return EID_1002;
            case 5:
                return EID_1003;
            case 6:
                return EID_1005;
            case 7:
                return EID_6;
        }
        return EID_1004;
    }
}
