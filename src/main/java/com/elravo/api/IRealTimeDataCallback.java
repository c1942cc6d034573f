/*
 * Interface the host implements to supply device and location values, a set of blocked adn ids,
 * and string parameters looked up by key. OuterParamDef lists the known keys for getOuterParam.
 */
package com.elravo.api;

import java.util.HashSet;

public interface IRealTimeDataCallback {

    /**
     * Each constant stores the string key to pass to getOuterParam; getKey returns it unchanged.
     */
    enum OuterParamDef {

        /**
         * 访问间隔
         */
        NOAH_REPEAT_FILTER_GAP("noah_rft_gap"),

        /**
         * 重复访问过滤方式
         */
        NOAH_REPEAT_FILTER_GAP_MODE("noah_rft_gap_mode"),

        NOAH_REPEAT_FILTER_CHANNELS("noah_rft_gap_chs"),

        NOAH_REPEAT_FILTER_GAP_NUM("noah_rft_gap_num"),
        /**
         * 广告开出时间的缓存时间
         */
        NOAH_REPEAT_FILTER_GAP_TS("noah_rft_gap_ts"),

        NOAH_REPEAT_FILTER_GAP_RULE("noah_rft_gap_rule"),

        /**
         * 重复开出过滤逻辑中需要屏蔽的adn
         */
        NOAH_REPEAT_FILTER_GAP_ADN_BLACK("noah_rft_gap_black"),


        NOAH_SPLASH_SHACK_CONTROL("noah_spl_sc"),

        NOAH_SPLASH_TURN_CONTROL("noah_spl_tc"),

        NOAH_SPLASH_SENS_CONTROL("noah_spl_sens"),

        /**
         * 媒体播放时占用wakelock的设置
         */
        NOAH_MEDIA_PLAYER_WAKELOCK_DS("noah_vf_mp_dt");


        private final String key;

        OuterParamDef(final String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

    }

    String getIMEI();

    String getNx();

    String getLongitude();

    String getLatitude();

    /**
     * Returned as a set of integer ids, so duplicates collapse and lookups are by membership.
     */
    HashSet<Integer> getBlockAdnList();

    /**
     * 通过参数名称获取参数
     *
     * @param key          参数名称
     * @param defaultValue 默认值
     * @return 返回值
     */
    String getOuterParam(String key, String defaultValue);

}
