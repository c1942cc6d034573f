/*
 * Static helpers used across ADN adapters: ADN id checks, ad keys, adapter filtering, APK install,
 * price parsing and price stat maps, click areas, link checks, device info, the scene name, and
 * price encryption with the HuichuanConfig app secret. They share no state. The helpers that read
 * config go through the request's or the global ad context.
 */
package com.elravo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.UrlUtil;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.NoahAdContext;
import com.elravo.sdk.service.AdContextProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdnUtils {

    /** 汇川（含品牌、默认、XSS）的 adn id **/
    public static boolean isHcAd(int adnId) {
        // isHcAdn accepts only 1, so it matches a subset of the ids accepted here.
        return adnId == 1 || adnId == 14 || adnId == 15 || adnId == 16;
    }

    /** 汇川 SDK 本身的 adn id **/
    public static boolean isHcAdn(int adnId) {
        return adnId == 1;
    }

    /**
     * 广告的唯一标识：有素材 id 用素材 id，否则由广告内容生成
     */
    public static Object resolveAdValue(AdnProduct product) {
        String assetId = product.getAssetId();
        // Either branch returns a String: the asset id when it is non-empty, otherwise the key
        // built from content.
        return StringUtil.isNotEmpty(assetId) ? assetId : buildAdKey(product);
    }

    public static String buildAdKey(AdnProduct product) {
        // Null fields join as "null". Ads with the same ADN, title, description and cover URLs get
        // the same key, for example "7_" followed by the hex hash.
        String content = product.getTitle() + "|" + product.getDescription() + "|" + product.getCoverUrls();
        return product.getAdnId() + "_" + Integer.toHexString(content.hashCode());
    }

    /**
     * 去掉空的和加载出错的广告
     */
    public static void filterAdapters(AdRequest adRequest, List<BaseAdnAdapter> adapters) {
        if (adapters == null) {
            return;
        }
        Iterator<BaseAdnAdapter> iterator = adapters.iterator();
        while (iterator.hasNext()) {
            BaseAdnAdapter adapter = iterator.next();
            if (adapter == null || adapter.getErrorCode() != 0) {
                iterator.remove();
            }
        }
    }

    public static boolean installApk(Context context, String filePath) {
        // A missing context, an empty path or a file that does not exist fails early. Any
        // exception from starting the activity also gives false.
        if (context == null || StringUtil.isEmpty(filePath) || !new File(filePath).exists()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 统计用的广告类型码：请求方类型，未知时为 -1 **/
    public static int toAdTypeCode(int adCallerType) {
        return adCallerType > 0 ? adCallerType : -1;
    }

    /**
     * A null object or a missing "price" key gives -1. buildPriceStatMap turns a -1 price into an
     * empty map.
     */
    public static double extractPrice(JSONObject json) {
        return json == null ? -1 : json.optDouble("price", -1);
    }

    public static double extractPriceFromMap(Map<String, String> map) {
        return map == null ? -1 : NumberUtils.parseDouble(map.get("price"), -1);
    }

    public static int getOpenAppType(String slotKey) {
        // The slot's "hc_open_app_type" server config value, with 0 when it is unset.
        return AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(slotKey, "hc_open_app_type", 0);
    }

    /**
     * 价格打点：广告价格、ADN 底价及价格系数
     */
    public static Map<String, String> buildPriceStatMap(BaseAdnAdapter adapter, String action, double price) {
        Map<String, String> map = new HashMap<>();
        // With no adapter or a negative price, the map comes back empty and non-null, so callers
        // can always merge it.
        if (adapter == null || price < 0) {
            return map;
        }
        map.put("price", String.valueOf(price));
        map.put("adn_floor_price", String.valueOf(adapter.getAdnInfo().getFloorPrice()));
        map.put("price_ratio", String.valueOf(adapter.getAdnInfo().getPriceRatio()));
        return map;
    }

    /**
     * 点击区域：1 素材内点击，2 素材内滑动，3 拓展点击区域；其他返回 -1
     */
    public static int getClickAreaValue(int clickAction) {
        return clickAction >= 1 && clickAction <= 3 ? clickAction : -1;
    }

    /** 调起链接是否声明了跳过调起打点 **/
    public static boolean isMarketUrl(String url) {
        String scheme = StringUtil.isEmpty(url) ? null : Uri.parse(url).getScheme();
        return scheme != null && scheme.toLowerCase().contains("market");
    }

    public static boolean isSkipJump(String url) {
        // True only when the URL's skip_jump parameter is exactly "1".
        return "1".equals(UrlUtil.getUrlParam(url, "skip_jump"));
    }

    /**
     * 设备信息（字段名同汇川请求的 ad_device_info）：机型、品牌、系统及版本、屏幕宽高
     */
    public static Map<String, String> getDeviceInfo(NoahAdContext adContext) {
        Map<String, String> info = new HashMap<>();
        info.put("device", Build.MODEL);
        info.put("brand", Build.BRAND);
        info.put("os", "android");
        info.put("osv", Build.VERSION.RELEASE);
        Context context = adContext == null ? null : adContext.getAppContext();
        // Screen width and height are added only when the context has an app context. The model,
        // brand and OS fields are always present.
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            info.put("sw", String.valueOf(metrics.widthPixels));
            info.put("sh", String.valueOf(metrics.heightPixels));
        }
        return info;
    }

    /**
     * 媒体当前的场景名，由媒体的公共参数 app_scene_name 提供
     */
    public static String getSceneName(NoahAdContext adContext) {
        Object sceneName = NoahAdContext.getAppCommonParam("app_scene_name");
        // A missing parameter gives "". Any other value is turned into a string with
        // String.valueOf.
        return sceneName == null ? "" : String.valueOf(sceneName);
    }

    /**
     * 是否用 sdk 二价替换汇川链接中的价格宏：adn 配置 hc_url_replace_sdk_price 打开且有加密密钥
     */
    public static boolean canReplacePrice(AdRequest adRequest, int adnId) {
        ConfigStore serverConfig = adRequest.getAdContext().getServerConfig();
        // A missing server config gives false. The per-ADN switch defaults to 1, so it is on
        // unless config sets another value, and an app secret must also be present.
        return serverConfig != null
                && serverConfig.getAdnInt(adRequest.getSlotKey(), adnId, "hc_url_replace_sdk_price", 1) == 1
                && StringUtil.isNotEmpty(HuichuanConfig.getAppSecret());
    }

    /**
     * 加密价格：以汇川 appSecret 异或后做 url safe 的 Base64
     */
    public static String encryptPrice(int price) {
        byte[] encoded = CommonUtils.xorEncode(String.valueOf(price), HuichuanConfig.getAppSecret());
        // The flags give the URL-safe alphabet with no line breaks and no '=' padding, so the
        // result can be put into a link as is.
        return Base64.encodeToString(encoded, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
