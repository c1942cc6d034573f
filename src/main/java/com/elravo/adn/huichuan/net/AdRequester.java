/*
 * Builds a BidRequest from the slot, the request info and the global HuichuanConfig, encodes it as
 * UTF-8 JSON and posts it to adServerUrl. The post uses the slot's headers and timeout. In the
 * HTTP listener, a status outside 2xx or an unparsable body is sent back into onError, so logging
 * and the failure callback behave the same as for a transport error. A good answer reaches
 * onSuccess together with its raw text.
 */
package com.elravo.adn.huichuan.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.elravo.adn.base.net.ResponseCallback;
import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.data.BidRequest;
import com.elravo.adn.huichuan.utils.HuaweiUtils;
import com.elravo.adn.huichuan.utils.http.HttpListener;
import com.elravo.adn.huichuan.utils.http.HttpManager;
import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.api.RequestInfo;
import com.elravo.sdk.business.engine.NoahAdContext;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Sends a slot's ad request to the Huichuan ad server: a {@link BidRequest} made from the slot, the request info
 * and the {@link HuichuanConfig} the SDK set up, posted as JSON through {@link HttpManager}; the answer is parsed
 * into an {@link AdResponse}. The callback gets the response with the raw answer, or the error with its message.
 * An empty answer is handed on as a null response.
 */
public class AdRequester {

    private static final String TAG = "HCAdRequester";
    /**
     * The same charset encodes the request body and decodes the answer.
     */
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static final String PROTOCOL_VERSION = "1";

    /** The ad server's request address; a run points it at its own server. */
    public static String adServerUrl = "https://huichuan.ad.example/nativead/bid";

    public static void requestAd(HCAdSlot adSlot, RequestInfo requestInfo, ResponseCallback<AdResponse> callback) {
        // The short form turns off error logging, uses the slot's own app name and sends no custom
        // params.
        requestAdAsync(adSlot, requestInfo, false, adSlot == null ? null : adSlot.getAppName(), null, callback);
    }

    /**
     * @param enableErrorLog logs the request's failure
     * @param appName        the app name the request names, else the configured one
     * @param customParams   extra key/values sent in the request's ext_info
     */
    public static void requestAdAsync(final HCAdSlot adSlot, RequestInfo requestInfo, final boolean enableErrorLog,
                                      String appName, Map<String, String> customParams,
                                      final ResponseCallback<AdResponse> callback) {
        BidRequest bidRequest = buildBidRequest(adSlot, requestInfo, appName, customParams);
        byte[] body = JSON.toJSONString(bidRequest).getBytes(UTF_8);
        Map<String, String> headers = new HashMap<>();
        // Slot headers are copied first, so the Content-Type put next replaces any slot header
        // with exactly that key.
        if (adSlot.getHeaders() != null) {
            headers.putAll(adSlot.getHeaders());
        }
        headers.put("Content-Type", "application/json; charset=utf-8");
        HttpManager.post(adServerUrl, adSlot.getTimeout(), headers, body, new HttpListener() {
            @Override
            public void onError(Throwable e, String errorMessage) {
                // the request error wraps what broke the connection (a timeout, for one)
                Throwable cause = e != null && e.getCause() != null ? e.getCause() : e;
                // Logging depends on the flag, but the callback is called either way.
                if (enableErrorLog) {
                    HcLog.e(TAG, "request failed, slotId=" + adSlot.getSlotId() + ": " + errorMessage + " " + cause);
                }
                // With a null callback, failures and answers are dropped after logging.
                if (callback != null) {
                    callback.onFailure(cause, errorMessage);
                }
            }

            @Override
            public void onBodyReceived(int statusCode, byte[] data, int length) {
                // Only the first length bytes are decoded; a null body becomes empty text.
                String text = data == null ? "" : new String(data, 0, length, UTF_8);
                // For example, status 404 becomes an IOException "HTTP 404" with message "HTTP
                // 404: " plus the body; that exception has no cause, so it is passed on as it is.
                if (statusCode < 200 || statusCode >= 300) {
                    onError(new IOException("HTTP " + statusCode), "HTTP " + statusCode + ": " + text);
                    return;
                }
                AdResponse response;
                try {
                    // An empty or whitespace-only body gives a null response that still goes to
                    // onSuccess. A RuntimeException from parsing goes to onError instead, which
                    // hands on that exception's cause when it has one.
                    response = TextUtils.isEmpty(text.trim()) ? null : JSON.parseObject(text, AdResponse.class);
                } catch (RuntimeException e) {
                    onError(e, "bad response: " + e.getMessage());
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(response, text);
                }
            }
        });
    }

