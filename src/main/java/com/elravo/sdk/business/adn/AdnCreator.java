/*
 * Builds ad-network adapters (BaseAdn) for an ad request and reports each one, or null on failure,
 * through AdnCallback. createAdns chooses serial or concurrent creation from slot and shell
 * config, and can first pass the list through AdnRealTimeBlocker; the concurrent path wraps each
 * entry in a Runnable for a TaskRunner. For each entry, createAdn waits for the network's
 * dependencies through the plugin loader, an ISdkCreateAdnNotify hook, or neither.
 * initAdnAndNotify then instantiates the adapter by reflection via createAdnInstance, waits for
 * the network's static checkInit, asks the real-time blocker and delivers the result. When a
 * TaskRunner is supplied and the id is not whitelisted, delivery is queued on that runner instead
 * of happening on the thread that produced the result; preInitSdk separately warms up one
 * third-party SDK ahead of any request.
 */
package com.elravo.sdk.business.adn;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.elravo.api.ISdkCreateAdnNotify;
import com.elravo.api.PreIniitSdkInfo;
import com.elravo.api.SdkLoadPluginInput;
import com.elravo.apm.model.CtType;
import com.elravo.baseutil.ReflectUtils;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.TaskRunner;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.baseutil.LogUtil;
import com.elravo.logger.NHLogger;
import com.elravo.logger.util.RunLog;
import com.elravo.remote.ISdkClassLoader;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.service.PluginChecker;
import com.elravo.sdk.service.PluginDownloader;
import com.elravo.sdk.util.AdnInitCallback;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and no per-request state is kept here; the only shared state is the
 * id-to-helper table filled once by the static block, which is read-only afterwards.
 */
public class AdnCreator {

    /**
     * Gets one adapter, or null when dependency loading, instantiation, the init check or the
     * blocker fails. Depending on the path it may be called on the calling thread, a ThreadUtil
     * executor thread, the UI thread or through a TaskRunner queue, so implementations must not
     * assume a particular thread.
     */
    public interface AdnCallback {
        void onAdnCreated(AdnBridge adnBridge);
    }

    private static final String TAG = "ADNCreator";

    /**
     * Fallback for the slot's concurrent_load_dependencies_time when the slot sets none; it
     * reaches the TaskRunner only when adn init and ad fetching are not configured to run
     * together.
     */
    private static final long DEFAULT_LOAD_TIMEOUT = 500;

    /**
     * Keyed by adn id, the same ids createAdnInstance switches on; checkAdnInit loads the named
     * class and calls its static checkInit, while ids that are absent or have an empty name skip
     * the check and count as initialized.
     */
    private static final SparseArray<String> ADN_CLASS_NAMES = new SparseArray<>();

    static {
        // Order of insertion does not matter; SparseArray keeps keys sorted and get looks them up
        // by id.
        ADN_CLASS_NAMES.put(9, "com.elravo.adn.alimama.AlimamaAdHelper");
        ADN_CLASS_NAMES.put(21, "");
        ADN_CLASS_NAMES.put(7, "");
        ADN_CLASS_NAMES.put(4, "com.elravo.adn.hongshun.HSAdRequestHelper");
        ADN_CLASS_NAMES.put(10, "");
        ADN_CLASS_NAMES.put(1, "");
        ADN_CLASS_NAMES.put(14, "");
        ADN_CLASS_NAMES.put(15, "");
        ADN_CLASS_NAMES.put(11, "");
        ADN_CLASS_NAMES.put(6, "");
        ADN_CLASS_NAMES.put(8, "");
        ADN_CLASS_NAMES.put(2, "com.elravo.adn.pangolin.PangolinHelper");
        ADN_CLASS_NAMES.put(5, "");
        ADN_CLASS_NAMES.put(3, "com.elravo.adn.tencent.TencentHelper");
        ADN_CLASS_NAMES.put(18, "");
        ADN_CLASS_NAMES.put(20, "com.elravo.adn.leyou.LeyouHelper");
        ADN_CLASS_NAMES.put(17, "");
        ADN_CLASS_NAMES.put(22, "");
        ADN_CLASS_NAMES.put(23, "");
        ADN_CLASS_NAMES.put(25, "");
        ADN_CLASS_NAMES.put(24, "");
        ADN_CLASS_NAMES.put(26, "");
        ADN_CLASS_NAMES.put(27, "com.elravo.adn.qumeng.QumengHelper");
        ADN_CLASS_NAMES.put(28, "com.elravo.adn.domob.DomobHelper");
    }

