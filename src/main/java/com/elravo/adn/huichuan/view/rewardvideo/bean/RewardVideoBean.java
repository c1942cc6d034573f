/*
 * Wraps an ad slot and its ad data to decide what a reward video shows and when. A list of
 * template id strings from HCAdUtil, loaded at construction, turns features on by id. getSubBeans
 * turns those ids and some ad checks into one settings bean per enabled feature, built once and
 * cached. The remaining getters read per-slot server config, falling back to fixed defaults when
 * the slot has none. createRewardBean copies several of those values into a RewardVideoInfo.
 */
package com.elravo.adn.huichuan.view.rewardvideo.bean;

import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.baseutil.CollectionUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.ConfigStore;

import java.util.ArrayList;
import java.util.List;

public class RewardVideoBean {

    public final AdData adData;
    public HCAdSlot adSlot;

    /**
     * Template ids as strings; when null or empty, every switch check returns false.
     */
    protected List<String> switchList;

    /**
     * Built on first call to getSubBeans and never rebuilt.
     */
    private List<BaseRewardBean> subBeans;

    private static final String TAG = "HCRewardVideoBean";

    public RewardVideoBean(HCAdSlot hcAdSlot, AdData adData) {
        this.adSlot = hcAdSlot;
        this.adData = adData;
        loadSwitchList();
    }

    /**
     * Public, so the ids can be reloaded; the switch checks read the new list, but already built
     * sub-beans stay as they are.
     */
    public void loadSwitchList() {
        switchList = HCAdUtil.getWxTemplateIds(adSlot);
        RunLog.i(TAG, "mConfigSwitchList = " + switchList);
    }

    public boolean isSwitch12On() {
        return !CollectionUtil.isEmpty(switchList) && switchList.contains("12");
    }

    /**
     * The order is fixed: quiz, click ad, click popup, click reward. Each bean reads its config in
     * its constructor, so server config is sampled for them only on this first call.
     */
    public List<BaseRewardBean> getSubBeans() {
        if (this.subBeans == null) {
            subBeans = new ArrayList<>();
            // The quiz is added when its API condition holds, even if id 10 is off.
            if (canShowQuiz() || isSwitch10On()) {
                subBeans.add(new QuizCardBean(adSlot, adData));
            }
            if (isSwitch13On()) {
                subBeans.add(new ClickAdBean(adSlot, adData));
            }
            // Ids 15 and 17 also need the ad to pass an HCAdUtil check.
            if (isSwitch15On() && HCAdUtil.isIncentiveTemplate1(adData)) {
                subBeans.add(new ClickPopupBean(adSlot, adData));
            }
            if (isSwitch17On() && HCAdUtil.canDownloadApkToReward(adSlot, adData)) {
                subBeans.add(new ClickRewardBean(adSlot, adData));
            }
        }
        return subBeans;
    }

    private boolean canShowQuiz() {
        return adSlot.isQuizUseApi() && adData.isSpecialAdType();
    }

    /**
     * Defaults to STATE_ONE both when the slot has no server config and when the key is absent.
     */
    public int getClickAdType() {
        if (adSlot.getServerConfig() != null) {
            return adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_clickadtype", ConfigStore.ConfigConstants.STATE_ONE);
        } else {
            return ConfigStore.ConfigConstants.STATE_ONE;
        }
    }

    public boolean isSwitch11On() {
        return !CollectionUtil.isEmpty(switchList) && switchList.contains("11");
    }

    /**
     * Milliseconds, read as a long; default 5000.
     */
    public long getRewardLeadTime() {
        if (adSlot.getServerConfig() == null) {
            return 5000;
        } else {
            return adSlot.getServerConfig().getLongValue(adSlot.getSlotKey(), "noah_hc_rewardleadtime", 5000);
        }
    }

    /**
     * Milliseconds, read as a long; default 10000.
     */
    public long getRewardLeadDuration() {
        if (adSlot.getServerConfig() == null) {
            return 10000;
        } else {
            return adSlot.getServerConfig().getLongValue(adSlot.getSlotKey(), "noah_hc_rewardleadduration", 10000);
        }
    }