    static BidRequest buildBidRequest(HCAdSlot adSlot, RequestInfo requestInfo, String appName,
                                      Map<String, String> customParams) {
        // When the config has no app context, the screen size, network access and Huawei version
        // fields stay unset.
        Context context = HuichuanConfig.getAppContext();
        BidRequest request = new BidRequest();
        request.protocolVersion = PROTOCOL_VERSION;

        BidRequest.AppInfo appInfo = new BidRequest.AppInfo();
        appInfo.pkgName = HuichuanConfig.getPackageName();
        // An empty or null appName falls back to the configured app name.
        appInfo.appName = TextUtils.isEmpty(appName) ? HuichuanConfig.getAppName() : appName;
        appInfo.pkgVer = HuichuanConfig.getAppVersionName();
        appInfo.userAgent = HuichuanConfig.getAppIdentifier();
        appInfo.fromSource = HuichuanConfig.getSdkChannel();
        appInfo.sdkVersion = NoahAdContext.SDK_VERSION;
        appInfo.language = Locale.getDefault().getLanguage();
        appInfo.appCountry = Locale.getDefault().getCountry();
        appInfo.timezone = TimeZone.getDefault().getID();
        request.appInfo = appInfo;

        BidRequest.DeviceInfo deviceInfo = new BidRequest.DeviceInfo();
        HuichuanConfig.OaidProvider oaidProvider = HuichuanConfig.getOaidProvider();
        // An OAID provider, when set, wins over the statically configured OAID.
        deviceInfo.oaid = oaidProvider != null ? oaidProvider.getOAID() : HuichuanConfig.getOAID();
        deviceInfo.device = Build.MODEL;
        deviceInfo.brand = Build.BRAND;
        deviceInfo.osName = HuichuanConfig.getOsType();
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.clientPlatform = HuichuanConfig.getPlatformCode();
        if (context != null) {
            deviceInfo.screenWidth = String.valueOf(CommonUtils.getScreenWidth(context));
            deviceInfo.screenHeight = String.valueOf(CommonUtils.getScreenHeight(context));
            deviceInfo.networkAccess = String.valueOf(CommonUtils.getNetworkType(context));
            deviceInfo.agVersion = HuaweiUtils.getAppMarketVersionCode(context);
            deviceInfo.hmsCoreVersion = HuaweiUtils.getHwIdVersionCode(context);
        }
        request.deviceInfo = deviceInfo;

        HuichuanConfig.LocationProvider locationProvider = HuichuanConfig.getLocationProvider();
        BidRequest.GpsInfo gpsInfo = new BidRequest.GpsInfo();
        gpsInfo.amapCode = HuichuanConfig.getAmapCode();
        if (locationProvider != null) {
            gpsInfo.longitude = locationProvider.getLongitude();
            gpsInfo.latitude = locationProvider.getLatitude();
            // The network type is filled only when a location provider is set, just like the
            // coordinates.
            deviceInfo.networkType = locationProvider.getNx();
        }
        request.gpsInfo = gpsInfo;

        BidRequest.AdPosInfo posInfo = new BidRequest.AdPosInfo();
        posInfo.slotId = adSlot.getSlotId();
        // The slot's max count wins when positive, else the request count when positive, else 1.
        // For example, max count 0 and request count 3 give "3", and both 0 give "1".
        int count = adSlot.getMaxCount() > 0 ? adSlot.getMaxCount()
                : requestInfo != null && requestInfo.requestCount > 0 ? requestInfo.requestCount : 1;
        posInfo.reqCnt = String.valueOf(count);
        // Width and height are sent only when positive; otherwise they stay unset.
        if (requestInfo != null && requestInfo.requestImageWidth > 0) {
            posInfo.adWidth = String.valueOf(requestInfo.requestImageWidth);
        }
        if (adSlot.getHeight() > 0) {
            posInfo.adHeight = String.valueOf(adSlot.getHeight());
        }
        posInfo.supportFurl = "1";
        posInfo.supportCurl = "1";
        posInfo.supportVurl = "1";
        // Each request carries exactly one ad position, the one for this slot.
        request.adPosInfos = Collections.singletonList(posInfo);

        List<BidRequest.KeyValue> extInfo = new ArrayList<>();
        // ext_info lists the app params, then the custom params, then extra_data. Keys are not
        // merged, so a key repeated across these sources is sent once for each.
        addExtInfo(extInfo, requestInfo == null ? null : requestInfo.appParams);
        addExtInfo(extInfo, customParams);
        if (!TextUtils.isEmpty(adSlot.getExtraData())) {
            addExtInfo(extInfo, Collections.singletonMap("extra_data", adSlot.getExtraData()));
        }
        request.extInfo = extInfo;
        return request;
    }

    /**
     * A null map adds nothing; entries are appended in the map's own iteration order.
     */
    private static void addExtInfo(List<BidRequest.KeyValue> extInfo, Map<String, String> params) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            BidRequest.KeyValue keyValue = new BidRequest.KeyValue();
            keyValue.key = entry.getKey();
            keyValue.value = entry.getValue();
            extInfo.add(keyValue);
        }
    }
}
