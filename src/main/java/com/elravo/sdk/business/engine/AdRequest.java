/*
 * Holds the state of one ad request from creation to its answer. Its identifiers come from a
 * random session id and a process-wide task counter, and its slot lookups go through the context's
 * server config. It also keeps the step trail, the status of each ADN, the last error and a
 * finished flag. onAdLoaded and onAdError set finished before the Callback runs, and isEngineReady
 * reports that flag. Tracker times phases and spans, and its stored costs feed the per-ADN cost
 * reports.
 */
package com.elravo.sdk.business.engine;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.elravo.api.AdError;
import com.elravo.api.INoahConfig;
import com.elravo.api.IRewardsQueryCallback;
import com.elravo.api.RequestInfo;
import com.elravo.apm.model.CtType;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.local.DebugConfig;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.fetchad.AsyncFetchStopChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One ad request: the slot, the host app's options, the trail of the load and the callback that gets its result.
 */
public class AdRequest {

    /** A request that loads ads. */
    public static final int TYPE_LOAD = 0;
    /** A request that asks the ADNs about rewards already earned. */
    public static final int TYPE_REWARD_QUERY = 1;

    private static final String TAG = "Noah-Request";
    /**
     * Shared by every request in the process. incrementAndGet gives each request a distinct task
     * id starting at 1, so two requests for slot slotA get engine keys such as slotA_1 and
     * slotA_2.
     */
    private static final AtomicInteger TASK_IDS = new AtomicInteger();
    /**
     * A single DebugConfig shared by all requests and handed out by getDebugHelper.
     */
    private static final INoahConfig DEBUG_HELPER = new DebugConfig();

    /**
     * Gets the result of a request.
     */
    public interface Callback {
        void onAdLoaded(List<BaseAdnAdapter> adapters);

        void onAdError(AdError error);

        void onEvent(String event, Map<String, Object> params);
    }

    private final NoahAdContext adContext;
    private final String slotKey;
    private final int type;
    private final int adCallerType;
    private final RequestInfo requestInfo;
    private final Callback callback;
    private final WeakReference<Activity> activityRef;
    /**
     * 32 hex characters: a random UUID with its four dashes removed. It serves as both the session
     * id and the process id, and it prefixes the request's log lines.
     */
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");
    private final int taskId = TASK_IDS.incrementAndGet();
    /**
     * Uptime clock, which wall-clock changes do not affect, so it is used for durations.
     * requestTime holds wall-clock time instead.
     */
    private final long startTime = SystemClock.uptimeMillis();
    private final long requestTime = System.currentTimeMillis();
    private final Tracker tracker = new Tracker();
    /**
     * Guarded by its own monitor in appendProcess and getProcessName.
     */
    private final List<String> process = new ArrayList<>();
    /**
     * Keyed adnIdString_placementId, so a later status for the same ADN and placement overwrites
     * the earlier one. Guarded by its own monitor.
     */
    private final Map<String, Integer> adnStatus = new HashMap<>();
    private final List<AsyncFetchStopChecker> stopCheckers = new ArrayList<>();
    private volatile String loadStage;
    private IRewardsQueryCallback rewardsQueryCallback;
    /**
     * Only non-null errors are stored. getLastError falls back to AdError.NO_FILL while none has
     * been added.
     */
    private volatile AdError lastError;
    /**
     * Volatile so a write on one thread is seen on another without locking. cancelRequest,
     * finishAdRequest(true), onAdLoaded and onAdError set it, and nothing here clears it.
     */
    private volatile boolean finished;
    private volatile boolean asyncFetch;
    /**
     * markStep sets these two for steps 2 and 4. They stay zero until then.
     */
    private long slotStartTime;
    private long taskStartTime;
    private int loadType;
    private boolean preload;
    private boolean forceRequest;

    public AdRequest(NoahAdContext adContext, Context context, String slotKey, int type, int adCallerType,
                     RequestInfo requestInfo, Callback callback) {
        this.adContext = adContext;
        this.slotKey = slotKey;
        this.type = type;
        this.adCallerType = adCallerType;
        // A null RequestInfo is replaced by a default one, so getRequestInfo never returns null.
        this.requestInfo = requestInfo != null ? requestInfo : new RequestInfo();
        this.callback = callback;
        // Only an Activity is kept, and only weakly, so the request does not keep it from being
        // collected. Any other Context gives a reference to null.
        this.activityRef = new WeakReference<>(context instanceof Activity ? (Activity) context : null);
    }

