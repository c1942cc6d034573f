package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.sdk.business.ad.AdDecorator;
import com.elravo.sdk.business.ad.BaseNativeAd;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.fetchad.AdFetchCallback;

import huichuan.AdServer;
import noahservice.ConfigServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The config server stand-in on 127.0.0.1 with the slots of a test, and the SDK's debug setting (the local mock
 * config) that points the config URL at it. Each Noah test class runs in its own JVM (pom), so one SDK per class.
 */
public final class NoahTestEnv {
    /**
     * Sent as app_key in the mediation query: app_key=app_1.
     */
    public static final String APP_KEY = "app_1";

    private NoahTestEnv() {
    }

    /** A slot of one waterfall level that names the given ADNs (adn id, price) in that order. */
    public static JSONObject slot(String slotKey, int adType, int... adnIds) throws Exception {
        // Each ADN's priority is its 1-based place in adnIds: slot("feed_1", 1, 3, 5) gives ADN 3
        // priority 1 and placement feed_1_3, ADN 5 priority 2 and placement feed_1_5.
        JSONArray adns = new JSONArray();
        for (int adnId : adnIds) {
            adns.put(new JSONObject().put("adn_id", adnId).put("placement_id", slotKey + "_" + adnId)
                    .put("priority", adns.length() + 1));
        }
        // Always one level: level id 1, priority 1, timeout 2000.
        JSONObject level = new JSONObject().put("level_node_type", 1).put("adn_node_type", 1).put("priority", 1)
                .put("level_id", 1).put("timeout", 2000).put("adns", adns);
        return new JSONObject().put("slot_key", slotKey).put("ad_type", adType)
                .put("mediations", new JSONArray().put(level));
    }

    /** Starts the config server with the given slots and points the SDK's config URLs at it. */
    public static ConfigServer startConfigServer(Application app, JSONObject... slots) throws Exception {
        ConfigServer server = new ConfigServer();
        String base = server.start();
        for (JSONObject slot : slots) {
            server.putSlot(slot);
        }
        // every URL the SDK may ask stays on loopback (the log uploads get 404 here unless a test sets its log server)
        JSONObject global = new JSONObject().put("config_url", base + "/mediations").put("rt_config_url", base + "/realtime");
        for (String key : new String[]{"wa_bus_upload_url", "wa_perf_upload_url", "wa_negative_upload_url", "session_upload_url"}) {
            global.put(key, base + "/sdk_log");
        }
        // The same globals go to the server, so the SDK gets the loopback URLs from the debug mock
        // and from the server alike.
        for (Iterator<String> keys = global.keys(); keys.hasNext(); ) {
            String key = keys.next();
            server.putGlobal(key, global.get(key));
        }
        // so are the Huichuan ADN's ad requests (the config server answers them 404: no fill) unless a test sets its own
        AdRequester.adServerUrl = base + "/huichuan/bid";
        JSONObject mock = new JSONObject().put("global_config", global);
        // commit, not apply: the mock is written before this returns, so an init right after reads
        // it.
        app.getSharedPreferences("noah_sdk_debug", Context.MODE_PRIVATE).edit()
                .putString("key_global_local_mock", mock.toString()).commit();
        return server;
    }

