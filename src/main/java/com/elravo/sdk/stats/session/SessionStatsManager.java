/*
 * Collects per-id session records in memory and batches finished ones into JSON uploads.
 * startSession creates a record under a stats id, addAction appends actions to it, and endSession
 * stamps the session id, marks the record ended and asks the base class whether to flush. Each of
 * these does its work in a task posted through ThreadUtil, so callers return before the map
 * changes. uploadData later gathers every record that reports itself ready, saves them as one JSON
 * array, and drops them from the map only when the save succeeds.
 */
package com.elravo.sdk.stats.session;

import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.stats.common.StatsManager;
import com.elravo.sdk.stats.common.StatsUploader;
import com.elravo.sdk.util.AssertUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionStatsManager extends StatsManager {

    /**
     * Keyed by stats id. A record stays here from startSession until uploadData saves it, and it
     * is changed by the posted tasks and by uploadData.
     */
    private Map<String, SessionRecord> sessionMap = new HashMap<>();

    public SessionStatsManager(AdSdkBase adSdk, StatsConfig statsConfig) {
        super(adSdk, statsConfig);
    }

    @Override
    protected StatsUploader getUploader() {
        // Created on the first call and reused afterwards.
        if (uploader == null) {
            uploader = new SessionStatsUploader(adSdk, statsConfig);
        }
        return uploader;
    }

    @Override
    public void configure() {
        // Each setting reads a server config key prefixed session_ with the literal as its
        // default. The built settings replace those held by statsConfig.
        StatsConfig.Builder builder = new StatsConfig.Builder();
        builder.setDataDir("noah_ads/session_data")
                .setUploadUrl(adSdk.getServerConfig().getString("session_upload_url", "http://ad-log.example/track/noah/ad_log"))
                .setDelFileCount(adSdk.getServerConfig().getInt("session_del_file_count", 20))
                .setUploadMaxLength(adSdk.getServerConfig().getInt("session_upload_max_length", 2048))
                .setFileCount(adSdk.getServerConfig().getInt("session_file_count", 100))
                .setSaveInterval(adSdk.getServerConfig().getInt("session_save_interval", 5))
                .setDays(adSdk.getServerConfig().getInt("session_days", 7))
                .setUploadInterval(adSdk.getServerConfig().getInt("session_upload_interval", 10))
                .setSaveCount(adSdk.getServerConfig().getInt("session_save_count", 10))
                .setTaskTime(adSdk.getServerConfig().getInt("session_task_time", 10));

        statsConfig.setSettings(builder.build());
    }

    public void startSession(final String statsId, final JSONObject startParams, final JSONObject endParams) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                // A second start for the same stats id replaces the earlier record, and that
                // record's actions are lost.
                SessionRecord session = new SessionRecord();
                // Status 1 marks a started session; endSession moves it to 2.
                session.setStatus(1);
                session.setStartParams(startParams);
                session.setEndParams(endParams);
                sessionMap.put(statsId, session);
            }
        });
    }

    public void addAction(final String statsId, final String actionType, final JSONObject params) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                SessionRecord session = sessionMap.get(statsId);
                // Actions for an id with no started record are reported through AssertUtil and
                // dropped.
                if (session == null) {
                    AssertUtil.fail("session not started.");
                    return;
                }

                // A non-null params object is changed in place, so the caller's object also gains
                // the action_type key.
                JSONObject actionParams = params;
                if (actionParams == null) {
                    actionParams = new JSONObject();
                }

                try {
                    actionParams.put("action_type", actionType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                session.addAction(actionParams);
            }
        });
    }

    public void endSession(final String statsId, final String sessionId) {
        ThreadUtil.execute(4, new Runnable() {
            @Override
            public void run() {
                LogUtil.log("Noah-Perf", getStatsName(), "session end", "statsId:" + statsId, "sessionId:" + sessionId);
                SessionRecord session = sessionMap.get(statsId);
                if (session == null) {
                    AssertUtil.fail("session not started.");
                    return;
                }
                session.setSessionId(sessionId);
                session.setStatus(2);

                // Ending a session is the only point where this manager asks the base class
                // whether to flush; starting a session or adding actions never does.
                checkFlush();
            }
        });
    }

    public void runSession(String statsId, String sessionId, String actionType,
                           JSONObject startParams, JSONObject endParams, JSONObject actionParams) {
        // The three calls post three separate tasks. addAction and endSession find the record only
        // if the start task has already run.
        startSession(statsId, startParams, endParams);
        addAction(statsId, actionType, actionParams);
        endSession(statsId, sessionId);
    }

    @Override
    protected void uploadData() {
        JSONArray sessionArray = new JSONArray();
        HashSet<String> saveIds = new HashSet<>();
        for (Map.Entry<String, SessionRecord> entry : sessionMap.entrySet()) {
            SessionRecord session = entry.getValue();
            // Only records whose isReadyToSave holds are sent; the others wait for a later pass.
            if (session.isReadyToSave()) {
                sessionArray.put(session.toJson());
                saveIds.add(entry.getKey());
            }
        }
        if (saveIds.size() > 0) {
            String payload = sessionArray.toString();
            // Records leave the map only after saveData succeeds, so a failed save keeps them for
            // the next upload.
            if (StringUtil.isNotEmpty(payload) && saveData(payload)) {
                for (String saveId : saveIds) {
                    sessionMap.remove(saveId);
                }
                LogUtil.log("Noah-Perf", TAG, "save session data", "session count:" + saveIds.size());
                // doFlush runs only after at least one record has been saved successfully.
                doFlush();
            }
        }
    }

    @Override
    protected boolean isFull() {
        // Full when the number of held records, finished or not, exceeds the configured maximum.
        return sessionMap.size() > statsConfig.getMaxCount();
    }

    @Override
    protected String getStatsName() {
        return "SessionStatsManager";
    }
}
