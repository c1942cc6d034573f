/*
 * Loads ads through the public API classes (NativeAd, RewardedVideoAd, SplashAd, AdBridge) and
 * drives the pages, views and dialogs they open under Robolectric. The config and ad servers start
 * once per class, guarded by the static configServer field because JUnit builds a new instance for
 * each test, and stopServers ends both after the last test. Each test adds its ad to the ad
 * server, loads it, and takes the loaded object from the results queue, while listener callbacks
 * append to events, which the test checks in order. Most UI steps are advanced by idling the main
 * looper through idle.
 */
package com.elravo.api;

import static com.elravo.api.NoahTestEnv.content;
import static com.elravo.api.NoahTestEnv.startedPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elravo.adn.base.web.SdkWebView;
import com.elravo.adn.base.web.js.jssdk.JsSdkBridge;
import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.adn.huichuan.view.HCCommonActivity;
import com.elravo.adn.huichuan.view.HcInterstitialShakeView;
import com.elravo.adn.huichuan.view.feed.FeedVideoContainer;
import com.elravo.adn.huichuan.view.rewardvideo.HCRewardVideoActivity;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.rewardvideo.view.HCRewardVideoDownloadTemplateView;
import com.elravo.adn.huichuan.view.splash.view.SplashDownloadInfoView;
import com.elravo.adn.huichuan.webview.BrowserActivity;
import com.elravo.sdk.business.ad.BaseNativeAd;
import com.elravo.sdk.business.ad.InterstitialAd;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.NoahAdContext;
import com.elravo.sdk.util.ResourceUtil;

