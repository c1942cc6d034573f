/*
 * Robolectric tests of the ad exchange client against an in-process AdServer. They cover fetching
 * and storing config, the contents of bid requests, how each ad format shows and tracks, the
 * complaint and app-control calls, the log token config, and error paths. The server starts once
 * for the class and its base URL is put into AdDispatcher.serverUrl. setUp re-inits AdTool, clears
 * the manager's configs, and resets the server's bid answer and configs. Callbacks push into one
 * results queue that await drains in order, and awaitTracked polls the server's list of tracked
 * paths.
 */
package com.lannevel.adx.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elravo.api.NoahTestEnv;
import com.g.is.LogService;
import com.lannevel.adx.sdk.ad.AdDispatcher;
import com.lannevel.adx.sdk.ad.RewardVideoActivity;
import com.lannevel.adx.sdk.ad.video.DrawVideoPlayer;
import com.lannevel.adx.sdk.ad.web.X5WebViewActivity;
import com.lannevel.adx.sdk.manager.AdManagerImpl;
import com.lannevel.adx.sdk.manager.SlsConfigManager;
import com.lannevel.union.sdk.UnionTestEnv;
import com.tencent.smtt.sdk.WebView;

import liquidadx.AdServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The ad exchange's client (AdTool, AdManagerImpl) against its ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiquidAdxTest {
    /**
     * Static, so one server is shared by every test; it is started by the first setUp and stopped
     * in stopServer.
     */
    private static AdServer server;
    private static String base;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One FIFO fed by every listener, so a test's awaits must follow the order in which callbacks
     * fire.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    /**
     * The manager is the AdManagerImpl singleton, so its state carries over between tests unless
     * setUp clears it.
     */
    private final LiquidAdManager manager = AdManagerImpl.getInstance();

    @Before
    public void setUp() throws Exception {
        // The server is started only once; later setUps reuse base.
        if (server == null) {
            server = new AdServer();
            base = server.start();
            AdDispatcher.serverUrl = base;
        }
        // Debug is false by default; the local-config test passes true itself.
        AdTool.getAdTool().init(app, "device-1", false);
        // Both configs are cleared so a test that waits for them to become non-null sees this
        // test's fetch, not an earlier one.
        AdManagerImpl.getInstance().adConfig = null;
        AdManagerImpl.getInstance().adUnitConfig = null;
        // The bid answer is set back to what every other test expects, because the error test
        // overrides it.
        server.answerBids(0, null);
        // Slot 1001 gets one source with unit unit-1, type rw, cpm 12, st 1 and cache size 4. Slot
        // 3001 gets a 3000 ms wait time. The complaint URL points at the server.
        server.setConfig("{\"data\":{\"as\":{\"complain_url\":\"" + base + "/complain\",\"forbid_perm\":false,"
                + "\"wf\":[{\"slot_id\":1001,\"cache_size\":4,\"so\":[{\"id\":\"gdt\",\"si\":\"unit-1\",\"vat\":\"rw\","
                + "\"cpm\":\"12\",\"st\":1}]},{\"slot_id\":3001,\"slot_wait_time\":3000}]}}}");
        // The slot config lists unit-1 and a request limit of 50.
        server.setSlotConfig("{\"data\":{\"unit_ids\":[\"unit-1\"],\"req_limit\":50}}");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loadAdSlotConfigFetchesTheSettingsTheManagerReads() throws Exception {
        // The fetch is asynchronous; the poll waits until both configs are set on the manager.
        AdTool.getAdTool().loadAdSlotConfig();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return AdManagerImpl.getInstance().adConfig != null && AdManagerImpl.getInstance().adUnitConfig != null;
            }
        });

        assertTrue(AdTool.getLastLoadAdSlotConfigTime() > 0);
        assertEquals("gdt", manager.chooseAdSource(1001));
        assertEquals("unit-1", manager.getAdUnitId(1001, "gdt", "rw"));
        assertEquals(1, manager.chooseAdTypeInfo(1001).getSt());
        assertEquals(4, manager.getCacheSize(1001));
        assertTrue(manager.isSlotEnable(1001));
        // 1002 has no entry in the waterfall, so it is not enabled.
        assertFalse(manager.isSlotEnable(1002));
        assertFalse(manager.isForbidPerm());
        assertEquals(50, manager.getReqLimit());
        assertEquals("[unit-1]", manager.getUnitIds().toString());
        // The raw config is kept in the d_data preferences under liquid_ad_config.
        assertTrue(prefs().getString("liquid_ad_config", "").contains("unit-1"));
    }

    @Test
    public void withoutAKeptConfigTheAssetIsReadAndADebugRunSetsALocalOne() throws Exception {
        // Clearing the preferences removes the kept config, so the backup list starts empty.
        prefs().edit().clear().commit();
        assertTrue(manager.getBackupSdkList("tt").isEmpty());

        File file = new File(app.getFilesDir(), "ad_config.json");
        FileWriter writer = new FileWriter(file);
        writer.write("{\"data\":{\"as\":{\"backup_sdk_list\":{\"tt\":[\"__sdk__gdt\"]}}}}");
        writer.close();
        manager.setLocalConfig(file.getPath());
        // Without a debug init, setLocalConfig leaves the list empty; after init with debug true
        // the same file is read.
        assertTrue(manager.getBackupSdkList("tt").isEmpty());

        AdTool.getAdTool().init(app, "device-1", true);
        manager.setLocalConfig(file.getPath());
        assertEquals("[__sdk__gdt]", manager.getBackupSdkList("tt").toString());
    }

    @Test
    public void deviceIdUserInfoAndDevModeGoWithTheBidRequest() throws Exception {
        manager.setUserInfo(app, "{\"user_id\":\"u-7\"}", "");
        // Dev mode is on only around this load, yet the request carries true, so the flag is read
        // when loadFeedAd is called.
        manager.setDevMode(true);
        manager.loadFeedAd(slot(1009), feedListener());
        manager.setDevMode(false);
        // Slot 1009 has no ad on the server; the result is drained only so the queue is empty for
        // later awaits.
        await();

        assertEquals("u-7", manager.getUserInfo().toJson().getString("user_id"));
        assertEquals("{\"user_id\":\"u-7\"}", prefs().getString("liquid_ad_user", ""));
        // The most recent bid request body is checked for the user, dev mode and device id.
        String request = server.bidRequests.get(server.bidRequests.size() - 1);
        assertTrue(request, request.contains("\"user\":{\"user_id\":\"u-7\"}"));
        assertTrue(request, request.contains("\"dev_mode\":true"));
        assertTrue(request, request.contains("\"device_id\":\"device-1\""));
    }

    @Test
    public void feedAdShowsTheServedAdTracksItsShowAndOpensItsLandingPage() throws Exception {
        // addAd returns the bid JSON; its uuid keys every tracking path checked below.
        String uuid = server.addAd(2001, "Feed A", "8.5").getString("uuid");
        manager.loadFeedAd(slot(2001), feedListener());
        // On success the feed listener puts a List into the queue, hence this cast.
        LiquidFeedAd ad = ((List<LiquidFeedAd>) await()).get(0);

        assertEquals("Feed A", ad.getTitle());
        assertEquals("Feed A description", ad.getDescreption());
        assertTrue(ad.getImageUrl().startsWith(base + "/img/"));
        assertNotNull(ad.getLogo());
        FrameLayout container = new FrameLayout(app);
        View button = new View(app);
        ad.registerInteraction(container, button, new LiquidFeedAd.InteractionListener() {
            public void onAdShow(LiquidFeedAd shown) {
                results.add("show");
            }

            public void onAdClick(View view, LiquidFeedAd clicked) {
                results.add("click");
            }
        });
        // Registering the interaction fires onAdShow and both the show and impress tracks.
        assertEquals("show", await());
        awaitTracked("show", uuid);
        awaitTracked("impress", uuid);

        button.performClick();
        assertEquals("click", await());
        awaitTracked("click", uuid);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The landing URL is base + /landing/ + the uuid without its first five characters.
        assertEquals(base + "/landing/" + uuid.substring(5), page.getStringExtra("url"));
    }

    @Test
    public void splashAdCountsDownToItsTimeOverAndTracksASkip() throws Exception {
        // The config is fetched first so slot 3001's settings are in place.
        fetchConfig();
        String uuid = server.addAd(3001, "Splash", "20").getString("uuid");
        manager.loadSplashAd(slot(3001), UnionTestEnv.listener(LiquidSplashAd.SplashAdListener.class, results), 0);
        LiquidSplashAd ad = (LiquidSplashAd) await();
        ad.setInteractionListener(new LiquidSplashAd.InteractionListener() {
            public void onAdShow(View view) {
                results.add("show");
            }

            public void onAdClick(View view) {
            }

            public void onAdSkip() {
                results.add("skip");
            }
        });

        View view = ad.getView();
        assertEquals("show", await());
        // The skip button label ends in 3 when shown; after 3 seconds of idling the ad reports a
        // skip and the timeover track.
        assertEquals("跳过 3", ((TextView) view.findViewById(R.id.splash_jump_button)).getText().toString());
        awaitTracked("fill", uuid);
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals("skip", await());
        awaitTracked("timeover", uuid);

        // getView again re-shows the ad, and pressing the skip button gives show, then skip, then
        // the skip track.
        ad.getView().findViewById(R.id.splash_jump_button).performClick();
        assertEquals("show", await());
        assertEquals("skip", await());
        awaitTracked("skip", uuid);
    }

    @Test
    public void aSplashBidWithoutAssetsAndWithAnEmptyShowUrlStillShowsAndTracksItsFill() throws Exception {
        JSONObject bid = server.addAd(3002, "Splash", "20");
        // The bid is edited after addAd and before the load, so the served bid has no assets and
        // one empty show URL.
        bid.getJSONObject("admnative").put("assets", new JSONArray());
        bid.getJSONObject("track").put("show", new JSONArray().fluentAdd(""));
        manager.loadSplashAd(slot(3002), UnionTestEnv.listener(LiquidSplashAd.SplashAdListener.class, results), 0);
        LiquidSplashAd ad = (LiquidSplashAd) await();
        // The UnionTestEnv listener puts the callback name into results, hence the await for
        // "onAdShow".
        ad.setInteractionListener(UnionTestEnv.listener(LiquidSplashAd.InteractionListener.class, results));

        assertNotNull(ad.getView());
        assertEquals("onAdShow", await());
        awaitTracked("fill", bid.getString("uuid"));
    }

    @Test
    public void drawVideoAdPlaysInItsPlayerAndTracksStartAndComplete() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The draw video is loaded after AdTool is re-inited with an activity rather than the
        // application.
        AdTool.getAdTool().init(activity, "device-1", false);
        String uuid = server.addAd(4001, "Draw", "30").getString("uuid");
        manager.loadDrawVideoAd(slot(4001), UnionTestEnv.listener(LiquidDrawVideoAd.DrawVideoAdListener.class, results));
        LiquidDrawVideoAd ad = ((List<LiquidDrawVideoAd>) await()).get(0);
        ad.setVideoCallbackListener(new LiquidDrawVideoAd.VideoCallbackListener() {
            public void onVideoAdStartPlay() {
                results.add("start");
            }

            public void onVideoAdComplete() {
                results.add("complete");
            }

            public void onVideoError(int errorCode, int extraCode) {
                results.add(errorCode);
            }
        });
        ad.render();
        activity.setContentView(ad.getView());
        DrawVideoPlayer player = ad.getView().findViewById(R.id.draw_video_player);
        // After render the player's data source must be the ad's video URL.
        assertEquals(ad.getVideoUrl(), player.jzDataSource.getCurrentUrl().toString());
        ad.startVideo();
        // playDrawVideo drives the player through start and end, giving start, show and impress,
        // then complete.
        UnionTestEnv.playDrawVideo(player);

        assertEquals("start", await());
        awaitTracked("show", uuid);
        awaitTracked("impress", uuid);
        assertEquals("complete", await());
        awaitTracked("complete", uuid);
        // released while its end card animates: the card's timers find no view
        ad.destroy();
        // Idling five seconds after destroy lets the end card's timers run; the test passes if
        // none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
    }

    @Test
    public void rewardVideoPagePlaysTheAdRewardsAtItsEndAndCloses() throws Exception {
        String uuid = server.addAd(5001, "Reward", "50").getString("uuid");
        manager.loadRewardVideoAd(slot(5001), UnionTestEnv.listener(LiquidRewardVideoAd.RewardVideoAdListener.class,
                results), false);
        LiquidRewardVideoAd ad = (LiquidRewardVideoAd) await();
        // The cpm matches the value given to addAd, and the payload is ownflow.
        assertEquals("50", ad.getCpm());
        assertEquals("ownflow", ad.getPayload());
        ad.setInteractionListener(new LiquidRewardVideoAd.InteractionListener() {
            public void onAdShow() {
                results.add("show");
            }

            public void onAdVideoBarClick() {
                results.add("click");
            }

            public void onVideoComplete() {
                results.add("complete");
            }

            public void onVideoError() {
                results.add("error");
            }

            public void onSkippedVideo() {
                results.add("skipped");
            }

            public void onRewardVerify(boolean rewardVerify) {
                results.add("reward " + rewardVerify);
            }

            public void onAdClose() {
                results.add("close");
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showRewardVideoAd(activity, false);

        // The intent the ad started is used to build and set up the reward page.
        ActivityController<RewardVideoActivity> page = Robolectric.buildActivity(RewardVideoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // In the content root, the video view is child 0 and the close button child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.get().findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) root.getChildAt(0);
        View close = root.getChildAt(1);
        // The video URL is base + /video/ + the uuid without its first five characters + .mp4.
        assertEquals(base + "/video/" + uuid.substring(5) + ".mp4", shadowOf(video).getVideoURIString());
        // The close button stays hidden until the video completes.
        assertEquals(View.GONE, close.getVisibility());
        // The shadow VideoView does not play, so prepare and completion are fired by hand through
        // its listeners.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals("show", await());
        awaitTracked("impress", uuid);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("complete", await());
        assertEquals("reward true", await());
        awaitTracked("complete", uuid);
        // back after a stop, the video view prepares again: no second show, no replay
        shadowOf(video).getOnPreparedListener().onPrepared(null);

        // The close click finishes the page, but onAdClose only arrives once the page is paused,
        // stopped and destroyed. The next item after the second prepare must therefore be "close".
        close.performClick();
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        assertEquals("close", await());
    }

    @Test
    public void complaintOpensTheComplaintPageAndAppControlAsksTheServer() throws Exception {
        fetchConfig();
        // The config must be fetched first, because the complaint page URL comes from its
        // complain_url.
        manager.complaint();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(base + "/complain", intent.getStringExtra("url"));
        Activity page = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // The URL is checked on the platform WebView that backs the SDK WebView.
        assertEquals(base + "/complain", shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());

        // Only com.own.app is marked to be shown, so another package answers false.
        server.setAppShow("com.own.app", true);
        manager.loadAppControl("com.own.app", appControlListener());
        assertEquals(true, await());
        manager.loadAppControl("com.other.app", appControlListener());
        assertEquals(false, await());
    }

    @Test
    public void slsConfigRequestHandsOnAndKeepsTheServedToken() throws Exception {
        // The token server must be running before the request, which hands back key-1, secret-1
        // and the served token, then keeps the token.
        LogService.startTokenServer();
        SlsConfigManager.requestSlsConfig(app, new SlsConfigManager.SlsConfigCallback() {
            public void slsConfigCallback(String keyId, String keySecret, String token) {
                results.add(keyId + " " + keySecret + " " + token);
            }
        });
        assertEquals("key-1 secret-1 " + LogService.TOKEN, await());
        LogService.awaitToken(app);
    }

    @Test
    public void noBidAnHttpErrorAndAMalformedAnswerEndInOnError() throws Exception {
        manager.loadFeedAd(slot(9001), feedListener());
        // After setUp the server has no ad for slot 9001, so the listener receives the no-bid
        // code.
        assertEquals(AdDispatcher.ERROR_NO_BID, await());
        server.answerBids(500, "oops");
        manager.loadFeedAd(slot(9001), feedListener());
        assertEquals(AdDispatcher.ERROR_HTTP, await());
        server.answerBids(200, "{\"bids\":");
        manager.loadFeedAd(slot(9001), feedListener());
        assertEquals(AdDispatcher.ERROR_ANSWER, await());

        // an answer with only the networks to load instead is no bid but for a reward video
        server.answerBids(200, "{\"backup_list\":[\"__sdk__tt\"]}");
        manager.loadFeedAd(slot(9001), feedListener());
        assertEquals(AdDispatcher.ERROR_NO_BID, await());
        manager.loadRewardVideoAd(slot(9001), UnionTestEnv.listener(LiquidRewardVideoAd.RewardVideoAdListener.class,
                results), false);
        // The same backup-only answer lets a reward load succeed, carrying the network list.
        assertEquals("[__sdk__tt]", ((LiquidRewardVideoAd) await()).getAdxBackupList().toString());
    }

    /**
     * uploadConfig reports success through the queue; a false answer fails the test here.
     */
    private void fetchConfig() throws InterruptedException {
        manager.uploadConfig(new ConfigBackListener() {
            public void onConfigBack(boolean success) {
                results.add(success);
            }
        });
        assertEquals(true, await());
    }

    /**
     * Every test slot uses orientation 1 and only differs by id.
     */
    private static LiquidAdSlot slot(long slotId) {
        return new LiquidAdSlot.Builder().setSlotId(slotId).setOrientation(1).build();
    }

    /**
     * Success puts the List and failure the Integer code into the same queue, so the type of the
     * awaited object tells which one happened.
     */
    private LiquidFeedAd.FeedAdListener feedListener() {
        return new LiquidFeedAd.FeedAdListener() {
            public void onLoad(List<LiquidFeedAd> ads) {
                results.add(ads);
            }

            public void onError(int code, String message) {
                results.add(code);
            }
        };
    }

    private AppControlListener appControlListener() {
        return new AppControlListener() {
            public void onSuccess(boolean appShow) {
                results.add(appShow);
            }

            public void onFailed() {
                results.add("failed");
            }
        };
    }

    /**
     * The d_data preferences file, where the manager keeps its config and user info.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("d_data", Context.MODE_PRIVATE);
    }

    private Object await() throws InterruptedException {
        return NoahTestEnv.await(results);
    }

    private static void awaitTracked(final String event, final String uuid) throws Exception {
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                // Tracked entries are matched as whole paths with the uuid query, so a different
                // uuid never matches.
                return server.tracked.contains("/track/" + event + "?uuid=" + uuid);
            }
        });
    }
}