    public int getRewardCplHeight() {
        if (adSlot.getServerConfig() == null) {
            return 40;
        } else {
            // Capped at 90, so a configured 120 returns 90. Smaller values pass through unchanged,
            // negatives included.
            return Math.min(adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), "noah_hc_rewardcplhight", 40), 90);
        }
    }

    /**
     * Returns a javascript: URL, from config or the built-in script, that empties the element with
     * id app and appends only the form component back into it.
     */
    public String getRewardJsCode() {
        if (adSlot.getServerConfig() == null) {
            return "javascript:(function() { const appDom = document.getElementById('app');\n" +
                    "const formDom = document.querySelector('[data-comp-name=\"表单\"]');\n" +
                    "while (appDom.firstChild) {\n" +
                    "  appDom.removeChild(appDom.firstChild);\n" +
                    "}\n" +
                    "appDom.appendChild(formDom); })()";
        } else {
            return adSlot.getServerConfig().getStringWithDefault(adSlot.getSlotKey(), "noah_hc_rewardjfjs",
                    "javascript:(function() { const appDom = document.getElementById('app');\n" +
                            "const formDom = document.querySelector('[data-comp-name=\"表单\"]');\n" +
                            "while (appDom.firstChild) {\n" +
                            "  appDom.removeChild(appDom.firstChild);\n" +
                            "}\n" +
                            "appDom.appendChild(formDom); })()");
        }
    }

    /**
     * The config is in seconds: the default 5 becomes 5000 ms, as with the other
     * getIntConfig-based times.
     */
    public long getEffectStartTime() {
        return getIntConfig("noah_hc_reward_effectstart", 5) * 1000L;
    }

    public long getEffectTime() {
        return getIntConfig("noah_hc_reward_effecttime", 15) * 1000L;
    }

    public long getEffectPopupTime() {
        return getIntConfig("noah_hc_reward_effectpopup", 15) * 1000L;
    }

    public boolean isResumePlayWhenTip() {
        return getIntConfig("noah_hc_reward_resume_play_when_tip", 0) == 1;
    }

    public long getRewardTime() {
        return getIntConfig("noah_hc_rewardtime", 45) * 1000L;
    }

    /**
     * The int default is widened to float, both for the config call and for the fallback.
     */
    public float getFloatConfig(String key, int defaultValue) {
        if (adSlot.getServerConfig() != null) {
            return adSlot.getServerConfig().getFloatValue(adSlot.getSlotKey(), key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public int getUpBannerEffect() {
        return getIntConfig("noah_hc_upbannereff", ConfigStore.ConfigConstants.STATE_ONE);
    }

    public long getUpBannerEffectTime() {
        return getIntConfig("noah_hc_upbannerefftime", ConfigStore.ConfigConstants.STATE_TWO) * 1000L;
    }

    public boolean isUpBannerClickArea() {
        return getIntConfig("noah_hc_upbannerclickarea", ConfigStore.ConfigConstants.STATE_ONE) == ConfigStore.ConfigConstants.STATE_ONE;
    }

    public boolean isDownBannerClickArea() {
        return getIntConfig("noah_hc_downbannerclickarea", ConfigStore.ConfigConstants.STATE_ONE) == ConfigStore.ConfigConstants.STATE_ONE;
    }

    public float getDownBannerClickAreaHeight() {
        // The config is a percentage: the default 25 gives 0.75, and any value of 100 or more
        // gives 0.
        float value = 1 - getFloatConfig("noah_hc_downbannerclickareahight", 25) / 100;
        if (value > 0) {
            return value;
        } else {
            return 0;
        }
    }

    public int getDownBannerEffect() {
        return getIntConfig("noah_hc_downbannereff", ConfigStore.ConfigConstants.STATE_TWO);
    }

    public long getDownBannerEffectTime() {
        return getIntConfig("noah_hc_downbannerefftime", ConfigStore.ConfigConstants.STATE_TWO) * 1000L;
    }

    public boolean isSwitch10On() {
        return switchList != null && switchList.contains("10");
    }

    public boolean isSwitch13On() {
        return switchList != null && switchList.contains("13");
    }

    public boolean isSwitch15On() {
        return switchList != null && switchList.contains("15");
    }

    public boolean isSwitch17On() {
        return switchList != null && switchList.contains("17");
    }

    /**
     * Ids 3 to 6 also need jump-out by sensor enabled in the engine's request info; with no engine
     * they are off.
     */
    public boolean isSwitch3On() {
        return switchList != null && switchList.contains("3") && isJumpOutBySensorEnabled();
    }

    public boolean isSwitch4On() {
        return switchList != null && switchList.contains("4") && isJumpOutBySensorEnabled();
    }

    public boolean isSwitch5On() {
        return switchList != null && switchList.contains("5") && isJumpOutBySensorEnabled();
    }

    public boolean isSwitch6On() {
        return switchList != null && switchList.contains("6") && isJumpOutBySensorEnabled();
    }

    public boolean isJumpOutBySensorEnabled() {
        return adSlot.getEngine() != null && adSlot.getEngine().getRequestInfo().enableJumpOutBySensor;
    }

    public boolean isSwitch7On() {
        return switchList != null && switchList.contains("7");
    }

    public boolean isSwitch9On() {
        return switchList != null && switchList.contains("9");
    }

    public boolean isSwitch2On() {
        return switchList != null && switchList.contains("2");
    }

    public long getRewardBrowseTime() {
        return getIntConfig("noah_hc_rewardbrowsetime", 10) * 1000L;
    }

    public long getLongConfig(String key, long defaultValue) {
        if (adSlot.getServerConfig() != null) {
            return adSlot.getServerConfig().getLongValue(adSlot.getSlotKey(), key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Shared fallback used by most getters here: with no server config the default is returned
     * unchanged.
     */
    public int getIntConfig(String key, int defaultValue) {
        if (adSlot.getServerConfig() != null) {
            return adSlot.getServerConfig().getIntOrDefault(adSlot.getSlotKey(), key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public long getFastStartTime() {
        return getIntConfig("noah_hc_faststarttime", 6) * 1000L;
    }

    public long getFastDuration() {
        return getIntConfig("noah_hc_fastduration", 5) * 1000L;
    }

    public long getFastEngageTime() {
        return getIntConfig("noah_hc_fastengagetime", 30) * 1000L;
    }

    /**
     * Maps config getters into RewardVideoInfo fields. clickTime gets the lead time, rewardTime
     * the lead duration, rewardType the capped height, and appName the script. title gets the
     * landing page URL, and subtitle and iconUrl are derived from it.
     */
    public RewardVideoInfo createRewardBean(RewardVideoInfo.RewardVideoCallback callback) {
        RewardVideoInfo info = new RewardVideoInfo(adSlot, adData);
        info.clickTime = getRewardLeadTime();
        info.rewardTime = getRewardLeadDuration();
        info.rewardType = getRewardCplHeight();
        info.appName = getRewardJsCode();
        info.callback = callback;
        info.title = adData.getLandingPageUrl();
        info.subtitle = HCAdUtil.resolveBrowseUrl(info.title);
        info.iconUrl = HCAdUtil.appendLockPhoneParam(info.title);
        info.clicked = true;
        // The content's img1, or an empty string when there is no content.
        info.packageName = adData.adContent != null ? adData.adContent.img1 : "";
        return info;
    }

}
