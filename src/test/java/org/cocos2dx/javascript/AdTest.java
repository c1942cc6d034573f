/*
 * Makes the game script's ad calls on the launched game after initSdk, then checks what lands in
 * AppActivity's containers and which report events follow. start gives every slot one tt layer and
 * leaves booking to each test, so a unit with no AdBook entry, such as tt-unfilled, goes unfilled.
 * AppTestEnv.script runs a call on the GL thread and returns after the main looper has run, so
 * view checks made right after it need no wait. The asynchronous ad loads are awaited through
 * their report events.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.cshyl.suqkl.R;
import com.elravo.api.NoahTestEnv;
import com.lannevel.union.sdk.UnionTestEnv;

import org.cocos2dx.javascript.ad.AdManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import adnetworks.AdBook;

// The game script's ad calls on the launched game after initSdk: the union SDK's ads in AppActivity's containers, the
// feed and splashes under the app's ad ids (AdManager).
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * Slot ids that only these tests configure; the two unfilled slots share the unit tt-unfilled.
     */
    private static final int BANNER = 302;
    private static final int UNFILLED_FEED = 311;
    private static final int UNFILLED_BANNER = 312;

    @After
    public void tearDown() {
        // Destroys the activity and stops the config server, so each test starts its own process.
        AppTestEnv.finish();
    }

    @Test
    public void scriptsFeedAndBannerCallsPutTheUnionsAdsInTheirContainers() throws Exception {
        AppActivity activity = start("tt-splash");
        AdBook.book("tt", "tt-feed", "Feed ad", 3000);
        AdBook.book("tt", "tt-banner", "Banner ad", 2000);
        AppTestEnv.initSdk();

        AppTestEnv.script(() -> AppActivity.showAdImg(0, 300, 0, 0, 600, AdManager.getAdIdImg()));
        UnionTestEnv.awaitEvent("b_ad_feed");
        ViewGroup feed = activity.findViewById(R.id.express_container_img);
        // The width argument, 600, becomes the feed container's width.
        assertEquals(600, feed.getLayoutParams().width);
        assertEquals(1, find(feed, "Feed ad").size());
        find(feed, "close").get(0).performClick();
        // The ad's own close control only makes the container INVISIBLE; hideAdImg makes it GONE,
        // and showAdImg with no arguments brings it back.
        assertEquals(View.INVISIBLE, feed.getVisibility());
        AppTestEnv.script(() -> AppActivity.hideAdImg());
        assertEquals(View.GONE, feed.getVisibility());
        AppTestEnv.script(() -> AppActivity.showAdImg());
        assertEquals(View.VISIBLE, feed.getVisibility());
        AppTestEnv.script(() -> AppActivity.removeAdImg());
        assertEquals(0, feed.getChildCount());

        AppTestEnv.script(() -> AppActivity.showBannerAd(0, 0, 0, 0, 600, BANNER));
        UnionTestEnv.awaitEvent("b_ad_banner");
        ViewGroup banner = activity.findViewById(R.id.express_container_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, find(banner, "Banner ad").size());
        AppTestEnv.script(() -> AppActivity.hideBannerAd());
        assertEquals(View.GONE, banner.getVisibility());
        AppTestEnv.script(() -> AppActivity.showBannerAd());
        assertEquals(View.VISIBLE, banner.getVisibility());
        AppTestEnv.script(() -> AppActivity.removeBannerAd());
        assertEquals(0, banner.getChildCount());
        // removeBannerAd both empties the banner container and hides it.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void hotStartSplashReplacesTheLastInSplashViewUntilItsCountdownEnds() throws Exception {
        AppActivity activity = start("tt-splash");
        AdBook.book("tt", "tt-splash", "Cold splash", 4000);
        AdBook.book("tt", "tt-hot-splash", "Splash ad", 4000);
        AppTestEnv.initSdk();
        // The cold splash (first argument 1) is loaded and awaited first, so the hot splash (2)
        // has one to replace.
        activity.runOnGLThread(() -> JavaScriptHelper.loadNewSplash(1, 0));
        UnionTestEnv.awaitEvent("b_ad_splash");

        activity.runOnGLThread(() -> JavaScriptHelper.loadNewSplash(2, 120));
        ViewGroup splash = activity.findViewById(R.id.splash_view);
        NoahTestEnv.awaitTrue(() -> find(splash, "Splash ad").size() == 1);
        // The hot splash's second argument, 120, becomes the splash view's bottom margin.
        assertEquals(120, ((ViewGroup.MarginLayoutParams) splash.getLayoutParams()).bottomMargin);
        assertEquals(1, splash.getChildCount());
        // The splash view holds only the hot splash's ad, and it goes GONE by itself once the
        // countdown ends.
        NoahTestEnv.awaitTrue(() -> splash.getVisibility() == View.GONE);
    }

    @Test
    public void unfilledAdsReportTheirErrorsAndLeaveTheirContainersEmpty() throws Exception {
        // The cold splash's unit is tt-unfilled too, so all three loads below fail.
        AppActivity activity = start("tt-unfilled");
        AppTestEnv.initSdk();

        AppTestEnv.script(() -> AppActivity.showAdImg(0, 300, 0, 0, 600, UNFILLED_FEED));
        UnionTestEnv.awaitEvent("b_ad_feed_error");
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.express_container_img)).getChildCount());
        AppTestEnv.script(() -> AppActivity.showBannerAd(0, 0, 0, 0, 600, UNFILLED_BANNER));
        UnionTestEnv.awaitEvent("b_ad_banner_error");
        // A failed banner leaves its container GONE, and a failed splash leaves the splash view
        // GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.express_container_banner).getVisibility());

        activity.runOnGLThread(() -> JavaScriptHelper.loadNewSplash(1, 0));
        UnionTestEnv.awaitEvent("b_ad_splash_error");
        assertEquals(View.GONE, activity.findViewById(R.id.splash_view).getVisibility());
    }

    // the app with every slot's waterfall (one tt layer each), the cold start splash's unit this one
    private static AppActivity start(String splashUnit) throws Exception {
        // The splash unit is a parameter so the unfilled test can give the cold splash an unbooked
        // unit; the hot splash always uses tt-hot-splash.
        JSONObject settings = UnionTestEnv.settings(
                UnionTestEnv.slot(AdManager.getAdIdImg(), UnionTestEnv.layer("tt", "tt-feed", "30")),
                UnionTestEnv.slot(BANNER, UnionTestEnv.layer("tt", "tt-banner", "20")),
                UnionTestEnv.slot(AdManager.getAdIdSplash(), UnionTestEnv.layer("tt", splashUnit, "40")),
                UnionTestEnv.slot(AdManager.getHotAdIdSplash(), UnionTestEnv.layer("tt", "tt-hot-splash", "40")),
                UnionTestEnv.slot(UNFILLED_FEED, UnionTestEnv.layer("tt", "tt-unfilled", "10")),
                UnionTestEnv.slot(UNFILLED_BANNER, UnionTestEnv.layer("tt", "tt-unfilled", "10")));
        return AppTestEnv.start(settings);
    }

    // the views in the container with this text or content description
    private static ArrayList<View> find(ViewGroup container, String text) {
        ArrayList<View> found = new ArrayList<View>();
        container.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found;
    }
}
