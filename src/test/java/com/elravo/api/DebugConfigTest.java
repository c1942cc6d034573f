/*
 * Loads a native ad with the debug preferences switched on and checks that the feed came from the
 * AdServer's mock URL rather than from a bid. The config server and ad server are started inside
 * the test and stopped in stopServers.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import huichuan.AdServer;
import noahservice.ConfigServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * The debug panel's Huichuan switch for native ads, read through a request's DebugConfig (HCDebugUtil), sends the load
 * to the mock.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AdServer adServer = new AdServer();
    private ConfigServer configServer;

    @After
    public void stopServers() {
        adServer.stop();
        configServer.stop();
    }

    @Test
    public void theNativeApiDebugSwitchLoadsTheFeedFromTheMockInsteadOfABid() throws Exception {
        // The slot key is hc_debug; the ad below is registered under hc_debug_1, the id the mock
        // URL also names.
        configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("hc_debug", 1, 1));
        String base = NoahTestEnv.startAdServer(adServer);
        adServer.addAd("hc_debug_1", "Debug one", base + "/img/debug.jpg", 70);
        // commit writes synchronously, so the switches are stored before NoahTestEnv.init and the
        // load run.
        app.getSharedPreferences("noah_sdk_debug", Context.MODE_PRIVATE).edit().putBoolean("debug_enable", true)
                .putBoolean("hc_native_api_native", true).putBoolean("hc_mock_one_api", true)
                .putString("hc_mock_url", base + "/mock?slot_id=hc_debug_1&req_cnt=1").commit();
        NoahTestEnv.init(app);
        NativeAd ad = (NativeAd) NoahTestEnv.loadNative(app, "hc_debug");
        assertEquals("Debug one", ad.mAdapter.getAdObject().getTitle());
        // No bid request mentioned hc_debug_1, so the served title can only have come through the
        // mock URL.
        assertFalse(adServer.bidRequests.toString().contains("hc_debug_1"));
    }
}
