package com.elravo.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elravo.baseutil.NumberUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.UrlUtil;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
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
        return StringUtil.isNotEmpty(assetId) ? assetId : buildAdKey(product);
    }

    public static String buildAdKey(AdnProduct product) {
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

    public static double extractPrice(JSONObject json) {
        return json == null ? -1 : json.optDouble("price", -1);
    }

    public static double extractPriceFromMap(Map<String, String> map) {
        return map == null ? -1 : NumberUtils.parseDouble(map.get("price"), -1);
    }

    public static int getOpenAppType(String slotKey) {
        return AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(slotKey, "hc_open_app_type", 0);
    }

    /**
     * 价格打点：广告价格、ADN 底价及价格系数
     */
    public static Map<String, String> buildPriceStatMap(BaseAdnAdapter adapter, String action, double price) {
        Map<String, String> map = new HashMap<>();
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
        return "1".equals(UrlUtil.getUrlParam(url, "skip_jump"));
    }
}
