package com.lannevel.adx.sdk.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exchange's unit-slot settings ("liquid_ad_unit_config"): {"data":{"unit_ids":[...],"err_control":{unit id:
 * {...}},"pause_time":..,"req_limit":..,"pause_tj":{"err_pause":[...]},"cpr":[...]}}.
 */
public final class AdSlotSetting {
    /**
     * Null until a config has been parsed into this object; readers must check it before touching
     * data.
     */
    public Data data;

    public static final class Data {
        /**
         * Stays null when the config has no unit ids; pauseTj and cpr likewise stay null when
         * absent.
         */
        public List<String> unitIds;
        /**
         * Starts as an empty map, so a lookup by unit id gives null rather than throwing.
         */
        public Map<String, ErrControl> errControl = new HashMap<>();
        /**
         * Kept when the config omits them: pause time 1800, request limit 100.
         */
        public long pauseTime = 1800L;
        public int reqLimit = 100;
        public PauseTj pauseTj;
        public List<Cpr> cpr;

        /**
         * A unit's error control.
         */
        public static final class ErrControl {
        }

        public static final class PauseTj {
            public List<ErrPause> errPause;

            /**
             * An error that pauses a unit.
             */
            public static final class ErrPause {
            }
        }

        /**
         * A cpm rule.
         */
        public static final class Cpr {
        }
    }
}
