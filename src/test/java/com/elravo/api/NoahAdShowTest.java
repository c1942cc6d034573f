/*
 * Exercises the display side of the SDK with ADNs built in ShowAdns, so no ad server takes part:
 * slot configs come from the config server started once in initSdk. Each ad test builds an
 * AdRequest for a slot, derives the slot's AdnInfo from the server config with adnInfo, and loads
 * a ShowAdns ADN through load. load takes the adapter from results and attaches a listener that
 * writes every interaction into events. The test then shows the ad through a wrapper on a screen
 * from screen and waits until events holds what it expects. Other tests call SDK helpers directly
 * against the same slot configs.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.adn.extend.ExtendBaseCreateParams;
import com.elravo.adn.extend.InteractiveCallback;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.api.bean.TemplateStyleBean;
import com.elravo.sdk.business.ad.AdDecorator;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.BannerAd;
import com.elravo.sdk.business.ad.BaseNativeAd;
import com.elravo.sdk.business.ad.BaseRewardAd;
import com.elravo.sdk.business.ad.BaseSplashAd;
import com.elravo.sdk.business.ad.CtaTextHelper;
import com.elravo.sdk.business.ad.ExposureLayout;
import com.elravo.sdk.business.ad.InterstitialAd;
import com.elravo.sdk.business.ad.MediaViewDecorator;
import com.elravo.sdk.business.ad.NativeAdView;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;
import com.elravo.sdk.business.adn.AdnBridge;
import com.elravo.sdk.business.adn.BaseAdn;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.business.adn.adapter.SplashSensorAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.NoahAdContext;
import com.elravo.sdk.business.fetchad.AdFetchCallback;
import com.elravo.sdk.business.render.RenderBase;
import com.elravo.sdk.business.render.container.InsideTemplateStyle;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;
import com.elravo.sdk.business.rewards.RewardVideoQueryCenter;
import com.elravo.sdk.business.splash.view.multislide.MultiSlideView;
import com.elravo.sdk.business.splash.view.slidelp.SlideLpView;
import com.elravo.sdk.service.DownloadToastHelper;
import com.elravo.sdk.service.NativeShakeView;
import com.elravo.sdk.service.VideoAutoPlayHelper;
import com.elravo.sdk.util.ResourceUtil;

import noahservice.ConfigServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Showing what a load returned, with ADNs of the test's own making (ShowAdns) on slots the config server sets up. */
@RunWith(RobolectricTestRunner.class)
public class NoahAdShowTest {
    /**
     * Static so the server and the SDK's init are shared by all tests; null only before the first
     * initSdk.
     */
    private static ConfigServer configServer;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void initSdk() throws Exception {
        if (configServer == null) {
            // feed_1 gets a CTA word list, an autoplay config whose autoplay_threshold 2 the
            // autoplay test counts up to, and the download toast; splash_1 gets sensor settings;
            // reward_1 gets none.
            configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("feed_1", 1, 1)
                            .put("sdk_configs", new JSONObject().put("ad_cta_word_list", "{\"1\":\"马上下载\"}")
                                    .put("nativevideo_autoplay", "{\"1\":1,\"autoplay_threshold\":2}")
                                    .put("noah_dl_toast", 1)),
                    NoahTestEnv.slot("splash_1", 2, 2).put("sdk_configs", new JSONObject()
                            .put("splash_tp_sensor_sens_ctrl", 1).put("splash_tp_shake_sensor_cfg", "12,0")),
                    NoahTestEnv.slot("reward_1", 3, 3));
            // Waits until reward_1's config is in place before any test builds a request.
            NoahTestEnv.initAndAwaitSlot(app, "reward_1");
        }
    }

    @AfterClass
    public static void stopConfigServer() {
        configServer.stop();
    }

    /**
     * A load request with no callback; the tests pair ad type 1 with feed_1, 2 with splash_1 and 3
     * with reward_1.
     */
    private AdRequest request(String slotKey, int adType) {
        return new AdRequest((NoahAdContext) AdSdkBase.getInstance(), app, slotKey, AdRequest.TYPE_LOAD, adType,
                new RequestInfo(), null);
    }

    private AdnInfo adnInfo(AdRequest request) throws Exception {
        // Parses the slot's first level config and keeps the first ADN it yields; the 0 and empty
        // string are passed as they stand.
        return SspFetchAdExecutor.parseAdnConfigs(AdSdkBase.getInstance().getServerConfig()
                .getLevelConfigs(request.getSlotKey()).getJSONObject(0), request, 0, "").get(0);
    }

    /** Loads the ADN and returns its ad, listened to by this test. */
    private BaseAdnAdapter load(BaseAdn<?> adn) throws Exception {
        // A failed load puts the AdError on results, so the cast below fails with a
        // ClassCastException instead of the test waiting forever.
        adn.loadAd(new AdFetchCallback() {
            public void onAdLoaded(AdRequest request, List<BaseAdnAdapter> adapters) {
                results.add(adapters.get(0));
            }

            public void onAdLoadFailed(AdRequest request, AdnBridge adnBridge, AdError error) {
                results.add(error);
            }
        });
        BaseAdnAdapter ad = (BaseAdnAdapter) NoahTestEnv.await(results);
        // Each callback writes one word: "shown", "clicked", "closed", "event N" or "download S";
        // tests compare these lists in order.
        ad.setInteractionListener(new IAdInteractionListener() {
            public void onAdShown(int adId) { events.add("shown"); }
            public void onAdClicked(int adId) { events.add("clicked"); }
            public void onAdClosed(int adId) { events.add("closed"); }
            public void onAdEvent(int adId, int event, Object extraInfo) { events.add("event " + event); }
            public void onDownloadStatusChanged(int adId, int status) { events.add("download " + status); }
        });
        return ad;
    }

    @Test
    public void aNativeAdSeenOnScreenIsReportedShownAndAClickOnItsViewIsReportedClicked() throws Exception {
        AdRequest request = request("feed_1", 1);
        NativeAdnAdapter adapter = (NativeAdnAdapter) load(new ShowAdns.Native(adnInfo(request), request, 120));
        FrameLayout root = screen();
        Activity activity = (Activity) root.getContext();
        TextView title = new TextView(activity);
        title.setText("ad");
        AdDecorator decorator = new AdDecorator(root);
        decorator.bindCustomView(adapter, title);

        // The title is the only clickable view; the other two view lists are empty.
        new BaseNativeAd(activity, adapter).registerViewForInteraction(decorator, Collections.<View>singletonList(title),
                new ArrayList<View>(), new ArrayList<View>());
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("shown");
            }
        });
        title.performClick();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("clicked");
            }
        });
        assertEquals(Arrays.asList("shown", "clicked"), events);
    }

    /** The screen of a started activity, on a device with an accelerometer and a gyroscope. */
    private static FrameLayout screen() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds the two sensors only when absent, since screen can be called more than once in a
        // test.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        }
        // The activity is created first so the FrameLayout can be its content view before start,
        // resume and visible.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        FrameLayout root = new FrameLayout(controller.get());
        controller.get().setContentView(root);
        controller.start().resume().visible();
        // the window manager's word that the app's window is on screen
        ReflectionHelpers.callInstanceMethod(root.getRootView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        return root;
    }

    /** Hands the sensor manager's listeners one event of the given sensor. */
    private static void feedSensor(int sensorType, float x, float y, float z) {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(sensorType);
        // The timestamp is now, so a listener that checks event times sees a fresh reading.
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(System.nanoTime())
                .setValues(new float[]{x, y, z}).build();
        shadowOf(sensorManager).sendSensorEventToListeners(event);
    }

    @Test
    public void aSplashAdShowsInItsContainerAndAShakeOfThePhoneIsItsClick() throws Exception {
        AdRequest request = request("splash_1", 2);
        ShowAdns.Splash adn = new ShowAdns.Splash(adnInfo(request), request);
        BaseAdnAdapter adapter = load(adn);
        FrameLayout root = screen();

        new BaseSplashAd(adapter).showSplashAd(root);
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("shown");
            }
        });
        // After the show the root holds two children.
        assertEquals(2, root.getChildCount());
        // (3, 4, 30) has a magnitude of about 30.4, since 9 + 16 + 900 = 925.
        feedSensor(Sensor.TYPE_ACCELEROMETER, 3, 4, 30);
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("clicked");
            }
        });
        assertEquals(Arrays.asList("shown", "clicked"), events);
    }

    @Test
    public void aRewardedVideoShownToItsRewardIsFoundByTheRewardQueryUntilConsumed() throws Exception {
        AdRequest request = request("reward_1", 3);
        // With async reward query on, the earned reward is kept for the query below; the test at
        // the end shows the same ad without it.
        request.getRequestInfo().enableAsyncQueryReward = true;
        BaseAdnAdapter adapter = load(new ShowAdns.Reward(adnInfo(request), request));

        new BaseRewardAd(adapter).show();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for two events, then checks them with containsAll, since "shown" and
                // "event 3" are not checked in order.
                return events.size() == 2;
            }
        });
        assertTrue(events.containsAll(Arrays.asList("shown", "event 3")));

        Map<String, Object> reward = queryRewards();
        assertEquals(0, reward.get("code"));
        // The success id is the session id followed by a comma: a session "s1" gives "s1,".
        String sid = ((JSONObject) reward.get("reward_data")).getString("reward_success_id");
        assertEquals(adapter.getAdObject().getSessionId() + ",", sid);

        final BlockingQueue<Object> consumed = new LinkedBlockingQueue<Object>();
        // Consuming by slot and session answers 1, and a query afterwards finds no reward_data.
        RewardVideoQueryCenter.getInstance().consumeReward("reward_1", adapter.getAdObject().getSessionId(),
                new IRewardConsumeCallback() {
                    public void onResult(int code) {
                        consumed.add(code);
                    }
                });
        assertEquals(1, NoahTestEnv.await(consumed));
        assertEquals(null, queryRewards().get("reward_data"));
    }

    /** Asks the SDK for the rewards of the slot reward_1, as a reward-query request does. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> queryRewards() throws Exception {
        // A TYPE_REWARD_QUERY request for ad type 3; its callback puts the map on the shared
        // results queue, so nothing else may be waiting there.
        AdRequest query = new AdRequest((NoahAdContext) AdSdkBase.getInstance(), app, "reward_1",
                AdRequest.TYPE_REWARD_QUERY, 3, new RequestInfo(), null);
        query.setRewardsQueryCallback(new IRewardsQueryCallback() {
            public void onResult(int code, int rewardType, Map<String, Object> map) {
                results.add(map);
            }
        });
        AdEngine.getInstance().submit(query);
        return (Map<String, Object>) NoahTestEnv.await(results);
    }

    @Test
    public void aBannerViewIsReportedShownOnceHalfOfItIsOnScreenAndClickedFromItsView() throws Exception {
        AdRequest request = request("feed_1", 1);
        BaseAdnAdapter adapter = load(new ShowAdns.Banner(adnInfo(request), request));
        // The banner's view is an ExposureLayout whose first child takes the click.
        View view = new BannerAd(adapter).getView();
        assertTrue(view instanceof ExposureLayout);

        screen().addView(view);
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("shown");
            }
        });
        ((ExposureLayout) view).getChildAt(0).performClick();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("clicked");
            }
        });
        assertEquals(Arrays.asList("shown", "clicked"), events);
    }

    @Test
    public void anInterstitialAdShowsThroughItsAdn() throws Exception {
        AdRequest request = request("feed_1", 1);
        BaseAdnAdapter adapter = load(new ShowAdns.Interstitial(adnInfo(request), request));

        new InterstitialAd(adapter).show();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.size() == 2;
            }
        });
        assertEquals(Arrays.asList("shown", "closed"), events);
    }

    @Test
    public void theCtaTextOfASlotComesFromItsConfigElseFromTheDefaults() {
        // The true flag takes feed_1's configured word for key 1; the false flag and splash_1,
        // which has no word list, fall back to the defaults, where an unknown key such as 9 gets
        // the same text as the false flag.
        assertEquals("马上下载", CtaTextHelper.getTextByFlag("feed_1", true));
        assertEquals("查看详情", CtaTextHelper.getTextByFlag("feed_1", false));
        assertEquals("去直播间", CtaTextHelper.getText("splash_1", "2"));
        assertEquals("查看详情", CtaTextHelper.getText("splash_1", "9"));
    }

    @Test
    public void videoAutoplayStopsOnceTheSlotPlayedItsDailyThresholdOfVideos() throws Exception {
        AdnInfo adnInfo = adnInfo(request("feed_1", 1));
        // feed_1's config turns autoplay on for key 1; splash_1 has no autoplay config.
        assertTrue(VideoAutoPlayHelper.isAutoPlayEnabled(adnInfo));
        assertFalse(VideoAutoPlayHelper.isAutoPlayEnabled(adnInfo(request("splash_1", 2))));

        // One play is below the threshold of 2; the second reaches it.
        VideoAutoPlayHelper.increaseVideoPlayCount("feed_1");
        assertFalse(VideoAutoPlayHelper.reachedAutoPlayThreshold(adnInfo));
        VideoAutoPlayHelper.increaseVideoPlayCount("feed_1");
        assertTrue(VideoAutoPlayHelper.reachedAutoPlayThreshold(adnInfo));
    }

    @Test
    public void theDownloadToastShowsOnceInItsIntervalAndNotForASlotWithoutIt() throws Exception {
        // The second feed_1 call falls in the interval and shows nothing, and splash_1 has no
        // noah_dl_toast, so one toast in all.
        DownloadToastHelper.showToast("feed_1");
        DownloadToastHelper.showToast("feed_1");
        DownloadToastHelper.showToast("splash_1");
        // One second of looper time lets the posted toast show before it is counted.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        assertEquals(1, ShadowToast.shownToastCount());
        TextView text = (TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResourceUtil.getViewId("noah_sdk_toast_tv"));
        assertEquals("下载APP时,可在系统通知栏中管理下载进度", text.getText().toString());
    }

    @Test
    public void theNativeShakeViewOfAnAdnFiresOnAShakeAboveItsThresholdOnly() throws Exception {
        AdRequest request = request("feed_1", 1);
        // The arguments are passed as they stand; 15f lies between the 9.8 reading that must not
        // fire and the 30.4 one that must.
        NativeShakeView view = new ShowAdns.Native(adnInfo(request), request, 100)
                .createNoahShakeView(app, 1, 0, 0, 15f, 0);
        view.setShakeCallBack(new NativeShakeView.ShakeListener() {
            public void onShake(ShakeParams params) {
                results.add(params.clickType);
            }
        });
        screen().addView(view);
        // Started, then given one second of looper time before any sensor event is sent.
        view.start(true, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);

        feedSensor(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        assertTrue(results.isEmpty());
        feedSensor(Sensor.TYPE_ACCELEROMETER, 3, 4, 30);
        // SHACK is the enum constant as spelled.
        assertEquals(ShakeParams.ClickType.SHACK, NoahTestEnv.await(results));
    }

    @Test
    public void theNativeTemplateRendersTheAssetsOfAnAd() throws Exception {
        AdRequest request = request("feed_1", 1);
        BaseAdnAdapter adapter = load(new ShowAdns.Native(adnInfo(request), request, 100));
        // The title goes under key 100 and the text under key 101; the template shows them under
        // tags 602 and 603.
        adapter.getAdObject().put(100, "Ad title");
        adapter.getAdObject().put(101, "Ad text");
        SdkRenderRequestInfo info = new SdkRenderRequestInfo();
        info.slotKey = "feed_1";
        info.assets = new NativeAssetsWrapper(adapter.getAdObject());
        info.adRequestInfo = request.getRequestInfo();

        RenderBase render = new InsideTemplateStyle(new TemplateStyleBean(1), false).createRender(info, null);

        View root = render.getRootView();
        // The title is shown with a localized suffix appended; the CTA under tag 600 is also one
        // of the render's click views.
        assertEquals("Ad title 赞助正版章节", ((TextView) root.findViewWithTag("602")).getText().toString());
        assertEquals("Ad text", ((TextView) root.findViewWithTag("603")).getText().toString());
        assertEquals("查看详情", ((TextView) root.findViewWithTag("600")).getText().toString());
        assertTrue(render.getClickViews().contains(root.findViewWithTag("600")));
        // an ad without a video has no duration for the host
        assertEquals(-1, info.assets.getVideoDuration(), 0);
    }

    @Test
    public void theDownloadInfoOfAnAdIsFetchedOnceAskedAndKeptForLaterAsks() throws Exception {
        AdRequest request = request("feed_1", 1);
        BaseAdnAdapter adapter = load(new ShowAdns.Native(adnInfo(request), request, 100));
        // Before the fetch nothing is kept for the adapter.
        assertEquals(null, AdBridge.getDownloadApkInfo(adapter));

        adapter.fetchDownloadApkInfo(new IFetchDownloadApkInfoCallback() {
            public void onFinish(DownloadApkInfo info) {
                results.add(info);
            }
        });
        DownloadApkInfo info = (DownloadApkInfo) NoahTestEnv.await(results);
        assertEquals("Reader", info.appName);
        assertEquals("2.1", info.versionName);
        assertEquals(1024L, info.fileSize);
        // Asked again after the fetch, the bridge returns info equal to what the callback got.
        assertEquals(info, AdBridge.getDownloadApkInfo(adapter));
    }

    @Test
    public void theMultiSlideViewOfASplashTellsAClickOnItsBannerAndASlideUpFromItsLowerPart() throws Exception {
        MultiSlideView view = new MultiSlideView(app, new InteractiveCallback() {
            public String getInteractTipText() {
                return "";
            }

            public void onShake(ShakeParams params) {
                results.add(params.clickType);
            }
        }, 600, false);
        // Measured and laid out at 320×480 so the touch points below land in known parts of the
        // view.
        view.configure(30, 100, null, null);
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 480);

        // The swipe from y 200 to 100 must give nothing, or await would return it before SLIDE;
        // the one from y 470 to 300, 170 px up from the lower part, gives SLIDE.
        touch(view, 160, 200, 160, 100);
        touch(view, 160, 470, 160, 300);
        assertEquals(ShakeParams.ClickType.SLIDE, NoahTestEnv.await(results));
        // A tap at y 420 gives CLICK; the empty queue afterwards shows each gesture gave at most
        // one result.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 420, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 420, 0));
        assertEquals(ShakeParams.ClickType.CLICK, NoahTestEnv.await(results));
        assertTrue(results.isEmpty());

        // attached to a window again after a detach, it starts drawing again
        FrameLayout content = NoahTestEnv.screen();
        content.addView(view);
        content.removeView(view);
        content.addView(view);
        assertTrue(view.isAttachedToWindow());
    }

    /** A slow swipe on the view from one point to another. */
    private static void touch(View view, float fromX, float fromY, float toX, float toY) throws InterruptedException {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // The event times are 0 and 150 ms, and 150 ms of real time also passes between the two
        // events.
        Thread.sleep(150);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void theSlideUpLandingPageOfASplashFollowsASlideAndUnlocksOnATapOfItsBanner() throws Exception {
        SlideLpView.SlideLpParams params = new SlideLpView.SlideLpParams();
        params.context = app;
        params.webUrl = "http://127.0.0.1/lp";
        // The slide area "2" and a clickable banner are set as they stand; the tap below unlocks,
        // the move reports progress.
        params.verticalSlideArea = "2";
        params.bannerCanClick = true;
        params.callback = new ExtendBaseCreateParams.ExtendCallback() {
            public void onSlideUnlock() {
                results.add("unlock");
            }
        };
        params.listener = new SlideLpView.SlideCallback() {
            public void onProgress(float progress) {
                results.add(progress);
            }

            public void onTick(boolean skipable, long total, long left) {
            }
        };
        SlideLpView view = new SlideLpView(params);

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 400, 0));
        assertEquals("unlock", NoahTestEnv.await(results));

        // A press at y 400 and a move to y 200, 200 px up, report a progress above 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 160, 200, 0));
        assertTrue((Float) NoahTestEnv.await(results) > 0);
    }

    @Test
    public void theMediaViewOfANativeAdGoesIntoItsContainerAndHidesTheHostsSlideHint() throws Exception {
        AdRequest request = request("feed_1", 1);
        NativeAdnAdapter adapter = (NativeAdnAdapter) load(new ShowAdns.Native(adnInfo(request), request, 100));
        FrameLayout root = screen();
        ImageView media = new ImageView(root.getContext());
        // The media view is put into the ad object; bindMediaView moves it into the container.
        adapter.getAdObject().put(AdnProduct.AD_VIEW_KEY, media);
        TextView hint = new TextView(root.getContext());
        // The hint carries the id bindMediaView looks for in the host's screen and hides.
        hint.setId(ResourceUtil.getViewId("noah_slide_eagle_tv"));
        root.addView(hint);
        FrameLayout container = new FrameLayout(root.getContext());
        root.addView(container);

        new MediaViewDecorator(container).bindMediaView(adapter, null);

        assertEquals(container, media.getParent());
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void aNativeAdIsNotReportedShownWhileItsViewIsHidden() throws Exception {
        AdRequest request = request("feed_1", 1);
        NativeAdnAdapter adapter = (NativeAdnAdapter) load(new ShowAdns.Native(adnInfo(request), request, 90));
        FrameLayout root = screen();
        TextView title = new TextView(root.getContext());
        root.addView(title);
        // Hidden for 2 s of looper time: no show may be reported until the root is visible again.
        root.setVisibility(View.INVISIBLE);

        new BaseNativeAd(root.getContext(), adapter).registerViewForInteraction(new AdDecorator(root),
                Collections.<View>singletonList(title), new ArrayList<View>(), new ArrayList<View>());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(events.isEmpty());

        root.setVisibility(View.VISIBLE);
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("shown");
            }
        });
    }

    @Test
    public void aRewardEarnedOutsideTheAsyncRewardQueryIsNotKeptForIt() throws Exception {
        AdRequest request = request("reward_1", 3);
        // No enableAsyncQueryReward here, so the reward event arrives but the query finds no
        // reward_data.
        BaseAdnAdapter adapter = load(new ShowAdns.Reward(adnInfo(request), request));

        new BaseRewardAd(adapter).show();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("event 3");
            }
        });
        assertEquals(null, queryRewards().get("reward_data"));
    }

    @Test
    public void aSplashWhoseAdnTellsNoEndIsTimedOverAndItsShakeIsNotedForTheAdn() throws Exception {
        AdRequest request = request("splash_1", 2);
        SplashSensorAdapter adapter = (SplashSensorAdapter) load(new ShowAdns.Splash(adnInfo(request), request));
        FrameLayout root = screen();

        new BaseSplashAd(adapter).showSplashAd(root);
        feedSensor(Sensor.TYPE_ACCELEROMETER, 3, 4, 30);
        // The shake is noted at once as the list [1].
        assertEquals(Collections.singletonList(1), adapter.getMeetSensorList());
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("shown");
            }
        });
        // Six seconds of looper time give the splash's timed end, "event 11", after which the
        // noted list is null.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertTrue(events.contains("event 11"));
        assertEquals(null, adapter.getMeetSensorList());
    }

    @Test
    public void aBannerLessThanHalfOnScreenIsNotReportedShown() throws Exception {
        AdRequest request = request("feed_1", 1);
        View view = new BannerAd(load(new ShowAdns.Banner(adnInfo(request), request))).getView();
        FrameLayout root = screen();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 50);
        // A 50 px high banner placed 20 px above the bottom has 20 of its 50 px, 40%, on screen,
        // under half.
        params.topMargin = root.getHeight() - 20;
        root.addView(view, params);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(events.isEmpty());

        // With the margin 0 the banner is wholly on screen and is reported shown.
        params.topMargin = 0;
        view.setLayoutParams(params);
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains("shown");
            }
        });
    }

    @Test
    public void aSelfRenderedNativeAdGetsItsAdChoicesViewAtTheCornerOfItsLayoutType() throws Exception {
        AdRequest request = request("feed_1", 1);
        NativeAdnAdapter adapter = (NativeAdnAdapter) load(new ShowAdns.Native(adnInfo(request), request, 100));
        // MODE_ONE and a gray background are put into the ad object before the custom view is
        // bound.
        adapter.getAdObject().put(AdnProduct.NATIVE_MODE_KEY, AdnProduct.MODE_ONE);
        adapter.getAdObject().put(AdnProduct.BACKGROUND_KEY, new ColorDrawable(Color.GRAY));
        FrameLayout root = screen();

        new AdDecorator(root).bindCustomView(adapter, new TextView(root.getContext()));

        NativeAdView adView = null;
        // Keeps the last NativeAdView in the root; none found leaves adView null and the next line
        // throws.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof NativeAdView) {
                adView = (NativeAdView) root.getChildAt(i);
            }
        }
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, ((FrameLayout.LayoutParams) adView.getLayoutParams()).gravity);
        // The first child of the ad view is an ImageView showing the ColorDrawable set as the
        // background.
        assertTrue(((ImageView) adView.getChildAt(0)).getDrawable() instanceof ColorDrawable);
    }
}
