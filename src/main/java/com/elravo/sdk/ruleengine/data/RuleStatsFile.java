/*
 * JSON model for a stats file that fastjson maps onto short key names. It holds a list of
 * sessions, each with a report time and finished flag, a list of events, each with a start time
 * and value, and the file's last modified and last report times.
 */
package com.elravo.sdk.ruleengine.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RuleStatsFile {

    @JSONField(name = "f_i_l")
    public List<SessionItem> sessionItems;
    @JSONField(name = "s_i_l")
    public List<EventItem> eventItems;
    @JSONField(name = "l_m_t")
    public long lastModifiedTime;
    @JSONField(name = "l_r_t")
    public long lastReportTime;

    public static class SessionItem {
        @JSONField(name = "s_i")
        public String sessionId;
        @JSONField(name = "r_t")
        public long reportTime;
        @JSONField(name = "f")
        public boolean finished;
    }

    public static class EventItem {
        @JSONField(name = "s_t")
        public long startTime;
        @JSONField(name = "e")
        public double eventValue;
    }
}
