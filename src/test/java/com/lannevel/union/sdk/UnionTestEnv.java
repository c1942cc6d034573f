package com.lannevel.union.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.api.NoahTestEnv;
import com.g.is.LogService;
import com.lannevel.adx.sdk.ad.AdDispatcher;
import com.lannevel.adx.sdk.ad.video.DrawVideoPlayer;
import com.lannevel.adx.sdk.manager.AdManagerImpl;

import org.cocos2dx.javascript.box.boxtracker.ReportUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import adnetworks.AdBook;
import liquidadx.AdServer;

/**
 * The union SDK as the app runs it, for the tests of its jobs: the exchange's server stand-in with the test's
 * settings (each slot's waterfall), the ad networks' ad book, the report engine started as AppActivity starts it
 * (ReportUtils.init) with its log token from the report SDK's token server stand-in and its logs going to a loopback
 * log service that keeps every event, the Noah config server, and AdUnionTool's init with an app id for every
 * network. The servers start once per JVM (each union test class runs in its own, pom), the events are kept from the
 * first init on; the union's caches stay too, so each test of a class uses its own slot ids.
 */
public final class UnionTestEnv {
    /** The app ids AdUnionTool is given, one per network. */
    public static final Map<String, String> APP_IDS = new HashMap<String, String>();
    /**
     * Every event the report engine sent, oldest first: the log's fields (event_name and the event's params) and the
     * security token it was posted with (x-acs-security-token), if any.
     */
    private static final List<org.json.JSONObject> EVENTS = new CopyOnWriteArrayList<org.json.JSONObject>();
    /**
     * Null until the first start(), which builds it once and keeps it for the rest of the JVM. It
     * is public so a test can change the exchange's answers after init.
     */
    public static AdServer adServer;
    /**
     * Its received queue holds the raw log posts. events() drains that queue into EVENTS, so a
     * post is counted only once.
     */
    private static final LogService LOG_SERVICE = new LogService();

    static {
        // One app id per network key. The "smb" entry carries two parts joined by "&" in one
        // value.
        APP_IDS.put("gdt", "gdt-app");
        APP_IDS.put("tt", "tt-app");
        APP_IDS.put("ks", "ks-app");
        APP_IDS.put("ssp", "ssp-app");
        APP_IDS.put("op", "op-app");
        APP_IDS.put("smb", "smb-app&smb-key");
        APP_IDS.put("noah", NoahTestEnv.APP_KEY);
    }

    private UnionTestEnv() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A waterfall layer: the network (gdt, tt, ks, ssp, op, smb, noah, adx), its unit id and price (yuan). */
    public static JSONObject layer(String source, String unitId, String cpm) {
        return new JSONObject().fluentPut("id", source).fluentPut("si", unitId).fluentPut("cpm", cpm);
    }

    /** A slot's settings with its waterfall, the layers in order (pos 1, 2, ...); the test may add other keys. */
    public static JSONObject slot(long slotId, JSONObject... layers) {
        JSONArray so = new JSONArray();
        for (JSONObject layer : layers) {
            // fluentPut changes the layer object passed in, so pos follows the argument order:
            // three layers get pos 1, 2 and 3. A layer object reused in another slot takes that
            // slot's pos.
            so.add(layer.fluentPut("pos", so.size() + 1));
        }
        return new JSONObject().fluentPut("slot_id", slotId).fluentPut("so", so);
    }

    /**
     * The exchange's settings ("as") with these slots and no reward video slots (slot_id_buff); the test may put
     * other keys before init.
     */
    public static JSONObject settings(JSONObject... slots) {
        JSONArray wf = new JSONArray();
        for (JSONObject slot : slots) {
            wf.add(slot);
        }
        // slot_id_buff is present but empty, not left out. videoSettings replaces it.
        return new JSONObject().fluentPut("wf", wf).fluentPut("slot_id_buff", new JSONArray());
    }

    /** The settings with the waterfall switch on and these slots as the reward video slots (slot_id_buff). */
    public static JSONObject videoSettings(JSONObject... slots) {
        JSONArray buff = new JSONArray();
        for (JSONObject slot : slots) {
            // The reward slot list holds the same slot_id values the slots carry, in argument
            // order.
            buff.add(slot.get("slot_id"));
        }
        // The waterfall ("wf") still holds every slot. Only slot_id_buff and the switch change.
        return settings(slots).fluentPut("waterfull_enable", true).fluentPut("slot_id_buff", buff);
    }

    /** A JSON list of these items (a slot's bidding layers "bso", a rule's codes, ...). */
    public static JSONArray list(Object... items) {
        return new JSONArray(Arrays.asList(items));
    }

