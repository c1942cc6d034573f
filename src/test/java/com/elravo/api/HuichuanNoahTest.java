/*
 * Runs the Huichuan ADN against two local servers: the config server from NoahTestEnv and a
 * Huichuan ad server that records the bid requests and tracking URLs it receives. Both servers
 * start before each test and stop after it. setUp returns only once the SDK singleton exists, so
 * each test runs after init. One test reads the app info from the first recorded bid request; the
 * other sends a click feedback and checks the first tracked URL.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.feedback.FeedBackInfo;
import com.elravo.adn.huichuan.feedback.FeedBackManager;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.view.click.ClickEventInfo;
import com.elravo.sdk.business.engine.AdSdkBase;

import huichuan.AdServer;
import noahservice.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

// Huichuan once the Noah SDK's init has run.
@RunWith(RobolectricTestRunner.class)
public class HuichuanNoahTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer configServer;
    private AdServer adServer;
    private String adServerUrl;

    @Before
    public void setUp() throws Exception {
        // The config server has to start before init, because startConfigServer writes the debug
        // settings that point the SDK's config URL at it.
        configServer = NoahTestEnv.startConfigServer(app);
        adServer = new AdServer();
        adServerUrl = adServer.start();
        NoahTestEnv.init(app);
        // Init can return before the SDK singleton exists, so this polls, running the main looper,
        // until getInstance is no longer null.
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return AdSdkBase.getInstance() != null;
            }
        });
    }

    @After
    public void tearDown() {
        adServer.stop();
        configServer.stop();
    }

    // The init sets Huichuan up with the app's package and name: an ad request names them.
    @Test
    public void adRequestsNameTheAppTheInitSetUp() throws Exception {
        // startConfigServer pointed AdRequester.adServerUrl at the config server's /huichuan/bid
        // path, which does not fill, so the bid only reaches adServer after this override.
        AdRequester.adServerUrl = adServerUrl + "/bid";
        AdRequester.requestAd(new HCAdSlot.Builder().setSlotId("s1").build(), new RequestInfo(), null);

        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return !adServer.bidRequests.isEmpty();
            }
        });
        // Only the first recorded bid request is read; it carries ad_app_info in its JSON body.
        JSONObject appInfo = JSON.parseObject(adServer.bidRequests.get(0)).getJSONObject("ad_app_info");
        assertEquals(app.getPackageName(), appInfo.getString("pkg_name"));
        assertEquals("suqkl", appInfo.getString("app_name"));
    }

    // A click's feedback URLs get the click's size, kind and position (a macro the click has no value for stays)
    // and the sub id.
    @Test
    public void clickUrlsCarryTheClickPositionAndSubId() throws Exception {
        AdData ad = new AdData();
        // The URL has six macros, and the click below gives no value for __UP_Y__, so that macro
        // is expected to stay as it is.
        ad.clickUrls = Collections.singletonList(adServerUrl + "/track/click?w=__WIDTH__&h=__HEIGHT__&sld=__SLD__&x=__DOWN_X__&y=__DOWN_Y__&uy=__UP_Y__");
        ClickEventInfo click = new ClickEventInfo();
        click.width = 300;
        click.height = 200;
        click.clickType = ShakeParams.ClickType.SLIDE;
        click.downX = 12;
        click.downY = 34;

        // Worked example: width 300 and height 200 fill w and h, SLIDE becomes sld=1, downX 12 and
        // downY 34 fill x and y, and setSubId(3) appends hc_subid=3.
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder().setAdData(ad).setType(2).setRenderer(click)
                .setSubId(3).build());

        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return !adServer.tracked.isEmpty();
            }
        });
        // The tracked entry holds the path and query only, without the host.
        assertEquals("/track/click?w=300&h=200&sld=1&x=12&y=34&uy=__UP_Y__&hc_subid=3", adServer.tracked.get(0));
    }
}
