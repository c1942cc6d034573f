/*
 * Builds one flat record of a loaded ad from the ad objects of several third-party ad SDKs, tagged
 * with a short source code such as "gdt", "tt", "ks", "ssp", "op", "noah" or "smb". Each static
 * from* factory creates a record with a fresh UUID, sets source and slotType, then follows private
 * fields of the SDK object by reflection to a JSONObject, a map or a data object. A shared parser
 * (fillFromJson, fillFromJsonAd, fillFromTtAdData, fillFromGdtFields, fillFromMap or parseKsInfo)
 * then copies title, package, link, image and video data into the public fields. Reflection
 * failures are caught and logged, so callers get a partly filled record rather than an exception,
 * and several factories then pass the record to AdInfoReflector when
 * AdInfoReflector.needsServerParse returns true. toString renders a JSON summary that every
 * factory writes to the debug log.
 */
package com.lannevel.union.sdk.ad;

import android.text.TextUtils;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.elravo.api.NativeAd;
import com.elravo.api.RewardedVideoAd;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain mutable data holder: most fields are public and are written directly by the factories
 * below and by outside code, with no synchronization anywhere in the class, so a record is filled
 * by one call before anything else reads it. String content fields default to "" and price-like
 * fields default to the text "0", so readers must treat "" as "not found". Numeric fields the
 * parsers never reach keep their Java defaults (0, false).
 */
public final class UnifiedAdInfo {

    /**
     * Starts as "" rather than null and nothing in this class assigns it, so toString always emits
     * an origin key for it unless outside code sets it to null.
     */
    public String origin = "";
    // 广告源，如 gdt、tt、ks、ssp、op、noah
    public String source;
    // 聚合广告位id
    public long slotId;
    // 聚合id
    public String unitId;
    // 广告位类型，如 0：信息流 2：开屏 3：激励视频
    public int slotType;


    // app id
    private String appId;
    public long timestamp;
    public long validTime;
    public int retryCount;
    public String extra;
    // app信息
    public String appInfo = "";
    // web信息
    public String webInfo = "";
    // 交互类型
    public int interactionType;

    /**
     * Set only by the two-argument constructor. A record built with the no-argument constructor
     * has a null uuid, and toString then leaves the uuid key out of its JSON.
     */
    public String uuid;
    public int                                minCount;
    public int                                maxCount;
    public boolean                            looping;
    public float ratio;
    public float scale;
    public String                             title                    = "";
    public String                             link                     = "";
    public String                             packageName              = "";
    public String                             appName                  = "";
    /**
     * Holds one URL, or several joined by ";" when the source lists several images: fillFromJson
     * does this for real_adtype 3 and 11, and fillFromTtAdData does it for its image list. For
     * example, three images u1, u2, u3 become "u1;u2;u3". It stays "" when nothing is found.
     */
    public String                             imgUrl                   = "";
    /**
     * Filled by every parser that finds a video. Like imgUrl, it can be overwritten with "" when a
     * parser reads a present container that lacks the key, because optString falls back to "".
     */
    public String                             videoUrl                 = "";
    /**
     * Written only by fillFromTtAdData and by the op, gdt reward-video and gdt video-interstitial
     * factories, each from a private field; every other source leaves it at "".
     */
    public String                             demoUrl                  = "";
    /**
     * Copied from the "tag_id" entry of getMediaExtraInfo in the tt full-screen, native-express,
     * splash and reward-video factories; it stays null for every other source, including tt feed
     * ads.
     */
    public String tagId;

    public String extraData = "";
    /**
     * Set together with ecpm from the SDK's public getECPMLevel/getECPM getters, and only in the
     * gdt draw, banner, express, feed and reward-video factories and in fillFromGdtExpress.
     */
    public String ecpmLevel = "";
    public int ecpm;
    public boolean valid;
    // 该广告 cpm 数据
    public String cpm = "0";
    public String winPrice = "0";
    public String lossPrice = "0";
    public String bidPrice = "0";
    public String floorPrice = "0";
    public String priceRank = "0";
    /**
     * Stored as text with the default "-1" rather than a number. toString emits it under the key
     * wf_sort, and nothing in this class changes it.
     */
    public String wfSort = "-1";
    public String secondaryPrice = "0";
    public int rank;
    public int position = 0;
    public int repeatCount = 1;
    public int priority;
    public long expireTime = -1l;
    public int status;
    // 是否是下载文件类型的广告
    public boolean isApp;
    // 视频时长
    public double videoDuration;
    public boolean hasVideo;
    public boolean expired;
    public boolean dirty;
    public int loadState = 0;
    // 按键文字
    public String buttonText;
    public boolean autoPlay;
    public int showCount;
    // 快手扩展信息
    public String bxInfo;
    public boolean hasLanding;
    // 应用图标
    public String appLogo;
    // 应用分类
    public String appCategory;
    public String appVersion;
    public String corporationName;

    public int errorCode;
    public double progress = 0;
    public String sessionKey;
    private double rate = 0;
    /**
     * Stays -1 unless a tt factory reads "pro_type" from the media extra map. The (int) cast
     * unboxes the map value, so a missing entry (NullPointerException) or a non-Integer value
     * (ClassCastException) is swallowed and leaves -1 in place.
     */
    public int proType = -1;

    /**
     * Receives Enum.name() of a private enum-typed field in the gdt reward-video factory, the gdt
     * interstitial factory's video path and the op factory. For example, a constant declared as
     * VIDEO would be stored as "VIDEO". It stays null when the read fails.
     */
    public String gdtAdType;
    /**
     * Filled from several places: "request_id" in getMediaExtraInfo (tt) or getExtraInfo (gdt),
     * getAdDataForKey("request_id") for ssp reward video, "llsid" in getMediaExtraInfo for ks
     * feed, full-screen, reward and splash, and getSessionId for noah.
     */
    public String requestId;
    // 新bidding队列里的广告
    public boolean isNewQueue;
    // 第三方bidding请求缓存的广告
    public boolean bidding;
    // 展示时各缓存队列的大小
    public int bidCacheSize;
    public int wfCacheSize;
    public int highestCacheSize;

    /**
     * Leaves uuid, source and unitId null and slotId 0. fillFromGdtExpress is the only method here
     * that fills a record it did not create itself.
     */
    public UnifiedAdInfo() {
    }

