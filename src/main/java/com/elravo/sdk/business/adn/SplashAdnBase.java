/*
 * Base for splash ad networks. After loading, subclasses call one of the createSplashProduct
 * variants, and each variant funnels into buildSplashProduct. That method fills an AdnProduct, can
 * run the click-type rule engine over it, and wraps it in a SplashSensorAdapter that becomes
 * currentAdapter. The adListener forwards splash UI events and tracking data to that current
 * adapter, so it only takes effect after a product has been built. Per-slot server config switches
 * control style detection, template style and rule evaluation, and the overridable hooks do
 * nothing by default.
 */
package com.elravo.sdk.business.adn;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.SdkAdDetail;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.SplashSensorAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.detect.DetectInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.ruleengine.RuleEngine;
import com.elravo.sdk.common.glide.ImageLoader;
import com.elravo.sdk.ui.splash.SplashInteractCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SplashAdnBase<T> extends BaseAdn<T> {

    public abstract void show(ViewGroup adContainer);

    public abstract void destroy();

    protected SplashAdnBase(AdnInfo adnInfo, AdRequest adRequest) {
        super(adnInfo, adRequest);
    }

    /**
     * Every adapter call here checks for null, so events that arrive before a product exists are
     * dropped.
     */
    protected SplashInteractCallback adListener = new SplashInteractCallback() {

        @Override
        public void onReportShow() {
            if (currentAdapter != null) {
                currentAdapter.reportShowFromNoah();
            }
        }

        @Override
        public AdnInfo getAdnInfo() {
            return adnInfo;
        }

        @Override
        public Map<String, String> getTrackParams() {
            // ad_id and interact_type come from the current product's extra title and app URL and
            // are left out when there is no product; session_id is always added.
            AdnProduct adObject = currentAdapter == null ? null : currentAdapter.getAdObject();
            Map<String, String> params = new HashMap<>();
            if (adObject != null) {
                params.put("ad_id", adObject.getExtraTitle());
                params.put("interact_type", adObject.getAppUrl());
            }
            params.put("session_id", engine.getSessionId());
            return params;
        }

        @Override
        public void onContainerAct() {
            if (currentAdapter != null) {
                currentAdapter.markContainerAct();
            }
        }

        @Override
        public void onContainerUp() {
            if (currentAdapter != null) {
                currentAdapter.markContainerUp();
            }
        }
    };

    /**
     * The four short variants all pass source type 7, materialHeightRatio -1 (so key 1083 stays
     * unset), skip disabled, show duration -1 and no image loader. They differ only in
     * sdkAdDetail, reportJson and the transparent-shake flag.
     */
    protected AdnProduct createSplashProduct(String outAdapterId, double price, double originPrice, Bitmap shakeIcon, JSONObject shakeText,
                                             SdkAdDetail sdkAdDetail, boolean isFallback, long cacheDuration) {
        return buildSplashProduct(outAdapterId, price, originPrice, 7, -1D, shakeText, null, sdkAdDetail, shakeIcon, false, -1, isFallback, cacheDuration, null, false);
    }

    protected AdnProduct createSplashProductWithExtra(String outAdapterId, double price, double originPrice, Bitmap shakeIcon, JSONObject shakeText,
                                                      JSONObject reportJson, SdkAdDetail sdkAdDetail, boolean isFallback, long cacheDuration) {
        return buildSplashProduct(outAdapterId, price, originPrice, 7, -1D, shakeText, reportJson, sdkAdDetail, shakeIcon, false, -1, isFallback, cacheDuration, null, false);
    }

    protected AdnProduct createSplashProductWithFlag(String outAdapterId, double price, double originPrice, Bitmap shakeIcon, JSONObject shakeText,
                                                     boolean isFallback, long cacheDuration, boolean splashShakeTransparent) {
        return buildSplashProduct(outAdapterId, price, originPrice, 7, -1D, shakeText, null, null, shakeIcon, false, -1, isFallback, cacheDuration, null, splashShakeTransparent);
    }

    protected AdnProduct createSplashProductSimple(String outAdapterId, double price, double originPrice, Bitmap shakeIcon, JSONObject shakeText,
                                                   boolean isFallback, long cacheDuration) {
        return buildSplashProduct(outAdapterId, price, originPrice, 7, -1D, shakeText, null, null, shakeIcon, false, -1, isFallback, cacheDuration, null, false);
    }

    /**
     * This is the only variant that lets the caller set source type, height ratio, skip, show
     * duration and image loader; here reportJson is always null and the transparent-shake flag is
     * false.
     */
    protected AdnProduct createSplashProductFull(String outAdapterId, double price, double originPrice, int sourceType, double materialHeightRatio,
                                                 JSONObject shakeText, SdkAdDetail sdkAdDetail, Bitmap shakeIcon, boolean isSplashSkipEnabled,
                                                 int showDurationAfterFinishR, boolean isFallback, long cacheDuration, ImageLoader imageLoadOptions) {
        return buildSplashProduct(outAdapterId, price, originPrice, sourceType, materialHeightRatio, shakeText, null, sdkAdDetail, shakeIcon,
                isSplashSkipEnabled, showDurationAfterFinishR, isFallback, cacheDuration, imageLoadOptions, false);
    }

    protected AdnProduct buildSplashProduct(String outAdapterId, double price, double originPrice, int sourceType, double materialHeightRatio,
                                            JSONObject shakeText, JSONObject reportJson, SdkAdDetail sdkAdDetail, Bitmap shakeIcon, boolean isSplashSkipEnabled,
                                            int showDurationAfterFinishR, boolean isFallback, long cacheDuration, ImageLoader imageLoadOptions, boolean splashShakeTransparent) {
        AdnProduct product = createBaseAdnProduct();
        product.put(1049, outAdapterId);
        product.put(105, price);
        product.put(1060, originPrice);
        product.put(1010, sourceType);
        product.put(1014, isSplashSkipEnabled ? 1 : 0);
        product.put(1015, showDurationAfterFinishR);
        product.put(1012, shakeIcon);
        product.put(1033, sdkAdDetail);
        product.put(1027, isFallback);
        product.put(1025, imageLoadOptions);
        // Shake text is stored as its JSON string; if the conversion throws, the error is printed
        // and the key is left unset.
        if (shakeText != null) {
            try {
                product.put(1021, shakeText.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (reportJson != null) {
            product.put(1103, reportJson);
        }

        // cacheDuration and materialHeightRatio are stored only when positive, so 0, or the -1
        // passed by the short variants, leaves those keys absent.
        if (cacheDuration > 0) {
            product.put(1028, cacheDuration);
        }
        if (materialHeightRatio > 0) {
            product.put(1083, materialHeightRatio);
        }
        product.put(526, splashShakeTransparent);
        // The rule runs after every key has been written, so it can read and rewrite any of them.
        applyClickTypeRule(product);
        // Each build replaces currentAdapter and appends to adapterQueue, so the listener and
        // setHasSplashFloatingCover act only on the newest product.
        currentAdapter = new SplashSensorAdapter(product, this, engine);
        adapterQueue.add(currentAdapter);
        return product;
    }

    @Override
    protected void onLoadCallback(AdnLoader.LoadCallback<T> loadCallback) {
    }

    public boolean enableSplashBannerStyleDetect() {
        // The default of 1 means detection is on when the slot has no such config.
        return 1 == engine.getAdContext().getServerConfig().getIntConfig(engine.getSlotKey(), "splash_style_safety_detect", 1);
    }

    /**
     * 是否开启开屏模版样式
     *
     * @return true开启，false不开启
     */
    public boolean enableSplashBannerTemplateStyle() {
        return 1 == engine.getAdContext().getServerConfig().getIntConfig(engine.getSlotKey(), "splash_enable_third_sdk_banner_template", 1);
    }

    /**
     * Writes "1" or "0" into the current product and does nothing until a product has been built.
     */
    public final void setHasSplashFloatingCover(boolean has) {
        AdnProduct adObject = currentAdapter == null ? null : currentAdapter.getAdObject();
        if (adObject != null) {
            adObject.put(1046, has ? "1" : "0");
        }
    }

    /**
     * 是否开启开屏点击类型规则计算
     */
    private boolean isSplashClickTypeRuleEnabled() {
        // The default of 0 keeps rule evaluation off unless the server turns it on for the slot.
        return 1 == engine.getAdContext().getServerConfig().getIntConfig(engine.getSlotKey(), "splash_click_type_rule_enable", 0);
    }

    /**
     * Three gates must pass: the subclass opts in through needClickTypeRule, the server switch is
     * on, and getRuleInputData returns non-null. With the default hooks it returns at the first
     * gate. A null result from RuleEngine.evaluate leaves the product unchanged.
     */
    private void applyClickTypeRule(AdnProduct product) {
        if (!needClickTypeRule()) {
            return;
        }
        RunLog.d("Noah-RuleEngine", "need get click type from rule, slot: " + engine.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId());
        //是否开启开关
        if (!isSplashClickTypeRuleEnabled()) {
            RunLog.d("Noah-RuleEngine", "get click type from rule is disable, do nothing, slot: " + engine.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId());
            return;
        }
        RunLog.d("Noah-RuleEngine", "get click type from rule switch is enable, slot: " + engine.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId());

        //准备输入数据
        JSONObject inputData = getRuleInputData();
        if (inputData == null) {
            RunLog.e("Noah-RuleEngine", "get click type from rule, input data is null, slot: " + engine.getSlotKey() + " ,adn_id: " + adnInfo.getAdnId());
            return;
        }
        //匹配规则
        Map<String, Object> rulesResultMap = RuleEngine.evaluate(engine, adnInfo, product, inputData);
        if (rulesResultMap != null) {
            //应用规则结果
            applyRuleResult(product, rulesResultMap);
        }
    }

    /**
     * These hooks are for subclasses that take part in click-type rules; both defaults keep
     * applyClickTypeRule from running the engine.
     */
    protected JSONObject getRuleInputData() {
        return null;
    }

    protected boolean needClickTypeRule() {
        return false;
    }


    /**
     * 应用规则引擎匹配的结果，默认不处理
     */
    protected void applyRuleResult(AdnProduct product, Map<String, Object> ruleResult) {
    }

    /**
     * The default top-view hooks describe a network with no top-view ad: nothing to return, show
     * or close.
     */
    public Object getTopViewAd() {
        return null;
    }

    public void showTopViewAd(ViewGroup viewGroup) {
    }

    public boolean hasTopViewAd() {
        return false;
    }

    public void closeTopViewAd() {
    }

    /**
     * 是否在View布局完成后检测广告View
     */
    public boolean enableSplashAdViewDetectAfterLayout(View adView) {
        // By default detection after layout is allowed for any view, and detectorViewInfo and
        // getOriginData return null.
        return true;
    }

    public DetectInfo detectorViewInfo(View adView) {
        return null;
    }

    public JSONObject getOriginData(){
        return null;
    }

}
