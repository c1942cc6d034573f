package com.lannevel.union.sdk.ad;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.RfxEntity;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdInfoReflector {

    public static UnifiedAdInfo extractCsjSplashInfo(CSJSplashAd csjSplashAd, UnifiedAdInfo unifiedAdInfo) {
        if (csjSplashAd != null) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfxEntity();
                if (rfxEntity == null) {
                    return unifiedAdInfo;
                }
                int superClassIndexDepth = rfxEntity.getTt().getSh().oj_l;
                int superClassIndexDepth2 = rfxEntity.getTt().getSh().oj2_l;
                int superClassIndexDepth3 = rfxEntity.getTt().getSh().oj3_l;
                String realAdVarName = rfxEntity.getTt().getSh().oj;
                String adx2VarName = rfxEntity.getTt().getSh().oj2;
                String adx3VarName = rfxEntity.getTt().getSh().oj3;
                // 反射失败时保留已取到的那一层对象
                Object origin = null;
                try {
                    Class<?> cSJSplashAdImplClass = csjSplashAd.getClass();
                    for (int i = 0; i < superClassIndexDepth; i++) {
                        cSJSplashAdImplClass = cSJSplashAdImplClass.getSuperclass();
                        if (cSJSplashAdImplClass == null) {
                            break;
                        }
                    }
                    if (cSJSplashAdImplClass != null) {
                        Field realAd = cSJSplashAdImplClass.getDeclaredField(realAdVarName);
                        realAd.setAccessible(true);
                        origin = realAd.get(csjSplashAd);
                        if (!TextUtils.isEmpty(adx2VarName)) {
                            Class<?> reflectedAdClass = origin.getClass();
                            for (int i = 0; i < superClassIndexDepth2; i++) {
                                reflectedAdClass = reflectedAdClass.getSuperclass();
                                if (reflectedAdClass == null) {
                                    break;
                                }
                            }
                            if (reflectedAdClass != null) {
                                Field adxField = reflectedAdClass.getDeclaredField(adx2VarName);
                                adxField.setAccessible(true);
                                origin = adxField.get(origin);
                                if (!TextUtils.isEmpty(adx3VarName)) {
                                    Class<?> reflectedAdClass2 = origin.getClass();
                                    for (int i = 0; i < superClassIndexDepth3; i++) {
                                        reflectedAdClass2 = reflectedAdClass2.getSuperclass();
                                        if (reflectedAdClass2 == null) {
                                            break;
                                        }
                                    }
                                    if (reflectedAdClass2 != null) {
                                        Field adxField20 = reflectedAdClass2.getDeclaredField(adx3VarName);
                                        adxField20.setAccessible(true);
                                        origin = adxField20.get(origin);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fillFromReflectedObject(origin, unifiedAdInfo, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "通过服务器字段反射获取头条开屏广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }
        unifiedAdInfo.loadState = 1;
        // 信息不全时补充解析
        if(AdInfoReflector2.isServerParseNeeded(unifiedAdInfo)){
            AdInfoReflector2.parseSplashAd(csjSplashAd, unifiedAdInfo);
        }
        BLogger.d("UAD_LOG", "通过服务器字段反射获取头条开屏广告信息: " + unifiedAdInfo.toString());
        return unifiedAdInfo;
    }

    public static UnifiedAdInfo extractTtFullScreenInfo(TTFullScreenVideoAd ttFullScreenVideoAd, UnifiedAdInfo unifiedAdInfo) {
        if (ttFullScreenVideoAd != null) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfxEntity();
                if (rfxEntity == null) {
                    return unifiedAdInfo;
                }
                int superClassIndexDepth = rfxEntity.getTt().getFl().oj_l;
                int superClassIndexDepth2 = rfxEntity.getTt().getFl().oj2_l;
                int superClassIndexDepth3 = rfxEntity.getTt().getFl().oj3_l;
                String realAdVarName = rfxEntity.getTt().getFl().oj;
                String adx2VarName = rfxEntity.getTt().getFl().oj2;
                String adx3VarName = rfxEntity.getTt().getFl().oj3;
                Object origin = null;
                try {
                    Class<?> ttFullVideoAdClass = ttFullScreenVideoAd.getClass();
                    for (int i = 0; i < superClassIndexDepth; i++) {
                        ttFullVideoAdClass = ttFullVideoAdClass.getSuperclass();
                        if (ttFullVideoAdClass == null) {
                            break;
                        }
                    }
                    if (ttFullVideoAdClass != null) {
                        Field realAd = ttFullVideoAdClass.getDeclaredField(realAdVarName);
                        realAd.setAccessible(true);
                        origin = realAd.get(ttFullScreenVideoAd);
                        if (!TextUtils.isEmpty(adx2VarName)) {
                            Class<?> reflectedAdClass = origin.getClass();
                            for (int i = 0; i < superClassIndexDepth2; i++) {
                                reflectedAdClass = reflectedAdClass.getSuperclass();
                                if (reflectedAdClass == null) {
                                    break;
                                }
                            }
                            if (reflectedAdClass != null) {
                                Field adxField = reflectedAdClass.getDeclaredField(adx2VarName);
                                adxField.setAccessible(true);
                                origin = adxField.get(origin);
                                if (!TextUtils.isEmpty(adx3VarName)) {
                                    Class<?> realAd3 = origin.getClass();
                                    for (int i = 0; i < superClassIndexDepth3; i++) {
                                        realAd3 = realAd3.getSuperclass();
                                        if (realAd3 == null) {
                                            break;
                                        }
                                    }
                                    if (realAd3 != null) {
                                        Field adxField30 = realAd3.getDeclaredField(adx3VarName);
                                        adxField30.setAccessible(true);
                                        origin = adxField30.get(origin);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fillFromReflectedObject(origin, unifiedAdInfo, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "通过服务器字段反射获取头条全屏视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
            BLogger.d("UAD_LOG", "服务器字段反射获取头条全屏视频广告信息: " + unifiedAdInfo.toString());
            unifiedAdInfo.loadState = 1;
            // 信息不全时补充解析
            if(AdInfoReflector2.isServerParseNeeded(unifiedAdInfo)){
                AdInfoReflector2.parseFullScreenVideoAd(ttFullScreenVideoAd, unifiedAdInfo);
            }
        }
        return unifiedAdInfo;
    }


    public static UnifiedAdInfo extractTtNativeExpressInfo(TTNativeExpressAd tTNativeExpressAd, UnifiedAdInfo unifiedAdInfo) {
        if (tTNativeExpressAd != null) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfxEntity();
                if (rfxEntity == null) {
                    return unifiedAdInfo;
                }
                Object origin = null;
                try {
                    Field field = tTNativeExpressAd.getClass().getDeclaredField(rfxEntity.getTt().getNfd().oj);
                    field.setAccessible(true);
                    origin = field.get(null);
                } catch (Exception e) {
                    BLogger.e("UAD_LOG", "catch e: " + e.getMessage());
                    try {
                        Field realAdField = tTNativeExpressAd.getClass().getDeclaredField(rfxEntity.getTt().getNfd().oj);
                        realAdField.setAccessible(true);
                        origin = realAdField.get(tTNativeExpressAd);

                        Class<?> bannerAdExpressClass = origin.getClass();
                        Field vroamField = bannerAdExpressClass.getSuperclass().getSuperclass().getDeclaredField(rfxEntity.getTt().getNfd().oj2);
                        vroamField.setAccessible(true);
                        origin = vroamField.get(origin);

                    } catch (Exception ex) {
                        BLogger.e("UAD_LOG", "catch ee: " + ex.getMessage());
                    }
                }

                fillFromReflectedObject(origin, unifiedAdInfo, rfxEntity);
                unifiedAdInfo.loadState = 1;
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射获取头条模版广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
            if(AdInfoReflector2.isServerParseNeeded(unifiedAdInfo)){
                AdInfoReflector2.parseNativeExpressAd(tTNativeExpressAd, unifiedAdInfo);
            }
        }
        BLogger.d("UAD_LOG", "反射获取头条模版广告信息: " + unifiedAdInfo.toString());
        return unifiedAdInfo;
    }

    public static UnifiedAdInfo extractTtRewardVideoInfo(TTRewardVideoAd ttRewardVideoAd, UnifiedAdInfo unifiedAdInfo) {
        if (ttRewardVideoAd != null) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfxEntity();
                if (rfxEntity == null) {
                    return unifiedAdInfo;
                }
                int superClassIndexDepth = rfxEntity.getTt().getRd().oj_l;
                int superClassIndexDepth2 = rfxEntity.getTt().getRd().oj2_l;
                int superClassIndexDepth3 = rfxEntity.getTt().getRd().oj3_l;
                String realAdVarName = rfxEntity.getTt().getRd().oj;
                String adxVarName2 = rfxEntity.getTt().getRd().oj2;
                String adx3VarName = rfxEntity.getTt().getRd().oj3;
                Object origin = null;
                try {
                    Class<?> realAdClass = ttRewardVideoAd.getClass();
                    for (int i = 0; i < superClassIndexDepth; i++) {
                        realAdClass = realAdClass.getSuperclass();
                        if (realAdClass == null) {
                            break;
                        }
                    }
                    if (realAdClass != null) {
                        Field realAd = realAdClass.getDeclaredField(realAdVarName);
                        realAd.setAccessible(true);
                        origin = realAd.get(ttRewardVideoAd);

                        if (!TextUtils.isEmpty(adxVarName2)) {
                            Class<?> reflectedAdClass = origin.getClass();
                            for (int i = 0; i < superClassIndexDepth2; i++) {
                                reflectedAdClass = reflectedAdClass.getSuperclass();
                                if (reflectedAdClass == null) {
                                    break;
                                }
                            }
                            if (reflectedAdClass != null) {
                                Field adxField = reflectedAdClass.getDeclaredField(adxVarName2);
                                adxField.setAccessible(true);
                                origin = adxField.get(origin);

                                if (!TextUtils.isEmpty(adx3VarName)) {
                                    Class<?> reflectedAdClass2 = origin.getClass();
                                    for (int i = 0; i < superClassIndexDepth3; i++) {
                                        reflectedAdClass2 = reflectedAdClass2.getSuperclass();
                                        if (reflectedAdClass2 == null) {
                                            break;
                                        }
                                    }
                                    if (reflectedAdClass2 != null) {
                                        Field adxField3 = reflectedAdClass2.getDeclaredField(adx3VarName);
                                        adxField3.setAccessible(true);
                                        origin = adxField3.get(origin);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                fillFromReflectedObject(origin, unifiedAdInfo, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "通过服务器字段反射1获取头条激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }
        BLogger.d("UAD_LOG", "通过服务器字段反射获取头条激励视频广告信息: " + unifiedAdInfo.toString());
        unifiedAdInfo.loadState = 1;
        // 信息不全时补充解析
        if(AdInfoReflector2.isServerParseNeeded(unifiedAdInfo)){
            AdInfoReflector2.parseRewardVideoAd(ttRewardVideoAd, unifiedAdInfo);
        }

        return unifiedAdInfo;
    }


    public static UnifiedAdInfo extractGdtInterstitialInfo(UnifiedInterstitialAD unifiedInterstitialAD, UnifiedAdInfo unifiedAdInfo, boolean isFirstLayer) {
        if (unifiedInterstitialAD != null) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfxEntity();
                if (rfxEntity == null || rfxEntity.getGdt() == null) {
                    return unifiedAdInfo;
                }
                if (isFirstLayer && rfxEntity.getGdt().getFl() != null && rfxEntity.getGdt().getFl().getOj() != null) {
                    BLogger.d("UAD_LOG", "开启服务器gdt插屏全屏反射解析");
                    RfxEntity.GdtBean.FlBean.OjBean oj = rfxEntity.getGdt().getFl().getOj();
                    Field realAdField = unifiedInterstitialAD.getClass().getSuperclass().getSuperclass().getDeclaredField(oj.getL1());
                    realAdField.setAccessible(true);
                    Object realAd = realAdField.get(unifiedInterstitialAD);

                    Field realAdDataField = realAd.getClass().getDeclaredField(oj.getL2());
                    realAdDataField.setAccessible(true);
                    realAd = realAdDataField.get(realAd);

                    Field realAdDataField2 = realAd.getClass().getDeclaredField(oj.getL3());
                    realAdDataField2.setAccessible(true);
                    realAd = realAdDataField2.get(realAd);

                    Field realAdDataField3 = realAd.getClass().getSuperclass().getDeclaredField(oj.getL4());
                    realAdDataField3.setAccessible(true);
                    realAd = realAdDataField3.get(realAd);

                    Field realAdDataField4 = realAd.getClass().getDeclaredField(oj.getL5());
                    realAdDataField4.setAccessible(true);
                    realAd = realAdDataField4.get(realAd);

                    Field realAdDataField5;
                    try {
                        realAdDataField5 = realAd.getClass().getSuperclass().getDeclaredField(oj.getL6());
                        realAdDataField5.setAccessible(true);
                    } catch (Exception ee){
                        BLogger.e("UAD_LOG", "反射获取广点通全屏视频广告信息错误 ee");
                        realAdDataField5 = realAd.getClass().getDeclaredField(oj.getL7());
                        realAdDataField5.setAccessible(true);
                    }
                    realAd = realAdDataField5.get(realAd);
                    JSONObject originObj = (JSONObject) realAd;

                    fillFromJsonObject(originObj, unifiedAdInfo, rfxEntity);
                }

            } catch (Exception e) {
                BLogger.e("UAD_LOG", "服务器反射获取广点通插屏广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }

        BLogger.d("UAD_LOG", "服务器反射获取广点通插屏广告信息: " + unifiedAdInfo.toString());
        return unifiedAdInfo;
    }

    public static UnifiedAdInfo extractGdtNativeExpressInfo(NativeExpressADView nativeExpressADView, UnifiedAdInfo unifiedAdInfo) {
        if (nativeExpressADView != null) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfxEntity();
                if (rfxEntity == null || rfxEntity.getGdt() == null || rfxEntity.getGdt().getEfd() == null || rfxEntity.getGdt().getEfd().getOj() == null) {
                    return unifiedAdInfo;
                }
                BLogger.d("UAD_LOG", "开启服务器gdt反射解析信息流");
                RfxEntity.GdtBean.EfdBean.OjBean oj = rfxEntity.getGdt().getEfd().getOj();

                Field realAdField = nativeExpressADView.getClass().getDeclaredField(oj.getL1());
                realAdField.setAccessible(true);
                Object realAd = realAdField.get(nativeExpressADView);

                Field realAdDataField = realAd.getClass().getDeclaredField(oj.getL2());
                realAdDataField.setAccessible(true);
                realAd = realAdDataField.get(realAd);

                Field realAdDataField2 = realAd.getClass().getDeclaredField(oj.getL3());
                realAdDataField2.setAccessible(true);
                realAd = realAdDataField2.get(realAd);

                Field realAdDataField3 = realAd.getClass().getSuperclass().getDeclaredField(oj.getL4());
                realAdDataField3.setAccessible(true);
                realAd = realAdDataField3.get(realAd);
                JSONObject originObj = (JSONObject) realAd;
                fillFromJsonObject(originObj, unifiedAdInfo, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "服务器反射获取广点通信息流广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }
        BLogger.d("UAD_LOG", "服务器反射获取广点通信息流视频广告信息: " + unifiedAdInfo.toString());
        return unifiedAdInfo;
    }

    public static UnifiedAdInfo extractGdtRewardVideoInfo(RewardVideoAD rewardVideoAD, UnifiedAdInfo unifiedAdInfo) {
        if (rewardVideoAD != null) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfxEntity();
                if (rfxEntity == null || rfxEntity.getGdt() == null || rfxEntity.getGdt().getRd() == null || rfxEntity.getGdt().getRd().getOj() == null) {
                    return unifiedAdInfo;
                }
                BLogger.d("UAD_LOG", "开启服务器gdt反射解析");
                rfxEntity.getGdt().getRd().getOj();
                int superClassIndexDepth = rfxEntity.getGdt().getRd().getOj().getL1_l();
                int superClassIndexDepth2 = rfxEntity.getGdt().getRd().getOj().getL2_l();
                int superClassIndexDepth3 = rfxEntity.getGdt().getRd().getOj().getL3_l();
                int superClassIndexDepth4 = rfxEntity.getGdt().getRd().getOj().getL4_l();
                String l1 = rfxEntity.getGdt().getRd().getOj().getL1();
                String l2 = rfxEntity.getGdt().getRd().getOj().getL2();
                String l3 = rfxEntity.getGdt().getRd().getOj().getL3();
                String l4 = rfxEntity.getGdt().getRd().getOj().getL4();
                // 反射失败时保留已取到的那一层对象
                Object origin = null;
                try {
                    Class<?> realAdClass = rewardVideoAD.getClass();
                    for (int i = 0; i < superClassIndexDepth; i++) {
                        realAdClass = realAdClass.getSuperclass();
                        if (null == realAdClass) {
                            break;
                        }
                    }

                    if (realAdClass != null) {
                        Field realAdField = realAdClass.getDeclaredField(l1);
                        realAdField.setAccessible(true);
                        origin = realAdField.get(rewardVideoAD);
                        if (!TextUtils.isEmpty(l2)) {
                            Class<?> reflectedAdClass = origin.getClass();
                            for (int i = 0; i < superClassIndexDepth2; i++) {
                                reflectedAdClass = reflectedAdClass.getSuperclass();
                                if (reflectedAdClass == null) {
                                    break;
                                }
                            }
                            if (reflectedAdClass != null) {
                                Field adxField = reflectedAdClass.getDeclaredField(l2);
                                adxField.setAccessible(true);
                                origin = adxField.get(origin);

                                if (!TextUtils.isEmpty(l3)) {
                                    Class<?> realAd3 = origin.getClass();
                                    for (int i = 0; i < superClassIndexDepth3; i++) {
                                        realAd3 = realAd3.getSuperclass();
                                        if (realAd3 == null) {
                                            break;
                                        }
                                    }
                                    if (realAd3 != null) {
                                        Field adxField30 = realAd3.getDeclaredField(l3);
                                        adxField30.setAccessible(true);
                                        origin = adxField30.get(origin);

                                        if (!TextUtils.isEmpty(l4)) {
                                            Class<?> realAd4 = origin.getClass();
                                            for (int i = 0; i < superClassIndexDepth4; i++) {
                                                realAd4 = realAd4.getSuperclass();
                                                if (realAd4 == null) {
                                                    break;
                                                }
                                            }
                                            if (realAd4 != null) {
                                                Field adxField4 = realAd4.getDeclaredField(l4);
                                                adxField4.setAccessible(true);
                                                origin = adxField4.get(origin);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject originObj = (JSONObject) origin;
                fillFromJsonObject(originObj, unifiedAdInfo, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "服务器反射获取广点通激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
            if(AdInfoReflector2.isServerParseNeeded(unifiedAdInfo)){
                AdInfoReflector2.parseGdtRewardVideoAd(rewardVideoAD, unifiedAdInfo);
            }
            unifiedAdInfo.ecpm = rewardVideoAD.getECPM();
            unifiedAdInfo.ecpmLevel = rewardVideoAD.getECPMLevel();
        }
        unifiedAdInfo.loadState = 1;
        BLogger.d("UAD_LOG", "服务器反射获取广点通激励视频广告信息: " + unifiedAdInfo.toString());
        return unifiedAdInfo;
    }

    public static UnifiedAdInfo extractGdtSplashInfo(SplashAD splashAD, UnifiedAdInfo unifiedAdInfo) {
        if (splashAD != null) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfxEntity();
                if (rfxEntity == null || rfxEntity.getGdt() == null || rfxEntity.getGdt().getSh() == null || rfxEntity.getGdt().getSh().getOj() == null) {
                    return unifiedAdInfo;
                }
                BLogger.d("UAD_LOG", "开启服务器gdt开屏反射解析");
                RfxEntity.GdtBean.ShBean.OjBean oj = rfxEntity.getGdt().getSh().getOj();
                Field realAdField = splashAD.getClass().getSuperclass().getSuperclass().getDeclaredField(oj.getL1());
                realAdField.setAccessible(true);
                Object realAd = realAdField.get(splashAD);

                Field realAdDataField = realAd.getClass().getDeclaredField(oj.getL2());
                realAdDataField.setAccessible(true);
                realAd = realAdDataField.get(realAd);


                Field realAdDataField2 = realAd.getClass().getDeclaredField(oj.getL3());
                realAdDataField2.setAccessible(true);
                realAd = realAdDataField2.get(realAd);

                Field realAdDataField3 = realAd.getClass().getDeclaredField(oj.getL4());
                realAdDataField3.setAccessible(true);
                realAd = realAdDataField3.get(realAd);

                Field realAdDataField4 = realAd.getClass().getDeclaredField(oj.getL5());
                realAdDataField4.setAccessible(true);
                realAd = realAdDataField4.get(realAd);

                Field realAdDataField5 = realAd.getClass().getSuperclass().getDeclaredField(oj.getL6());
                realAdDataField5.setAccessible(true);
                realAd = realAdDataField5.get(realAd);

                JSONObject originObj = (JSONObject) realAd;
                fillFromJsonObject(originObj, unifiedAdInfo, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "服务器反射获取广点通开屏广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }
        if(AdInfoReflector2.isServerParseNeeded(unifiedAdInfo)){
            AdInfoReflector2.parseGdtSplashAd(splashAD, unifiedAdInfo);
        }
        if (splashAD != null) {
            unifiedAdInfo.ecpm = splashAD.getECPM();
            unifiedAdInfo.ecpmLevel = splashAD.getECPMLevel();
        }
        BLogger.d("UAD_LOG", "服务器反射获取广点通开屏视频广告信息: " + unifiedAdInfo.toString());
        return unifiedAdInfo;
    }


    private static void fillFromReflectedObject(Object origin, UnifiedAdInfo unifiedAdInfo, RfxEntity rfxEntity) throws Exception {
        // 从读取到的广告数据中获取
        if (origin != null) {
            // 标题
            try {
                Field titleField = origin.getClass().getDeclaredField(rfxEntity.getTt().getCn().te);
                titleField.setAccessible(true);
                if (TextUtils.isEmpty(unifiedAdInfo.title)) {
                    unifiedAdInfo.title = (String) titleField.get(origin);
                }
                if (TextUtils.isEmpty(unifiedAdInfo.buttonText)) {
                    //按钮文字
                    Field buttonTxtField = origin.getClass().getDeclaredField(rfxEntity.getTt().getCn().dc);
                    buttonTxtField.setAccessible(true);
                    unifiedAdInfo.buttonText = (String) buttonTxtField.get(origin);
                }
            } catch (Exception e) {
            }

            // 包名
            try {
                if (TextUtils.isEmpty(unifiedAdInfo.packageName)) {
                    Field aoOj = origin.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.oj);
                    aoOj.setAccessible(true);
                    Object adlloj = aoOj.get(origin);
                    if (null != adlloj) {
                        Field packageNameField = adlloj.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.pe);
                        packageNameField.setAccessible(true);
                        unifiedAdInfo.packageName = (String) packageNameField.get(adlloj);
                        Field appNameField = adlloj.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.ae);
                        appNameField.setAccessible(true);
                        unifiedAdInfo.appName = (String) appNameField.get(adlloj);

                        Field linkField = adlloj.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.lk);
                        linkField.setAccessible(true);
                        unifiedAdInfo.link = (String) linkField.get(adlloj);
                        if (!TextUtils.isEmpty(unifiedAdInfo.packageName)) {
                            unifiedAdInfo.isApp = true;
                        } else {
                            unifiedAdInfo.isApp = false;
                        }
                    }

                }
            }  catch (Exception e) {
            }

            // 版本/公司名
            try {
                if (TextUtils.isEmpty(unifiedAdInfo.corporationName)) {
                    Field aoOj = origin.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.oj);
                    aoOj.setAccessible(true);
                    Object adlloj = aoOj.get(origin);
                    if (null != adlloj) {
                        Field appVersionField = adlloj.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.av);
                        appVersionField.setAccessible(true);
                        unifiedAdInfo.appVersion = (String) appVersionField.get(adlloj);
                        Field corporationField = adlloj.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.ac);
                        corporationField.setAccessible(true);
                        unifiedAdInfo.corporationName = (String) corporationField.get(adlloj);
                    }

                }
            } catch (Exception e) {
            }

            // 大图
            try {
                if (TextUtils.isEmpty(unifiedAdInfo.imgUrl)) {
                    Field igOjField = origin.getClass().getDeclaredField(rfxEntity.getTt().getCn().igo.oj);
                    igOjField.setAccessible(true);
                    ArrayList<Object> imgBeanList = (ArrayList) igOjField.get(origin);
                    if (null != imgBeanList) {
                        StringBuilder imgUrlBuilder = new StringBuilder();
                        for (int i = 0; i < imgBeanList.size(); i++) {
                            Object imgBean = imgBeanList.get(i);
                            Field imgUrlField = imgBean.getClass().getDeclaredField(rfxEntity.getTt().getCn().igo.igl);
                            imgUrlField.setAccessible(true);
                            imgUrlBuilder.append((String) imgUrlField.get(imgBean));
                            if (imgBeanList.size() != 1 && i != imgBeanList.size() - 1) {
                                imgUrlBuilder.append(";");
                            }
                        }
                        unifiedAdInfo.imgUrl = imgUrlBuilder.toString();
                    }
                }
            } catch (Exception e) {
            }

            //logo
            try {
                if (TextUtils.isEmpty(unifiedAdInfo.appLogo)) {
                    Field inoOjField = origin.getClass().getDeclaredField(rfxEntity.getTt().getCn().ino.oj);
                    inoOjField.setAccessible(true);
                    Object inoBean = inoOjField.get(origin);
                    if (null != inoBean) {
                        Field inoField = inoBean.getClass().getDeclaredField(rfxEntity.getTt().getCn().ino.iul);
                        inoField.setAccessible(true);
                        unifiedAdInfo.appLogo = (String) inoField.get(inoBean);
                    }
                }
            } catch (Exception e) {
            }

            //视频
            try {
                if (TextUtils.isEmpty(unifiedAdInfo.videoUrl)) {
                    Field ooOjField = origin.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.oj);
                    ooOjField.setAccessible(true);
                    Object ad2oldVoo = ooOjField.get(origin);
                    Object realAdEntity = null;
                    if (null != ad2oldVoo) {
                        Field vooOjField = ad2oldVoo.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.oj2);
                        vooOjField.setAccessible(true);
                        realAdEntity = vooOjField.get(ad2oldVoo);
                    }
                    if (null != realAdEntity) {
                        Field videoUrlField = realAdEntity.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.vul);
                        videoUrlField.setAccessible(true);
                        unifiedAdInfo.videoUrl = (String) videoUrlField.get(realAdEntity);
                        Field videoDemoUrlField = realAdEntity.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.dul);
                        videoDemoUrlField.setAccessible(true);
                        unifiedAdInfo.demoUrl = (String) videoDemoUrlField.get(realAdEntity);
                        Field videoDurationField = realAdEntity.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.dn);
                        videoDurationField.setAccessible(true);
                        unifiedAdInfo.videoDuration = (Double) videoDurationField.get(realAdEntity) * 1000;
                    }

                }
            } catch (Exception e) {
            }
        }
    }

    private static void fillFromJsonObject(JSONObject jsonObject, UnifiedAdInfo unifiedAdInfo, RfxEntity rfxEntity) {
        if (rfxEntity != null && rfxEntity.getGdt() != null && rfxEntity.getGdt().getCn() != null) {
            RfxEntity.GdtBean.CnBean cnBean = rfxEntity.getGdt().getCn();

                if (jsonObject != null) {
                    JSONObject appJsObj = jsonObject.optJSONObject(cnBean.getAo().getOj());
                    try {
                        String tmpTitle = jsonObject.optString(cnBean.getTe(), "");
                        if (!TextUtils.isEmpty(tmpTitle)) {
                            unifiedAdInfo.title = tmpTitle;
                        }
                        unifiedAdInfo.buttonText = jsonObject.optString(cnBean.getDc(), "");
                    } catch (Exception e) {
                    }


                    if (appJsObj != null) {
                        unifiedAdInfo.packageName = appJsObj.optString(cnBean.getAo().getPe(), "");
                        unifiedAdInfo.isApp = !TextUtils.isEmpty(unifiedAdInfo.packageName);
                        unifiedAdInfo.appName = appJsObj.optString(cnBean.getAo().getAe(), "");

                        unifiedAdInfo.link = appJsObj.optString(cnBean.getAo().getLk(), "");


                    } else {
                        unifiedAdInfo.isApp = false;
                    }

                    int interactionType = jsonObject.optInt(cnBean.getRae(), 0);
                    unifiedAdInfo.interactionType = interactionType;
                    unifiedAdInfo.corporationName  = jsonObject.optString(cnBean.getAc());

                    StringBuilder imgUrlBuilder = new StringBuilder();
                    if (interactionType == 3) {
                        JSONArray iglJsonArray = jsonObject.optJSONArray(cnBean.getIgl());
                        if (iglJsonArray != null && iglJsonArray.length() > 0) {
                            for (int i = 0; i < iglJsonArray.length(); i++) {
                                imgUrlBuilder.append(iglJsonArray.optString(i));
                                if (iglJsonArray.length() != 1 && i != iglJsonArray.length() - 1) {
                                    imgUrlBuilder.append(";");
                                }
                            }
                        }
                    } else if (interactionType == 11) {
                        JSONArray materialsJsonArray = jsonObject.optJSONArray("materials");
                        StringBuilder titleBuilder = new StringBuilder();
                        if (materialsJsonArray != null && materialsJsonArray.length() > 0) {
                            for (int i = 0; i < materialsJsonArray.length(); i++) {
                                JSONObject jsonObject2 = materialsJsonArray.optJSONObject(i);
                                if (jsonObject2 != null) {
                                    titleBuilder.append(jsonObject2.optString("txt"));
                                    imgUrlBuilder.append(jsonObject2.optString("img"));
                                }
                            }
                        }
                        if (TextUtils.isEmpty(unifiedAdInfo.title)) {
                            unifiedAdInfo.title = titleBuilder.toString();
                        }
                    } else {
                        imgUrlBuilder.append(jsonObject.optString(cnBean.getIg(), ""));
                    }
                    unifiedAdInfo.imgUrl = imgUrlBuilder.toString();
                    unifiedAdInfo.videoUrl = jsonObject.optString(cnBean.getVul(), "");
                    unifiedAdInfo.videoDuration = jsonObject.optDouble(cnBean.getDn(), 0) * 1000;
                    unifiedAdInfo.extra = jsonObject.optString(cnBean.getAce());

                }
        }
    }

    /**
     * 下载类广告需判断“包名”字段，非下载类广告需判断“标题”字段
     */
    public static boolean needsServerParse(UnifiedAdInfo unifiedAdInfo) {
        if (AdTool.getAdTool().getAdxManager().getRfxEntity() != null && AdTool.getAdTool().getAdxManager().getRfxEntity().isSh()) {
            if (unifiedAdInfo.isApp && TextUtils.isEmpty(unifiedAdInfo.packageName)) {
                BLogger.e("UAD_LOG", "下载类广告缺少包名，走服务器解析");
                return true;
            } else if (!unifiedAdInfo.isApp && TextUtils.isEmpty(unifiedAdInfo.title)) {
                BLogger.e("UAD_LOG", "非下载类广告缺少标题，走服务器解析");
                return true;
            }
        }
        return false;
    }
}
