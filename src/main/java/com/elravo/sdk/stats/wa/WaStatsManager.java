/*
 * Buffers tracked events in memory, samples them against server-supplied rules, and saves the
 * survivors as one text payload per save. trackEvent drops events without a category or action;
 * the rest are split when needed and added to statsBuffer in a posted task, after which the base
 * class is asked whether to flush. uploadData passes the whole buffer to the DaiStore, then builds
 * the payload, which removes records rejected by sampling, and clears the buffer only when saving
 * succeeds. Subclasses provide configure, which loads the rules, and use isFlushAfterSend to
 * choose whether a successful save triggers doFlush.
 */
package com.elravo.sdk.stats.wa;

import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.dai.DaiManager;
import com.elravo.sdk.business.dai.DaiStore;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.common.model.StatsEvent;
import com.elravo.sdk.common.model.StatsRecord;
import com.elravo.sdk.stats.StatsReporter;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.StatsManager;
import com.elravo.sdk.stats.common.StatsUploader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上传功能的具体实现
 */
public class WaStatsManager extends StatsManager {

    /**
     * Null until loadRules parses a non-empty rules string. It is rebuilt in a background task and
     * read by shouldSample.
     */
    private ArrayList<SampleRule> sampleRules;

    public WaStatsManager(AdSdkBase adSdk, StatsConfig statsConfig) {
        super(adSdk, statsConfig);
    }

    /**
     * Records waiting to be saved: trackEvent tasks fill it, buildPayload prunes it, and it is
     * emptied after a successful save.
     */
    private List<StatsRecord> statsBuffer = new ArrayList<>();

    public void track(String category, String action, Map<String, String> params) {
        StatsEvent statsEvent = new StatsEvent(category, action);
        statsEvent.setParams(params);
        trackEvent(statsEvent);
    }