    /**
     * 创建每个mediation，按配置串行或并行创建
     */
    public static void createAdns(final AdRequest adRequest, final List<AdnInfo> adnInfoList, final AdnCallback callback) {
        // This trace marks entry into creation before the mode is chosen; code 65 further down
        // marks only the concurrent branch.
        adRequest.trace(64, new String[0]);
        // The slot value defaults to 1, so a slot is concurrent unless it overrides the key. The
        // concurrent path needs this and the shell-wide flag both true; for example slot value 1
        // with shell flag false still goes serial.
        boolean shouldConcurrent = adRequest.getAdContext().getSdkConfig().getInt(adRequest.getSlotKey(), "should_get_ad_concurrently", 1) == 1;
        boolean shouldLoadAdConcurrently = adRequest.getAdContext().getShellGlobalConfig().shouldLoadAdConcurrently();

        if (!(shouldConcurrent && shouldLoadAdConcurrently)) {
            RunLog.i(TAG, "Load dependencies serialized");
            // With a block list initialised, the blocker receives the full list and hands back,
            // through onAdnsReady, the entries that should be created; a null or empty result
            // creates nothing, so the callback is not called for any entry.
            if (AdnRealTimeBlocker.getInstance().hasInitBlockList()) {
                AdnRealTimeBlocker.getInstance().createAdnConcurrently(adRequest, adnInfoList, new AdnRealTimeBlocker.AdnListCallback() {
                    @Override
                    public void onAdnsReady(List<AdnInfo> infoList) {
                        if (infoList != null && infoList.size() > 0) {
                            for (AdnInfo adnInfo : infoList) {
                                createAdn(adnInfo, adRequest, callback);
                            }
                        }
                    }
                });
            } else {
                // Serial here means each createAdn is started in list order on this thread; an
                // entry whose dependencies load asynchronously may still report after entries that
                // come later in the list.
                for (AdnInfo adnInfo : adnInfoList) {
                    createAdn(adnInfo, adRequest, callback);
                }
            }

        } else {
            // Concurrent mode picks up its own settings in createAdnsConcurrently, including
            // whether a per-adn timeout applies.
            adRequest.trace(65, new String[0]);
            createAdnsConcurrently(adRequest, adnInfoList, callback);
        }
    }

    /**
     * 并行创建每个mediation
     * <p>
     * 1、初始化以及获取广告流程并行时，统一不考虑超时
     * 2、否则每个平台按concurrent_load_dependencies_time做超时控制
     */
    public static void createAdnsConcurrently(final AdRequest adRequest, List<AdnInfo> adnInfoList, final AdnCallback callback) {
        // The default comes from the request's enableConcurrentLoadDefault. A value of 1 means adn
        // init and ad fetching run together, which sets the timeout to 0 and makes
        // createAdnsWithTimeout pass no runner to createAdn, so nothing is queued.
        boolean concurrent = adRequest.getAdContext().getSdkConfig().getInt(adRequest.getSlotKey(), "concurrent_adn_init_and_get_ad", adRequest.getRequestInfo().enableConcurrentLoadDefault) == 1;
        // Example: concurrent false and no slot value gives new TaskRunner(500); concurrent true
        // gives new TaskRunner(0) whatever the slot says about concurrent_load_dependencies_time.
        long timeout = concurrent
                ? 0
                : adRequest.getAdContext().getSdkConfig().getLong(adRequest.getSlotKey(), "concurrent_load_dependencies_time", DEFAULT_LOAD_TIMEOUT);
        RunLog.i(TAG, "Load dependencies concurrently, timeout = %d", timeout);
        // The runner is created before the blocker branch so both branches use the same instance;
        // createAdnsWithTimeout adds one task per entry and starts them with runAll.
        final TaskRunner taskRunner = new TaskRunner(timeout);
        // As in the serial path, a null or empty list from the blocker means no task is added and
        // runAll is never called.
        if (AdnRealTimeBlocker.getInstance().hasInitBlockList()) {
            AdnRealTimeBlocker.getInstance().createAdnConcurrently(adRequest, adnInfoList, new AdnRealTimeBlocker.AdnListCallback() {
                @Override
                public void onAdnsReady(List<AdnInfo> infoList) {
                    if (infoList != null && infoList.size() > 0) {
                        createAdnsWithTimeout(adRequest, infoList, callback, taskRunner, concurrent);
                    }
                }
            });
        } else {
            // Without a block list the caller's list is used unchanged, one task per entry.
            createAdnsWithTimeout(adRequest, adnInfoList, callback, taskRunner, concurrent);
        }
    }