    /** Sets a value of the debug settings' global config (read before the server's), after startConfigServer. */
    public static void putDebugGlobal(Application app, String key, Object value) throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("noah_sdk_debug", Context.MODE_PRIVATE);
        // Without a mock from startConfigServer the default "{}" has no global_config, and
        // getJSONObject throws JSONException.
        JSONObject mock = new JSONObject(prefs.getString("key_global_local_mock", "{}"));
        mock.getJSONObject("global_config").put(key, value);
        prefs.edit().putString("key_global_local_mock", mock.toString()).commit();
    }

    public static void init(Application app) {
        // Only the app key is set; the global config is the builder's default.
        NoahSdk.init(app, new NoahSdkConfig.Builder().setAppKey(APP_KEY).build(), new GlobalConfig.Builder().build());
    }

    /** Inits the SDK and runs until it has the config server's config of the slot. */
    public static void initAndAwaitSlot(Application app, final String slotKey) throws Exception {
        init(app);
        // init returns before the config arrives, so this polls until the slot is configured.
        awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return AdSdkBase.getInstance().getServerConfig().isSlotConfigured(slotKey);
            }
        });
    }

    /** Starts the Huichuan ad server stand-in and points the ADN's ad requests at it; returns its base URL. */
    public static String startAdServer(AdServer adServer) throws IOException {
        String base = adServer.start();
        AdRequester.adServerUrl = base + "/bid";
        return base;
    }

    /** Takes the next result, running the main looper and the SDK's clock meanwhile, for at most ten seconds. */
    public static Object await(BlockingQueue<Object> results) throws InterruptedException {
        // Each round runs 10 ms of the main looper's clock, then waits up to 10 ms for a result
        // from another thread; callbacks posted to the main looper run only during idleFor.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Object result = results.poll(10, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        // A missing callback fails the test instead of hanging it.
        throw new AssertionError("no result in time");
    }

    /** Runs the main looper and the SDK's clock until the condition holds, for at most ten seconds. */
    public static void awaitTrue(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // A condition that already holds returns without running the looper.
        while (!condition.call()) {
            // The deadline is checked only after a false result, so a slow condition can run past
            // ten seconds by its own time.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            // The sleep gives the SDK's background threads wall time between rounds.
            Thread.sleep(10);
        }
    }

    /** A frame layout, the content view of a started activity. */
    public static FrameLayout screen() {
        // setup() takes the activity through create, start and resume, so the returned frame is in
        // a resumed activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    /** Loads a native ad of the slot through the API; returns the ad (or ads) or the error. */
    public static Object loadNative(Context context, String slotKey) throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        NativeAd.getAd(context, slotKey, nativeListener(results, new ArrayList<String>()));
        return await(results);
    }

    /** Loads the ADN and returns its ads (empty for no fill). */
    @SuppressWarnings("unchecked")
    public static List<BaseAdnAdapter> loadAdn(BaseAdn<?> adn) throws InterruptedException {
        // Only lists go into this queue, so the cast below holds.
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        adn.loadAd(new AdFetchCallback() {
            public void onAdLoaded(AdRequest request, List<BaseAdnAdapter> adapters) {
                results.add(adapters);
            }

            public void onAdLoadFailed(AdRequest request, AdnBridge adnBridge, AdError error) {
                // A failed load turns into an empty list, so a caller cannot tell no fill from any
                // other error.
                results.add(Collections.emptyList());
            }
        });
        return (List<BaseAdnAdapter>) await(results);
    }

    /** A load callback that puts the first loaded ad's adapter or the error in results. */
    public static AdRequest.Callback adapterCallback(final BlockingQueue<Object> results) {
        return new AdRequest.Callback() {
            // Takes only the first adapter; a load with an empty list throws here.
            public void onAdLoaded(List<BaseAdnAdapter> adapters) { results.add(adapters.get(0)); }
            public void onAdError(AdError error) { results.add(error); }
            public void onEvent(String event, Map<String, Object> params) { }
        };
    }

    /** A native ad listener that puts the loaded ad or the error in results and its shows and clicks in events. */
    public static NativeAd.AdListener nativeListener(final BlockingQueue<Object> results, final List<String> events) {
        return new NativeAd.AdListener() {
            public void onAdLoaded(NativeAd ad) { results.add(ad); }
            // A load of several ads puts the list itself, so callers check what type they got.
            public void onAdLoaded(List<NativeAd> ads) { results.add(ads); }
            public void onAdShown(NativeAd ad) { events.add("shown"); }
            public void onAdClicked(NativeAd ad) { events.add("clicked"); }
            public void onAdClosed(NativeAd ad) { }
            public void onAdEvent(NativeAd ad, int event, Object extraInfo) { }
            public void onDownloadStatusChanged(NativeAd ad, int status) { }
            public void onAdError(AdError error) { results.add(error); }
        };
    }

    /** A splash ad listener that puts the loaded ad or the error in results and its shows and clicks in events. */
    public static SplashAd.AdListener splashListener(final BlockingQueue<Object> results, final List<String> events) {
        return new SplashAd.AdListener() {
            public void onAdLoaded(SplashAd ad) { results.add(ad); }
            public void onAdShown(SplashAd ad) { events.add("shown"); }
            public void onAdClicked(SplashAd ad) { events.add("clicked"); }
            public void onAdSkip(SplashAd ad) { }
            public void onAdTimeOver(SplashAd ad) { }
            public void onAdError(AdError error) { results.add(error); }
            public void onAdReward(com.elravo.replace.ISplashRewardListener listener) { }
            public void onSplashLpShow(boolean show) { }
            public void onAdExtraStat(int type, String name, Map<String, String> stats) { }
            public void onInterceptClick(int type, Map<String, String> params) { }
        };
    }

    /** A rewarded video listener that puts the loaded ad or the error in results and what the ad tells in events. */
    public static RewardedVideoAd.AdListener rewardedListener(final BlockingQueue<Object> results,
            final List<String> events) {
        return new RewardedVideoAd.AdListener() {
            public void onAdLoaded(RewardedVideoAd ad) { results.add(ad); }
            public void onAdShown(RewardedVideoAd ad) { events.add("shown"); }
            public void onAdClicked(RewardedVideoAd ad) { events.add("clicked"); }
            public void onVideoStart(RewardedVideoAd ad) { events.add("video start"); }
            public void onVideoEnd(RewardedVideoAd ad) { events.add("video end"); }
            public void onRewarded(RewardedVideoAd ad) { events.add("rewarded"); }
            public void onAdClosed(RewardedVideoAd ad) { events.add("closed"); }
            public void onAdError(AdError error) { results.add(error); }
        };
    }

    /** An ad's interaction listener that puts its shows, clicks and closes in events. */
    public static IAdInteractionListener interactionListener(final List<String> events) {
        return new IAdInteractionListener() {
            public void onAdShown(int adId) { events.add("shown"); }
            public void onAdClicked(int adId) { events.add("clicked"); }
            public void onAdClosed(int adId) { events.add("closed"); }
            public void onAdEvent(int adId, int event, Object extraInfo) { }
            public void onDownloadStatusChanged(int adId, int status) { }
        };
    }

    /** Binds a title view in the screen to the native ad, the host's way; returns it, to be clicked. */
    public static TextView bindTitle(FrameLayout root, BaseNativeAd ad) {
        TextView title = new TextView(root.getContext());
        root.addView(title);
        AdDecorator decorator = new AdDecorator(root);
        decorator.setCustomView(title);
        ad.registerViewForInteraction(decorator, Collections.<View>singletonList(title), new ArrayList<View>(),
                new ArrayList<View>());
        return title;
    }

    /** The page the last show or click started, created and resumed. */
    public static <T extends Activity> ActivityController<T> startedPage(Class<T> pageClass) {
        // getNextStartedActivity removes the intent it returns; with no started page it is null
        // and getComponent throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pageClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pageClass, intent).setup();
    }

    /** The view a page set as its content. */
    public static ViewGroup content(Activity page) {
        // Child 0 of android.R.id.content is the view the page passed to setContentView.
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits for a tracking URL of the given start at the Huichuan ad server and the listener's event. */
    public static void awaitTracked(final AdServer adServer, final String path, final List<String> events,
            final String event) throws Exception {
        awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                // Only the first tracked URL that starts with path decides; then it holds only
                // once the event is in events too.
                for (String url : adServer.tracked) {
                    if (url.startsWith(path)) {
                        return events.contains(event);
                    }
                }
                return false;
            }
        });
    }
}