    /**
     * Each call draws a new random UUID, so two records built from the same SDK ad object still
     * get different uuid values and can be told apart in logs.
     */
    public UnifiedAdInfo(long slotId, String unitId) {
        this.slotId = slotId;
        this.unitId = unitId;
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Builds a "gdt" feed record (slotType 0) from a NativeUnifiedADData by following three
     * private fields, the last one declared on the superclass of the second hop's value, to a
     * JSONObject that fillFromJson reads. interactionType, ecpm and ecpmLevel come from public
     * getters placed after the try block, so they are set even when the reflective walk throws.
     * interactionType replaces the real_adtype value that fillFromJson stored. A null ad yields a
     * record with only ids, source and slotType.
     */
    public static UnifiedAdInfo fromGdtDraw(long slotId, String unitId, NativeUnifiedADData drawAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "gdt";
        uai.slotType = 0;
        if (drawAd != null) {
            try {
                Class<?> clazz = drawAd.getClass();
                Field    data  = clazz.getDeclaredField("a");
                // setAccessible(true) lets Field.get read a private field. getDeclaredField
                // searches only the exact class it is called on and never its superclasses, which
                // is why later hops call getSuperclass themselves whenever a field lives on a
                // parent class.
                if (!data.isAccessible()) {
                    data.setAccessible(true);
                }
                Object o = data.get(drawAd);

                Class<?> supClazz = o.getClass();
                Field ad = supClazz.getDeclaredField("e");
                if (!ad.isAccessible()) {
                    ad.setAccessible(true);
                }
                Object ado = ad.get(o);

                // The field is declared on the parent of the runtime class, so the lookup moves
                // one level up first. Asking the runtime class directly would throw
                // NoSuchFieldException.
                Class<?> adClazz = ado.getClass().getSuperclass();
                Field b = adClazz.getDeclaredField("L");
                if (!b.isAccessible()) {
                    b.setAccessible(true);
                }
                // The cast assumes the field holds a JSONObject. Any other type throws
                // ClassCastException, which the catch below absorbs, leaving the content fields at
                // their defaults.
                JSONObject adObject = (JSONObject) b.get(ado);
                if (adObject != null) {
                    fillFromJson(adObject, uai);
                }

            } catch (Exception e) {
                // Every failure in the chain lands here, whether a missing field, a null hop
                // (NullPointerException) or a bad cast. The record is still returned with whatever
                // was written before the failure.
                BLogger.e("UAD_LOG", "反射获取广点通draw信息流广告信息错误: ");
                e.printStackTrace();
            }
            uai.interactionType = drawAd.getAdPatternType();
            uai.ecpm            = drawAd.getECPM();
            uai.ecpmLevel       = drawAd.getECPMLevel();
        }

        BLogger.d("UAD_LOG", "反射获取广点通draw信息流广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Copies text and media from a data object by reading private fields declared on its own
     * runtime class, in four independent try blocks: title; package, app name and link; image and
     * app logo; video URL and duration. A missing field costs only its own group, and values
     * written earlier in the same group are kept. It is called here by fromBaiduRewardVideo and
     * fromBaiduSplash.
     */
    private static void fillFromGdtFields(Object o, UnifiedAdInfo uai) {
        if (o != null) {
            try {
                Class<?> titleCls   = o.getClass();
                Field    titleField = titleCls.getDeclaredField("k");
                if (!titleField.isAccessible()) {
                    titleField.setAccessible(true);
                }
                String title = (String) titleField.get(o);
                uai.title = title;
            } catch (Exception ignored) {
            }

            try {
                Class<?> isAppCls   = o.getClass();
                Field    isAppField = isAppCls.getDeclaredField("w");
                if (!isAppField.isAccessible()) {
                    isAppField.setAccessible(true);
                }
                String packageName = (String) isAppField.get(o);
                uai.packageName = packageName;
                // isApp follows the package name: null or "" gives false, and any other text gives
                // true.
                uai.isApp = !TextUtils.isEmpty(packageName);
                Class<?> appNameCls   = o.getClass();
                Field    appNameField = appNameCls.getDeclaredField("j");
                if (!appNameField.isAccessible()) {
                    appNameField.setAccessible(true);
                }
                String appName = (String) appNameField.get(o);
                uai.appName = appName;
                Class<?> linkCls   = o.getClass();
                Field    linkField = linkCls.getDeclaredField("C");
                if (!linkField.isAccessible()) {
                    linkField.setAccessible(true);
                }
                String link = (String) linkField.get(o);
                uai.link = link;
            } catch (Exception ignored) {
            }

            try {
                Class<?> imgCls   = o.getClass();
                Field    imgField = imgCls.getDeclaredField("m");
                if (!imgField.isAccessible()) {
                    imgField.setAccessible(true);
                }
                String img = (String) imgField.get(o);
                uai.imgUrl = img;

                Class<?> appLogoCls   = o.getClass();
                Field    appLogoField = appLogoCls.getDeclaredField("l");
                if (!appLogoField.isAccessible()) {
                    appLogoField.setAccessible(true);
                }
                String appLogo = (String) appLogoField.get(o);
                uai.appLogo = appLogo;
            } catch (Exception ignored) {
            }

            try {
                Class<?> videoCls   = o.getClass();
                Field    videoField = videoCls.getDeclaredField("x");
                if (!videoField.isAccessible()) {
                    videoField.setAccessible(true);
                }
                String video = (String) videoField.get(o);
                uai.videoUrl = video;

                Class<?> videoDurationCls   = o.getClass();
                Field    videoDurationField = videoDurationCls.getDeclaredField("L");
                if (!videoDurationField.isAccessible()) {
                    videoDurationField.setAccessible(true);
                }
                // The (int) cast unboxes an Integer. Any other boxed type throws
                // ClassCastException, which leaves videoDuration at its previous value while the
                // videoUrl just written stays.
                int videoDuration = (int) videoDurationField.get(o);
                // Scaled by 1000 as in every parser here, so 15 becomes 15000.0.
                uai.videoDuration = videoDuration * 1000;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Parses the JSON ad object that the two ssp response factories reach. The title joins "tit"
     * and "desc" with a colon: tit "Game" and desc "Play now" give "Game:Play now", and if both
     * are missing the title is ":", never "". Missing keys fall back to "" or 0, so an existing
     * object always overwrites all these fields, and a null object changes nothing.
     */
    private static void fillFromJsonAd(JSONObject object, UnifiedAdInfo uai) {
        if (object != null) {
            uai.title = object.optString("tit", "") + ":" + object.optString("desc", "");
            String packageName = object.optString("apk_name", "");
            uai.packageName = packageName;
            uai.appName = object.optString("appname", "");
            uai.link = object.optString("curl", "");
            uai.isApp = !TextUtils.isEmpty(packageName);
            uai.imgUrl = object.optString("w_picurl", "");
            uai.videoUrl = object.optString("vurl", "");
            // optDouble also accepts numeric strings, so "12.5" becomes 12.5, and the line below
            // turns it into 12500.0.
            double duration = object.optDouble("duration", 0);
            uai.videoDuration = duration * 1000;
        }
    }

    /**
     * Uses no SDK object and no reflection: the record carries only the ids, a fresh uuid, source
     * "smb" and slotType 2.
     */
    public static UnifiedAdInfo fromSmb(long slotId, String unitId) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source = "smb";
        uai.slotType = 2;
        return uai;
    }

    /**
     * Builds a "tt" record for a TTFullScreenVideoAd with a caller-chosen slotType; slotType 0
     * only changes the log label. It follows private fields a, then a, then bj on the runtime
     * classes to a data object for fillFromTtAdData. Unlike the catch-only fallback in
     * fromTtNativeExpress, AdInfoReflector is consulted after logging whether or not the walk
     * succeeded, but only if needsServerParse returns true.
     */
    public static UnifiedAdInfo fromTtFullScreenVideo(long slotId, String unitId, int slotType, TTFullScreenVideoAd fullScreenVideoAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source = "tt";
        uai.slotType = slotType;
        if (fullScreenVideoAd != null) {
            uai.interactionType = fullScreenVideoAd.getInteractionType();
            // Interaction type 4 marks an app ad at first, but fillFromTtAdData later recomputes
            // isApp from the package name whenever it finds the app-info object.
            uai.isApp           = uai.interactionType == 4;
            Map<String, Object> mediaExtraInfo = fullScreenVideoAd.getMediaExtraInfo();
            try {
                uai.proType = (int)mediaExtraInfo.get("pro_type");
            } catch (Exception ignored) {
            }

            try {
                // These map reads share the try block with the reflective walk, so a failed cast
                // or a null map here also skips the walk and leaves the content fields empty.
                uai.requestId =  (String)fullScreenVideoAd.getMediaExtraInfo().get("request_id");
                uai.tagId = (String)fullScreenVideoAd.getMediaExtraInfo().get("tag_id");
                Class<?> pgTTFullScreenVideoAd = fullScreenVideoAd.getClass();
                Field adField = pgTTFullScreenVideoAd.getDeclaredField("a");
                if(!adField.isAccessible()){
                    adField.setAccessible(true);
                }
                Object adFieldVaule = adField.get(fullScreenVideoAd);
                Class<?> pgCSJFullScreenVideoAdImpl = adFieldVaule.getClass();
                Field pgTTADField = pgCSJFullScreenVideoAdImpl.getDeclaredField("a");
                if(!pgTTADField.isAccessible()){
                    pgTTADField.setAccessible(true);
                }
                Object statValue = pgTTADField.get(adFieldVaule);
                Class<?> pgTTADImpl = statValue.getClass();
                Field adDataField = pgTTADImpl.getDeclaredField("bj");
                if(!adDataField.isAccessible()){
                    adDataField.setAccessible(true);
                }

                Object pgTTAdData = adDataField.get(statValue);
                fillFromTtAdData(pgTTAdData, uai);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取头条全屏视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // The message is chosen by slotType alone: 0 logs the interstitial wording, and any other
        // value logs the full-screen wording.
        BLogger.d("UAD_LOG", (slotType == 0
                ? "反射获取头条插屏视频广告信息: " :
                "反射获取头条全屏视频广告信息: ") + uai.toString());

        // Runs after the log line, so the logged JSON shows the record before any AdInfoReflector
        // changes.
        if (AdInfoReflector.needsServerParse(uai)) {
            AdInfoReflector.extractTtFullScreenInfo(fullScreenVideoAd, uai);
        }

        return uai;
    }

    /**
     * Copies a tt ad-data object into uai through up to seven private reads. Six guarded groups
     * each swallow their own failure: title and button text, an app-info object (package, app
     * name, link, isApp), a fallback link, a second nested object (version, corporation), the
     * image list and the logo. The final video section has no catch, so its exceptions, such as a
     * null video object, propagate to the caller's catch after all the earlier groups have already
     * been written. A null object changes nothing.
     */
    private static void fillFromTtAdData(Object object, UnifiedAdInfo uai) throws NoSuchFieldException, IllegalAccessException {
        if (object != null) {
            try {
                Field titleField = object.getClass().getDeclaredField("kd");
                if (!titleField.isAccessible()) {
                    titleField.setAccessible(true);
                }
                uai.title = (String) titleField.get(object);

                Field buttonTextField = object.getClass().getDeclaredField("lk");
                if (!buttonTextField.isAccessible()) {
                    buttonTextField.setAccessible(true);
                }
                uai.buttonText = (String) buttonTextField.get(object);
            } catch (Exception ignored) {

            }

            try {
                Field appInfoField = object.getClass().getDeclaredField("up");
                if (!appInfoField.isAccessible()) {
                    appInfoField.setAccessible(true);
                }
                Object appInfoField$object = appInfoField.get(object);
                // When this nested object is null, packageName, appName, link and isApp keep
                // whatever the caller set earlier, such as isApp derived from interactionType 4.
                if (appInfoField$object != null) {
                    Field packageField = appInfoField$object.getClass().getDeclaredField("y");
                    if (!packageField.isAccessible()) {
                        packageField.setAccessible(true);
                    }
                    uai.packageName = (String) packageField.get(appInfoField$object);

                    Field appNameField = appInfoField$object.getClass().getDeclaredField("bj");
                    if (!appNameField.isAccessible()) {
                        appNameField.setAccessible(true);
                    }
                    uai.appName = (String) appNameField.get(appInfoField$object);

                    Field linkField = appInfoField$object.getClass().getDeclaredField("zc");
                    if (!linkField.isAccessible()) {
                        linkField.setAccessible(true);
                    }
                    uai.link = (String) linkField.get(appInfoField$object);
                    uai.isApp = !TextUtils.isEmpty(uai.packageName);
                }
            } catch (Exception ignored) {

            }

            try {
                // This must run after the app-info group: it fills link from a field on the outer
                // object only when that group left link null or "".
                if (TextUtils.isEmpty(uai.link)) {
                    Field linkField = object.getClass().getDeclaredField("as");
                    if (!linkField.isAccessible()) {
                        linkField.setAccessible(true);
                    }
                    uai.link = (String) linkField.get(object);
                }
            } catch (Exception ignored) {

            }

            try {
                Field mAppInfoField = object.getClass().getDeclaredField("sa");
                if (!mAppInfoField.isAccessible()) {
                    mAppInfoField.setAccessible(true);
                }
                Object mAppInfo$object = mAppInfoField.get(object);
                if (mAppInfo$object != null) {
                    Field versionField = mAppInfo$object.getClass().getDeclaredField("zc");
                    if (!versionField.isAccessible()) {
                        versionField.setAccessible(true);
                    }
                    uai.appVersion = (String) versionField.get(mAppInfo$object);

                    Field corporationNameField = mAppInfo$object.getClass().getDeclaredField("y");
                    if (!corporationNameField.isAccessible()) {
                        corporationNameField.setAccessible(true);
                    }
                    uai.corporationName = (String) corporationNameField.get(mAppInfo$object);
                }
            } catch (Exception ignored) {

            }

            try {
                Field imgField = object.getClass().getDeclaredField("k");
                if (!imgField.isAccessible()) {
                    imgField.setAccessible(true);
                }
                // Each list element is itself an object whose URL is read reflectively. Entries
                // are joined with ";", with none after the last, so ["a","b"] gives "a;b" and an
                // empty list gives "". A null element throws inside the loop, and imgUrl then
                // keeps its old value because the builder is assigned only after the loop.
                ArrayList<?> imgs = (ArrayList<?>) imgField.get(object);
                if (imgs != null) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < imgs.size(); i++) {
                        Object       img   = imgs.get(i);
                        Class<?>     cls   = img.getClass();
                        Field        field = cls.getDeclaredField("zc");
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        String urlStr = (String) field.get(img);
                        sb.append(urlStr);
                        // 多张图片以分号分隔
                        if (!(imgs.size() == 1 || i == imgs.size() - 1)) {
                            sb.append(";");
                        }
                    }
                    uai.imgUrl = sb.toString();
                }
            } catch (Exception ignored) {

            }

            try {
                Field logoField = object.getClass().getDeclaredField("ib");
                if (!logoField.isAccessible()) {
                    logoField.setAccessible(true);
                }
                Object logo = logoField.get(object);
                if (logo != null) {
                    Class<?> cls  = logo.getClass();
                    Field    flad = cls.getDeclaredField("zc");
                    if (!flad.isAccessible()) {
                        flad.setAccessible(true);
                    }
                    String appLogo = (String) flad.get(logo);
                    uai.appLogo = appLogo;
                }
            } catch (Exception ignored) {

            }

            // From here on nothing is caught locally: a missing field or a null video object
            // raises an exception out of this method, and the caller logs it while keeping
            // everything written above.
            Field videoField = object.getClass().getDeclaredField("n");
            if (!videoField.isAccessible()) {
                videoField.setAccessible(true);
            }
            Object video = videoField.get(object);

            Field  videoField$zcField = video.getClass().getDeclaredField("zc");
            if (!videoField$zcField.isAccessible()) {
                videoField$zcField.setAccessible(true);
            }
            Object videoField$zcField$object = videoField$zcField.get(video);
            // With no nested video data, videoUrl, demoUrl and videoDuration keep their previous
            // values and the method simply ends.
            if (videoField$zcField$object != null) {
                try {
                    Field videoUrlField = videoField$zcField$object.getClass()
                            .getDeclaredField("g");
                    if (!videoUrlField.isAccessible()) {
                        videoUrlField.setAccessible(true);
                    }
                    uai.videoUrl = (String) videoUrlField.get(videoField$zcField$object);

                } catch (Exception ignored) {

                }

                // Unlike videoUrl just above, demoUrl and duration sit outside a try, so a missing
                // field throws after videoUrl has already been stored.
                Field demoUrlField =videoField$zcField$object.getClass()
                        .getDeclaredField("zw");
                if (!demoUrlField.isAccessible()) {
                    demoUrlField.setAccessible(true);
                }
                uai.demoUrl = (String) demoUrlField.get(videoField$zcField$object);

                Field videoDurationField = videoField$zcField$object.getClass()
                        .getDeclaredField("j");
                if (!videoDurationField.isAccessible()) {
                    videoDurationField.setAccessible(true);
                }

                // The (double) cast needs a boxed Double. An Integer here throws
                // ClassCastException, which propagates to the caller. A value of 6.5 is stored as
                // 6500.0.
                uai.videoDuration = (double) videoDurationField.get(videoField$zcField$object) * 1000;
            }
        }
    }

    /**
     * Builds a "tt" record for a TTNativeExpressAd (the parameter keeps the name
     * fullScreenVideoAd) by trying two reflective routes to the ad-data object. The first route
     * reads yw, then lq. On any failure it logs and tries mk, then u declared two superclasses
     * above that value's class. AdInfoReflector is used only from the outer catch, meaning only
     * when the second route or fillFromTtAdData itself threw, and only if needsServerParse still
     * returns true.
     */
    public static UnifiedAdInfo fromTtNativeExpress(long slotId, String unitId, int slotType, TTNativeExpressAd fullScreenVideoAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);

        uai.source = "tt";
        uai.slotType = slotType;
        if (fullScreenVideoAd != null) {
            uai.interactionType = fullScreenVideoAd.getInteractionType();
            uai.isApp           = uai.interactionType == 4;
            Map<String, Object> mediaExtraInfo = fullScreenVideoAd.getMediaExtraInfo();
            try {
                uai.proType = (int)mediaExtraInfo.get("pro_type");
            } catch (Exception ignored) {
            }
            try {
                uai.requestId = (String)fullScreenVideoAd.getMediaExtraInfo().get("request_id");
                uai.tagId = (String)fullScreenVideoAd.getMediaExtraInfo().get("tag_id");

                Object adData;
                try {
                    Field adField = fullScreenVideoAd.getClass().getDeclaredField("yw");
                    if (!adField.isAccessible()) {
                        adField.setAccessible(true);
                    }
                    Object adValue = adField.get(fullScreenVideoAd);
                    Field dataField = adValue.getClass().getDeclaredField("lq");
                    if (!dataField.isAccessible()) {
                        dataField.setAccessible(true);
                    }
                    adData = dataField.get(adValue);
                } catch (Exception e) {
                    BLogger.e("UAD_LOG", "catch e: " + e.getMessage());

                    // The fallback route has no catch of its own; if it also fails, the exception
                    // reaches the outer catch, which then offers the record to AdInfoReflector.
                    Field adField = fullScreenVideoAd.getClass().getDeclaredField("mk");
                    if (!adField.isAccessible()) {
                        adField.setAccessible(true);
                    }
                    Object adValue = adField.get(fullScreenVideoAd);
                    Field dataField = adValue.getClass().getSuperclass().getSuperclass().getDeclaredField("u");
                    if (!dataField.isAccessible()) {
                        dataField.setAccessible(true);
                    }
                    adData = dataField.get(adValue);
                }
                // Exceptions thrown here, including those from the unguarded video section of
                // fillFromTtAdData, go to the same outer catch as a failed field lookup.
                fillFromTtAdData(adData, uai);

            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取头条模版广告信息错误: " + e.getMessage());

                if (AdInfoReflector.needsServerParse(uai)) {
                    AdInfoReflector.extractTtNativeExpressInfo(fullScreenVideoAd, uai);
                }

                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取头条模版广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds an "ssp" record (slotType 3) from an ExpressInterstitialAd. It reads
     * mNativeInterstitialAdProd, then a field D, looked up first on that value's superclass and
     * then on its own class. The resulting data object is parsed inline in the same four guarded
     * groups as fillFromGdtFields, but the app-name and duration reads use different field names,
     * so that helper is not called. If both lookups fail, data stays null and only the ids are
     * kept.
     */
    public static UnifiedAdInfo fromBaiduInterstitial(long slotId, String unitId, ExpressInterstitialAd expressInterstitialAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);

        uai.source = "ssp";
        uai.slotType = 3;

        if (expressInterstitialAd != null) {
            Object data = null;
            try {
                Field mAdProdField = expressInterstitialAd.getClass().getDeclaredField("mNativeInterstitialAdProd");
                mAdProdField.setAccessible(true);
                Object mAdProd = mAdProdField.get(expressInterstitialAd);
                Field dataField = mAdProd.getClass().getSuperclass().getDeclaredField("D");
                dataField.setAccessible(true);
                data = dataField.get(mAdProd);
            } catch (Exception e) {
                // The second attempt repeats the first hop and looks for D on the runtime class
                // itself instead of its parent. When it also fails, the error is logged and data
                // stays null.
                try {
                    BLogger.e("UAD_LOG", "反射获取百度全屏视频catch e: " + e.getMessage());
                    Field mAdProdField = expressInterstitialAd.getClass().getDeclaredField("mNativeInterstitialAdProd");
                    mAdProdField.setAccessible(true);
                    Object mAdProd = mAdProdField.get(expressInterstitialAd);
                    Field dataField = mAdProd.getClass().getDeclaredField("D");
                    dataField.setAccessible(true);
                    data = dataField.get(mAdProd);
                } catch (Exception ee) {
                    BLogger.e("UAD_LOG", "反射获取百度全屏视频广告信息错误: " + ee.getMessage());
                    ee.printStackTrace();
                }
            }

            if (data != null) {
                try {
                    Class<?> titleCls   = data.getClass();
                    Field    titleField = titleCls.getDeclaredField("j");
                    if (!titleField.isAccessible()) {
                        titleField.setAccessible(true);
                    }
                    String title = (String) titleField.get(data);
                    uai.title = title;
                } catch (Exception ignored) {
                }

                try {
                    Class<?> isAppCls   = data.getClass();
                    Field    isAppField = isAppCls.getDeclaredField("w");
                    if (!isAppField.isAccessible()) {
                        isAppField.setAccessible(true);
                    }
                    String packageName = (String) isAppField.get(data);
                    uai.packageName = packageName;
                    uai.isApp = !TextUtils.isEmpty(packageName);
                    Class<?> appNameCls   = data.getClass();
                    Field    appNameField = appNameCls.getDeclaredField("p");
                    if (!appNameField.isAccessible()) {
                        appNameField.setAccessible(true);
                    }
                    String appName = (String) appNameField.get(data);
                    uai.appName = appName;
                    Class<?> linkCls   = data.getClass();
                    Field    linkField = linkCls.getDeclaredField("C");
                    if (!linkField.isAccessible()) {
                        linkField.setAccessible(true);
                    }
                    String link = (String) linkField.get(data);
                    uai.link = link;
                } catch (Exception ignored) {
                }

                try {
                    Class<?> imgCls   = data.getClass();
                    Field    imgField = imgCls.getDeclaredField("m");
                    if (!imgField.isAccessible()) {
                        imgField.setAccessible(true);
                    }
                    String img = (String) imgField.get(data);
                    uai.imgUrl = img;

                    Class<?> appLogoCls   = data.getClass();
                    Field    appLogoField = appLogoCls.getDeclaredField("l");
                    if (!appLogoField.isAccessible()) {
                        appLogoField.setAccessible(true);
                    }
                    String appLogo = (String) appLogoField.get(data);
                    uai.appLogo = appLogo;
                } catch (Exception ignored) {
                }

                try {
                    Class<?> videoCls   = data.getClass();
                    Field    videoField = videoCls.getDeclaredField("x");
                    if (!videoField.isAccessible()) {
                        videoField.setAccessible(true);
                    }
                    String video = (String) videoField.get(data);
                    uai.videoUrl = video;

                    Class<?> videoDurationCls   = data.getClass();
                    Field    videoDurationField = videoDurationCls.getDeclaredField("J");
                    if (!videoDurationField.isAccessible()) {
                        videoDurationField.setAccessible(true);
                    }
                    // The (int) cast unboxes an Integer; the duration is then scaled by 1000, so
                    // 20 becomes 20000.0.
                    int videoDuration = (int) videoDurationField.get(data);
                    uai.videoDuration = videoDuration * 1000;
                } catch (Exception ignored) {
                }
            }
        }
        BLogger.d("UAD_LOG", "反射获取百度全屏视频广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds an "ssp" record (slotType 3) from an ExpressResponse. It follows fields h, then ah,
     * to a JSONObject for fillFromJsonAd, then fills packageName from the public
     * getAdData().getAppPackage() only when the JSON gave none. The fallback is inside the same
     * try, so a failed reflective hop skips it as well.
     */
    public static UnifiedAdInfo fromBaiduExpressResponse(long slotId, String unitId, ExpressResponse response) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source = "ssp";
        uai.slotType = 3;

        if (response != null) {
            try {
                JSONObject object;
                Field      field  = response.getClass().getDeclaredField("h");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object fieldObject = field.get(response);

                Field xAdField = fieldObject.getClass().getDeclaredField("ah");
                if (!xAdField.isAccessible()) {
                    xAdField.setAccessible(true);
                }
                object = (JSONObject) xAdField.get(fieldObject);
                if (object != null) {
                    fillFromJsonAd(object, uai);
                }
                if (response.getAdData() != null){
                    // This overrides isApp only when the JSON package was null or "". If the
                    // public getter also returns nothing, isApp ends up false.
                    if (TextUtils.isEmpty(uai.packageName)){
                        uai.packageName = response.getAdData().getAppPackage();
                        uai.isApp = !TextUtils.isEmpty(uai.packageName);
                    }
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取百度信息流广告信息错误: ");
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取百度信息流广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds an "ssp" record (slotType 3) from a NativeResponse through fields a, then y, to a
     * JSONObject parsed by fillFromJsonAd.
     */
    public static UnifiedAdInfo fromBaiduNativeResponse(long slotId, String unitId, NativeResponse response) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source = "ssp";
        uai.slotType = 3;

        if (response != null) {
            try {
                JSONObject object;
                Field      field  = response.getClass().getDeclaredField("a");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object fieldObject = field.get(response);

                Field xAdField = fieldObject.getClass().getDeclaredField("y");
                if (!xAdField.isAccessible()) {
                    xAdField.setAccessible(true);
                }
                object = (JSONObject) xAdField.get(fieldObject);
                if (object != null) {
                    fillFromJsonAd(object, uai);
                }

            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取百度信息流广告信息错误: ");
                e.printStackTrace();
            }
            // Runs after the try, so isApp always comes from the public getAppPackage here and
            // overrides what fillFromJsonAd set, while packageName keeps the JSON value.
            uai.isApp = !TextUtils.isEmpty(response.getAppPackage());
        }

        BLogger.d("UAD_LOG", "反射获取百度信息流广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds an "ssp" reward-video record (slotType 3) by reading mAdProd, then B, and passing
     * that object to fillFromGdtFields. The request id is read in its own try afterwards, so it is
     * still filled when the reflective part fails.
     */
    public static UnifiedAdInfo fromBaiduRewardVideo(long slotId, String unitId, RewardVideoAd baiduRewardVideo) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);

        uai.source   = "ssp";
        uai.slotType = 3;

        if (baiduRewardVideo != null) {
            try {
                Object data;
                Field  field  = baiduRewardVideo.getClass().getDeclaredField("mAdProd");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object fieldObject = field.get(baiduRewardVideo);
                Field  xAdField    = fieldObject.getClass().getDeclaredField("B");
                if (!xAdField.isAccessible()) {
                    xAdField.setAccessible(true);
                }
                data = xAdField.get(fieldObject);
                if (data != null) {
                    fillFromGdtFields(data, uai);
                }

            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取百度激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }

            try {
                // A missing key makes toString throw NullPointerException, which is ignored, so
                // requestId stays null.
                Object llsidValue = baiduRewardVideo.getAdDataForKey("request_id");
                uai.requestId =  llsidValue.toString();
            } catch (Exception ignored) {
            }
        }

        BLogger.d("UAD_LOG", "反射获取百度激励视频广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds an "ssp" splash record (slotType 2) through mAdProd, then Q, and fillFromGdtFields.
     * Unlike the reward-video factory, it reads no request id.
     */
    public static UnifiedAdInfo fromBaiduSplash(long slotId, String unitId, SplashAd baiduSplashAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);

        uai.source   = "ssp";
        uai.slotType = 2;

        if (baiduSplashAd != null) {
            try {
                Object data;
                Field  field  = baiduSplashAd.getClass().getDeclaredField("mAdProd");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object fieldObject = field.get(baiduSplashAd);
                Field  xAdField    = fieldObject.getClass().getDeclaredField("Q");
                if (!xAdField.isAccessible()) {
                    xAdField.setAccessible(true);
                }
                data = xAdField.get(fieldObject);
                if (data != null) {
                    fillFromGdtFields(data, uai);
                }

            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取百度开屏视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取百度开屏视频广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "tt" splash record (slotType 2) from a CSJSplashAd. It follows a, then a, then bj
     * declared on the superclass of the second value, and passes the result to fillFromTtAdData.
     * AdInfoReflector can be reached twice: once in the catch after a failure, and again after the
     * log line. The second call runs only if needsServerParse still returns true for the record at
     * that point.
     */
    public static UnifiedAdInfo fromTtSplash(long slotId, String unitId, CSJSplashAd csjSplashAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);

        uai.source   = "tt";
        uai.slotType = 2;

        if (csjSplashAd != null) {
            uai.interactionType = csjSplashAd.getInteractionType();
            uai.isApp = uai.interactionType == 4;
            Map<String, Object> mediaExtraInfo = csjSplashAd.getMediaExtraInfo();
            try {
                uai.proType = (int)mediaExtraInfo.get("pro_type");
            } catch (Exception ignored) {
            }
            try {
                uai.requestId =  (String)csjSplashAd.getMediaExtraInfo().get("request_id");
                uai.tagId = (String)csjSplashAd.getMediaExtraInfo().get("tag_id");
                Class<?> pgTTSplashAd = csjSplashAd.getClass();
                Field adField = pgTTSplashAd.getDeclaredField("a");
                if(!adField.isAccessible()){
                    adField.setAccessible(true);
                }
                Object adFieldVaule = adField.get(csjSplashAd);
                Class<?> pgCSJSplashAdImpl = adFieldVaule.getClass();
                Field pgTTADField = pgCSJSplashAdImpl.getDeclaredField("a");
                if(!pgTTADField.isAccessible()){
                    pgTTADField.setAccessible(true);
                }
                Object statValue = pgTTADField.get(adFieldVaule);
                // Here bj is looked up on the parent class, while the full-screen factory looks
                // for it on the runtime class itself.
                Class<?> pgTTADImpl = statValue.getClass().getSuperclass();
                Field adDataField = pgTTADImpl.getDeclaredField("bj");
                if(!adDataField.isAccessible()){
                    adDataField.setAccessible(true);
                }

                Object pgTTAdData = adDataField.get(statValue);
                fillFromTtAdData(pgTTAdData, uai);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取头条开屏广告信息错误: " + e.getMessage());
                e.printStackTrace();

                if (AdInfoReflector.needsServerParse(uai)) {
                    AdInfoReflector.extractCsjSplashInfo(csjSplashAd, uai);
                }
            }
        }
        BLogger.d("UAD_LOG", "反射获取头条开屏广告信息: " + uai.toString());

        if (AdInfoReflector.needsServerParse(uai)) {
            AdInfoReflector.extractCsjSplashInfo(csjSplashAd, uai);
        }

        return uai;
    }

    /**
     * Builds a "tt" feed record (slotType 0) from a TTFeedAd. A private field b is looked up on
     * the runtime class, then its parent, then its grandparent, stopping at the first hit; each
     * miss logs a short marker. It reads no request_id or tag_id, unlike the other tt factories.
     */
    public static UnifiedAdInfo fromTtFeed(long slotId, String unitId, TTFeedAd feedAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);

        uai.source   = "tt";
        uai.slotType = 0;

        if (feedAd != null) {
            uai.interactionType = feedAd.getInteractionType();
            uai.isApp           = uai.interactionType == 4;
            Map<String, Object> mediaExtraInfo = feedAd.getMediaExtraInfo();
            try {
                uai.proType = (int)mediaExtraInfo.get("pro_type");
            } catch (Exception ignored) {
            }

            try {
                Field adField = null;
                try {
                    adField = feedAd.getClass().getDeclaredField("b");
                    if (!adField.isAccessible()) {
                        adField.setAccessible(true);
                    }
                } catch (Exception e) {
                    BLogger.e("UAD_LOG", "catch e: ");
                    try {
                        adField = feedAd.getClass().getSuperclass().getDeclaredField("b");
                        if (!adField.isAccessible()) {
                            adField.setAccessible(true);
                        }
                    } catch (Exception ee) {
                        BLogger.e("UAD_LOG", "catch ee: ");
                        try {
                            adField = feedAd.getClass().getSuperclass().getSuperclass().getDeclaredField("b");
                            if (!adField.isAccessible()) {
                                adField.setAccessible(true);
                            }
                        } catch (Exception eee) {
                            BLogger.e("UAD_LOG", "catch eee: ");
                        }
                    }
                }
                // If all three lookups missed, adField is still null here; the resulting
                // NullPointerException goes to the catch below and the record keeps only
                // interactionType, isApp and proType.
                fillFromTtAdData(adField.get(feedAd), uai);
            } catch(Exception e){
                BLogger.e("UAD_LOG", "反射获取头条自渲染信息流广告信息错误: ");
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取头条自渲染信息流广告信息: " + uai.toString());

        return uai;
    }

    /**
     * Builds a "tt" reward-video record (slotType 3) by trying three routes from field a to the
     * ad-data object: a then xu; a then a then bj; or a then dx declared on the parent of a's
     * value. The first route that completes feeds fillFromTtAdData. AdInfoReflector is consulted
     * after logging, whether or not the routes worked, if needsServerParse returns true.
     */
    public static UnifiedAdInfo fromTtRewardVideo(long slotId, String unitId, TTRewardVideoAd rewardVideoAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "tt";
        uai.slotType = 3;
        if (rewardVideoAd != null) {
            uai.interactionType = rewardVideoAd.getInteractionType();
            uai.isApp           = uai.interactionType == 4;
            Map<String, Object> mediaExtraInfo = rewardVideoAd.getMediaExtraInfo();
            try {
                uai.proType = (int)mediaExtraInfo.get("pro_type");
            } catch (Exception ignored) {
            }

            try {
                uai.requestId =  (String)rewardVideoAd.getMediaExtraInfo().get("request_id");
                uai.tagId = (String)rewardVideoAd.getMediaExtraInfo().get("tag_id");
                Object adData;
                try {
                    Field adField = rewardVideoAd.getClass().getDeclaredField("a");
                    if (!adField.isAccessible()) {
                        adField.setAccessible(true);
                    }
                    Object adValue = adField.get(rewardVideoAd);

                    Field dataField = adValue.getClass().getDeclaredField("xu");
                    if (!dataField.isAccessible()) {
                        dataField.setAccessible(true);
                    }
                    adData = dataField.get(adValue);
                } catch (Exception ignored) {

                    try {
                        Field adField = rewardVideoAd.getClass().getDeclaredField("a");
                        if (!adField.isAccessible()) {
                            adField.setAccessible(true);
                        }
                        Object adValue = adField.get(rewardVideoAd);

                        Field dataField = adValue.getClass().getDeclaredField("a");
                        if (!dataField.isAccessible()) {
                            dataField.setAccessible(true);
                        }
                        adData = dataField.get(adValue);

                        dataField = adData.getClass().getDeclaredField("bj");
                        if (!dataField.isAccessible()) {
                            dataField.setAccessible(true);
                        }
                        adData = dataField.get(adData);
                    } catch (Exception ignored2) {
                        // The last route has no catch of its own, so its failure skips
                        // fillFromTtAdData and reaches the outer catch, which logs the message.
                        Field adField = rewardVideoAd.getClass().getDeclaredField("a");
                        if (!adField.isAccessible()) {
                            adField.setAccessible(true);
                        }
                        Object adValue = adField.get(rewardVideoAd);

                        Field dataField = adValue.getClass().getSuperclass().getDeclaredField("dx");
                        if (!dataField.isAccessible()) {
                            dataField.setAccessible(true);
                        }
                        adData = dataField.get(adValue);
                    }
                }
                fillFromTtAdData(adData, uai);
            } catch(Exception e){
                BLogger.e("UAD_LOG", "反射获取头条激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取头条激励视频广告信息: " + uai.toString());

        if (AdInfoReflector.needsServerParse(uai)) {
            AdInfoReflector.extractTtRewardVideoInfo(rewardVideoAd, uai);
        }

        return uai;
    }

    /**
     * Builds an "op" reward-video record (slotType 3) from the heytap RewardVideoAd. It reads
     * mRewardVideoAdImpl, then b, then o, looked up on the class of b's value or on its parent.
     * Only gdtAdType and demoUrl can be filled here; title, link, images and the other content
     * fields keep their defaults.
     */
    public static UnifiedAdInfo fromOppoRewardVideo(long slotId, String unitId, com.heytap.msp.mobad.api.ad.RewardVideoAd rewardVideoAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "op";
        uai.slotType = 3;
        if (rewardVideoAd != null) {
            try {
                Class<?> ttAdapter = rewardVideoAd.getClass();
                Field    field     = ttAdapter.getDeclaredField("mRewardVideoAdImpl");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Object o = field.get(rewardVideoAd);
                Class<?> oppo = o.getClass();
                Field b = oppo.getDeclaredField("b");
                if (!b.isAccessible()) {
                    b.setAccessible(true);
                }
                Object bo = b.get(o);
                try {
                    field = bo.getClass().getDeclaredField("o");
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                } catch (Exception e) {
                    field = bo.getClass().getSuperclass().getDeclaredField("o");
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                }
                try {
                    // bo is reassigned at the start of the try. If a later read in this block
                    // fails, the code below works on the nested object; if this get itself fails,
                    // it works on the outer object.
                    bo = field.get(bo);

                    Field gdtAdTypeField = bo.getClass().getDeclaredField("a1");
                    if (!gdtAdTypeField.isAccessible()) {
                        gdtAdTypeField.setAccessible(true);
                    }
                    // A null enum value throws NullPointerException at name(), which is swallowed,
                    // so demoUrl is then not read either.
                    Enum gdtAdTypeEnum = (Enum) gdtAdTypeField.get(bo);
                    uai.gdtAdType = gdtAdTypeEnum.name();

                    Field demoUrlField = bo.getClass().getDeclaredField("V0");
                    if (!demoUrlField.isAccessible()) {
                        demoUrlField.setAccessible(true);
                    }
                    uai.demoUrl = (String) demoUrlField.get(bo);
                } catch (Exception ignored) {
                }

                // 广告数据字段优先取 L，为空时改取 K；读取结果暂未使用
                field = bo.getClass().getSuperclass().getDeclaredField("L");
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                if ((JSONObject) field.get(bo) == null) {
                    field = bo.getClass().getSuperclass().getDeclaredField("K");
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                }
                field.get(bo);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取OPPO激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取OPPO激励视频广告信息: " + uai.toString());

        return uai;
    }

    /**
     * Builds a "ks" draw record (slotType 0). Only mAdTemplate is private; everything after it
     * uses the public AdTemplate and AdInfo model classes directly. The first AdInfo in adInfoList
     * supplies base info, the download URL and the first material's cover, video and duration, and
     * each part is guarded by its own null checks. An empty adInfoList throws
     * IndexOutOfBoundsException, which is caught, so the record keeps only the getter's
     * interactionType.
     */
    public static UnifiedAdInfo fromKsDraw(long slotId, String unitId, KsDrawAd drawAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "ks";
        uai.slotType = 0;

        if (drawAd != null) {
            try {
                uai.interactionType = drawAd.getInteractionType();
                Field adm = drawAd.getClass().getDeclaredField("mAdTemplate");
                if (!adm.isAccessible()) {
                    adm.setAccessible(true);
                }
                Object ade = adm.get(drawAd);
                // instanceof is false for null or an unexpected type; the block is then skipped
                // without an exception.
                if (ade instanceof AdTemplate) {
                    AdTemplate  adTemplate = (AdTemplate) ade;
                    AdInfo      adInfo     = adTemplate.adInfoList.get(0);
                    if (adInfo != null && adInfo.adBaseInfo != null) {
                        uai.title = adInfo.adBaseInfo.adDescription;
                        uai.packageName = adInfo.adBaseInfo.appPackageName;
                        uai.isApp = !TextUtils.isEmpty(adInfo.adBaseInfo.appPackageName);
                        uai.appName = adInfo.adBaseInfo.appName;
                        // Overrides the interactionType from the public getter above with the
                        // value carried in the base info.
                        uai.interactionType = adInfo.adBaseInfo.adOperationType;
                        uai.appCategory = adInfo.adBaseInfo.appCategory;
                        uai.appVersion = adInfo.adBaseInfo.appVersion;
                        uai.corporationName = adInfo.adBaseInfo.corporationName;
                        uai.appLogo = adInfo.adBaseInfo.appIconUrl;
                    }
                    if (adInfo != null && adInfo.adConversionInfo != null) {
                        uai.link = adInfo.adConversionInfo.appDownloadUrl;
                    }
                    // Only the first material feature is used. The duration is scaled by 1000, so
                    // 8 becomes 8000.0.
                    if (adInfo != null && adInfo.adMaterialInfo != null && adInfo.adMaterialInfo.materialFeatureList != null && adInfo.adMaterialInfo.materialFeatureList.size() > 0) {
                        uai.imgUrl = adInfo.adMaterialInfo.materialFeatureList.get(0).coverUrl;
                        uai.videoUrl = adInfo.adMaterialInfo.materialFeatureList.get(0).materialUrl;
                        uai.videoDuration = adInfo.adMaterialInfo.materialFeatureList.get(0).videoDuration * 1000;
                    }
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取快手draw视频广告信息错误: ");
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取快手draw模版广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "ks" feed record (slotType 0). getFieldValue reads mAdInfo from the class or its
     * parent, and parseKsInfo fills the content fields. The "llsid" value is read in a separate
     * try, so requestId is still filled when parsing fails.
     */
    public static UnifiedAdInfo fromKsFeed(long slotId, String unitId, KsFeedAd feedAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "ks";
        uai.slotType = 0;

        if (feedAd != null) {
            try {
                uai.interactionType = feedAd.getInteractionType();
                Object infoObj = getFieldValue(feedAd, "mAdInfo");
                // The exact class-name comparison skips subclasses of AdInfo; a null infoObj
                // throws NullPointerException at getClass, which the catch absorbs.
                if (infoObj.getClass().getName().equals("com.kwad.sdk.core.response.model.AdInfo")) {
                    parseKsInfo(infoObj, uai);
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取快手图文广告信息错误: ");
                e.printStackTrace();
            }
            try {
                Object llsid = feedAd.getMediaExtraInfo().get("llsid");
                if (llsid != null) {
                    uai.requestId = llsid.toString();
                }
            } catch (Exception ignored) {

            }
        }

        BLogger.d("UAD_LOG", "反射获取快手图文广告信息: " + uai.toString());

        return uai;
    }

    /**
     * Builds a "ks" full-screen video record with slotType 3, using the same mAdInfo, parseKsInfo
     * and "llsid" steps as fromKsFeed.
     */
    public static UnifiedAdInfo fromKsFullScreenVideo(long slotId, String unitId, KsFullScreenVideoAd videoAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "ks";
        uai.slotType = 3;

        if (videoAd != null) {
            try {
                uai.interactionType = videoAd.getInteractionType();
                // Here interaction type 1 marks an app ad at first, rather than the 4 used for tt.
                // parseKsInfo replaces isApp with a package-name test whenever it finds the base
                // info.
                uai.isApp = videoAd.getInteractionType() == 1;
                Object infoObj = getFieldValue(videoAd, "mAdInfo");
                if (infoObj.getClass().getName().equals("com.kwad.sdk.core.response.model.AdInfo")) {
                    parseKsInfo(infoObj, uai);
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取快手全屏视频广告信息错误: ");
                e.printStackTrace();
            }
            try {
                Object llsid = videoAd.getMediaExtraInfo().get("llsid");
                if (llsid != null) {
                    uai.requestId = llsid.toString();
                }
            } catch (Exception ignored) {

            }
        }

        BLogger.d("UAD_LOG", "反射获取快手全屏视频广告信息: " + uai.toString());

        return uai;
    }

    /**
     * Builds a "ks" interstitial record (slotType 0) through the public AdTemplate model, exactly
     * as fromKsDraw does. No request id is read for this type.
     */
    public static UnifiedAdInfo fromKsInterstitial(long slotId, String unitId, KsInterstitialAd interstitialAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "ks";
        uai.slotType = 0;

        if (interstitialAd != null) {
            try {
                uai.interactionType = interstitialAd.getInteractionType();
                Field adm = interstitialAd.getClass().getDeclaredField("mAdTemplate");
                if (!adm.isAccessible()) {
                    adm.setAccessible(true);
                }
                Object ade = adm.get(interstitialAd);
                if (ade instanceof AdTemplate) {
                    AdTemplate adTemplate = (AdTemplate) ade;
                    AdInfo     adInfo     = adTemplate.adInfoList.get(0);
                    if (adInfo != null && adInfo.adBaseInfo != null) {
                        uai.title = adInfo.adBaseInfo.adDescription;
                        uai.packageName = adInfo.adBaseInfo.appPackageName;
                        uai.isApp = !TextUtils.isEmpty(adInfo.adBaseInfo.appPackageName);
                        uai.appName = adInfo.adBaseInfo.appName;
                        uai.interactionType = adInfo.adBaseInfo.adOperationType;
                        uai.appCategory = adInfo.adBaseInfo.appCategory;
                        uai.appVersion = adInfo.adBaseInfo.appVersion;
                        uai.corporationName = adInfo.adBaseInfo.corporationName;
                        uai.appLogo = adInfo.adBaseInfo.appIconUrl;
                    }
                    if (adInfo != null && adInfo.adConversionInfo != null) {
                        uai.link = adInfo.adConversionInfo.appDownloadUrl;
                    }
                    if (adInfo != null && adInfo.adMaterialInfo != null && adInfo.adMaterialInfo.materialFeatureList != null && adInfo.adMaterialInfo.materialFeatureList.size() > 0) {
                        uai.imgUrl = adInfo.adMaterialInfo.materialFeatureList.get(0).coverUrl;
                        uai.videoUrl = adInfo.adMaterialInfo.materialFeatureList.get(0).materialUrl;
                        uai.videoDuration = adInfo.adMaterialInfo.materialFeatureList.get(0).videoDuration * 1000;
                    }
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取快手插屏视频广告信息错误: ");
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取快手插屏视频广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "ks" reward-video record (slotType 3), with the same steps and the same
     * interaction-type-1 rule for isApp as fromKsFullScreenVideo.
     */
    public static UnifiedAdInfo fromKsRewardVideo(long slotId, String unitId, KsRewardVideoAd videoAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "ks";
        uai.slotType = 3;

        if (videoAd != null) {
            try {
                uai.interactionType = videoAd.getInteractionType();
                uai.isApp = videoAd.getInteractionType() == 1;
                Object infoObj = getFieldValue(videoAd, "mAdInfo");
                if (infoObj.getClass().getName().equals("com.kwad.sdk.core.response.model.AdInfo")) {
                    parseKsInfo(infoObj, uai);
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取快手激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
            try {
                Object llsid = videoAd.getMediaExtraInfo().get("llsid");
                if (llsid != null) {
                    uai.requestId = llsid.toString();
                }
            } catch (Exception ignored) {

            }
        }

        BLogger.d("UAD_LOG", "反射获取快手激励视频广告信息: " + uai.toString());

        return uai;
    }

    /**
     * Builds a "ks" splash record (slotType 2) through the public AdTemplate model, as fromKsDraw
     * does, and then copies "llsid" into requestId in a separate try.
     */
    public static UnifiedAdInfo fromKsSplash(long slotId, String unitId, KsSplashScreenAd splashAd) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "ks";
        uai.slotType = 2;

        if (splashAd != null) {
            try {
                uai.interactionType = splashAd.getInteractionType();
                Field adm = splashAd.getClass().getDeclaredField("mAdTemplate");
                if (!adm.isAccessible()) {
                    adm.setAccessible(true);
                }
                Object ade = adm.get(splashAd);
                if (ade instanceof AdTemplate) {
                    AdTemplate adTemplate = (AdTemplate) ade;
                    AdInfo     adInfo     = adTemplate.adInfoList.get(0);
                    if (adInfo != null && adInfo.adBaseInfo != null) {
                        uai.title = adInfo.adBaseInfo.adDescription;
                        uai.packageName = adInfo.adBaseInfo.appPackageName;
                        uai.appName = adInfo.adBaseInfo.appName;
                        uai.isApp = !TextUtils.isEmpty(adInfo.adBaseInfo.appPackageName);
                        uai.interactionType = adInfo.adBaseInfo.adOperationType;
                        uai.appCategory = adInfo.adBaseInfo.appCategory;
                        uai.appVersion = adInfo.adBaseInfo.appVersion;
                        uai.corporationName = adInfo.adBaseInfo.corporationName;
                        uai.appLogo = adInfo.adBaseInfo.appIconUrl;
                    }
                    if (adInfo != null && adInfo.adConversionInfo != null) {
                        uai.link = adInfo.adConversionInfo.appDownloadUrl;
                    }
                    if (adInfo != null && adInfo.adMaterialInfo != null && adInfo.adMaterialInfo.materialFeatureList != null && adInfo.adMaterialInfo.materialFeatureList.size() > 0) {
                        uai.imgUrl = adInfo.adMaterialInfo.materialFeatureList.get(0).coverUrl;
                        uai.videoUrl = adInfo.adMaterialInfo.materialFeatureList.get(0).materialUrl;
                        uai.videoDuration = adInfo.adMaterialInfo.materialFeatureList.get(0).videoDuration * 1000;
                    }
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取快手开屏广告信息错误: ");
                e.printStackTrace();
            }
            try {
                Object llsid = splashAd.getMediaExtraInfo().get("llsid");
                if (llsid != null) {
                    uai.requestId = llsid.toString();
                }
            } catch (Exception ignored) {

            }
        }

        BLogger.d("UAD_LOG", "反射获取快手开屏广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "noah" record with slotType 2 from a NativeAd. The session id and public
     * download-APK info are copied first, then mNativeAssets, mAssets, a, bX and mMap lead to a
     * HashMap that fillFromMap parses. The log line sits inside the null check, so a null ad logs
     * nothing and returns a record with only ids and source.
     */
    public static UnifiedAdInfo fromNoahNative(long slotId, String unitId, NativeAd noahNative) {
        UnifiedAdInfo unifiedAdInfo = new UnifiedAdInfo(slotId, unitId);
        unifiedAdInfo.source = "noah";
        unifiedAdInfo.slotType = 2;

        if (noahNative != null) {
            try {
                unifiedAdInfo.requestId = noahNative.getSessionId();
                // getDownloadApkInfo is called up to five times. These values can later be
                // replaced by fillFromMap, which writes "" for any key missing from ad_content.
                if (noahNative.getDownloadApkInfo() != null) {
                    unifiedAdInfo.appName = noahNative.getDownloadApkInfo().appName;
                    unifiedAdInfo.appVersion = noahNative.getDownloadApkInfo().versionName;
                    unifiedAdInfo.appLogo = noahNative.getDownloadApkInfo().iconUrl;
                    unifiedAdInfo.corporationName = noahNative.getDownloadApkInfo().authorName;
                }
                Class<?> csjSplashAdImpl = noahNative.getClass();
                Field mNativeAssetsField = csjSplashAdImpl.getDeclaredField("mNativeAssets");
                if (!mNativeAssetsField.isAccessible()) {
                    mNativeAssetsField.setAccessible(true);
                }
                Object mNativeAssets = mNativeAssetsField.get(noahNative);

                Class<?> assetsClass = mNativeAssets.getClass();
                Field assetField = assetsClass.getDeclaredField("mAssets");
                if (!assetField.isAccessible()) {
                    assetField.setAccessible(true);
                }
                Object assets = assetField.get(mNativeAssets);

                Class<?> mAssetsClass = assets.getClass();
                Field reflectHelpField = mAssetsClass.getDeclaredField("a");
                if (!reflectHelpField.isAccessible()) {
                    reflectHelpField.setAccessible(true);
                }
                Object reflectHelper = reflectHelpField.get(assets);

                Class<?> mReflectHelper = reflectHelper.getClass();
                Field mapField = mReflectHelper.getDeclaredField("bX");
                if (!mapField.isAccessible()) {
                    mapField.setAccessible(true);
                }
                Object reflectMap = mapField.get(reflectHelper);

                Class<?> mapClass = reflectMap.getClass();
                Field mapMapField = mapClass.getDeclaredField("mMap");
                if (!mapMapField.isAccessible()) {
                    mapMapField.setAccessible(true);
                }
                // The unchecked cast is not verified at run time because generics are erased. A
                // map with other key types passes here and only returns null from the Integer
                // lookups inside fillFromMap.
                HashMap<Integer, Object> dataMap = (HashMap<Integer, Object>) mapMapField.get(reflectMap);
                fillFromMap(dataMap, unifiedAdInfo);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "noah反射获取信息流广告信息错误：" + e.getMessage());
                e.printStackTrace();
            }
            BLogger.d("UAD_LOG", "反射获取noah模版广告信息: " + unifiedAdInfo.toString());
        }

        return unifiedAdInfo;
    }

    /**
     * Builds a "noah" reward-video record (slotType 3) in the same way as fromNoahNative, except
     * that it starts from mRewardRemote and reads mSdkAssets from two superclasses above, then
     * follows Vl, Um and mMap.
     */
    public static UnifiedAdInfo fromNoahRewardVideo(long slotId, String unitId, RewardedVideoAd noahReward) {
        UnifiedAdInfo unifiedAdInfo = new UnifiedAdInfo(slotId, unitId);
        unifiedAdInfo.source = "noah";
        unifiedAdInfo.slotType = 3;
        if (noahReward != null) {
            try {
                unifiedAdInfo.requestId = noahReward.getSessionId();
                if (noahReward.getDownloadApkInfo() != null) {
                    unifiedAdInfo.appName = noahReward.getDownloadApkInfo().appName;
                    unifiedAdInfo.appVersion = noahReward.getDownloadApkInfo().versionName;
                    unifiedAdInfo.appLogo = noahReward.getDownloadApkInfo().iconUrl;
                    unifiedAdInfo.corporationName = noahReward.getDownloadApkInfo().authorName;
                }
                Class<?> rewardVideoImpl = noahReward.getClass();
                Field mRewardRemoteField = rewardVideoImpl.getDeclaredField("mRewardRemote");
                if (!mRewardRemoteField.isAccessible()) {
                    mRewardRemoteField.setAccessible(true);
                }
                Object mNativeAssets = mRewardRemoteField.get(noahReward);

                Class<?> assetsClass = mNativeAssets.getClass().getSuperclass().getSuperclass();
                Field assetField = assetsClass.getDeclaredField("mSdkAssets");
                if (!assetField.isAccessible()) {
                    assetField.setAccessible(true);
                }
                Object assets = assetField.get(mNativeAssets);

                Class<?> mAssetsClass = assets.getClass();
                Field reflectHelpField = mAssetsClass.getDeclaredField("Vl");
                if (!reflectHelpField.isAccessible()) {
                    reflectHelpField.setAccessible(true);
                }
                Object reflectHelper = reflectHelpField.get(assets);

                Class<?> mReflectHelper = reflectHelper.getClass();
                Field mapField = mReflectHelper.getDeclaredField("Um");
                if (!mapField.isAccessible()) {
                    mapField.setAccessible(true);
                }
                Object reflectMap = mapField.get(reflectHelper);

                Class<?> mapClass = reflectMap.getClass();
                Field mapMapField = mapClass.getDeclaredField("mMap");
                if (!mapMapField.isAccessible()) {
                    mapMapField.setAccessible(true);
                }
                HashMap<Integer, Object> dataMap = (HashMap<Integer, Object>) mapMapField.get(reflectMap);
                fillFromMap(dataMap, unifiedAdInfo);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取noah激励视频广告信息错误：" + e.getMessage());
                e.printStackTrace();
            }

            BLogger.d("UAD_LOG", "反射获取noah激励广告信息: " + unifiedAdInfo.toString());
        }
        return unifiedAdInfo;
    }

    /**
     * Builds a "noah" splash record (slotType 2) along the same path as fromNoahNative, starting
     * from mSplashAssets.
     */
    public static UnifiedAdInfo fromNoahSplash(long slotId, String unitId, com.elravo.api.SplashAd csjSplashAd) {
        UnifiedAdInfo unifiedAdInfo = new UnifiedAdInfo(slotId, unitId);

        unifiedAdInfo.source = "noah";
        unifiedAdInfo.slotType = 2;
        if (csjSplashAd != null) {
            try {
                unifiedAdInfo.requestId = csjSplashAd.getSessionId();
                if (csjSplashAd.getDownloadApkInfo() != null) {
                    unifiedAdInfo.appName = csjSplashAd.getDownloadApkInfo().appName;
                    unifiedAdInfo.appVersion = csjSplashAd.getDownloadApkInfo().versionName;
                    unifiedAdInfo.appLogo = csjSplashAd.getDownloadApkInfo().iconUrl;
                    unifiedAdInfo.corporationName = csjSplashAd.getDownloadApkInfo().authorName;
                }
                Class<?> csjSplashAdImpl = csjSplashAd.getClass();
                Field mNativeAssetsField = csjSplashAdImpl.getDeclaredField("mSplashAssets");
                if (!mNativeAssetsField.isAccessible()) {
                    mNativeAssetsField.setAccessible(true);
                }
                Object mNativeAssets = mNativeAssetsField.get(csjSplashAd);

                Class<?> assetsClass = mNativeAssets.getClass();
                Field assetField = assetsClass.getDeclaredField("mAssets");
                if (!assetField.isAccessible()) {
                    assetField.setAccessible(true);
                }
                Object assets = assetField.get(mNativeAssets);

                Class<?> mAssetsClass = assets.getClass();
                Field reflectHelpField = mAssetsClass.getDeclaredField("a");
                if (!reflectHelpField.isAccessible()) {
                    reflectHelpField.setAccessible(true);
                }
                Object reflectHelper = reflectHelpField.get(assets);

                Class<?> mReflectHelper = reflectHelper.getClass();
                Field mapField = mReflectHelper.getDeclaredField("bX");
                if (!mapField.isAccessible()) {
                    mapField.setAccessible(true);
                }
                Object reflectMap = mapField.get(reflectHelper);

                Class<?> mapClass = reflectMap.getClass();
                Field mapMapField = mapClass.getDeclaredField("mMap");
                if (!mapMapField.isAccessible()) {
                    mapMapField.setAccessible(true);
                }
                HashMap<Integer, Object> dataMap = (HashMap<Integer, Object>) mapMapField.get(reflectMap);
                fillFromMap(dataMap, unifiedAdInfo);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取noah开屏广告信息错误：" + e.getMessage());
                e.printStackTrace();
            }
            BLogger.d("UAD_LOG", "反射获取noah开屏广告信息: " + unifiedAdInfo.toString());
        }

        return unifiedAdInfo;
    }

    /**
     * Reads a noah data map: the String under key 1021 is parsed as JSON, and its "ad_content"
     * object supplies title, developer, app name, package, image, logo, version, video and click
     * URL. The String under key 102 becomes buttonText, but only after the JSON parse succeeds.
     * Any exception, such as a missing or non-String entry or bad JSON, is swallowed and leaves
     * the record as it was. optString returns "" for missing keys, so present-but-partial content
     * clears earlier values.
     */
    private static void fillFromMap(HashMap<Integer, Object> map, UnifiedAdInfo unifiedAdInfo) {
        if (map != null) {
            try {
                String adJsonStr = (String) map.get(1021);
                JSONObject infoParent = new JSONObject(adJsonStr);
                JSONObject info = infoParent.optJSONObject("ad_content");
                unifiedAdInfo.buttonText = (String) map.get(102);
                if (info != null) {
                    unifiedAdInfo.title = info.optString("title");
                    unifiedAdInfo.appLogo = info.optString("app_logo");
                    unifiedAdInfo.corporationName = info.optString("developer");
                    unifiedAdInfo.appName = info.optString("app_name");
                    unifiedAdInfo.packageName = info.optString("package_name");
                    // isApp is only ever set to true here, never reset. A record that already had
                    // isApp true keeps it even when package_name is empty.
                    if (!TextUtils.isEmpty(unifiedAdInfo.packageName))
                        unifiedAdInfo.isApp = true;
                    // 图集
                    unifiedAdInfo.imgUrl = info.optString("img_1");
                    unifiedAdInfo.appLogo = info.optString("logo_url");
                    unifiedAdInfo.appVersion = info.optString("version_name");
                    // 视频地址
                    String videoJson = info.optString("1_video_aliyun");
                    // The video entry is itself a JSON string; its "LD" member becomes videoUrl. A
                    // malformed string throws, which the outer catch swallows, so videoDuration
                    // and link are then not written.
                    if (!TextUtils.isEmpty(videoJson)) {
                        unifiedAdInfo.videoUrl = new JSONObject(videoJson).optString("LD");
                    }
                    // 视频时长
                    unifiedAdInfo.videoDuration = info.optDouble("1_video_duration", 0) * 1000;
                    // 点击地址
                    unifiedAdInfo.link = info.optString("site_url");
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds a "gdt" banner record (slotType 0) from a UnifiedBannerView by walking nine private
     * hops, two of them on superclasses, to a JSONObject for fillFromJson. A null at any hop
     * throws NullPointerException, which the catch absorbs. ecpm and ecpmLevel come from the
     * banner's public getters after the try, so they are set either way.
     */
    public static UnifiedAdInfo fromGdtBanner(long slotId, String unitId, UnifiedBannerView bannerView) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "gdt";
        uai.slotType = 0;

        if (bannerView != null) {
            try {
                Class<?> unifiedBannerViewCls   = bannerView.getClass();
                Field    unifiedBannerViewField = unifiedBannerViewCls.getDeclaredField("a");
                if (!unifiedBannerViewField.isAccessible()) {
                    unifiedBannerViewField.setAccessible(true);
                }
                Object abstractUnifiedAdAdapter =
                        unifiedBannerViewField.get(bannerView);

                Class<?> unifiedBannerViewAdapterCls =
                        abstractUnifiedAdAdapter.getClass()
                                .getSuperclass()
                                .getSuperclass();
                Field unifiedBannerViewFieldAdapter = unifiedBannerViewAdapterCls.getDeclaredField("a");
                if (!unifiedBannerViewFieldAdapter.isAccessible()) {
                    unifiedBannerViewFieldAdapter.setAccessible(true);
                }
                Object uni = unifiedBannerViewFieldAdapter.get(abstractUnifiedAdAdapter);

                Class<?> cCls   = uni.getClass();
                Field    cField = cCls.getDeclaredField("c");
                if (!cField.isAccessible()) {
                    cField.setAccessible(true);
                }
                Object c = cField.get(uni);

                Class<?> dCls   = c.getClass();
                Field    dField = dCls.getDeclaredField("d");
                if (!dField.isAccessible()) {
                    dField.setAccessible(true);
                }
                Object d = dField.get(c);

                Class<?> eCls   = d.getClass();
                Field    eField = eCls.getDeclaredField("e");
                if (!eField.isAccessible()) {
                    eField.setAccessible(true);
                }
                Object b = eField.get(d);

                Class<?> bCls   = b.getClass();
                Field    bField = bCls.getDeclaredField("b");
                if (!bField.isAccessible()) {
                    bField.setAccessible(true);
                }
                Object a = bField.get(b);

                Class<?> aCls   = a.getClass();
                Field    aField = aCls.getDeclaredField("a");
                if (!aField.isAccessible()) {
                    aField.setAccessible(true);
                }
                Object j = aField.get(a);

                Class<?> jCls   = j.getClass();
                Field    jField = jCls.getDeclaredField("j");
                if (!jField.isAccessible()) {
                    jField.setAccessible(true);
                }
                Object j$j = jField.get(j);

                Field distributionField = j$j.getClass()
                        .getSuperclass()
                        .getDeclaredField("M");
                if (!distributionField.isAccessible()) {
                    distributionField.setAccessible(true);
                }

                Object object = distributionField.get(j$j);
                if (object != null) {
                    fillFromJson((JSONObject) object, uai);
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取广点通banner广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
            uai.ecpm      = bannerView.getECPM();
            uai.ecpmLevel = bannerView.getECPMLevel();
        }

        BLogger.d("UAD_LOG", "反射获取广点通banner广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "gdt" interstitial record (slotType 3). After the request id, it reads field a from
     * two superclasses above the ad's class, then c. The hasVideo flag chooses between two private
     * paths to the object holding the JSON: the video path also reads gdtAdType and demoUrl and
     * finds the JSON field on the parent class or, failing that, on the class itself. Any failure
     * offers the record to AdInfoReflector.extractGdtInterstitialInfo with the same flag, if
     * needsServerParse returns true.
     */
    public static UnifiedAdInfo fromGdtInterstitialVideo(long slotId, String unitId, UnifiedInterstitialAD gdtAd, boolean hasVideo) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);

        uai.source   = "gdt";
        uai.slotType = 3;

        if (gdtAd != null) {
            try {
                if (gdtAd.getExtraInfo() != null) {
                    uai.requestId = (String) gdtAd.getExtraInfo().get("request_id");
                }

                Object nad;
                Field  field;
                Class<?> cls             = gdtAd.getClass();
                Field    untiedAdAdapter = cls.getSuperclass().getSuperclass().getDeclaredField("a");
                if (!untiedAdAdapter.isAccessible()) {
                    untiedAdAdapter.setAccessible(true);
                }
                Object untiedAdAdapterField = untiedAdAdapter.get(gdtAd);

                Class<?> adCls   = untiedAdAdapterField.getClass();
                Field    adField = adCls.getDeclaredField("c");
                if (!adField.isAccessible()) {
                    adField.setAccessible(true);
                }
                Object a = adField.get(untiedAdAdapterField);

                if (hasVideo) {
                    Class<?> dCls   = a.getClass();
                    Field    dField = dCls.getDeclaredField("d");
                    if (!dField.isAccessible()) {
                        dField.setAccessible(true);
                    }
                    Object d = dField.get(a);

                    Class<?> kCls   = d.getClass().getSuperclass();
                    Field    kField = kCls.getDeclaredField("k");
                    if (!kField.isAccessible()) {
                        kField.setAccessible(true);
                    }
                    Object k = kField.get(d);

                    Class<?> dKCls   = k.getClass();
                    Field    dKField = dKCls.getDeclaredField("d");
                    if (!dKField.isAccessible()) {
                        dKField.setAccessible(true);
                    }
                    nad = dKField.get(k);
                    // This group has its own catch, so a missing enum or demo field does not stop
                    // the JSON lookup below.
                    try {
                        Field gdtAdTypeField = nad.getClass().getDeclaredField("a1");
                        if (!gdtAdTypeField.isAccessible()) {
                            gdtAdTypeField.setAccessible(true);
                        }
                        Enum gdtAdTypeEnum = (Enum) gdtAdTypeField.get(nad);
                        uai.gdtAdType = gdtAdTypeEnum.name();

                        Field demoUrlField = nad.getClass().getDeclaredField("V0");
                        if (!demoUrlField.isAccessible()) {
                            demoUrlField.setAccessible(true);
                        }
                        uai.demoUrl = (String) demoUrlField.get(nad);
                    } catch (Exception ignored) {
                    }
                    try {
                        field = nad.getClass()
                                .getSuperclass()
                                .getDeclaredField("L");
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                    } catch (Exception e) {
                        BLogger.e("UAD_LOG", "反射获取广点通全屏视频广告信息错误 ee");
                        field =
                                nad.getClass().getDeclaredField("I");
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                    }
                } else {
                    Class<?> dCls   = a.getClass();
                    Field    dField = dCls.getDeclaredField("d");
                    if (!dField.isAccessible()) {
                        dField.setAccessible(true);
                    }
                    Object d = dField.get(a);

                    Class<?> yCls   = d.getClass();
                    Field    yField = yCls.getDeclaredField("y");
                    if (!yField.isAccessible()) {
                        yField.setAccessible(true);
                    }
                    nad = yField.get(d);

                    field = nad.getClass().getSuperclass().getDeclaredField("L");
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                }
                // Shared final step for both paths: a null field value reaches fillFromJson, which
                // ignores null, and a non-JSONObject value throws ClassCastException into the
                // catch.
                fillFromJson((JSONObject) field.get(nad), uai);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取广点通全屏视频广告信息错误: ");
                if (AdInfoReflector.needsServerParse(uai)) {
                    AdInfoReflector.extractGdtInterstitialInfo(gdtAd, uai, hasVideo);
                }
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取广点通全屏视频广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "gdt" template record from a NativeExpressADView: hasVideo true gives slotType 3
     * and false gives 0. The request id is read first, in its own try. Fields e, then c, then d on
     * a parent class, then L on a parent class lead to the JSON for fillFromJson. AdInfoReflector
     * is called from the catch when needsServerParse returns true.
     */
    public static UnifiedAdInfo fromGdtExpress(long slotId, String unitId, NativeExpressADView expressADView, boolean hasVideo) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "gdt";
        uai.slotType = hasVideo ? 3 : 0;

        try {
            // This read comes before the null check below, so a null view raises
            // NullPointerException here; it is caught and printed, and the method goes on to
            // return a bare record.
            uai.requestId = (String) expressADView.getExtraInfo().get("request_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (expressADView != null) {
            try {
                Class<?> expressCls = expressADView.getClass();
                Field    expressField = expressCls.getDeclaredField("e");
                if (!expressField.isAccessible()) {
                    expressField.setAccessible(true);
                }
                Object expressField$object = expressField.get(expressADView);

                Class<?> bCls = expressField$object.getClass();
                Field    bField = bCls.getDeclaredField("c");
                if (!bField.isAccessible()) {
                    bField.setAccessible(true);
                }
                Object bField$object = bField.get(expressField$object);

                Class<?> oCls = bField$object.getClass()
                        .getSuperclass();
                Field oField = oCls.getDeclaredField("d");
                if (!oField.isAccessible()) {
                    oField.setAccessible(true);
                }

                Object oField$object = oField.get(bField$object);

                Class<?> aCls = oField$object.getClass()
                        .getSuperclass();
                Field distributionField = aCls.getDeclaredField("L");
                if (!distributionField.isAccessible()) {
                    distributionField.setAccessible(true);
                }

                Object object = distributionField.get(oField$object);
                if (object != null) {
                    fillFromJson((JSONObject) object, uai);
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取广点通模板信息流广告信息错误: " + e.getMessage());
                if (AdInfoReflector.needsServerParse(uai)) {
                    AdInfoReflector.extractGdtNativeExpressInfo(expressADView, uai);
                }
                e.printStackTrace();
            }
            // These getters run after the reflective block and outside its try, so they are set
            // whether or not the JSON was found, and interactionType replaces the real_adtype that
            // fillFromJson stored.
            uai.interactionType = expressADView.getBoundData().getAdPatternType();
            uai.ecpm            = expressADView.getBoundData().getECPM();
            uai.ecpmLevel       = expressADView.getBoundData().getECPMLevel();
        }

        BLogger.d("UAD_LOG", "反射获取广点通模板信息流广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "gdt" feed record (slotType 0) from NativeUnifiedADData through a different route
     * from fromGdtDraw: field a two superclasses above the runtime class, then c, then R, to a
     * JSONObject. Pattern type and eCPM come from the public getters afterwards.
     */
    public static UnifiedAdInfo fromGdtFeed(long slotId, String unitId, NativeUnifiedADData data) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "gdt";
        uai.slotType = 0;

        if (data != null) {
            try {
                Class<?> clazz = data.getClass().getSuperclass().getSuperclass();
                Field    a     = clazz.getDeclaredField("a");
                if (!a.isAccessible()) {
                    a.setAccessible(true);
                }
                Object aa = a.get(data);

                Class<?> ccls = aa.getClass();
                Field    cc   = ccls.getDeclaredField("c");
                if (!cc.isAccessible()) {
                    cc.setAccessible(true);
                }
                Object ab = cc.get(aa);

                Class<?> adCls = ab.getClass();
                Field    bField = adCls.getDeclaredField("R");
                if (!bField.isAccessible()) {
                    bField.setAccessible(true);
                }
                Object object = bField.get(ab);
                if (object != null) {
                    fillFromJson((JSONObject) object, uai);
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取广点通信息流广告信息错误: ");
                e.printStackTrace();
            }
            uai.interactionType = data.getAdPatternType();
            uai.ecpm            = data.getECPM();
            uai.ecpmLevel       = data.getECPMLevel();
        }

        BLogger.d("UAD_LOG", "反射获取广点通信息流广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "gdt" reward-video record (slotType 3). It reads field a from two superclasses
     * above, then a, then n (on the class or its parent). From the nested object it reads
     * gdtAdType and demoUrl, then takes the JSON from N, falling back to L when N is null.
     * AdInfoReflector runs after the try, whether or not it failed, when needsServerParse returns
     * true, and eCPM values come from public getters last.
     */
    public static UnifiedAdInfo fromGdtRewardVideo(long slotId, String unitId, RewardVideoAD rewardVideoAD) {
        UnifiedAdInfo uai = new UnifiedAdInfo(slotId, unitId);
        uai.source   = "gdt";
        uai.slotType = 3;

        if (rewardVideoAD != null) {
            try {
                if (rewardVideoAD.getExtraInfo() != null) {
                    uai.requestId = (String) rewardVideoAD.getExtraInfo().get("request_id");
                }

                Class<?> cls             = rewardVideoAD.getClass();
                Field    untiedAdAdapter = cls.getSuperclass().getSuperclass().getDeclaredField("a");
                if (!untiedAdAdapter.isAccessible()) {
                    untiedAdAdapter.setAccessible(true);
                }
                Object untiedAdAdapterField = untiedAdAdapter.get(rewardVideoAD);

                Class<?> aaCls = untiedAdAdapterField.getClass();
                Field    aaField = aaCls.getDeclaredField("a");
                if (!aaField.isAccessible()) {
                    aaField.setAccessible(true);
                }
                Object aaField$object = aaField.get(untiedAdAdapterField);

                Field nField;
                try {
                    nField = aaField$object.getClass().getDeclaredField("n");
                    if (!nField.isAccessible()) {
                        nField.setAccessible(true);
                    }
                } catch (Exception e) {
                    nField = aaField$object.getClass().getSuperclass().getDeclaredField("n");
                    if (!nField.isAccessible()) {
                        nField.setAccessible(true);
                    }
                }

                try {
                    // This reassignment happens inside the try. If a later enum or demo read
                    // fails, the JSON lookup below works on the nested object; if this get itself
                    // fails, it works on the outer one.
                    aaField$object = nField.get(aaField$object);

                    Field gdtAdTypeField = aaField$object.getClass().getDeclaredField("f1");
                    if (!gdtAdTypeField.isAccessible()) {
                        gdtAdTypeField.setAccessible(true);
                    }
                    Enum gdtAdTypeEnum = (Enum) gdtAdTypeField.get(aaField$object);
                    uai.gdtAdType = gdtAdTypeEnum.name();

                    Field demoUrlField = aaField$object.getClass().getDeclaredField("V0");
                    if (!demoUrlField.isAccessible()) {
                        demoUrlField.setAccessible(true);
                    }
                    uai.demoUrl = (String) demoUrlField.get(aaField$object);
                } catch (Exception ignored) {
                }

                Field layoutNField = aaField$object.getClass()
                        .getSuperclass()
                        .getDeclaredField("N");
                if (!layoutNField.isAccessible()) {
                    layoutNField.setAccessible(true);
                }
                JSONObject layoutN = (JSONObject) layoutNField.get(aaField$object);
                // Only a null N triggers the fallback. If L is null as well, fillFromJson receives
                // null and leaves the record unchanged.
                if (layoutN == null) {
                    Field adDataField = aaField$object.getClass()
                            .getSuperclass()
                            .getDeclaredField("L");
                    if (!adDataField.isAccessible()) {
                        adDataField.setAccessible(true);
                    }
                    layoutN = (JSONObject) adDataField.get(aaField$object);
                }
                fillFromJson(layoutN, uai);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取广点通激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }

            if (AdInfoReflector.needsServerParse(uai)) {
                AdInfoReflector.extractGdtRewardVideoInfo(rewardVideoAD, uai);
            }

            uai.ecpm      = rewardVideoAD.getECPM();
            uai.ecpmLevel = rewardVideoAD.getECPMLevel();
        }

        BLogger.d("UAD_LOG", "反射获取广点通激励视频广告信息: " + uai.toString());
        return uai;
    }

    /**
     * Builds a "gdt" splash record (slotType 2) from a SplashAD through field a two superclasses
     * above, then a, a and u, then N on the parent class, to a JSONObject for fillFromJson. A
     * failure anywhere offers the record to AdInfoReflector.extractGdtSplashInfo if
     * needsServerParse returns true.
     */
    public static UnifiedAdInfo fromGdtSplash(long slotId, String unitId, SplashAD csjSplashAd) {
        UnifiedAdInfo unifiedAdInfo = new UnifiedAdInfo(slotId, unitId);

        unifiedAdInfo.source   = "gdt";
        unifiedAdInfo.slotType = 2;

        if (csjSplashAd != null) {
            try {
                Class<?> clazz = csjSplashAd.getClass().getSuperclass().getSuperclass();
                Field    ss    = clazz.getDeclaredField("a");
                if (!ss.isAccessible()) {
                    ss.setAccessible(true);
                }
                Object ssa = ss.get(csjSplashAd);

                Class<?> ssac = ssa.getClass();
                Field sad = ssac.getDeclaredField("a");
                if (!sad.isAccessible()) {
                    sad.setAccessible(true);
                }
                Object adContent = sad.get(ssa);

                Class<?> content = adContent.getClass();
                Field    u       = content.getDeclaredField("a");
                if (!u.isAccessible()) {
                    u.setAccessible(true);
                }
                Object inner = u.get(adContent);

                Class<?> juCale = inner.getClass();
                Field    jus    = juCale.getDeclaredField("u");
                if (!jus.isAccessible()) {
                    jus.setAccessible(true);
                }
                Object juO = jus.get(inner);

                Field adData = juO.getClass().getSuperclass().getDeclaredField("N");
                if (!adData.isAccessible()) {
                    adData.setAccessible(true);
                }
                Object data = adData.get(juO);

                if (data != null) {
                    fillFromJson((JSONObject) data, unifiedAdInfo);
                }
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取广点通开屏广告信息错误: " + e.getMessage());
                if (AdInfoReflector.needsServerParse(unifiedAdInfo)) {
                    AdInfoReflector.extractGdtSplashInfo(csjSplashAd, unifiedAdInfo);
                }
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "反射获取广点通开屏广告信息: " + unifiedAdInfo.toString());
        return unifiedAdInfo;
    }

    /**
     * Refills an existing record from a NativeExpressADView instead of creating one, so uuid,
     * slotId, unitId and requestId stay as the caller set them, while source and slotType are
     * forced to "gdt" and 0. It takes a different path from fromGdtExpress: e, then c, then K on a
     * parent class, then a, then M on a parent class. An outer try absorbs anything else,
     * including a null record, and the same object is returned.
     */
    public static UnifiedAdInfo fillFromGdtExpress(UnifiedAdInfo unifiedAdInfo, NativeExpressADView expressADView) {
        try {
            unifiedAdInfo.source   = "gdt";
            unifiedAdInfo.slotType = 0;

            if (expressADView != null) {
                try {
                    Class<?> expressCls = expressADView.getClass();
                    Field    expressField = expressCls.getDeclaredField("e");
                    if (!expressField.isAccessible()) {
                        expressField.setAccessible(true);
                    }
                    Object expressField$object = expressField.get(expressADView);

                    Class<?> bCls = expressField$object.getClass();
                    Field    bField = bCls.getDeclaredField("c");
                    if (!bField.isAccessible()) {
                        bField.setAccessible(true);
                    }
                    Object bField$object = bField.get(expressField$object);

                    Class<?> oCls = bField$object.getClass()
                            .getSuperclass();
                    Field oField = oCls.getDeclaredField("K");
                    if (!oField.isAccessible()) {
                        oField.setAccessible(true);
                    }

                    Object oField$object = oField.get(bField$object);

                    Class<?> aCls = oField$object.getClass();
                    Field distributionField = aCls.getDeclaredField("a");
                    if (!distributionField.isAccessible()) {
                        distributionField.setAccessible(true);
                    }

                    Object aField$object = distributionField.get(oField$object);
                    Class<?> MCls = aField$object.getClass()
                            .getSuperclass();
                    Field MField = MCls.getDeclaredField("M");
                    if (!MField.isAccessible()) {
                        MField.setAccessible(true);
                    }
                    Object object = MField.get(aField$object);
                    if (object != null) {
                        fillFromJson((JSONObject) object, unifiedAdInfo);
                    }
                } catch (Exception e) {
                    BLogger.e("UAD_LOG", "反射获取广点通的模板信息流广告信息错误: " + e.getMessage());
                    if (AdInfoReflector.needsServerParse(unifiedAdInfo)) {
                        AdInfoReflector.extractGdtNativeExpressInfo(expressADView, unifiedAdInfo);
                    }
                    e.printStackTrace();
                }
                // Outside the inner try but inside the outer one, so an exception from
                // getBoundData is logged by the outer catch instead of escaping to the caller.
                unifiedAdInfo.interactionType = expressADView.getBoundData().getAdPatternType();
                unifiedAdInfo.ecpm            = expressADView.getBoundData().getECPM();
                unifiedAdInfo.ecpmLevel       = expressADView.getBoundData().getECPMLevel();
            }

            BLogger.d("UAD_LOG", "反射获取广点通的模板信息流广告信息: " + unifiedAdInfo.toString());
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "反射获取广点通的模板信息流广告信息异常: " + e.getMessage());
        }
        return unifiedAdInfo;
    }

    // 先在本类查找字段，找不到再查父类
    private static Object getFieldValue(Object source, String fieldName) {
        // Returns null when source is null, when neither the runtime class nor its direct parent
        // declares fieldName (grandparents are never searched), or when get fails. A primitive
        // field comes back boxed, so an int field yields an Integer, which the (int) casts in
        // parseKsInfo rely on. Misses are logged at debug level with stack traces and are never
        // thrown.
        Object result = null;
        if (source != null) {
            Field field = null;
            try {
                field = source.getClass().getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
            } catch (Exception ex) {
                BLogger.d("UAD_LOG", "反射获取快手错误noField：" + ex.getMessage());
                try {
                    field = source.getClass().getSuperclass().getDeclaredField(fieldName);
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                } catch (Exception supEx) {
                    BLogger.d("UAD_LOG", "反射获取快手错误noSupField：" + supEx.getMessage());
                    supEx.printStackTrace();
                }
                ex.printStackTrace();
            }
            try {
                if (field != null) {
                    result = field.get(source);
                }
                // The early return gives the same value as the fall-through below; the second
                // return is reached only after get threw.
                return result;
            } catch (Exception ex) {
                BLogger.d("UAD_LOG", "反射获取快手错误：" + ex.getMessage());
            }
        }
        return result;
    }

    /**
     * 通过反射解析快手的 AdInfo 对象，扩展字段以 JSON 形式写入 bxInfo。
     *
     * @param infoObject
     * @param uai
     */
    private static void parseKsInfo(Object infoObject, UnifiedAdInfo uai) {
        try {
            // Collects extra values such as creativeId, advertiser name and id, photoId and webp
            // cover into a JSONObject that is stored in bxInfo as a string. String.valueOf turns a
            // null field value into the text "null", so a missing value is stored as "null" rather
            // than "".
            JSONObject bxJsonObject = new JSONObject();

            // base info
            Object adBaseInfoObject = getFieldValue(infoObject, "adBaseInfo");
            if (adBaseInfoObject != null) {
                uai.title = String.valueOf(getFieldValue(adBaseInfoObject, "adDescription"));
                uai.packageName = String.valueOf(getFieldValue(adBaseInfoObject, "appPackageName"));
                uai.isApp = !TextUtils.isEmpty(String.valueOf(getFieldValue(adBaseInfoObject, "appPackageName")));
                uai.appName = String.valueOf(getFieldValue(adBaseInfoObject, "appName"));
                // Unboxing a null or non-Integer value throws here. The catch at the end then
                // leaves title, package, isApp and appName already written, while the later fields
                // and bxInfo stay unset.
                uai.interactionType = (int)getFieldValue(adBaseInfoObject, "adOperationType");
                uai.appCategory = String.valueOf(getFieldValue(adBaseInfoObject, "appCategory"));
                bxJsonObject.put("creativeId", String.valueOf(getFieldValue(adBaseInfoObject, "creativeId")));
                bxJsonObject.put("corporationName", String.valueOf(getFieldValue(adBaseInfoObject, "corporationName")));
                uai.appVersion = String.valueOf(getFieldValue(adBaseInfoObject, "appVersion"));
                uai.corporationName = String.valueOf(getFieldValue(adBaseInfoObject, "corporationName"));
                uai.appLogo = String.valueOf(getFieldValue(adBaseInfoObject, "appIconUrl"));
            }
            Object adConversionObject = getFieldValue(infoObject, "adConversionInfo");
            if (adConversionObject != null) {
                uai.link = String.valueOf(getFieldValue(adConversionObject, "appDownloadUrl"));
            }
            Object advertiserInfoObject = getFieldValue(infoObject, "advertiserInfo");
            if (advertiserInfoObject != null) {
                bxJsonObject.put("rawUserName", String.valueOf(getFieldValue(advertiserInfoObject, "rawUserName")));
                bxJsonObject.put("bx_userId", String.valueOf(getFieldValue(advertiserInfoObject, "userId")));
            }
            Object adMaterialInfoObject = getFieldValue(infoObject, "adMaterialInfo");
            if (adMaterialInfoObject != null) {
                // The unchecked cast is not checked at run time; the list is only null-checked and
                // asked for its first element, whose fields are read reflectively.
                List<Object> materialFeatureList = (List<Object>) getFieldValue(adMaterialInfoObject, "materialFeatureList");
                if (materialFeatureList != null && !materialFeatureList.isEmpty()) {
                    Object materialFeature = materialFeatureList.get(0);
                    uai.imgUrl = String.valueOf(getFieldValue(materialFeature, "coverUrl"));
                    uai.videoUrl = String.valueOf(getFieldValue(materialFeature, "materialUrl"));
                    // Like the other (int) casts, this needs a boxed Integer; a duration of 12
                    // becomes 12000.0. If it fails, photoId and webpCoverUrl are never added and
                    // bxInfo is never written.
                    uai.videoDuration = (int)getFieldValue(materialFeature, "videoDuration") * 1000;

                    // bx info
                    bxJsonObject.put("photoId", String.valueOf(getFieldValue(materialFeature, "photoId")));
                    bxJsonObject.put("webpCoverUrl", String.valueOf(getFieldValue(materialFeature, "webpCoverUrl")));
                }
            }
            // Reached only when nothing above threw, so bxInfo is either the complete collected
            // JSON, for example {"creativeId":"…","photoId":"…"}, or left unchanged.
            uai.bxInfo = bxJsonObject.toString();
        } catch (Exception ex) {
            BLogger.e("UAD_LOG", "反射获取快手信息parseKsInfo：" + ex.getMessage());
        }
    }

    /**
     * Parses the JSON ad object the gdt factories reach. desc and button_txt fill title and
     * buttonText. The optional "ext" object supplies package, app name and link; without it isApp
     * becomes false and those three fields are left alone. real_adtype is stored as
     * interactionType and selects how images are collected: 3 joins img_list, 11 joins the img of
     * each materials entry and gathers their txt, and any other value takes a single img. Video
     * URL, duration ×1000 and category follow. A null object changes nothing.
     */
    private static void fillFromJson(JSONObject object, UnifiedAdInfo uai) {
        if (object != null) {
            JSONObject extObject = object.optJSONObject("ext");
            try {
                uai.title = object.optString("desc", "");
                uai.buttonText = object.optString("button_txt", "");
            } catch (Exception ignored) {

            }
            if (extObject != null) {
                uai.packageName = extObject.optString("pkg_name", "");
                uai.isApp = !TextUtils.isEmpty(uai.packageName);
                uai.appName = extObject.optString("appname", "");
                uai.link = extObject.optString("pkgurl", "");
            } else {
                uai.isApp = false;
            }
            try {
                // optString without a default returns "" for a missing key, so a previous
                // corporationName is cleared to "".
                uai.corporationName = object.optString("corporation_name");
            } catch (Exception ignored) {

            }

            int         adtype = object.optInt("real_adtype", 0);
            StringBuilder sb = new StringBuilder();
            uai.interactionType = adtype;
            if (adtype == 3) {
                JSONArray images = object.optJSONArray("img_list");
                if (images != null && images.length() > 0) {
                    // Entries are joined with ";" and none after the last: ["a","b","c"] gives
                    // "a;b;c", and a single entry stays "a". A null or empty array leaves the
                    // builder empty, so imgUrl becomes "".
                    for (int i = 0; i < images.length(); i++) {
                        String logoUrl = images.optString(i);
                        sb.append(logoUrl);
                        // 多张图片以分号分隔
                        if (!(images.length() == 1 || i == images.length() - 1)) {
                            sb.append(";");
                        }
                    }
                }
            } else if (adtype == 11) {
                JSONArray          jsonArray = object.optJSONArray("materials");
                JSONObject         temp ;
                StringBuilder sbia = new StringBuilder();
                if (jsonArray != null && jsonArray.length() > 0) {
                    // A separator is added only once the builder already holds text. Entries with
                    // img "x" and "y" give "x;y", but if the first img is "", the result is just
                    // "y" with no leading ";". Entries that are not objects are skipped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        temp = jsonArray.optJSONObject(i);
                        if (temp != null) {
                            sbia.append(temp.optString("txt"));
                            // 多张图片以分号分隔
                            if (sb.length() > 0) {
                                sb.append(";");
                            }
                            sb.append(temp.optString("img"));
                        }
                    }
                }
                // The material texts are concatenated with no separator, so txt "A" and "B" give
                // "AB". They become the title only when desc was missing or empty.
                if (TextUtils.isEmpty(uai.title)){
                    // 没有 desc 时用 materials 的文字作为标题
                    uai.title = sbia.toString();
                }
            } else {
                sb.append(object.optString("img", ""));
            }
            uai.imgUrl = sb.toString();
            uai.videoUrl = object.optString("video", "");
            // Read as a number with default 0 and scaled on the next line, so 30 becomes 30000.0
            // and a missing key stays 0.0.
            uai.videoDuration = object.optDouble("video_duration", 0);
            uai.videoDuration = uai.videoDuration * 1000;
            uai.appCategory = object.optString("appcategoryname");
        }
    }

    /**
     * Builds the JSON summary used in the debug logs. It holds a subset of fields, some under
     * renamed keys (img, video, valid_time, wf_sort, bx_info, demo_url, gdt_ad_type).
     * JSONObject.put with a null value removes the key, so null fields such as bxInfo or gdtAdType
     * are simply absent. A NaN or infinite videoDuration makes put throw JSONException; the catch
     * then stops filling, and the keys after it are missing from the returned string.
     */
    @Override
    public final String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("slotId", slotId);
            object.put("source", source);
            object.put("appId", appId);
            object.put("unitId", unitId);
            object.put("uuid", uuid);
            object.put("origin", origin);
            object.put("appInfo", appInfo);
            object.put("webInfo", webInfo);
            object.put("title", title);
            object.put("link", link);
            object.put("packageName", packageName);
            object.put("appName", appName);
            object.put("isApp", isApp);
            object.put("img", imgUrl);
            object.put("video", videoUrl);
            object.put("videoDuration", videoDuration);
            object.put("cpm", cpm);
            object.put("valid_time", validTime);
            object.put("wf_sort", wfSort);
            object.put("bx_info", bxInfo);
            object.put("demo_url", demoUrl);
            object.put("gdt_ad_type", gdtAdType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
