/*
 * Runs end to end over the Noah API. A ConfigServer supplies slot configs for Huichuan, and an
 * AdServer serves ads and records bid requests and every tracked URL. Both servers are static: the
 * first initSdk starts them, all tests share them until stopServers, so each test registers its
 * own ads, and the @After hook resets bid answers. Tests load through NativeAd, SplashAd,
 * RewardedVideoAd or AdBridge, then wait on the results queue, on the events written by
 * NoahTestEnv's listeners, and on what the ad server recorded.
 */
package com.elravo.api;

import static com.elravo.api.NoahTestEnv.content;
import static com.elravo.api.NoahTestEnv.startedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elravo.adn.huichuan.view.HCCommonActivity;
import com.elravo.adn.huichuan.view.rewardvideo.HCRewardVideoActivity;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.InterstitialAd;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.render.view.ImageLayoutView;

import huichuan.AdServer;
import noahservice.ConfigServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/** Huichuan ads (adn 1) loaded through the Noah API from the Huichuan ad server stand-in, shown and clicked. */
@RunWith(RobolectricTestRunner.class)
public class HuichuanAdnTest {
    /**
     * Static so the servers and SDK init survive across test instances; JUnit creates a new
     * instance per test, which resets the instance fields below.
     */
    private static ConfigServer configServer;
    private static AdServer adServer;
    private static String adServerUrl;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void initSdk() throws Exception {
        // Only the first test to run sets up; later ones find configServer set and reuse
        // everything.
        if (configServer == null) {
            JSONObject late = NoahTestEnv.slot("hc_late", 1, 1);
            // Gives hc_late's first ADN a 300 ms timeout, which the delayed answer in the failure
            // test exceeds.
            late.getJSONArray("mediations").getJSONObject(0).getJSONArray("adns").getJSONObject(0).put("timeout", 300);
            configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("hc_feed", 1, 1),
                    NoahTestEnv.slot("hc_splash", 7, 1), NoahTestEnv.slot("hc_reward", 6, 1),
                    NoahTestEnv.slot("hc_inter", 5, 1), NoahTestEnv.slot("hc_mock", 1, 1)
                            .put("sdk_configs", new JSONObject().put("mock_query_params", "{\"scene\":\"native\"}")),
                    NoahTestEnv.slot("hc_empty", 1, 1), NoahTestEnv.slot("hc_http", 1, 1), late);
            adServer = new AdServer();
            adServerUrl = NoahTestEnv.startAdServer(adServer);
            // Waits until the SDK has the hc_late slot, so the first load does not start before
            // the slots are known.
            NoahTestEnv.initAndAwaitSlot(app, "hc_late");
        }
    }

    @After
    public void answerBidsAgain() {
        // Puts the bid answer setting back to (0, null, 0) after every test, so a forced empty,
        // error or delayed answer does not carry into the next test on the shared server.
        adServer.answerBids(0, null, 0);
    }

    @AfterClass
    public static void stopServers() {
        adServer.stop();
        configServer.stop();
    }

    // The host builds the ad's view in its screen and sets it on the decorator: registering binds it to the ad.
    @Test
    public void aFeedAdComesWithTheServedTitleImageAndPriceAndTracksTheShowAndClickOfTheHostsView() throws Exception {
        adServer.addAd("hc_feed_1", "Feed one", adServerUrl + "/img/feed.jpg", 150);
        // The host screen: its context is used to load, and the ad's view is bound into it.
        FrameLayout root = NoahTestEnv.screen();
        NativeAd.getAd(root.getContext(), "hc_feed", NoahTestEnv.nativeListener(results, events));
        NativeAd ad = (NativeAd) NoahTestEnv.await(results);
        assertAssets(ad.mAdapter, "Feed one", adServerUrl + "/img/feed.jpg", 150);

        TextView title = NoahTestEnv.bindTitle(root, ad);
        // Waits until the ad server has a show request and the listener has reported "shown"; the
        // click that follows must produce both a click request and "clicked".
        NoahTestEnv.awaitTracked(adServer, "/track/show?sid=", events, "shown");
        title.performClick();
        NoahTestEnv.awaitTracked(adServer, "/track/click?sid=", events, "clicked");
    }

    // NativeAd.getView of an image ad (the union SDK's way): its image, loaded by the SDK, tracks its show and click.
    @Test
    public void aFeedImageAdsViewFromGetViewIsItsImageAndTracksItsShowAndClick() throws Exception {
        adServer.addAd("hc_feed_1", "Feed one", adServerUrl + "/img/feed.jpg", 150);
        FrameLayout root = NoahTestEnv.screen();
        NativeAd.getAd(root.getContext(), "hc_feed", NoahTestEnv.nativeListener(results, events));
        // getView takes an Activity, so the screen's context is cast; the returned view is
        // attached to root before its image request and show are awaited.
        ViewGroup adView = (ViewGroup) ((NativeAd) NoahTestEnv.await(results)).getView((Activity) root.getContext());
        root.addView(adView);
        assertTrue(adView.getChildAt(0) instanceof ImageLayoutView);
        // The image URL appearing among the tracked requests shows that the SDK itself fetched the
        // image from the ad server.
        NoahTestEnv.awaitTracked(adServer, "/img/feed.jpg", events, "shown");
        NoahTestEnv.awaitTracked(adServer, "/track/show?sid=", events, "shown");
        adView.getChildAt(0).performClick();
        NoahTestEnv.awaitTracked(adServer, "/track/click?sid=", events, "clicked");
    }

    @Test
    public void theHostsWinNoticesReachTheWinNoticeUrlOfTheAdWithTheAuctionIdAndPrice() throws Exception {
        adServer.addAd("hc_feed_1", "Feed one", adServerUrl + "/img/feed.jpg", 150);
        adServer.addAd("hc_splash_1", "Splash one", adServerUrl + "/img/splash.jpg", 220);
        adServer.addAd("hc_reward_1", "Reward one", adServerUrl + "/img/reward.jpg", 300);
        NativeAd.getAd(app, "hc_feed", NoahTestEnv.nativeListener(results, events));
        NativeAd feed = (NativeAd) NoahTestEnv.await(results);
        // 120 is the price the host reports; each notice below must carry the price given here,
        // not the served bid price.
        feed.sendWinNotification(120);
        SplashAd.getAd(NoahTestEnv.screen().getContext(), null, "hc_splash",
                NoahTestEnv.splashListener(results, events));
        SplashAd splash = (SplashAd) NoahTestEnv.await(results);
        // The true flag and price 200 are what the notice below must reflect; the last two
        // arguments are passed as 0 and null.
        splash.sendNotification(true, 200, 0, null);
        RewardedVideoAd.getAd(app, "hc_reward", NoahTestEnv.rewardedListener(results, events));
        RewardedVideoAd reward = (RewardedVideoAd) NoahTestEnv.await(results);
        reward.sendNotification(true, 280, 0, null);
        // Each expected fragment joins the served ad id (slot id plus "-0"), the ad object's
        // session id as auction, and the reported price, e.g. "&ad_id=hc_feed_1-0&auction=<session
        // id>&price=120".
        for (final String notice : Arrays.asList("&ad_id=hc_feed_1-0&auction=" + feed.getSessionId() + "&price=120",
                "&ad_id=hc_splash_1-0&auction=" + splash.getSessionId() + "&price=200",
                "&ad_id=hc_reward_1-0&auction=" + reward.getSessionId() + "&price=280")) {
            // Notices are sent asynchronously and may arrive in any order, so each one is polled
            // for separately in the tracked list.
            NoahTestEnv.awaitTrue(new Callable<Boolean>() {
                public Boolean call() {
                    return adServer.tracked.toString().contains(notice);
                }
            });
        }
    }

    @Test
    public void aSplashAdComesWithTheServedAssetsAndTracksItsShowAndClick() throws Exception {
        adServer.addAd("hc_splash_1", "Splash one", adServerUrl + "/img/splash.jpg", 220);
        FrameLayout root = NoahTestEnv.screen();
        SplashAd.getAd(root.getContext(), null, "hc_splash", NoahTestEnv.splashListener(results, events));
        SplashAd ad = (SplashAd) NoahTestEnv.await(results);
        assertAssets(ad.mAdapter, "Splash one", adServerUrl + "/img/splash.jpg", 220);

        // Puts the splash into root; the test then clicks root's first child.
        ad.showSplashAd(root);
        NoahTestEnv.awaitTracked(adServer, "/track/show?sid=", events, "shown");
        root.getChildAt(0).performClick();
        NoahTestEnv.awaitTracked(adServer, "/track/click?sid=", events, "clicked");
    }

    @Test
    public void aRewardedVideoComesWithTheServedAssetsAndPlaysInTheRewardVideoPageThatRewardsAtTheVideoEnd()
            throws Exception {
        adServer.addAd("hc_reward_1", "Reward one", adServerUrl + "/img/reward.jpg", 300);
        RewardedVideoAd.getAd(NoahTestEnv.screen().getContext(), "hc_reward",
                NoahTestEnv.rewardedListener(results, events));
        RewardedVideoAd ad = (RewardedVideoAd) NoahTestEnv.await(results);
        assertAssets(ad.mAdapter, "Reward one", adServerUrl + "/img/reward.jpg", 300);

        ad.show();
        // startedPage gives the reward video activity that show started, and content gives that
        // activity's content view.
        ViewGroup page = content(startedPage(HCRewardVideoActivity.class).get());
        NoahTestEnv.awaitTracked(adServer, "/track/show?sid=", events, "shown");
        // The VideoView is the first child of the page's first child, and its URI is built from
        // the ad server URL and the ad id, e.g. adServerUrl + "/video/hc_reward_1-0.mp4".
        VideoView video = (VideoView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        assertEquals(adServerUrl + "/video/hc_reward_1-0.mp4", shadowOf(video).getVideoURIString());
        // Robolectric's VideoView does not play media, so the test fires the prepared and
        // completion callbacks itself to stand for the start and end.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The whole event list is compared, so the order must be exactly shown, start, end,
        // rewarded, and no other event may occur.
        assertEquals(Arrays.asList("shown", "video start", "video end", "rewarded"), events);
    }

    @Test
    public void anInterstitialComesWithTheServedAssetsAndShowsInTheFullScreenPageThatTracksItsShowAndClick()
            throws Exception {
        adServer.addAd("hc_inter_1", "Interstitial one", adServerUrl + "/img/inter.jpg", 180);
        // AdBridge.load hands back the BaseAdnAdapter, which is wrapped in an InterstitialAd to be
        // shown.
        AdBridge.load(NoahTestEnv.screen().getContext(), "hc_inter", NoahTestEnv.adapterCallback(results));
        BaseAdnAdapter adapter = (BaseAdnAdapter) NoahTestEnv.await(results);
        assertAssets(adapter, "Interstitial one", adServerUrl + "/img/inter.jpg", 180);
        // Set before show so that the show and click events reach events.
        adapter.setInteractionListener(NoahTestEnv.interactionListener(events));

        new InterstitialAd(adapter).show();
        ViewGroup page = content(startedPage(HCCommonActivity.class).get());
        NoahTestEnv.awaitTracked(adServer, "/track/show?sid=", events, "shown");
        // A lone ACTION_UP at (10, 10) on the page's first view counts as the click; no
        // ACTION_DOWN is sent first.
        page.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        NoahTestEnv.awaitTracked(adServer, "/track/click?sid=", events, "clicked");
    }

    // A slot with mock query params loads from the mock API: the one-API mock URL of the debug settings.
    @Test
    public void aMockSlotLoadsTheFeedFromTheDebugSettingsMockUrlWithoutABidRequest() throws Exception {
        adServer.addAd("hc_mock_1", "Mocked one", adServerUrl + "/img/mock.jpg", 90);
        // The debug preferences are written before the load, and commit stores them synchronously.
        app.getSharedPreferences("noah_sdk_debug", Context.MODE_PRIVATE).edit().putBoolean("debug_enable", true)
                .putBoolean("hc_mock_one_api", true)
                .putString("hc_mock_url", adServerUrl + "/mock?slot_id=hc_mock_1&req_cnt=1").commit();
        try {
            NativeAd.getAd(app, "hc_mock", NoahTestEnv.nativeListener(results, events));
            NativeAd ad = (NativeAd) NoahTestEnv.await(results);
            assertAssets(ad.mAdapter, "Mocked one", adServerUrl + "/img/mock.jpg", 90);
            // No bid request named hc_mock_1, so the ad came through the mock URL.
            assertFalse(adServer.bidRequests.toString().contains("hc_mock_1"));
        } finally {
            // Removes the three debug keys even when an assertion above fails.
            app.getSharedPreferences("noah_sdk_debug", Context.MODE_PRIVATE).edit().remove("debug_enable")
                    .remove("hc_mock_one_api").remove("hc_mock_url").commit();
        }
    }

    // An empty answer, an HTTP error and no answer in the ADN's time: the ADN's error, then the load's no fill.
    @Test
    public void failedBidsEndTheLoadInNoFillAfterTheAdnError() throws Exception {
        // Each case uses its own slot; an empty 200 answer gives ADN error 10002 and the HTTP 500
        // answer gives 10003.
        adServer.answerBids(200, "", 0);
        assertEquals("adError 10002", failedLoad("hc_empty"));
        adServer.answerBids(500, "busy", 0);
        assertEquals("adError 10003", failedLoad("hc_http"));
        // The answer is set with 1000 against hc_late's 300 ms ADN timeout, so the ADN gives up
        // first and adTimeout is reported.
        adServer.answerBids(200, "", 1000);
        assertEquals("adTimeout", failedLoad("hc_late"));
    }

    /** Loads the slot, expecting no fill; returns the first ADN error event the request told before. */
    private String failedLoad(String slotKey) throws Exception {
        // Filled from onEvent, which may run on another thread, and read after await;
        // CopyOnWriteArrayList allows that without locking.
        final List<String> adnErrors = new CopyOnWriteArrayList<String>();
        AdBridge.load(app, slotKey, new AdRequest.Callback() {
            // A successful load puts a list into results, and the AdError cast below then throws
            // ClassCastException.
            public void onAdLoaded(List<BaseAdnAdapter> adapters) { results.add(adapters); }
            public void onAdError(AdError error) { results.add(error); }
            public void onEvent(String event, Map<String, Object> params) {
                if ("adError".equals(event)) {
                    adnErrors.add(event + " " + params.get("error_code"));
                } else if ("adTimeout".equals(event)) {
                    adnErrors.add(event);
                }
            }
        });
        // Only the final no-fill error is checked here, and the ADN-level event is returned for
        // the caller to compare; get(0) throws if no adError or adTimeout event came.
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());
        return adnErrors.get(0);
    }

    private static void assertAssets(BaseAdnAdapter adapter, String title, String image, int price) {
        AdnProduct product = adapter.getAdObject();
        // Every adapter here must report the ADN name "Huichuan", and the price is compared as an
        // int, truncating any fraction.
        assertEquals("Huichuan", adapter.getAdnInfo().getAdnName());
        assertEquals(title, product.getTitle());
        assertEquals(image, product.getCovers().get(0).getUrl());
        assertEquals(price, (int) adapter.getPrice());
    }
}