    public NoahAdContext getAdContext() {
        return adContext;
    }

    public INoahConfig getDebugHelper() {
        return DEBUG_HELPER;
    }

    public String getSlotKey() {
        return slotKey;
    }

    /** A value of this request's slot config. */
    public int getIntConfig(String key, int defValue) {
        return adContext.getServerConfig().getIntOrDefault(slotKey, key, defValue);
    }

    /** A value of this request's slot config. */
    public String getStringConfig(String key, String defValue) {
        return adContext.getServerConfig().getStringWithDefault(slotKey, key, defValue);
    }

    public String getAppKey() {
        return adContext.getAppKey();
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getProcessId() {
        return sessionId;
    }

    public String getRequestId() {
        // Session id and task id joined by an underscore, for example the 32-character hex id
        // followed by _7 for the seventh request of the process.
        return sessionId + "_" + taskId;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getEngineKey() {
        // Slot key plus task id, for example slotA_7, so each request for the same slot gets its
        // own engine key.
        return slotKey + "_" + taskId;
    }

    public String getServerId() {
        return adContext.getServerConfig().getStringWithDefault(slotKey, "server_id", "");
    }

    public String getSlotSetId() {
        return adContext.getServerConfig().getStringWithDefault(slotKey, "slot_set_id", "");
    }

    public int getType() {
        return type;
    }

    public int getAdCallerType() {
        return adCallerType;
    }

    public RequestInfo getRequestInfo() {
        return requestInfo;
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public IRewardsQueryCallback getRewardsQueryCallback() {
        return rewardsQueryCallback;
    }

    public void setRewardsQueryCallback(IRewardsQueryCallback callback) {
        rewardsQueryCallback = callback;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long getSlotStartTime() {
        return slotStartTime;
    }

    public long getTaskStartTime() {
        return taskStartTime;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public boolean isPreload() {
        return preload;
    }

    public void setPreload(boolean preload) {
        this.preload = preload;
    }

    public boolean isForceRequest() {
        return forceRequest;
    }

    public boolean isWhiteListTest() {
        // Only the key's presence counts: any value, even null, marks a white-list test.
        return requestInfo.appParams.containsKey("white_list_test");
    }

    /**
     * Whether the request has already been answered (or cancelled): late ADN results are then dropped.
     */
    public boolean isEngineReady() {
        return finished;
    }

    public void markAsyncFetch(boolean async) {
        asyncFetch = async;
    }

    public boolean isAsyncFetch() {
        return asyncFetch;
    }

    /**
     * Sets the same flag a delivered result sets, but sends nothing to the callback.
     */
    public void cancelRequest() {
        finished = true;
    }

    public AdError getLastError() {
        AdError error = lastError;
        // Read once into a local so the null check and the return see the same value. NO_FILL
        // stands in when no error was ever added.
        return error != null ? error : AdError.NO_FILL;
    }

    public void addError(AdError error) {
        if (error != null) {
            lastError = error;
        }
    }

    public void updateAdnStatus(AdnInfo adnInfo, int status, double price) {
        synchronized (adnStatus) {
            adnStatus.put(adnInfo.getAdnIdString() + "_" + adnInfo.getPlacementId(), status);
        }
    }

    public void addStopChecker(AsyncFetchStopChecker checker) {
        stopCheckers.add(checker);
    }

    /**
     * Ends the request's fetch; immediately, its late ADN results are dropped.
     */
    public void finishAdRequest(boolean immediate) {
        if (immediate) {
            finished = true;
        }
    }

    public void setLoadStage(String stage, Object detail) {
        // The stage is kept for getLoadStage and is also logged at info level together with its
        // detail.
        loadStage = stage;
        logInfo("stage %s %s", stage, detail);
    }

    public String getLoadStage() {
        return loadStage;
    }

    /**
     * The fetch's ads: all that loaded and those selected, with their response sources.
     */
    public void onFetchResult(List<BaseAdnAdapter> all, List<BaseAdnAdapter> selected, Map<String, String> sources) {
        Map<String, Object> params = new HashMap<>();
        // Null lists count as zero. The source entries go into the same map, so a source key named
        // all_count or selected_count would replace that count.
        params.put("all_count", all == null ? 0 : all.size());
        params.put("selected_count", selected == null ? 0 : selected.size());
        if (sources != null) {
            params.putAll(sources);
        }
        onEvent("fetch_result", params);
    }

    /** The ADNs of this request and how they ended (1 filled, 0 loading, -1 failed), as bidding details. */
    public String getBidDetail() {
        synchronized (adnStatus) {
            // Rendered by HashMap.toString, for example {15_p1=1, 22_p9=-1}. Entry order is not
            // fixed.
            return adnStatus.toString();
        }
    }

    public Map<String, String> getCommonParams() {
        return adContext.getLocalConfig().getCommonParams();
    }

    public Map<String, Object> getExternalContext() {
        return requestInfo.externalContextInfo;
    }

    public Map<String, String> getExtraInfo() {
        return requestInfo.extraRequestInfoForStats;
    }

    public String getSdkApiVer() {
        return NoahAdContext.SDK_VERSION;
    }

    public int getPriceSelectType() {
        return adContext.getServerConfig().getIntOrDefault(slotKey, "price_select_type", 0);
    }

    public String getDowngradeTypes() {
        return adContext.getServerConfig().getStringWithDefault(slotKey, "downgrade_types", "");
    }

    public Object getEstValueTag() {
        return requestInfo.appParams.get("est_value_tag");
    }

    public int getEstValueLevel() {
        return adContext.getServerConfig().getIntOrDefault(slotKey, "est_value_level", 0);
    }

    /**
     * Adds an ADN step to the request's process trail and gives the trail.
     */
    public String appendProcess(String name, String detail) {
        synchronized (process) {
            // A null detail adds just the name, otherwise name:detail. The returned trail joins
            // every step with '>', for example a:start>b:fail.
            process.add(detail == null ? name : name + ":" + detail);
            return getProcessName();
        }
    }

    public String getProcessName() {
        synchronized (process) {
            // Runs under the same monitor as appendProcess, so iterating cannot overlap an append.
            // An empty trail gives an empty string.
            StringBuilder sb = new StringBuilder();
            for (String step : process) {
                if (sb.length() > 0) {
                    sb.append('>');
                }
                sb.append(step);
            }
            return sb.toString();
        }
    }

    /********************************* results *********************************/

    public void onAdLoaded(List<BaseAdnAdapter> adapters) {
        // finished is set before the callback runs, so the request already counts as answered
        // while the callback executes.
        finished = true;
        if (callback != null) {
            callback.onAdLoaded(adapters);
        }
    }

    public void onAdError(AdError error) {
        finished = true;
        if (callback != null) {
            callback.onAdError(error);
        }
    }

    public void onEvent(String event, Map<String, Object> params) {
        // Without a callback, events are dropped.
        if (callback != null) {
            callback.onEvent(event, params);
        }
    }

    public void reportEvent(String event, Map<String, Object> params) {
        // Unlike onEvent, this also writes the event to the info log before passing it on.
        logInfo("event %s %s", event, params);
        onEvent(event, params);
    }

    /********************************* trail and tracing *********************************/

    public void markStep(int step) {
        // Step 2 stamps the slot start time and step 4 the task start time, both on the uptime
        // clock. Every step, these included, is then traced.
        if (step == 2) {
            slotStartTime = SystemClock.uptimeMillis();
        } else if (step == 4) {
            taskStartTime = SystemClock.uptimeMillis();
        }
        traceStep(step);
    }

    public void traceStep(int step) {
        RunLog.d(TAG, "%s step %d", sessionId, step);
    }

    public void trace(int step, String[] args) {
        RunLog.d(TAG, "%s step %d %s", sessionId, step, java.util.Arrays.toString(args));
    }

    public void trace(String format, Object... args) {
        logInfo(format, args);
    }

    /**
     * recordStep and trackEvent both only write the step and its args to the debug log.
     * recordEvent(int) traces the step without args.
     */
    public void recordStep(int step, String[] args) {
        trace(step, args);
    }

    public void trackEvent(int step, String[] args) {
        trace(step, args);
    }

    public void recordEvent(int step) {
        traceStep(step);
    }

    /**
     * Logs only: unlike reportEvent, this does not pass the event to the callback.
     */
    public void recordEvent(String event, Map<String, Object> params) {
        logInfo("event %s %s", event, params);
    }

    public void logInfo(String format, Object... args) {
        // Each line starts with the session id and the slot key, separated by spaces, ahead of the
        // caller's format.
        RunLog.i(TAG, sessionId + " " + slotKey + " " + format, args);
    }

    public void logDebug(String format, Object... args) {
        RunLog.d(TAG, sessionId + " " + slotKey + " " + format, args);
    }

    public void logWarn(String format, Object... args) {
        RunLog.w(TAG, sessionId + " " + slotKey + " " + format, args);
    }

    public void logError(String format, Object... args) {
        RunLog.e(TAG, sessionId + " " + slotKey + " " + format, args);
    }

    /**
     * All six tracker getters return this same Tracker, so a phase started through one can be
     * ended through another, and all costs land in one map.
     */
    public Tracker getCostTracker() {
        return tracker;
    }

    public Tracker getPerfTracker() {
        return tracker;
    }

    public Tracker getRespCostTracker() {
        return tracker;
    }

    public Tracker getTraceTracker() {
        return tracker;
    }

    public Tracker getApmTracker() {
        return tracker;
    }

    public Tracker getCtTracer() {
        return tracker;
    }

    /**
     * Times the phases of the load: whole phases by type, and keyed spans (an ADN's span is keyed
     * adnId-placementId) that end as children of a parent span. Ended costs are kept until reset.
     */
    public class Tracker {
        /**
         * Phase starts are keyed by the CtType's type number. Starting the same type again before
         * it ends replaces the first start time.
         */
        private final Map<Integer, Long> phaseStarts = new HashMap<>();
        private final Map<String, Long> spanStarts = new HashMap<>();
        /**
         * Ended costs are stored here: phases as phase_<type> and spans under their own key. They
         * remain after their start entry is removed, until reset clears them.
         */
        private final Map<String, Long> costs = new HashMap<>();

        public synchronized void start(CtType type) {
            phaseStarts.put(type.type, SystemClock.uptimeMillis());
        }

        /**
         * The start is removed here, so ending the same phase a second time finds no start and
         * records -1, overwriting the cost measured before.
         */
        public synchronized long end(int type) {
            Long start = phaseStarts.remove(type);
            long cost = start == null ? -1 : SystemClock.uptimeMillis() - start;
            costs.put("phase_" + type, cost);
            RunLog.d(TAG, "%s phase %d cost %d ms", sessionId, type, cost);
            return cost;
        }

        public synchronized void start(CtType type, String key, Map<String, String> params) {
            // Starting a key that is still running replaces its start time.
            spanStarts.put(key, SystemClock.uptimeMillis());
        }

        public synchronized long endAsChild(String key, String parentKey, Map<String, String> params) {
            // A key that was never started, or was already ended, gets -1 as its cost. parentKey
            // only appears in the log line.
            Long start = spanStarts.remove(key);
            long cost = start == null ? -1 : SystemClock.uptimeMillis() - start;
            costs.put(key, cost);
            RunLog.d(TAG, "%s span %s (in %s) cost %d ms", sessionId, key, parentKey, cost);
            return cost;
        }

        /** Ends the span under the whole phase of the given type. */
        public long endAsChild(int parentType, String key, Map<String, String> params) {
            // The parent key becomes phase_<type>, for example phase_3 for type 3, the same name
            // end uses for that phase's cost.
            return endAsChild(key, "phase_" + parentType, params);
        }

        /** The cost of an ADN's load in this request. */
        public synchronized JSONObject getAdnCostTimeInfo(int adnId, String placementId) {
            JSONObject json = new JSONObject();
            // ADN spans are looked up as adnId-placementId, for example 15-p1. A span that has not
            // ended yet gives an empty object.
            Long cost = costs.get(adnId + "-" + placementId);
            if (cost != null) {
                try {
                    json.put("adn_cost", cost);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return json;
        }

        /** The costs of the request's phases, and of the ADN's loads. */
        public synchronized Map<String, String> getRespCostTimeInfo(int adnId) {
            Map<String, String> info = new HashMap<>();
            for (Map.Entry<String, Long> entry : costs.entrySet()) {
                // Keeps every phase cost plus the spans whose key begins with the ADN id and a
                // dash, each stored as cost_ plus its key. For example, phase_3 becomes
                // cost_phase_3 and 15-p1 becomes cost_15-p1. Id 1 does not match 15-p1, because
                // the dash must come right after the id.
                if (entry.getKey().startsWith("phase_") || entry.getKey().startsWith(adnId + "-")) {
                    info.put("cost_" + entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return info;
        }

        public synchronized void reset() {
            // Clears only ended costs. Phases and spans still running keep their start times and
            // can still be ended.
            costs.clear();
        }
    }
}
