/*
 * Holds shared key names for stats records; ev_ct and ev_ac are the category and action parameters
 * that WaStatsManager reads when sampling.
 */
package com.elravo.sdk.stats.wa;

public class WaStatsConstants {

    /**
     * 事件的属性
     */
    public static class EventKeys {
        /**
         * 事件发生的类别
         */
        public static final String eventCategoryKey = "ev_ct";

        /**
         * 事件具体发生的动作
         */
        public static final String eventActionKey = "ev_ac";
    }

    public static class EmptyStatsMarker {
    }
}