    /**
     * Starts what the union needs, clears the ad book, has the exchange's server answer these settings, starts the
     * report engine and runs AdUnionTool's init as the app does; returns once the manager holds the settings.
     */
    public static void init(JSONObject settings) throws Exception {
        // The server must hold the answer before the report engine and AdUnionTool start, so that
        // their first fetch already gets these settings.
        final String config = serve(settings);
        // the engine as AppActivity starts it: it fetches its log token from the token server
        ReportUtils.init();
        AdUnionTool.getAdTool().init(app(), APP_IDS, false, null);
        // Init counts as done only when the kept answer equals this exact string. An answer left
        // over from an earlier test of the JVM does not match.
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return config.equals(app().getSharedPreferences("d_data", Context.MODE_PRIVATE)
                        .getString("liquid_ad_config", ""));
            }
        });
        // until the answer came the manager read the asset's settings: now it reads the kept answer
        AdManagerImpl.getInstance().adConfig = null;
    }

    /**
     * Starts what the union needs, clears the ad book and has the exchange's server answer these settings; returns
     * the answer.
     */
    public static String serve(JSONObject settings) throws Exception {
        // The servers start only on the first call. The ad book is cleared on every call.
        start();
        AdBook.clear();
        // The server's answer wraps the settings as {"data":{"as": settings}}.
        String config = new JSONObject().fluentPut("data", new JSONObject().fluentPut("as", settings)).toJSONString();
        adServer.setConfig(config);
        return config;
    }

    /** Forgets the events sent so far. */
    public static void clearEvents() {
        // Both must be cleared. Posts still waiting in the queue would otherwise come back as
        // events on the next events() call.
        LOG_SERVICE.received.clear();
        EVENTS.clear();
    }

    /** The events of that name sent so far, oldest first. */
    public static List<org.json.JSONObject> events(String name) throws Exception {
        String[] request;
        // Each received post is {?, body, token}: the body's "__logs__" array holds the events.
        // putOpt leaves out the token field when the post had no token.
        while ((request = LOG_SERVICE.received.poll()) != null) {
            org.json.JSONArray logs = new org.json.JSONObject(request[1]).getJSONArray("__logs__");
            for (int i = 0; i < logs.length(); i++) {
                EVENTS.add(logs.getJSONObject(i).putOpt("x-acs-security-token", request[2]));
            }
        }
        List<org.json.JSONObject> found = new ArrayList<org.json.JSONObject>();
        // The copy-on-write list iterates over a snapshot. Events drained by another thread during
        // the loop show up on the next call.
        for (org.json.JSONObject event : EVENTS) {
            if (name.equals(event.optString("event_name"))) {
                found.add(event);
            }
        }
        return found;
    }

    /** Waits (running the main looper) for an event of that name whose fields hold the given key/value pairs. */
    public static org.json.JSONObject awaitEvent(final String name, final String... keyValues) throws Exception {
        final org.json.JSONObject[] found = new org.json.JSONObject[1];
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (org.json.JSONObject event : events(name)) {
                    boolean match = true;
                    // Arguments come in key/value pairs. A trailing key without a value is
                    // ignored, and with no pairs at all the first event of that name matches. A
                    // missing field reads as null and never matches.
                    for (int i = 0; i + 1 < keyValues.length; i += 2) {
                        match &= keyValues[i + 1].equals(event.optString(keyValues[i], null));
                    }
                    if (match) {
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /**
     * A listener of any of the union's (or the exchange's) listener types that keeps what it is told in calls: the
     * loaded ad or ads (onLoad's argument), an error as "code:message", every other call by its method name.
     */
    public static <T> T listener(Class<T> type, final Collection<Object> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                // Object's methods (equals, hashCode, toString) run on the handler itself, so the
                // proxy can sit in collections.
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                } else if ("onLoad".equals(method.getName())) {
                    calls.add(args[0]);
                } else if ("onError".equals(method.getName()) && args.length == 2) {
                    // Only a two-argument onError is recorded as "code:message". Any other onError
                    // is recorded by its name.
                    calls.add(args[0] + ":" + args[1]);
                } else {
                    calls.add(method.getName());
                }
                // Boolean methods answer false. Any other primitive return type would fail on the
                // null, so only void, boolean and object methods can be proxied.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        }));
    }

    /** Clicks the close control ("×", content description "close") of a network's ad view inside the view. */
    public static void clickClose(View view) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches content descriptions containing "close", ignoring case. get(0)
        // throws when the view holds no such control.
        view.findViewsWithText(found, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /**
     * Plays the video that the exchange's draw player was told to start (Robolectric draws nothing): its surface
     * comes, the media player prepares a video of 200 ms and renders its first frame, and plays it to its end.
     */
    public static void playDrawVideo(final DrawVideoPlayer player) throws Exception {
        // Runs the posted start first so the player's data source is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The media info must be registered under the player's exact URL before the surface comes:
        // a 200 ms video with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.jzDataSource.getCurrentUrl().toString()),
                new ShadowMediaPlayer.MediaInfo(200, 0));
        // The player prepares only once a surface is available. A 1×1 fake surface is enough.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1, 1);
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return player.state == Jzvd.STATE_PREPARED;
            }
        });
        // Robolectric renders no frame, so the rendering-start info is sent by hand once the
        // player is prepared.
        shadowOf(((JZMediaSystem) player.mediaInterface).mediaPlayer)
                .invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    /** Preloads the reward video slots (preLoadWfVideoAd) and waits for the ads of these units to fill. */
    public static void preloadVideo(List<Long> slotIds, String... unitIds) throws Exception {
        AdUnionTool.getAdTool().getAdManager().preLoadWfVideoAd(0, slotIds, false);
        for (String unitId : unitIds) {
            // Waits unit by unit in the given order. Ad_fill events from earlier tests of the JVM
            // are kept too, so the unit ids must be unique per test.
            awaitEvent("ad_fill", "unitId", unitId);
        }
    }

    /** The union's video load of the slot (loadUnionVideoAd): the reward or full-screen ad, or "code:message". */
    public static Object loadUnionVideo(long slotId) throws Exception {
        // Both listeners share one queue, and the first result put in it is returned.
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        AdUnionTool.getAdTool().getAdManager().loadUnionVideoAd(new UnionAdSlot.Builder().setSlotId(slotId).build(),
                listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class, results),
                listener(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, results));
        return NoahTestEnv.await(results);
    }

    /** The slot's reward video load (loadRewardVideoAd): the ad, or "code:message". */
    public static Object loadRewardVideo(long slotId) throws Exception {
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        AdUnionTool.getAdTool().getAdManager().loadRewardVideoAd(new UnionAdSlot.Builder().setSlotId(slotId).build(),
                listener(UnionRewardVideoAd.UnionRewardVideoAdListener.class, results));
        return NoahTestEnv.await(results);
    }

    /**
     * Shows the reward or full-screen ad on a started activity; returns once it closed, with its callbacks in order
     * (the reward as reward:verified, a reward video's with :step).
     */
    public static List<String> play(UnionBaseAd ad) throws Exception {
        final VideoCalls listener = new VideoCalls();
        // Any ad that is not a reward ad is cast to a full-screen ad and must be one.
        if (ad instanceof UnionRewardVideoAd) {
            ((UnionRewardVideoAd) ad).setAdInteractionListener(listener);
            ((UnionRewardVideoAd) ad).showRewardVideoAd((Activity) NoahTestEnv.screen().getContext());
        } else {
            ((UnionFullScreenVideoAd) ad).setAdInteractionListener(listener);
            ((UnionFullScreenVideoAd) ad).showFullScreenVideoAd((Activity) NoahTestEnv.screen().getContext());
        }
        // Returns on "close"; callbacks after the close are not waited for.
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return listener.calls.contains("close");
            }
        });
        return listener.calls;
    }

    private static final class VideoCalls implements UnionRewardVideoAd.AdInteractionListener,
            UnionFullScreenVideoAd.AdInteractionListener {
        /**
         * Copy-on-write, because the ad's callbacks may come on another thread while play() polls
         * the list.
         */
        final List<String> calls = new CopyOnWriteArrayList<String>();

        public void onAdShow() { calls.add("show"); }
        public void onAdVideoBarClick() { calls.add("click"); }
        public void onAdClose() { calls.add("close"); }
        public void onVideoComplete() { calls.add("complete"); }
        public void onVideoError() { calls.add("error"); }
        public void onSkippedVideo() { calls.add("skip"); }
        /**
         * The amount and name are dropped: only the verification and the step are recorded.
         */
        public void onRewardVerify(boolean verify, int step, int amount, String name) {
            calls.add("reward:" + verify + ":" + step);
        }
        public void onRewardVerify(boolean verify, int amount, String name) { calls.add("reward:" + verify); }
    }

    private static void start() throws Exception {
        // Everything here starts once per JVM and is never stopped.
        if (adServer == null) {
            adServer = new AdServer();
            AdDispatcher.serverUrl = adServer.start();
            adServer.setSlotConfig("{\"data\":{}}");
            NoahTestEnv.startConfigServer(app());
            LOG_SERVICE.start();
            LogService.startTokenServer();
        }
    }

}
