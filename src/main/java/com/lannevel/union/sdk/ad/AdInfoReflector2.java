/*
 * Fills a UnifiedAdInfo with creative details (title, button text, package and app name, link,
 * images, icon, video and duration) read by reflection from loaded openadsdk and qq.e ad objects,
 * taking every field name and hop count from the RfxEntity that getRfx2Entity() returns. Each
 * public parse method walks from the ad object down a chain of private fields to an inner object.
 * For the openadsdk types that object goes to parseTtInfo; for the qq.e types it is cast to
 * JSONObject and goes to parseJsonInfo. Exceptions are caught and logged, and each method returns
 * the same info it was given, possibly only partly filled. isServerParseNeeded then judges from
 * the filled fields whether the ad still needs server-side parsing.
 */
package com.lannevel.union.sdk.ad;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.RfxEntity;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state of its own; each method fetches the RfxEntity from AdTool again on every call and
 * writes its results straight into the caller's UnifiedAdInfo.
 */
public final class AdInfoReflector2 {


    /**
     * 通过服务器字段反射2获取头条开屏广告信息
     *
     * @param ad   头条广告
     * @param info 对象
     */
    public static UnifiedAdInfo parseSplashAd(final CSJSplashAd ad, final UnifiedAdInfo info) {
        if (null != ad) {
            try {
                // loadState is set to 2 before the config check, so it reads 2 even when no
                // RfxEntity is available and the method returns early below.
                info.loadState = 2;
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                // Without a config there are no field names to look up, so info comes back with
                // only loadState changed.
                if (rfxEntity == null) {
                    return info;
                }
                // oj, oj2 and oj3 name up to three nested fields. Each matching _l value is how
                // many getSuperclass() hops to take from the runtime class before the lookup,
                // because getDeclaredField only sees fields declared on that exact class. Example:
                // with ojLevel 1 on an ad whose class extends B, oj is looked up on B.
                int ojLevel = rfxEntity.getTt().getSh().oj_l;
                int oj2Level = rfxEntity.getTt().getSh().oj2_l;
                int oj3Level = rfxEntity.getTt().getSh().oj3_l;
                String oj = rfxEntity.getTt().getSh().oj;
                String oj2 = rfxEntity.getTt().getSh().oj2;
                String oj3 = rfxEntity.getTt().getSh().oj3;
                // If the walk fails before any value is read, oo stays null and parseTtInfo
                // returns at once, leaving info as it was apart from loadState.
                Object oo = null;
                try {
                    Class clazz = ad.getClass();
                    // A hop count larger than the class hierarchy ends with clazz null, and the
                    // field lookup is skipped instead of throwing.
                    for (int i = 0; i < ojLevel; i++) {
                        clazz = clazz.getSuperclass();
                        if (clazz == null) {
                            break;
                        }
                    }
                    if (clazz != null) {
                        try {
                            Field field = clazz.getDeclaredField(oj);
                            field.setAccessible(true);
                            // The next hop starts from the runtime class of the value just read,
                            // not from the declared type of the field.
                            oo = field.get(ad);
                            // An empty oj2 stops the chain after one level, so oo is the value of
                            // oj itself. Likewise an empty oj3 stops it after two levels.
                            if (!TextUtils.isEmpty(oj2)) {
                                clazz = oo.getClass();
                                for (int i = 0; i < oj2Level; i++) {
                                    clazz = clazz.getSuperclass();
                                    if (clazz == null) {
                                        break;
                                    }
                                }
                                if (clazz != null) {
                                    field = clazz.getDeclaredField(oj2);
                                    field.setAccessible(true);
                                    oo = field.get(oo);
                                    if (!TextUtils.isEmpty(oj3)) {
                                        clazz = oo.getClass();
                                        for (int i = 0; i < oj3Level; i++) {
                                            clazz = clazz.getSuperclass();
                                            if (clazz == null) {
                                                break;
                                            }
                                        }
                                        if (clazz != null) {
                                            field = clazz.getDeclaredField(oj3);
                                            field.setAccessible(true);
                                            oo = field.get(oo);
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // Swallowed here so parseTtInfo still runs. If a later lookup threw,
                            // oo keeps the value reached so far, and that intermediate object is
                            // what parseTtInfo receives.
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // parseTtInfo throws when oo's class lacks the cn te field. The outer catch below
                // logs it, and info keeps whatever parseTtInfo had set.
                parseTtInfo(oo, info, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条开屏广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }
        BLogger.d("UAD_LOG", "通过服务器字段反射2获取头条开屏广告信息: " + info.toString());
        return info;
    }

    /**
     * 通过服务器字段反射2获取头条全屏视频广告信息
     *
     * @param ad   头条广告
     * @param info 对象
     */
    public static UnifiedAdInfo parseFullScreenVideoAd(final TTFullScreenVideoAd ad, final UnifiedAdInfo info) {
        // Unlike the splash variant, a null ad returns here before loadState is touched.
        if (null == ad) {
            return info;
        }
        try {
            RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
            if (rfxEntity == null) {
                return info;
            }
            // Same three-level walk as parseSplashAd, with names and hop counts taken from
            // getTt().getFl() instead.
            int ojLevel = rfxEntity.getTt().getFl().oj_l;
            int oj2Level = rfxEntity.getTt().getFl().oj2_l;
            int oj3Level = rfxEntity.getTt().getFl().oj3_l;
            String oj = rfxEntity.getTt().getFl().oj;
            String oj2 = rfxEntity.getTt().getFl().oj2;
            String oj3 = rfxEntity.getTt().getFl().oj3;
            Object oo = null;
            try {
                Class clazz = ad.getClass();
                for (int i = 0; i < ojLevel; i++) {
                    clazz = clazz.getSuperclass();
                    if (clazz == null) {
                        break;
                    }
                }
                if (clazz != null) {
                    try {
                        Field field = clazz.getDeclaredField(oj);
                        field.setAccessible(true);
                        oo = field.get(ad);
                        if (!TextUtils.isEmpty(oj2)) {
                            clazz = oo.getClass();
                            for (int i = 0; i < oj2Level; i++) {
                                clazz = clazz.getSuperclass();
                                if (clazz == null) {
                                    break;
                                }
                            }
                            if (clazz != null) {
                                field = clazz.getDeclaredField(oj2);
                                field.setAccessible(true);
                                oo = field.get(oo);
                                if (!TextUtils.isEmpty(oj3)) {
                                    clazz = oo.getClass();
                                    for (int i = 0; i < oj3Level; i++) {
                                        clazz = clazz.getSuperclass();
                                        if (clazz == null) {
                                            break;
                                        }
                                    }
                                    if (clazz != null) {
                                        field = clazz.getDeclaredField(oj3);
                                        field.setAccessible(true);
                                        oo = field.get(oo);
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Receives null, the final value, or an intermediate value if a deeper lookup threw.
            parseTtInfo(oo, info, rfxEntity);
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条全屏视频广告信息错误: " + e.getMessage());
            e.printStackTrace();
        }
        BLogger.d("UAD_LOG", "服务器字段反射2获取头条全屏视频广告信息: " + info.toString());
        // Set after parsing, so loadState is 2 on every path past the config check, including when
        // parsing threw.
        info.loadState = 2;
        // The boolean result is discarded. The call only logs a reason when the ad still lacks a
        // package name and is either marked as an app or has no title.
        isServerParseNeeded(info);
        return info;
    }

    /**
     * 反射2获取头条模版广告信息
     *
     * @param ad   头条广告
     * @param info 对象
     * @return UnifiedAdInfo
     */
    public static UnifiedAdInfo parseNativeExpressAd(final TTNativeExpressAd ad, final UnifiedAdInfo info) {
        if (null != ad) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) {
                    return info;
                }
                // Only one field name, getNfd().oj, is used here, with no configured hop count.
                // The lookup tries the runtime class, then its superclass, then the class above
                // that, and stops at the first class that declares the field.
                Field adField = null;
                try {
                    adField = ad.getClass().getDeclaredField(rfxEntity.getTt().getNfd().oj);
                    adField.setAccessible(true);
                } catch (Exception e) {
                    BLogger.d("UAD_LOG", "反射2TTNativeExpressAd Exception：" + e.getMessage());
                    try {
                        adField = ad.getClass().getSuperclass().getDeclaredField(rfxEntity.getTt().getNfd().oj);
                        adField.setAccessible(true);
                    } catch (Exception ee) {
                        BLogger.d("UAD_LOG", "反射2TTNativeExpressAd Exception ee：" + ee.getMessage());
                        try {

                            adField = ad.getClass().getSuperclass().getSuperclass().getDeclaredField(rfxEntity.getTt().getNfd().oj);
                            adField.setAccessible(true);
                        } catch (Exception eee) {
                            BLogger.d("UAD_LOG", "反射2TTNativeExpressAd Exception eee：" + eee.getMessage());
                        }

                    }
                }
                // The field's own value goes straight to parseTtInfo, with no deeper chain. If all
                // three lookups failed, adField is null, this line throws, and the outer catch
                // logs it.
                parseTtInfo(adField.get(ad), info, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "反射2获取头条模版广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
            // Reached both after success and after a caught failure, but not when the config was
            // missing, since that path returns first.
            info.loadState = 2;
        }
        BLogger.d("UAD_LOG", "反射2获取头条模版广告信息: " + info.toString());
        return info;
    }

    /**
     * 通过服务器字段反射2获取头条激励视频广告信息
     *
     * @param ad   头条广告
     * @param info 对象
     * @return UnifiedAdInfo
     */
    public static UnifiedAdInfo parseRewardVideoAd(final TTRewardVideoAd ad, final UnifiedAdInfo info) {
        if (null != ad) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) {
                    return info;
                }
                // Same three-level walk as parseSplashAd, with names and hop counts taken from
                // getTt().getRd().
                int ojLevel = rfxEntity.getTt().getRd().oj_l;
                int oj2Level = rfxEntity.getTt().getRd().oj2_l;
                int oj3Level = rfxEntity.getTt().getRd().oj3_l;
                String oj = rfxEntity.getTt().getRd().oj;
                String oj2 = rfxEntity.getTt().getRd().oj2;
                String oj3 = rfxEntity.getTt().getRd().oj3;
                Object oo = null;
                try {
                    Class clazz = ad.getClass();
                    for (int i = 0; i < ojLevel; i++) {
                        clazz = clazz.getSuperclass();
                        if (clazz == null) {
                            break;
                        }
                    }
                    if (clazz != null) {
                        try {
                            Field field = clazz.getDeclaredField(oj);
                            field.setAccessible(true);
                            oo = field.get(ad);
                            if (!TextUtils.isEmpty(oj2)) {
                                clazz = oo.getClass();
                                for (int i = 0; i < oj2Level; i++) {
                                    clazz = clazz.getSuperclass();
                                    if (clazz == null) {
                                        break;
                                    }
                                }
                                if (clazz != null) {
                                    field = clazz.getDeclaredField(oj2);
                                    field.setAccessible(true);
                                    oo = field.get(oo);
                                    if (!TextUtils.isEmpty(oj3)) {
                                        clazz = oo.getClass();
                                        for (int i = 0; i < oj3Level; i++) {
                                            clazz = clazz.getSuperclass();
                                            if (clazz == null) {
                                                break;
                                            }
                                        }
                                        if (clazz != null) {
                                            field = clazz.getDeclaredField(oj3);
                                            field.setAccessible(true);
                                            oo = field.get(oo);
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                parseTtInfo(oo, info, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
            // As in parseNativeExpressAd, loadState becomes 2 whether or not parsing succeeded.
            // The result of isServerParseNeeded is only logged, not used.
            info.loadState = 2;
            isServerParseNeeded(info);
        }
        BLogger.d("UAD_LOG", "通过服务器字段反射2获取头条激励视频广告信息: " + info.toString());
        return info;
    }

    /**
     * 通过服务器字段反射2获取广点通激励视频广告信息
     *
     * @param ad   广点通广告
     * @param info 对象
     * @return UnifiedAdInfo
     */
    public static UnifiedAdInfo parseGdtRewardVideoAd(final RewardVideoAD ad, final UnifiedAdInfo info) {
        // Neither qq.e method sets loadState or calls isServerParseNeeded. That is left to
        // whatever the caller does with the returned info.
        if (null != ad) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) {
                    return info;
                }
                // Each link of the gdt rd oj config is checked so that a partial config returns
                // info untouched instead of throwing a NullPointerException into the catch.
                if (rfxEntity.getGdt() == null ||
                        rfxEntity.getGdt().getRd() == null ||
                        rfxEntity.getGdt().getRd().getOj() == null) {
                    return info;
                }
                BLogger.d("UAD_LOG", "开启服务器gdt反射2解析");
                RfxEntity.GdtBean.RdBean.OjBean ojBean = rfxEntity.getGdt().getRd().getOj();
                // The first field is looked up exactly two superclasses above the runtime class,
                // with no configurable hop count. If the class hierarchy or field name does not
                // match, this throws and the outer catch logs it before any field of info is set.
                Field field_l1 = ad.getClass().getSuperclass().getSuperclass().getDeclaredField(ojBean.getL1());
                field_l1.setAccessible(true);
                Object value1 = field_l1.get(ad);
                // Levels l2 and l3 are looked up on each value's own runtime class. A null value
                // at any level makes the next getClass() throw into the outer catch.
                Field field_l2 = value1.getClass().getDeclaredField(ojBean.getL2());
                field_l2.setAccessible(true);
                Object value2 = field_l2.get(value1);


                Field field_l3 = value2.getClass().getDeclaredField(ojBean.getL3());
                field_l3.setAccessible(true);
                RfxEntity.GdtBean.CnBean cnBean = rfxEntity.getGdt().getCn();
                // stays at the second level when the third level cannot be read
                Object value3 = value2;
                try {
                    // If this read succeeds but rae or dul then fails, value3 is already the
                    // third-level object, and l4 is looked up there. Only a failure of this read
                    // leaves value3 at value2. The rae field is cast to Enum, and its constant
                    // name is stored as gdtAdType.
                    value3 = field_l3.get(value2);
                    //获取广告类型 参数
                    Field field_rae = value3.getClass().getDeclaredField(cnBean.getRae());
                    field_rae.setAccessible(true);
                    info.gdtAdType = ((Enum) field_rae.get(value3)).name();

                    Field field_dul = value3.getClass().getDeclaredField(cnBean.getDul());
                    field_dul.setAccessible(true);
                    info.demoUrl = (String) field_dul.get(value3);
                } catch (Exception e) {
                }


                // l4 is looked up on the direct superclass of value3's class, and its value must
                // be a JSONObject. Any other type fails the cast, and gdtAdType and demoUrl set
                // above are kept.
                Field field_l4 = value3.getClass().getSuperclass().getDeclaredField(ojBean.getL4());
                field_l4.setAccessible(true);
                Object value4 = field_l4.get(value3);
                parseJsonInfo((JSONObject) value4, info, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "服务器反射2获取广点通激励视频广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }
        BLogger.d("UAD_LOG", "服务器反射2获取广点通激励视频广告信息: " + info.toString());
        return info;
    }

    /**
     * 通过服务器字段反射2获取广点通开屏广告信息
     *
     * @param ad   广点通广告
     * @param info 对象
     * @return UnifiedAdInfo
     */
    public static UnifiedAdInfo parseGdtSplashAd(final SplashAD ad, final UnifiedAdInfo info) {
        if (null != ad) {
            try {
                RfxEntity rfxEntity = AdTool.getAdTool().getAdxManager().getRfx2Entity();
                if (rfxEntity == null) {
                    return info;
                }
                if (rfxEntity.getGdt() == null ||
                        rfxEntity.getGdt().getSh() == null ||
                        rfxEntity.getGdt().getSh().getOj() == null) {
                    return info;
                }

                BLogger.d("UAD_LOG", "开启服务器gdt开屏反射2解析");
                RfxEntity.GdtBean.ShBean.OjBean ojBean = rfxEntity.getGdt().getSh().getOj();
                // Six fixed levels: l1 two superclasses above the ad's class, l2 to l5 on each
                // value's own class, and l6 on value5's direct superclass. No level is optional,
                // so any missing field or null value aborts the whole walk into the outer catch
                // with info unchanged.
                Field field_l1 = ad.getClass().getSuperclass().getSuperclass().getDeclaredField(ojBean.getL1());
                field_l1.setAccessible(true);
                Object value1 = field_l1.get(
                        ad);

                Field field_l2 = value1.getClass().getDeclaredField(ojBean.getL2());
                field_l2.setAccessible(true);
                Object value2 = field_l2.get(value1);

                Field field_l3 = value2.getClass().getDeclaredField(ojBean.getL3());
                field_l3.setAccessible(true);
                Object value3 = field_l3.get(value2);

                Field field_l4 = value3.getClass().getDeclaredField(ojBean.getL4());
                field_l4.setAccessible(true);
                Object value4 = field_l4.get(value3);

                Field field_l5 = value4.getClass().getDeclaredField(ojBean.getL5());
                field_l5.setAccessible(true);
                Object value5 = field_l5.get(value4);

                Field field_l6 = value5.getClass().getSuperclass().getDeclaredField(ojBean.getL6());
                field_l6.setAccessible(true);
                Object value6 = field_l6.get(value5);
                // The sixth value must be a JSONObject. A null passes the cast, and parseJsonInfo
                // then changes nothing.
                parseJsonInfo((JSONObject) value6, info, rfxEntity);
            } catch (Exception e) {
                BLogger.e("UAD_LOG", "服务器反射2获取广点通开屏广告信息错误: " + e.getMessage());
                e.printStackTrace();
            }
        }
        BLogger.d("UAD_LOG", "服务器反射2获取广点通激励视频广告信息: " + info.toString());
        return info;
    }


    /**
     * Reads groups of fields from the object found by the public methods, with names from
     * getTt().getCn(). Each group after the first lookup sits in its own try, so a missing field
     * only loses its group. The te lookup is outside any try, so if the class lacks it the
     * exception reaches the caller and nothing is read.
     */
    private static void parseTtInfo(Object ad, UnifiedAdInfo info, RfxEntity rfxEntity) throws Exception {
        // A null object means the walk produced nothing, so info is left as it was.
        if (ad == null) {
            return;
        }
        Field te = ad.getClass().getDeclaredField(rfxEntity.getTt().getCn().te);
        try {
            te.setAccessible(true);
            // title and buttonText share one try: if title is read but dc is missing, title is
            // kept and buttonText is not touched.
            info.title = (String) te.get(ad);

            Field dc = ad.getClass().getDeclaredField(rfxEntity.getTt().getCn().dc);
            dc.setAccessible(true);
            info.buttonText = (String) dc.get(ad);
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条parseTTInfo描述错误: " + e.getMessage());
        }
        try {
            Object value;
            // ao.oj holds a nested object whose pe, ae and lk fields give package name, app name
            // and link. isApp is set last, from whether the package name is non-empty, so a
            // failure on ae or lk leaves isApp at its earlier value.
            Field ao = ad.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.oj);
            ao.setAccessible(true);
            value = ao.get(ad);
            if (value != null) {
                Field pe = value.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.pe);
                pe.setAccessible(true);
                info.packageName = (String) pe.get(value);

                Field ae = value.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.ae);
                ae.setAccessible(true);
                info.appName = (String) ae.get(value);

                Field lk = value.getClass().getDeclaredField(rfxEntity.getTt().getCn().ao.lk);
                lk.setAccessible(true);
                info.link = (String) lk.get(value);
                info.isApp = !TextUtils.isEmpty(info.packageName);
            }
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条parseTTInfo包信息错误: " + e.getMessage());
        }
        try {
            Object value;
            // cio.oj holds another nested object, read for app version and corporation name. A
            // null value skips the group without error.
            Field cio = ad.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.oj);
            cio.setAccessible(true);
            value = cio.get(ad);
            if (value != null) {
                Field av = value.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.av);
                av.setAccessible(true);
                info.appVersion = (String) av.get(value);

                Field ac = value.getClass().getDeclaredField(rfxEntity.getTt().getCn().cio.ac);
                ac.setAccessible(true);
                info.corporationName = (String) ac.get(value);
            }
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条parseTTInfo公司信息错误: " + e.getMessage());
        }

        try {
            Object value;
            Field igo = ad.getClass().getDeclaredField(rfxEntity.getTt().getCn().igo.oj);
            igo.setAccessible(true);
            // igo.oj must hold an ArrayList. The igl field of each element is joined with ';':
            // elements a, b and c give "a;b;c", and a single element gives "a". An empty list
            // yields an empty string, and imgUrl is assigned only after the loop, so a failure
            // mid-list leaves it unchanged.
            ArrayList list = (ArrayList) igo.get(ad);
            if (list != null) {
                StringBuilder imgs = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    value = list.get(i);
                    Field igl = value.getClass().getDeclaredField(rfxEntity.getTt().getCn().igo.igl);
                    igl.setAccessible(true);
                    imgs.append((String) igl.get(value));
                    if (list.size() != 1) {
                        if (i != list.size() - 1) {
                            imgs.append(";");
                        }
                    }
                }
                info.imgUrl = imgs.toString();
            }
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条parseTTInfo图片信息错误: " + e.getMessage());
        }

        try {
            Object value;
            // ino.oj holds the object whose iul field becomes appLogo. It is skipped when that
            // object is null.
            Field ino = ad.getClass().getDeclaredField(rfxEntity.getTt().getCn().ino.oj);
            ino.setAccessible(true);
            value = ino.get(ad);
            if (value != null) {
                Field oj = value.getClass().getDeclaredField(rfxEntity.getTt().getCn().ino.iul);
                oj.setAccessible(true);
                info.appLogo = (String) oj.get(value);
            }
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条parseTTInfo icon信息错误: " + e.getMessage());
        }

        try {
            // Two hops, vo.oj then vo.oj2. Only the second value is null-checked; a null first
            // value makes getClass() throw, and the catch skips the whole video group.
            Field vo = ad.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.oj);
            vo.setAccessible(true);
            Object value1 = vo.get(ad);

            Field vo2 = value1.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.oj2);
            vo2.setAccessible(true);
            Object value2 = vo2.get(value1);
            if (value2 != null) {
                Field vul = value2.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.vul);
                vul.setAccessible(true);
                info.videoUrl = (String) vul.get(value2);

                Field dul = value2.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.dul);
                dul.setAccessible(true);
                info.demoUrl = (String) dul.get(value2);
                Field dn = value2.getClass().getDeclaredField(rfxEntity.getTt().getCn().vo.dn);
                dn.setAccessible(true);
                // The cast to double unboxes a Double, so the field must hold one; an Integer or
                // Float fails here. The value is scaled by 1000, so 15.5 gives 15500.0, and
                // videoUrl and demoUrl already set are kept if this step fails.
                info.videoDuration = (double) dn.get(value2) * 1000;
            }
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "通过服务器字段反射2获取头条parseTTInfo视频信息错误: " + e.getMessage());
        }

    }

    /**
     * Copies creative fields from the JSONObject using key names from getGdt().getCn(). It uses
     * opt* lookups, which return defaults instead of throwing on missing keys.
     */
    private static void parseJsonInfo(JSONObject jsonObject, UnifiedAdInfo info, RfxEntity rfxEntity) {
        // Without the cn config there are no key names, so info is not changed. A null jsonObject
        // below likewise leaves info as it was.
        if (null == rfxEntity || rfxEntity.getGdt() == null || rfxEntity.getGdt().getCn() == null) {
            return;
        }
        RfxEntity.GdtBean.CnBean cnBean = rfxEntity.getGdt().getCn();
        if (jsonObject != null) {
            JSONObject appJsonObj = jsonObject.optJSONObject(cnBean.getAo().getOj());
            try {
                String title = jsonObject.optString(cnBean.getTe(), "");
                // An empty title does not overwrite one already set. buttonText, in contrast, is
                // overwritten even when the key is missing, becoming an empty string.
                if (!TextUtils.isEmpty(title)) {
                    info.title = title;
                }
                info.buttonText = jsonObject.optString(cnBean.getDc(), "");
            } catch (Exception e) {

            }
            if (null != appJsonObj) {
                info.packageName = appJsonObj.optString(cnBean.getAo().getPe(), "");
                info.isApp = !TextUtils.isEmpty(info.packageName);
                info.appName = appJsonObj.optString(cnBean.getAo().getAe(), "");
                info.link = appJsonObj.optString(cnBean.getAo().getLk(), "");
            } else {
                // Without the app object, isApp is forced false, but packageName, appName and link
                // keep their earlier values.
                info.isApp = false;
            }
            // The rae value selects how images are collected: 3 joins an array under the igl key,
            // 11 reads the fixed "materials" array, and any other value, including the default 0
            // for a missing key, takes the single string under ig.
            int interactionType = jsonObject.optInt(cnBean.getRae(), 0);
            info.interactionType = interactionType;
            info.corporationName = jsonObject.optString(cnBean.getAc());
            JSONArray jsonArray;
            StringBuilder imgs = new StringBuilder();
            JSONObject jsonObject1;
            if (interactionType == 3) {
                jsonArray = jsonObject.optJSONArray(cnBean.getIgl());
                if (null != jsonArray && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Joined with ';' between entries only: ["p","q"] gives "p;q", and ["p"]
                        // gives "p".
                        imgs.append(jsonArray.optString(i));
                        if (jsonArray.length() != 1) {
                            if (i != jsonArray.length() - 1) {
                                imgs.append(";");
                            }
                        }
                    }
                }
            } else if (interactionType == 11) {
                // The txt and img of each material object are each concatenated with no separator;
                // images "x" and "y" give "xy". Non-object entries are skipped.
                jsonArray = jsonObject.optJSONArray("materials");
                StringBuilder text = new StringBuilder();
                if (null != jsonArray && jsonArray.length() > 0) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject1 = jsonArray.optJSONObject(i);
                        if (jsonObject1 != null) {
                            String tempText = jsonObject1.optString("txt");
                            text.append(tempText);
                            String imgUlr = jsonObject1.optString("img");
                            imgs.append(imgUlr);
                        }
                    }
                }
                // The joined text becomes the title only when neither this JSON nor an earlier
                // parse supplied one.
                if (TextUtils.isEmpty(info.title)) {
                    info.title = text.toString();
                }
            } else {
                String img = jsonObject.optString(cnBean.getIg(), "");
                imgs.append(img);
            }
            // imgUrl, videoUrl, videoDuration and extra are overwritten on every call, so missing
            // keys reset them to empty or 0. A dn of 30 gives a videoDuration of 30000.0.
            info.imgUrl = imgs.toString();
            info.videoUrl = jsonObject.optString(cnBean.getVul(), "");
            info.videoDuration = jsonObject.optDouble(cnBean.getDn(), 0) * 1000;
            info.extra = jsonObject.optString(cnBean.getAce());
        }
    }

    /**
     * Returns true only when the RfxEntity exists with isSh() true and info has no package name
     * but either is marked as an app or has no title. It logs the matching reason before returning
     * true.
     */
    public static boolean isServerParseNeeded(final UnifiedAdInfo info) {
        if (AdTool.getAdTool().getAdxManager().getRfx2Entity() == null
                || !AdTool.getAdTool().getAdxManager().getRfx2Entity().isSh()) {
            return false;
        }
        String reason;
        // A non-empty package name ends the check first, so the isApp test below only ever sees an
        // empty package name. Example: isApp false with an empty title returns true with the
        // non-app reason.
        if (!TextUtils.isEmpty(info.packageName)) {
            return false;
        } else if (info.isApp && TextUtils.isEmpty(info.packageName)) {
            reason = "下载类广告缺少包名，走服务器解析";
        } else if (!info.isApp && TextUtils.isEmpty(info.title)) {
            reason = "非下载类广告缺少标题，走服务器解析";
        } else {
            return false;
        }
        BLogger.e("UAD_LOG", reason);
        return true;
    }
}