import huichuan.AdServer;
import noahservice.ConfigServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The pages, views and dialogs of Huichuan ads loaded through the Noah API from the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HuichuanViewsTest {
    /**
     * Static so the servers and the SDK's init outlive the per-test instances; it is null only
     * before the first test runs initSdk.
     */
    private static ConfigServer configServer;
    private static AdServer adServer;
    private static String base;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fresh for each test: the listeners made by NoahTestEnv put loaded ads here, and
     * NoahTestEnv.await takes them one at a time.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    /**
     * A synchronized list, so appends from listener callbacks and the test's reads do not race,
     * whatever thread the callbacks run on.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void initSdk() throws Exception {
        if (configServer == null) {
            // Each slot is set up with two numbers, plus sdk_configs where a test needs them: both
            // download-ad reward slots get noah_hc_switchlist 17 and
            // hc_download_template_only_wifi 0, and the interstitial slot gets a
            // noah_interstitial_move value.
            configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("hc_reward", 6, 1),
                    NoahTestEnv.slot("hc_reward_app", 6, 1).put("sdk_configs", new JSONObject()
                            .put("noah_hc_switchlist", "17").put("hc_download_template_only_wifi", 0)),
                    NoahTestEnv.slot("hc_reward_web", 6, 1).put("sdk_configs", new JSONObject()
                            .put("noah_hc_switchlist", "17").put("hc_download_template_only_wifi", 0)),
                    NoahTestEnv.slot("hc_splash_app", 7, 1), NoahTestEnv.slot("hc_splash", 7, 1),
                    NoahTestEnv.slot("hc_inter", 5, 1).put("sdk_configs",
                            new JSONObject().put("noah_interstitial_move", "15,0,0,0")),
                    NoahTestEnv.slot("hc_feed_app", 1, 1), NoahTestEnv.slot("hc_feed", 1, 1),
                    NoahTestEnv.slot("hc_feed_video", 1, 1));
            adServer = new AdServer();
            // base is the ad server's root URL; every image, video, APK, privacy and landing URL
            // in these tests is built on it.
            base = NoahTestEnv.startAdServer(adServer);
            // Waits until the hc_feed slot's config is in place, so the first test does not load
            // before the SDK has it.
            NoahTestEnv.initAndAwaitSlot(app, "hc_feed");
        }
    }

    @AfterClass
    public static void stopServers() {
        // Runs once after every test; both fields were set by the first initSdk.
        adServer.stop();
        configServer.stop();
    }

    // The view of NativeAd.getView (the union SDK's way to show a Noah feed ad): its show, tap and play are tracked.
    @Test
    public void aFeedVideoAdsViewFromGetViewTracksItsShowTapAndPlay() throws Exception {
        String video = base + "/video/feed.mp4";
        // A 1000 ms video with no preparation delay; idle(1100) below runs 100 ms past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("style", "75");
        // The video URL goes into the ad as a JSON field whose value holds video_url, with style
        // 75; the loaded view is checked below to hold a FeedVideoContainer.
        fields.put("1_video_aliyun", "{\"video_url\":\"" + video + "\"}");
        adServer.addAd("hc_feed_video_1", "Feed video", base + "/img/feed.jpg", 150, fields);
        FrameLayout root = NoahTestEnv.screen();
        NativeAd.getAd(root.getContext(), "hc_feed_video", NoahTestEnv.nativeListener(results, events));
        // getView needs an Activity, so the screen's context is cast; the returned view is a
        // ViewGroup whose first child is the media container.
        ViewGroup adView = (ViewGroup) ((NativeAd) NoahTestEnv.await(results)).getView((Activity) root.getContext());
        root.addView(adView);
        // Attaching the view to the screen leads to the show; awaitTracked is given both the
        // /track/show prefix and the "shown" event to wait for.
        NoahTestEnv.awaitTracked(adServer, "/track/show?sid=", events, "shown");
        ViewGroup media = (ViewGroup) adView.getChildAt(0);
        assertTrue(media instanceof FeedVideoContainer);
        media.performClick();
        NoahTestEnv.awaitTracked(adServer, "/track/click?sid=", events, "clicked");

        // The start button inside the container starts playback by hand, which is the play report
        // with eid 1003; the run to the end gives eid 6.
        media.findViewById(ResourceUtil.getIdId("noah_start_btn")).performClick();
        idle(1100);
        // started by hand (eid 1003), then played to its end (eid 6)
        final List<String> plays = new ArrayList<String>();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                // Cleared on every poll because the list is rebuilt from the whole tracked list
                // each time.
                plays.clear();
                for (String url : adServer.tracked) {
                    if (url.startsWith("/track/play?sid=")) {
                        plays.add(Uri.parse(url).getQueryParameter("eid"));
                    }
                }
                return plays.size() == 2;
            }
        });
        // Sorted as strings, "1003" comes before "6", so the check does not depend on which
        // request arrived first.
        Collections.sort(plays);
        assertEquals(Arrays.asList("1003", "6"), plays);
    }

    @Test
    public void aRewardedVideoClosedBeforeItsEndAsksFirstThenPlaysOnOrClosesWithoutReward() throws Exception {
        adServer.addAd("hc_reward_1", "Reward one", base + "/img/reward.jpg", 300);
        RewardedVideoAd ad = loadRewarded("hc_reward");
        ad.show();
        ActivityController<HCRewardVideoActivity> page = startedPage(HCRewardVideoActivity.class);
        ViewGroup root = content(page.get());
        // The page's first child holds the VideoView as its own first child; the root's second
        // child is the close control clicked below.
        VideoView video = (VideoView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);

        // Closing before the end pauses the video and opens a dialog instead of finishing the
        // page.
        root.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(ResourceUtil.getString("noah_hc_reward_close_dialog_title"), text(dialog, "noah_continue_message"));
        assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
        // Continue dismisses the dialog and starts the same video again.
        dialog.findViewById(ResourceUtil.getIdId("noah_dialog_rewardvideo_btn_continue")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

        // The second close opens a new dialog, and its close button finishes the page without a
        // reward.
        root.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdId("noah_dialog_rewardvideo_btn_close")).performClick();
        assertTrue(page.get().isFinishing());
        // 10 ms of looper time lets the close reach the listener; events then holds no "rewarded".
        idle(10);
        assertEquals(Arrays.asList("shown", "closed"), events);
    }

    // A close dialog whose listener gives its own confirm text shows that text on its continue button.
    @Test
    public void theCloseDialogShowsTheConfirmTextOfItsListener() {
        RewardVideoDialog.showCloseDialog(NoahTestEnv.screen().getContext(), new RewardVideoDialog.RewardVideoDialogListener() {
            public void onCancel() {
            }

            public void onContinueVideo() {
            }

            public String getTitle() {
                return "Close the video?";
            }

            public String getConfirmText() {
                return "Keep watching";
            }

            public int getConfirmBgDrawableId() {
                // -1 is passed as the button background id; the test only checks the confirm text.
                return -1;
            }
        });
        assertEquals("Keep watching", text(ShadowDialog.getLatestDialog(), "noah_dialog_rewardvideo_btn_continue"));
    }

    @Test
    public void anAppAdInTheRewardPageOffersItsDownloadAndRewardsOnceTheAppIsInstalled() throws Exception {
        adServer.addAd("hc_reward_app_1", "App reward", base + "/img/app.jpg", 300, appFields());
        RewardedVideoAd ad = loadRewarded("hc_reward_app");
        ad.show();
        ActivityController<HCRewardVideoActivity> page = startedPage(HCRewardVideoActivity.class);
        // Advances the page 2.1 s of looper time before the download template is looked up, since
        // it is checked to be visible by then.
        idle(2100);
        HCRewardVideoDownloadTemplateView tips =
                (HCRewardVideoDownloadTemplateView) ((ViewGroup) content(page.get()).getChildAt(0)).getChildAt(1);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("Some App", text(tips, "noah_reward_click_tips_app_name"));
        // The expected text is a localized label, two spaces, then the version name 1.2.3 from
        // appFields.
        assertEquals("版本  1.2.3", text(tips, "noah_adn_dialog_download_version_name"));

        // A tap on the call to action starts an ACTION_VIEW on the download URL from appFields and
        // reports a click.
        tips.findViewById(ResourceUtil.getIdId("noah_reward_cta_tip_tv")).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(base + "/apk/app.apk", download.getDataString());
        NoahTestEnv.awaitTracked(adServer, "/track/click?sid=", events, "clicked");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.app";
        // Installing the package the ad names, then pausing and resuming the page, gives the
        // reward; events ends as shown, clicked, rewarded.
        shadowOf(app.getPackageManager()).installPackage(installed);
        page.pause().resume();
        assertEquals(Arrays.asList("shown", "clicked", "rewarded"), events);
    }

    @Test
    public void aDownloadSplashAdShowsItsAppInfoWhoseLinksOpenInTheSdkWebView() throws Exception {
        // Huichuan's settings for a channel that shows compliance info (platform type 2): the SDK's init sets none
        new HuichuanConfig.HuichuanConfigBuilder().setAppContext(app).setPlatformType(2).init();
        adServer.addAd("hc_splash_app_1", "Splash app", base + "/img/splash.jpg", 220, appFields());
        FrameLayout root = NoahTestEnv.screen();
        loadSplash(root.getContext(), "hc_splash_app").showSplashAd(root);
        // The splash's ad view is the root's first child, and the info bar is its last child.
        ViewGroup adView = (ViewGroup) root.getChildAt(0);
        SplashDownloadInfoView info = (SplashDownloadInfoView) adView.getChildAt(adView.getChildCount() - 1);
        // The bar's first child holds one TextView per item, in order: app name, version,
        // developer and three link labels.
        ViewGroup items = (ViewGroup) info.getChildAt(0);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < items.getChildCount(); i++) {
            texts.add(((TextView) items.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Some App", "1.2.3", "Dev Co", "权限", "隐私", "功能介绍"), texts);

        // Child 4 is the privacy link; it starts BrowserActivity, whose SdkWebView loads the
        // privacy URL from appFields.
        items.getChildAt(4).performClick();
        assertEquals(base + "/privacy", shadowOf(webView(startedPage(BrowserActivity.class).get())).getLastLoadedUrl());
    }

    @Test
    public void anInterstitialPageTakesAShakeOfThePhoneAsAClick() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are added before the ad loads, so the shake view finds them when it starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        adServer.addAd("hc_inter_1", "Interstitial one", base + "/img/inter.jpg", 180);
        AdBridge.load(NoahTestEnv.screen().getContext(), "hc_inter", NoahTestEnv.adapterCallback(results));
        BaseAdnAdapter adapter = (BaseAdnAdapter) NoahTestEnv.await(results);
        adapter.setInteractionListener(NoahTestEnv.interactionListener(events));
        new InterstitialAd(adapter).show();
        ViewGroup root = content(startedPage(HCCommonActivity.class).get());
        // The shake view is the third child of the page's content.
        assertTrue(root.getChildAt(2) instanceof HcInterstitialShakeView);
        NoahTestEnv.awaitTracked(adServer, "/track/show?sid=", events, "shown");

        // 50 ms of looper time passes before the sensor event is sent.
        idle(50);
        // The values (3, 4, 30) give a magnitude of about 30.4 m/s², since 9 + 16 + 900 = 925, far
        // above the 9.8 of gravity at rest.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(System.nanoTime())
                .setValues(new float[]{3, 4, 30}).build());
        NoahTestEnv.awaitTracked(adServer, "/track/click?sid=", events, "clicked");
    }

    @Test
    public void aFeedAppAdOnAMobileNetworkAsksInTheDownloadDialogWhoseButtonsAct() throws Exception {
        adServer.addAd("hc_feed_app_1", "Feed app", base + "/img/app.jpg", 150, appFields());
        FrameLayout root = NoahTestEnv.screen();
        // The slot was loaded with a mobile-network download confirm, so the click opens a dialog
        // and starts no activity yet.
        bindFeedAd(root, loadAskingDownloadConfirm(root, "hc_feed_app")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The policy and permission links open the URLs from appFields; the download button
        // dismisses the dialog and starts the APK URL.
        dialog.findViewById(ResourceUtil.getIdId("noah_tvDownloadDialogPolicy")).performClick();
        assertEquals(base + "/privacy", shadowOf(app).getNextStartedActivity().getDataString());
        dialog.findViewById(ResourceUtil.getIdId("noah_tvDownloadDialogPermission")).performClick();
        assertEquals(base + "/permission", shadowOf(app).getNextStartedActivity().getDataString());
        dialog.findViewById(ResourceUtil.getIdId("noah_tvDownloadDialogDownload")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(base + "/apk/app.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aFeedAdsLandingPageOpensInTheSdkWebViewWhoseJsCallsGetTheirAnswer() throws Exception {
        SdkWebView webView = openFeedLandingPage();
        // The ad server serves the landing page of hc_feed_1 at this path.
        assertEquals(base + "/landing/hc_feed_1-0", shadowOf(webView).getLastLoadedUrl());

        // invoke takes the API name, its JSON params and a callback id; the answer is evaluated in
        // the page as a callback call with the id, a code and the percent-encoded result, here
        // code 0 and {"result":true}.
        jsBridge(webView).invoke("biz.isSupportUCLink", "{}", "cb1");
        // 10 ms of looper time lets the answer reach the web view before it is read.
        idle(10);
        assertEquals("javascript:UCShellJava.sdkCallback('cb1',0,'%7B%22result%22%3Atrue%7D');",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    // An API no handler has and params that are not JSON: the page's callback gets the error and its message.
    @Test
    public void jsCallsOfUnknownApisOrWithBadParamsGetAnErrorBack() throws Exception {
        SdkWebView webView = openFeedLandingPage();
        JsSdkBridge bridge = jsBridge(webView);
        bridge.invoke("biz.noSuchApi", "{}", "cb2");
        idle(10);
        // An unknown API answers code 2 with the message "unsupported: biz.noSuchApi",
        // percent-encoded.
        assertEquals("javascript:UCShellJava.sdkCallback('cb2',2,'unsupported%3A%20biz.noSuchApi');",
                shadowOf(webView).getLastEvaluatedJavascript());
        bridge.invoke("biz.isSupportUCLink", "{not json", "cb3");
        idle(10);
        // Params that are not JSON answer code 1 with "invalid params", even for an API that
        // exists.
        assertEquals("javascript:UCShellJava.sdkCallback('cb3',1,'invalid%20params');",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    // The app info and download offer need a download ad: a web ad's splash has no info bar, its reward page no offer;
    // the download dialog is for mobile networks: on wifi an app ad's click downloads at once.
    @Test
    public void webAdsGetNoAppInfoNorDownloadOfferAndAppAdsOnWifiDownloadWithoutDialog() throws Exception {
        new HuichuanConfig.HuichuanConfigBuilder().setAppContext(app).setPlatformType(2).init();
        adServer.addAd("hc_splash_1", "Splash web", base + "/img/splash.jpg", 220);
        FrameLayout root = NoahTestEnv.screen();
        loadSplash(root.getContext(), "hc_splash").showSplashAd(root);
        ViewGroup adView = (ViewGroup) root.getChildAt(0);
        assertFalse(adView.getChildAt(adView.getChildCount() - 1) instanceof SplashDownloadInfoView);

        adServer.addAd("hc_reward_web_1", "Reward web", base + "/img/reward.jpg", 300);
        loadRewarded("hc_reward_web").show();
        ActivityController<HCRewardVideoActivity> page = startedPage(HCRewardVideoActivity.class);
        // The web ad's video holder has one child only, where an app ad's holder also had the
        // download template.
        assertEquals(1, ((ViewGroup) content(page.get()).getChildAt(0)).getChildCount());

        // Makes the active network a connected wifi network, so the app ad's click needs no
        // confirm.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        adServer.addAd("hc_feed_app_1", "Feed app", base + "/img/app.jpg", 150, appFields());
        root = NoahTestEnv.screen();
        bindFeedAd(root, loadAskingDownloadConfirm(root, "hc_feed_app")).performClick();
        // No dialog was shown in this test, so a null latest dialog means the click opened none.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(base + "/apk/app.apk", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Loads an ad of the slot by a request whose host app asks for a confirm of downloads on mobile networks. */
    private BaseAdnAdapter loadAskingDownloadConfirm(FrameLayout root, String slotKey) throws Exception {
        RequestInfo info = new RequestInfo();
        // Set on the request's RequestInfo; on a mobile network the click of an app ad then opens
        // the download dialog.
        info.requireMobileNetworkDownloadConfirm = true;
        // Submitted straight to AdEngine with AdBridge.CALLER_TYPE as the caller type, since the
        // flag must ride on this request's RequestInfo.
        AdEngine.getInstance().submit(new AdRequest((NoahAdContext) AdSdkBase.getInstance(), root.getContext(),
                slotKey, AdRequest.TYPE_LOAD, AdBridge.CALLER_TYPE, info, NoahTestEnv.adapterCallback(results)));
        return (BaseAdnAdapter) NoahTestEnv.await(results);
    }

    /**
     * Fields that make an ad a download ad with its app facts and three link URLs; it reads base,
     * so it is only called after initSdk.
     */
    private static Map<String, String> appFields() {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("action_type", "download");
        fields.put("download_url", base + "/apk/app.apk");
        fields.put("package_name", "com.example.app");
        fields.put("app_name", "Some App");
        fields.put("version_name", "1.2.3");
        fields.put("developer", "Dev Co");
        fields.put("privacy", base + "/privacy");
        fields.put("permission", base + "/permission");
        fields.put("function_desc", base + "/function");
        fields.put("incentive_template_id", "3");
        return fields;
    }

    /** Loads a feed ad, shows it with a title, clicks the title and returns the landing page's web view. */
    private SdkWebView openFeedLandingPage() throws Exception {
        // A web ad without appFields, so the title click opens its landing page in
        // BrowserActivity.
        adServer.addAd("hc_feed_1", "Feed web", base + "/img/feed.jpg", 150);
        FrameLayout root = NoahTestEnv.screen();
        AdBridge.load(root.getContext(), "hc_feed", NoahTestEnv.adapterCallback(results));
        bindFeedAd(root, (BaseAdnAdapter) NoahTestEnv.await(results)).performClick();
        return webView(startedPage(BrowserActivity.class).get());
    }

    /** Binds a title view of the feed ad in the screen, to be clicked. */
    private static TextView bindFeedAd(FrameLayout root, BaseAdnAdapter adapter) {
        return NoahTestEnv.bindTitle(root, new BaseNativeAd(root.getContext(), adapter));
    }

    private static JsSdkBridge jsBridge(SdkWebView webView) {
        // The bridge object is the one the web view registered under JS_INTERFACE_NAME; the shadow
        // returns it.
        return (JsSdkBridge) shadowOf(webView).getJavascriptInterface(JsSdkBridge.JS_INTERFACE_NAME);
    }

    private static SdkWebView webView(Activity page) {
        ViewGroup root = content(page);
        // The web view is the second child of the page's content; the cast fails if that layout
        // changes.
        return (SdkWebView) root.getChildAt(1);
    }

    private RewardedVideoAd loadRewarded(String slotKey) throws Exception {
        // The ad comes back through the results queue; an error there fails the cast.
        RewardedVideoAd.getAd(NoahTestEnv.screen().getContext(), slotKey,
                NoahTestEnv.rewardedListener(results, events));
        return (RewardedVideoAd) NoahTestEnv.await(results);
    }

    private SplashAd loadSplash(Context context, String slotKey) throws Exception {
        SplashAd.getAd(context, null, slotKey, NoahTestEnv.splashListener(results, events));
        return (SplashAd) NoahTestEnv.await(results);
    }

    private static String text(Dialog dialog, String id) {
        // Two overloads because a Dialog is not a View, though both look the id up through
        // ResourceUtil.
        return ((TextView) dialog.findViewById(ResourceUtil.getIdId(id))).getText().toString();
    }

    private static String text(View view, String id) {
        return ((TextView) view.findViewById(ResourceUtil.getIdId(id))).getText().toString();
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within that much simulated time, without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

}
