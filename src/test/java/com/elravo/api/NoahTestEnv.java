package com.elravo.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;

import com.elravo.adn.huichuan.net.AdRequester;

import huichuan.AdServer;
import noahservice.ConfigServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The config server stand-in on 127.0.0.1 with the slots of a test, and the SDK's debug setting (the local mock
 * config) that points the config URL at it. Each Noah test class runs in its own JVM (pom), so one SDK per class.
 */
public final class NoahTestEnv {
    public static final String APP_KEY = "app_1";

    private NoahTestEnv() {
    }

    /** A slot of one waterfall level that names the given ADNs (adn id, price) in that order. */
    public static JSONObject slot(String slotKey, int adType, int... adnIds) throws Exception {
        JSONArray adns = new JSONArray();
        for (int adnId : adnIds) {
            adns.put(new JSONObject().put("adn_id", adnId).put("placement_id", slotKey + "_" + adnId)
                    .put("priority", adns.length() + 1));
        }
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
        for (Iterator<String> keys = global.keys(); keys.hasNext(); ) {
            String key = keys.next();
            server.putGlobal(key, global.get(key));
        }
        // so are the Huichuan ADN's ad requests (the config server answers them 404: no fill) unless a test sets its own
        AdRequester.adServerUrl = base + "/huichuan/bid";
        JSONObject mock = new JSONObject().put("global_config", global);
        app.getSharedPreferences("noah_sdk_debug", Context.MODE_PRIVATE).edit()
                .putString("key_global_local_mock", mock.toString()).commit();
        return server;
    }

    /** Sets a value of the debug settings' global config (read before the server's), after startConfigServer. */
    public static void putDebugGlobal(Application app, String key, Object value) throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("noah_sdk_debug", Context.MODE_PRIVATE);
        JSONObject mock = new JSONObject(prefs.getString("key_global_local_mock", "{}"));
        mock.getJSONObject("global_config").put(key, value);
        prefs.edit().putString("key_global_local_mock", mock.toString()).commit();
    }

    public static void init(Application app) {
        NoahSdk.init(app, new NoahSdkConfig.Builder().setAppKey(APP_KEY).build(), new GlobalConfig.Builder().build());
    }

    /** Takes the next result, running the main looper and the SDK's clock meanwhile, for at most ten seconds. */
    public static Object await(BlockingQueue<Object> results) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Object result = results.poll(10, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no result in time");
    }

    /** Runs the main looper and the SDK's clock until the condition holds, for at most ten seconds. */
    public static void awaitTrue(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** A frame layout, the content view of a started activity. */
    public static FrameLayout screen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    /** A native ad listener that puts the loaded ad or the error in results and its shows and clicks in events. */
    public static NativeAd.AdListener nativeListener(final BlockingQueue<Object> results, final List<String> events) {
        return new NativeAd.AdListener() {
            public void onAdLoaded(NativeAd ad) { results.add(ad); }
            public void onAdLoaded(List<NativeAd> ads) { results.add(ads); }
            public void onAdShown(NativeAd ad) { events.add("shown"); }
            public void onAdClicked(NativeAd ad) { events.add("clicked"); }
            public void onAdClosed(NativeAd ad) { }
            public void onAdEvent(NativeAd ad, int event, Object extraInfo) { }
            public void onDownloadStatusChanged(NativeAd ad, int status) { }
            public void onAdError(AdError error) { results.add(error); }
        };
    }

    /** Waits for a tracking URL of the given start at the Huichuan ad server and the listener's event. */
    public static void awaitTracked(final AdServer adServer, final String path, final List<String> events,
            final String event) throws Exception {
        awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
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