    /**
     * Collects one Runnable per entry and starts the whole batch with a single runAll call, so how
     * many tasks run at once and how the timeout applies depend on TaskRunner.
     */
    private static void createAdnsWithTimeout(final AdRequest adRequest, List<AdnInfo> adnInfoList, final AdnCallback callback, final TaskRunner taskRunner, final boolean concurrent) {
        List<Runnable> list = new ArrayList<>();
        for (final AdnInfo adnInfo : adnInfoList) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // In concurrent mode null is passed instead of the runner, so createAdn
                        // delivers results directly; otherwise the runner is passed so
                        // non-whitelisted results are queued on it.
                        createAdn(adnInfo, adRequest, concurrent ? null : taskRunner, new AdnCallback() {
                            @Override
                            public void onAdnCreated(AdnBridge adnBridge) {
                                // Exceptions thrown by the caller's callback are reported and
                                // swallowed here; without this inner catch they would reach the
                                // outer catch, which would call the callback a second time, with
                                // null.
                                try {
                                    callback.onAdnCreated(adnBridge);
                                } catch (Throwable e) {
                                    NHLogger.sendException(e);
                                }
                            }
                        });
                    } catch (Throwable e) {
                        // A failure while starting creation still reports null for this entry, so
                        // the caller hears about every entry that reached this task.
                        NHLogger.sendException(e);
                        callback.onAdnCreated(null);
                    }
                }
            };
            list.add(runnable);
        }
        // Every entry's task is handed over here in one batch; none of them runs before this call.
        taskRunner.runAll(list);
    }

    /**
     * @param taskRunner 并行初始化下，对需要进行超时控制的adn需要传入
     */
    public static void createAdn(final AdnInfo adnInfo, final AdRequest adRequest, final TaskRunner taskRunner, final AdnCallback callback) {
        // Creation runs in three stages. Dependency loading reports to notify. notify then runs
        // init, either directly or on the runner. Init reports through wrappedCallback, which
        // again chooses between direct delivery and the runner.
        final int adnId = adnInfo.getAdnId();
        final String adnName = adnInfo.getAdnName();
        LogUtil.debug("", TAG, new String[]{"" + adnId + "" + adnName});
        // wrappedCallback applies its thread rules only to results that come out of
        // initAdnAndNotify; the dependency-failure branch below calls the caller's callback
        // directly.
        final AdnCallback wrappedCallback = new AdnCallback() {
            @Override
            public void onAdnCreated(final AdnBridge adnBridge) {
                // Delivery is direct when there is no runner or the slot whitelists this id; for
                // example whitelist "3,5" with adnId 5 delivers directly even though a runner was
                // supplied.
                if (taskRunner == null || isConcurrentAdnWhitelisted(adRequest, adnId)) {
                    // A result produced on the main thread is handed to ThreadUtil.execute instead
                    // of running the caller's callback inline; any other thread calls it at once.
                    if (ThreadUtil.isMainThread()) {

                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAdnCreated(adnBridge);
                            }
                        });
                    } else {
                        callback.onAdnCreated(adnBridge);
                    }
                } else {
                    // Results for ids that are not whitelisted are queued on the runner, which
                    // ties their delivery to how TaskRunner handles its timeout.
                    taskRunner.enqueue(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAdnCreated(adnBridge);
                        }
                    });
                }
            }
        };
        // The dependency result is turned into a Runnable so the same rule as wrappedCallback, no
        // runner or whitelisted, decides whether it runs now or is queued.
        ISdkCreateAdnNotify.ILoadAdnDependResult notify = new ISdkCreateAdnNotify.ILoadAdnDependResult() {
            @Override
            public void loadDependComplete(final boolean hasError, final boolean loaded) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Creation proceeds only when hasError is false and loaded is true; each
                        // of the other three combinations traces 66 and reports null without
                        // instantiating anything.
                        if (hasError || !loaded) {
                            adRequest.trace(66, new String[0]);
                            RunLog.e(TAG, "dependency not loaded: " + adnId + " " + adnName);
                            callback.onAdnCreated(null);
                        } else {
                            try {
                                // Passing wrappedCallback here is what applies the main-thread and
                                // runner rules to the success path.
                                initAdnAndNotify(adnInfo, adRequest, wrappedCallback);
                            } catch (Throwable throwable) {
                                callback.onAdnCreated(null);
                                NHLogger.sendException(throwable);
                            }
                        }
                    }
                };

                if (taskRunner == null || isConcurrentAdnWhitelisted(adRequest, adnId)) {
                    if (taskRunner != null) {
                        // Trace 67 records that a runner was present but bypassed because the id
                        // is whitelisted; it is not recorded when there is no runner at all.
                        adRequest.trace(67, new String[]{adnInfo.getAdnKey(), adnInfo.getPlacementId()});
                    }
                    runnable.run();
                } else {
                    // Queued dependency results wait for the runner, so init for that adn starts
                    // only when the runner executes the task.
                    taskRunner.enqueue(runnable);
                }
            }
        };
        // Plugin networks first offer dependency loading to the SDK loader. If it accepts by
        // returning true, it takes over and is expected to report through notify, so this method
        // returns without the fallbacks below.
        if (PluginChecker.isPluginAdn(adnId)) {
            SdkLoadPluginInput pluginInput = new SdkLoadPluginInput();
            pluginInput.adnId = adnId;
            // async is the inverse of the global isLoadAdnDependSync setting, which is read from
            // AdSdkBase's config rather than the request's ad context.
            pluginInput.async = !AdSdkBase.getInstance().getSdkConfig().isLoadAdnDependSync();
            pluginInput.adnDependNotify = notify;
            // existBusinessModule is always false from here, and loading work goes to
            // ThreadUtil.EXECUTOR.
            pluginInput.existBusinessModule = false;
            pluginInput.executer = ThreadUtil.EXECUTOR;
            if (AdSdkBase.getUseLoader().loadDependBySdk(pluginInput)) {
                return;
            }
        }

        // When the plugin path does not apply or declines, an ISdkCreateAdnNotify hook from the
        // SDK config, if one is set, loads dependencies and reports through the same notify.
        ISdkCreateAdnNotify createAdnNotify = AdSdkBase.getInstance().getSdkConfig().getSdkCreateAdnNotify();
        if (createAdnNotify != null) {
            createAdnNotify.notifyCreateAdn(adnId, adnName, notify);
        } else {
            // Without a hook there is nothing to wait for, so init runs now or on the runner.
            // These calls pass the caller's callback rather than wrappedCallback, so the
            // main-thread hand-off and the whitelist check do not apply to their results.
            if (taskRunner != null) {
                taskRunner.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            initAdnAndNotify(adnInfo, adRequest, callback);
                        } catch (Throwable throwable) {
                            // Any exception becomes a null result; in this branch it is not sent
                            // to NHLogger.
                            callback.onAdnCreated(null);
                        }
                    }
                });
            } else {
                try {
                    initAdnAndNotify(adnInfo, adRequest, callback);
                } catch (Throwable throwable) {
                    callback.onAdnCreated(null);
                }
            }
        }
    }

    /**
     * The convenience form passes no runner, so nothing is ever queued; results are delivered
     * directly, except that wrappedCallback still moves main-thread deliveries to
     * ThreadUtil.execute.
     */
    public static void createAdn(AdnInfo adnInfo, AdRequest adRequest, AdnCallback callback) {
        createAdn(adnInfo, adRequest, null, callback);
    }

    /**
     * Dispatches on adn id to a per-network creator, each of which picks a class name from the api
     * type and instantiates it by reflection. Ids with no case leave base null. The log line runs
     * in every case, after a creator may already have set the sub key and tag on adnInfo.
     */
    public static BaseAdn createAdnInstance(AdnInfo adnInfo, AdRequest adRequest) {
        int adnId = adnInfo.getAdnId();
        BaseAdn base = null;
        switch (adnId) {
            // Id -1 has its own creator, so negative ids are valid input here.
            case -1:
                base = createAdnForIdMinusOne(adnInfo, adRequest);
                break;
            case 1:
            // Ids 1, 13, 14 and 15 share one creator, so for the same api type they get the same
            // adapter class.
            case 13:
            case 14:
            case 15:
                base = createAdnForIds1And13To15(adnInfo, adRequest);
                break;
            case 2:
                base = createPangolinAdn(adnInfo, adRequest);
                break;
            case 3:
                base = createTencentAdn(adnInfo, adRequest);
                break;
            case 4:
                base = createHongshunAdn(adnInfo, adRequest);
                break;
            case 5:
                base = createAdnForId5(adnInfo, adRequest);
                break;
            case 6:
                base = createAdnForId6(adnInfo, adRequest);
                break;
            case 7:
                base = createAdnForId7(adnInfo, adRequest);
                break;
            case 8:
                base = createAdnForId8(adnInfo, adRequest);
                break;
            case 9:
                base = createAlimamaAdn(adnInfo, adRequest);
                break;
            case 10:
                base = createAdnForId10(adnInfo, adRequest);
                break;
            case 11:
                base = createAdnForId11(adnInfo, adRequest);
                break;
            case 12:
            // Ids 12, 16 and 19 share one creator; for api types 1 and 7 it uses the same classes
            // as the creator for ids 1 and 13 to 15.
            case 16:
            case 19:
                base = createAdnForIds12And16And19(adnInfo, adRequest);
                break;
            case 17:
                base = createAdnForId17(adnInfo, adRequest);
                break;
            case 18:
                base = createAdnForId18(adnInfo, adRequest);
                break;
            case 20:
                base = createLeyouAdn(adnInfo, adRequest);
                break;
            case 21:
                base = createAdnForId21(adnInfo, adRequest);
                break;
            case 22:
                base = createAdnForId22(adnInfo, adRequest);
                break;
            case 23:
                base = createAdnForId23(adnInfo, adRequest);
                break;
            case 24:
                base = createAdnForId24(adnInfo, adRequest);
                break;
            case 25:
                base = createAdnForId25(adnInfo, adRequest);
                break;
            case 26:
                base = createAdnForId26(adnInfo, adRequest);
                break;
            case 27:
                base = createQumengAdn(adnInfo, adRequest);
                break;
            case 28:
                base = createDomobAdn(adnInfo, adRequest);
                break;
            // Ids from 10000 upward follow the same pattern as the small ids: one creator per id,
            // keyed by api type.
            case 10000:
                base = createAdnForId10000(adnInfo, adRequest);
                break;
            case 10001:
                base = createStartAppAdn(adnInfo, adRequest);
                break;
            case 10002:
                base = createAdnForId10002(adnInfo, adRequest);
                break;
            case 10003:
                base = createAdnForId10003(adnInfo, adRequest);
                break;
            case 10004:
                base = createAdnForId10004(adnInfo, adRequest);
                break;
            case 10005:
                base = createAdnForId10005(adnInfo, adRequest);
                break;
            case 10006:
                base = createAdnForId10006(adnInfo, adRequest);
                break;
            case 10007:
                base = createAdnForId10007(adnInfo, adRequest);
                break;
            case 10008:
            // Ids 10008 and 10009 share one creator.
            case 10009:
                base = createAdnForIds10008And10009(adnInfo, adRequest);
                break;
            case 10010:
                base = createAdnForId10010(adnInfo, adRequest);
                break;
            // Unknown ids produce null, which initAdnAndNotify reports as null with trace 68.
            default:
                break;
        }

        RunLog.i(TAG, "", adnId, adnInfo.getAdnSubKey(), adnInfo.getAdnTag());

        return base;
    }

    /**
     * Reads a comma-separated list of adn ids from slot config; ids in the list get direct
     * delivery even when a TaskRunner is in use.
     */
    private static boolean isConcurrentAdnWhitelisted(AdRequest adRequest, int adnId) {
        String arrayString = adRequest.getAdContext().getSdkConfig().getString(adRequest.getSlotKey(), "concurrent_adn_init_and_get_ad_white", "");
        // An unset or empty value means no id is whitelisted.
        if (StringUtil.isEmpty(arrayString)) {
            return false;
        }
        try {
            // split does not trim, so entries must match exactly: "3,5" whitelists 5, but "3, 5"
            // yields " 5", which does not match, and "35" does not whitelist 3 or 5.
            List<String> whiteList = Arrays.asList(arrayString.split(","));
            return whiteList.contains(String.valueOf(adnId));
        } catch (Throwable throwable) {
            // ignore
        }

        return false;
    }

    /**
     * Instantiates the adapter, waits for the network's checkInit, asks the real-time blocker when
     * needed, and reports the adapter or null through callback.
     */
    private static void initAdnAndNotify(final AdnInfo adnInfo, final AdRequest request, final AdnCallback callback) {
        // A null instance skips the init check and goes straight to the else branch at the end.
        final BaseAdn baseAdn = createAdnInstance(adnInfo, request);
        if (baseAdn != null) {
            final int adnId = adnInfo.getAdnId();
            Map<String, String> customData = new HashMap<>();
            customData.put("", adnId + "");
            // The trace key joins the id and the current thread name, for example id 3 on thread
            // "pool-2-thread-1" gives "3pool-2-thread-1", so inits of one id on different threads
            // get different keys.
            final String adnTraceKey = adnId + Thread.currentThread().getName();
            // The child key has the form "id-placement", for example "3-1001". It is used only on
            // the success paths, so the error and blocked branches do not end the adnInit span in
            // this method.
            final String childKey = baseAdn.getAdnInfo().getAdnId() + "-" + baseAdn.getAdnInfo().getPlacementId();
            request.getCtTracer().start(CtType.adnInit, adnTraceKey, customData);
            //通过平台的checkInit确认初始化完成
            checkAdnInit(adnId, new AdnInitCallback() {
                @Override
                public void success() {
                    // Only ids the blocker flags for a real-time check are sent to it; all other
                    // ids are reported as created straight away.
                    if (AdnRealTimeBlocker.getInstance().isSendBlockedAdn(adnId)) {
                        // Records whether success arrived on the main thread so the block
                        // decision, which may come back on another thread, can be delivered on the
                        // main thread again.
                        final boolean inOriginThread = ThreadUtil.isMainThread();
                        AdnRealTimeBlocker.getInstance().checkAdnBlocked(request, adnInfo, new AdnRealTimeBlocker.BlockResultCallback() {
                            @Override
                            public void onResult(final boolean needBlock) {
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // If not blocked, the span ends and the adapter is
                                        // reported; if blocked, trace 68 is recorded and null is
                                        // reported, the same code used when instantiation fails.
                                        if (!needBlock) {
                                            request.getCtTracer().endAsChild(childKey, adnTraceKey, null);
                                            callback.onAdnCreated(baseAdn);
                                        } else {
                                            request.trace(68, new String[]{adnInfo.getAdnKey(), adnInfo.getPlacementId()});
                                            callback.onAdnCreated(null);
                                        }
                                    }
                                };
                                if (inOriginThread) {
                                    if (ThreadUtil.isMainThread()) {
                                        runnable.run();
                                    } else {
                                        // runOnUiThread returns the result to the main thread.
                                        // When callback is createAdn's wrapper, it may then pass
                                        // delivery on to ThreadUtil.execute.
                                        ThreadUtil.runOnUiThread(2, new Runnable() {
                                            @Override
                                            public void run() {
                                                runnable.run();
                                            }
                                        });
                                    }
                                } else {
                                    // If success was not on the main thread, the decision is
                                    // handled on whichever thread the blocker calls back on.
                                    runnable.run();
                                }
                            }
                        });
                    } else {
                        // The no-blocker success path ends the span and reports on the thread that
                        // called success.
                        request.getCtTracer().endAsChild(childKey, adnTraceKey, null);
                        callback.onAdnCreated(baseAdn);
                    }
                }

                @Override
                public void error(int code, String msg) {
                    // Init errors report null with trace 69; the error code is only received here
                    // and is not passed on.
                    RunLog.e(TAG, "Init error on adn: %d, msg: %s", adnId, msg);
                    request.trace(69, new String[]{adnInfo.getAdnKey(), adnInfo.getPlacementId()});
                    callback.onAdnCreated(null);
                }
            });
        } else {
            // Trace 68 here covers every way createAdnInstance can return null: an unknown id, an
            // unknown api type, a version gate, or a failed instantiation.
            request.trace(68, new String[]{adnInfo.getAdnKey(), adnInfo.getPlacementId()});
            callback.onAdnCreated(null);
        }
    }


    /**
     * 某些mediation在真正加载前，需要先等某些依赖加载完成，才能正常调真正加载逻辑
     */
    private static void checkAdnInit(int adnId, final AdnInitCallback callback) {
        // SparseArray.get returns null for ids that have no entry, which the check below treats
        // like an empty name.
        String className = ADN_CLASS_NAMES.get(adnId);
        ISdkClassLoader sdkClassLoader = AdSdkBase.getUseLoader();
        Class clazz = null;
        // The class is loaded only when there is both a non-empty name and a loader; otherwise
        // clazz stays null and the check is skipped.
        if (StringUtil.isNotEmpty(className) && sdkClassLoader != null) {
            clazz = sdkClassLoader.loadClass(className);
        }

        if (clazz != null) {
            try {
                // A static call (null receiver) of checkInit(AdnInitCallback); the helper decides
                // when to call success or error, which may be later and on another thread.
                ReflectUtils.invoke(null, clazz, "checkInit", new Class[]{AdnInitCallback.class}, callback);
            } catch (Throwable throwable) {
                NHLogger.sendException(throwable);
                // If reflected failed, then we assume the mediation has been inited.
                callback.success();
            }
        } else {
            // A missing helper is logged and treated as initialized, so for such ids the init
            // check never holds creation back.
            RunLog.e(TAG, "class not found: %s, adn id: %d", className, adnId);
            callback.success();
        }
    }

    /**
     * Loads the class through AdSdkBase.getUseLoader() and calls the public constructor that
     * matches paramTypes; every creator in this class passes (AdnInfo, AdRequest) with the
     * request's own objects.
     */
    private static BaseAdn instantiateAdn(String adnClassName, Class[] paramTypes, Object[] paramValues) {
        try {
            Class adnClass = AdSdkBase.getUseLoader().loadClass(adnClassName);
            if (adnClass != null) {
                Constructor creator = adnClass.getConstructor(paramTypes);
                Object instance = creator.newInstance(paramValues);
                // An instance that is not a BaseAdn falls through to the failure log and returns
                // null.
                if (instance instanceof BaseAdn) {
                    LogUtil.error("", TAG, "createAdnInstance success, className = " + instance.getClass().getSimpleName());
                    return (BaseAdn) instance;
                }
            } else {
                // A class the loader cannot find starts a plugin download, and this call still
                // returns null.
                PluginDownloader.getInstance().runDownload();
            }
        } catch (Throwable e) {
            // Reflection failures, including exceptions thrown by the constructor, are logged and
            // turned into null, so callers get either an adapter or null.
            e.printStackTrace();
            LogUtil.error(TAG, e.getMessage());
        }
        LogUtil.error(TAG, "createAdnInstance failed, className = " + adnClassName);
        return null;
    }

    /**
     * Api types 2, 3 and 4 share one branch. Api types with no case leave the name null, so the
     * method returns null without loading anything; every creator below follows this pattern.
     */
    private static BaseAdn createAdnForIds10008And10009(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 100:
                adnClassName = "";
                break;
            default:

        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Same api-type layout as id 10006: type 1, types 2 to 4 together, type 5 and type 6.
     */
    private static BaseAdn createAdnForId10007(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Same cases as id 10007; neither creator sets a sub key or tag on adnInfo.
     */
    private static BaseAdn createAdnForId10006(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:

        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Api type 1 has no case here, so only types 2 to 6 can reach instantiation.
     */
    private static BaseAdn createAdnForId10005(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:

        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 5 and 6 only. Anything else is logged as unsupported before returning
     * null, the only creator that logs this case.
     */
    private static BaseAdn createAdnForId10002(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:
        }
        if (StringUtil.isEmpty(adnClassName)) {
            LogUtil.error(TAG, "unsupported getAdnName id, create adn failed");
            return null;
        }

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Same case layout as ids 10004 and 10005: types 2 to 4 together, then 5 and 6.
     */
    private static BaseAdn createAdnForId10003(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:

        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Identical case layout to id 10003; adnInfo is passed through unchanged.
     */
    private static BaseAdn createAdnForId10004(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:

        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 5 and 6 only, and returns null quietly for anything else.
     */
    private static BaseAdn createAdnForId10000(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:
                break;
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Handles the same api types as ids 10003 to 10005.
     */
    private static BaseAdn createStartAppAdn(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:

        }

        // Logs the api type and the chosen name before the empty check, so a failed lookup still
        // leaves a debug line.
        LogUtil.debug(TAG, new String[]{"entry.getAdType() = " + adnInfo.getApiType() + ", createStartApp = " + adnClassName});
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 3, 5 and 6; types 2 and 4, grouped with 3 elsewhere, have no case here.
     */
    private static BaseAdn createAdnForId10010(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 3:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:
                break;
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Has the most api-type cases of any creator, including 14. After a name is chosen it also
     * records two version strings on adnInfo.
     */
    private static BaseAdn createPangolinAdn(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 14:
                adnClassName = "";
                break;
            case 1:
                adnClassName = "";
                break;
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            case 8:
                adnClassName = "";
                break;
            case 9:
                adnClassName = "";
                break;
            default:

        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }

        // Sub key and tag are set only after a class name was chosen, so a failed lookup leaves
        // adnInfo unchanged. They are set before the constructor runs, so the new adapter receives
        // adnInfo with both values, and createAdnInstance logs them afterwards.
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("com.elravo.adn.pangolin.PangolinHelper", "getSdkVer"));
        // The static calls go to the same helper class that ADN_CLASS_NAMES lists for id 2, so the
        // version strings and the init check come from one class.
        adnInfo.setAdnTag((String) ReflectUtils.invokeStatic("com.elravo.adn.pangolin.PangolinHelper", "getSdkPluginVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Api type 8 has no case here, though the id 2 creator has one.
     */
    private static BaseAdn createTencentAdn(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            case 9:
                adnClassName = "";
                break;
            default:
        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }

        // Only the sub key is set, from the helper ADN_CLASS_NAMES lists for id 3; the tag on
        // adnInfo is left as it was.
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("com.elravo.adn.tencent.TencentHelper", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 1, 5, 6 and 7. This creator sets neither sub key nor tag.
     */
    private static BaseAdn createAdnForIds1And13To15(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "com.elravo.adn.huichuan.HuichuanNativeAdn";
                break;
            case 5:
                adnClassName = "com.elravo.adn.huichuan.HuichuanInterstitialAdn";
                break;
            case 6:
                adnClassName = "com.elravo.adn.huichuan.HuichuanRewardAdn";
                break;
            case 7:
                adnClassName = "com.elravo.adn.huichuan.HuichuanSplashAdn";
                break;
            default:

        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 1, 2 to 4, 6 and 7; type 5 has no case.
     */
    private static BaseAdn createHongshunAdn(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:

        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        // The version comes from the same helper that ADN_CLASS_NAMES lists for id 4.
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("com.elravo.adn.hongshun.HSAdRequestHelper", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Same case layout as id 4: types 1, 2 to 4, 6 and 7. It sets the sub key from a static
     * getSdkVer call before instantiation.
     */
    private static BaseAdn createAdnForId5(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 2:
            case 3:
            case 4:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 1, 6 and 7, then sets the sub key before instantiation.
     */
    private static BaseAdn createAdnForId6(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Handles api type 14 alongside 1, 5, 6 and 7; the sub key is set only when one of them
     * matched.
     */
    private static BaseAdn createAdnForId7(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 14:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises only api types 1 and 7.
     */
    private static BaseAdn createLeyouAdn(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 1, 5, 6 and 7, then sets the sub key.
     */
    private static BaseAdn createAdnForId8(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 5:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Only api type 7 is recognised, and no sub key or tag is set, although ADN_CLASS_NAMES still
     * gives id 9 a helper for the init check.
     */
    private static BaseAdn createAlimamaAdn(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 7:
                adnClassName = "";
                break;

            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Only api type 7 is recognised, and adnInfo is not modified.
     */
    private static BaseAdn createAdnForId21(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 7:
                adnClassName = "";
                break;

            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 1, 6 and 7, then sets the sub key.
     */
    private static BaseAdn createAdnForId10(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Serves id -1 with api types 1 and 6; there is no entry for -1 in ADN_CLASS_NAMES, so
     * checkAdnInit treats it as initialized.
     */
    private static BaseAdn createAdnForIdMinusOne(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * API level 18, JELLY_BEAN_MR2, always returns null, before the api type is even looked at.
     */
    private static BaseAdn createAdnForId11(AdnInfo adnInfo, AdRequest adRequest) {
        // This is an equality test, so 17 and 19 both pass the gate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }

        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));

        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 1, 7 and 8. No sub key is set.
     */
    private static BaseAdn createAdnForIds12And16And19(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "com.elravo.adn.huichuan.HuichuanNativeAdn";
                break;
            case 7:
                adnClassName = "com.elravo.adn.huichuan.HuichuanSplashAdn";
                break;
            case 8:
                adnClassName = "";
                break;

            default:
        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises only api types 1 and 6, then sets the sub key.
     */
    private static BaseAdn createAdnForId17(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;

            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 1, 6, 7, 12 and 15; for type 7 the class also depends on the sub ad
     * type.
     */
    private static BaseAdn createAdnForId18(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 12:
                adnClassName = "";
                break;
            case 15:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                // For api type 7, sub ad type 1 gets one class and every other sub type gets the
                // other.
                if (adnInfo.getSubAdType() == 1) {
                    adnClassName = "";
                } else {
                    adnClassName = "";
                }
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 7, 10 and 11, a set no other creator uses.
     */
    private static BaseAdn createAdnForId22(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 7:
                adnClassName = "";
                break;
            case 10:
                adnClassName = "";
                break;
            case 11:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Recognises api types 1, 6 and 7, then sets the sub key.
     */
    private static BaseAdn createAdnForId23(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Same cases as id 23: types 1, 6 and 7.
     */
    private static BaseAdn createAdnForId25(AdnInfo adnInfo, AdRequest adRequest) {
        String adnClassName = null;

        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Requires API level 19 or higher, checked before the api type; only api type 1 is recognised.
     */
    private static BaseAdn createAdnForId24(AdnInfo adnInfo, AdRequest adRequest) {
        // For example API level 18 returns null here even when the api type is 1.
        if (Build.VERSION.SDK_INT < 19) {
            return null;
        }

        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Same API-level gate as id 24, with api types 1, 6 and 7.
     */
    private static BaseAdn createAdnForId26(AdnInfo adnInfo, AdRequest adRequest) {
        if (Build.VERSION.SDK_INT < 19) {
            return null;
        }

        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
        }

        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Requires API level 13 or higher, then recognises api types 1, 6 and 7.
     */
    private static BaseAdn createQumengAdn(AdnInfo adnInfo, AdRequest adRequest) {
        if (Build.VERSION.SDK_INT < 13) {
            return null;
        }
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
                break;
        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        // The version comes from the same helper that ADN_CLASS_NAMES lists for id 27.
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("com.elravo.adn.qumeng.QumengHelper", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Requires API level 21 or higher, the strictest gate among the creators, then recognises api
     * types 1, 6 and 7.
     */
    private static BaseAdn createDomobAdn(AdnInfo adnInfo, AdRequest adRequest) {
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }
        String adnClassName = null;
        switch (adnInfo.getApiType()) {
            case 1:
                adnClassName = "";
                break;
            case 6:
                adnClassName = "";
                break;
            case 7:
                adnClassName = "";
                break;
            default:
                break;
        }
        if (StringUtil.isEmpty(adnClassName)) {
            return null;
        }
        // The version comes from the same helper that ADN_CLASS_NAMES lists for id 28.
        adnInfo.setAdnSubKey((String) ReflectUtils.invokeStatic("com.elravo.adn.domob.DomobHelper", "getSdkVer"));
        return instantiateAdn(adnClassName, new Class[]{AdnInfo.class, AdRequest.class}, new Object[]{adnInfo, adRequest});
    }

    /**
     * Pre-initialises a third-party SDK before any ad request. With a hook, it first waits for the
     * hook's dependency report.
     */
    public static void preInitSdk(final PreIniitSdkInfo info, ISdkCreateAdnNotify notify) {
        LogUtil.debug("", TAG, new String[]{"preInitThirdPartySdk adnId = " + info.sdkId});
        if (notify != null) {
            notify.notifyCreateAdn(info.sdkId, info.sdkName, new ISdkCreateAdnNotify.ILoadAdnDependResult() {
                @Override
                public void loadDependComplete(boolean hasError, boolean loaded) {
                    // Pre-init runs only when hasError is false and loaded is true; any other
                    // report drops it without notice.
                    if (!hasError && loaded) {
                        preInitThirdPartySdk(info);
                    }
                }
            });
        } else {
            // Without a hook there is nothing to wait for, so pre-init runs at once on the calling
            // thread.
            preInitThirdPartySdk(info);
        }
    }

    /**
     * Only sdkId 2 is handled; every other id does nothing.
     */
    public static void preInitThirdPartySdk(final PreIniitSdkInfo info) {
        switch (info.sdkId) {
            case 2:
                try {
                    // Class.forName with initialize true runs the helper's static initialisers
                    // now. It uses the class loader that loaded ISdkClassLoader rather than
                    // AdSdkBase.getUseLoader(), which the rest of this class uses.
                    final Class adnClass = Class.forName("com.elravo.adn.pangolin.PangolinHelper", true, ISdkClassLoader.class.getClassLoader());
                    // The init call runs in the background with six arguments taken from info in
                    // declared order; a signature mismatch or an exception inside init is only
                    // printed.
                    ThreadUtil.runInBackground(2, new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ReflectUtils.invokeStaticMethod(adnClass, "init",
                                        new Class[]{Context.class, String.class, String.class, boolean.class, String.class, String.class},
                                        new Object[]{info.context, info.appId, info.appName,
                                                info.useLocation, info.dataSetting, info.extraDataString});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Throwable e) {
                    // If the class cannot be loaded, nothing is scheduled and the failure is only
                    // printed.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