    public void trackEvent(final StatsEvent event) {
        final String category = event.getCategory();
        final String action = event.getAction();
        // Events missing a category or action are dropped on the calling thread, before any task
        // is posted.
        if (StringUtil.isEmpty(category) || StringUtil.isEmpty(action)) {
            return;
        }

        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                StatsEvent statsEvent = event;
                // When an event needs splitting, the result of split is buffered and reported in
                // place of the original, and a null result adds nothing to the buffer.
                if (statsEvent.needsSplit()) {
                    statsEvent = event.split();
                    if (statsEvent != null) {
                        statsBuffer.add(statsEvent);
                    }
                } else {
                    statsBuffer.add(event);
                }
                checkFlush();
                StatsReporter.report(statsEvent);
            }
        });
        // Logged on the calling thread, so this line can appear before the event reaches the
        // buffer.
        RunLog.i("Noah-Stat", "测试noah打点:" + event);
    }

    @Override
    protected StatsUploader getUploader() {
        if (uploader == null) {
            uploader = new WaStatsDataUploader(adSdk, statsConfig);
        }
        return uploader;
    }

    @Override
    protected void uploadData() {
        // The data center receives the buffer before sampling, so it also gets records that
        // buildPayload is about to drop.
        saveToDataCenter();
        if (saveData(buildPayload())) {
            // On a failed save the buffer, already pruned by sampling, is kept for the next call.
            statsBuffer.clear();
            if (isFlushAfterSend()) {
                doFlush();
            }
        }
    }

    private void saveToDataCenter() {
        DaiStore daiStore = DaiManager.getInstance().getStore();
        if (daiStore != null) {
            daiStore.saveEvents(statsBuffer);
        }
    }

    @Override
    public void configure() {

    }


    @Override
    protected boolean isFull() {
        // Full once the buffer holds more records than the configured maximum count.
        return statsBuffer.size() > statsConfig.getMaxCount();
    }

    /**
     * Assemble stats data.
     * First line: common parameters, starting with lt=uc and separated by '`'.
     * Following lines: one record per line.
     * Records rejected by sampling are dropped; returns an empty string if none is left.
     *
     * @return the serialized payload
     */
    private String buildPayload() {
        // Sampling prunes statsBuffer itself rather than a copy, so dropped records are gone
        // whether or not the save succeeds.
        Iterator<StatsRecord> iterator = statsBuffer.iterator();
        while (iterator.hasNext()) {
            StatsRecord record = iterator.next();
            if (!shouldSample(record.getParam("ev_ct"), record.getParam("ev_ac"))) {
                iterator.remove();
            }
        }

        if (statsBuffer.isEmpty()) {
            return "";
        }

        StringBuilder data = new StringBuilder();

        // Assemble common parameters
        Map<String, String> commonParams = adSdk.getLocalConfig().getCommonParams();

        data.append("lt=uc");
        for (Map.Entry<String, String> param : commonParams.entrySet()) {
            data.append('`');
            data.append(param.getKey()).append('=');
            String value = param.getValue();
            if (!StringUtil.isEmpty(value)) {
                // '=' and '`' become spaces and newlines are removed, so a value cannot break the
                // key=value pairs, the field separator or the first line. For example, a`b=c
                // becomes a b c, and an empty value leaves just key=.
                data.append(value.replaceAll("=", " ").replaceAll("`", " ").replaceAll("\n", ""));
            }
        }
        RunLog.i(TAG, "serializeStatsData, commonParams = %s", data.toString());
        // Assemble stats data
        for (StatsRecord statsRecord : statsBuffer) {
            String statsPayload = statsRecord.toString();
            // Each record follows on its own line in its toString form.
            data.append("\n").append(statsPayload);
        }

        return data.toString();
    }

    protected void loadRules(final String rulesJson) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // An empty rules string leaves any earlier rules untouched.
                if (StringUtil.isEmpty(rulesJson)) {
                    return;
                }
                if (sampleRules != null) {
                    // The list is cleared before parsing, so malformed JSON leaves it empty or
                    // holding only the rules read before the error.
                    sampleRules.clear();
                } else {
                    sampleRules = new ArrayList<SampleRule>();
                }

                try {
                    JSONArray rulesArray = new JSONArray(rulesJson);
                    for (int i = 0; i < rulesArray.length(); i++) {
                        JSONObject jsonObject = rulesArray.optJSONObject(i);
                        if (jsonObject != null) {
                            String category = jsonObject.optString("category");
                            String action = jsonObject.optString("action");
                            // A missing rate means 100, and a rate outside 0..100 discards that
                            // rule. A missing category or action reads as an empty string.
                            int rate = jsonObject.optInt("rate", 100);
                            if (rate > 100 || rate < 0) {
                                continue;
                            }
                            SampleRule rule = new SampleRule(category, action, rate);
                            sampleRules.add(rule);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean shouldSample(String category, String action) {
        // With no rules, every record is kept.
        if (sampleRules == null || sampleRules.isEmpty()) {
            return true;
        }
        for (SampleRule rule : sampleRules) {
            // Any rule whose category is * drops every record, and this check runs before any
            // category-specific rule.
            if ("*".equals(rule.category)) {
                return false;
            }
        }
        for (SampleRule rule : sampleRules) {
            // The first rule with a matching category whose action is * or equal decides the
            // result. A rule that matches the category but names another action is passed over.
            if (category.equals(rule.category)) {
                if ("*".equals(rule.action)) {
                    return false;
                }
                if (action.equals(rule.action)) {
                    Random random = new Random();
                    // nextInt(100) returns 0..99, so a rate of 30 keeps the record for draws
                    // 0..29, about 30 times in 100. A rate of 100 always keeps it and a rate of 0
                    // always drops it.
                    int prob = random.nextInt(100);
                    if (rule.rate > prob) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        // Records that no rule matches are kept.
        return true;
    }


    @Override
    protected String getStatsName() {
        return "WaStatsManager";
    }

    /**
     * One parsed sampling rule; rate is the percentage of matching records to keep, from 0 to 100.
     */
    private static class SampleRule {
        String category;
        String action;
        int rate;

        public SampleRule(String category, String action, int rate) {
            this.category = category;
            this.action = action;
            this.rate = rate;
        }
    }

    /**
     * The default of true makes uploadData call doFlush after each successful save; subclasses
     * override it.
     */
    protected boolean isFlushAfterSend() {
        return true;
    }

}
