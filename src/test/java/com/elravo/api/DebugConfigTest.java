package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import com.elravo.adn.huichuan.net.AdRequester;

import huichuan.AdServer;
import noahservice.ConfigServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
        configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("hc_debug", 1, 1));
        String base = adServer.start();
        AdRequester.adServerUrl = base + "/bid";
        adServer.addAd("hc_debug_1", "Debug one", base + "/img/debug.jpg", 70);
        app.getSharedPreferences("noah_sdk_debug", Context.MODE_PRIVATE).edit().putBoolean("debug_enable", true)
                .putBoolean("hc_native_api_native", true).putBoolean("hc_mock_one_api", true)
                .putString("hc_mock_url", base + "/mock?slot_id=hc_debug_1&req_cnt=1").commit();
        NoahTestEnv.init(app);
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        NativeAd.getAd(app, "hc_debug", new NativeAd.AdListener() {
            public void onAdLoaded(NativeAd ad) { results.add(ad); }
            public void onAdLoaded(List<NativeAd> ads) { results.add(ads); }
            public void onAdShown(NativeAd ad) { }
            public void onAdClicked(NativeAd ad) { }
            public void onAdClosed(NativeAd ad) { }
            public void onAdEvent(NativeAd ad, int event, Object extraInfo) { }
            public void onDownloadStatusChanged(NativeAd ad, int status) { }
            public void onAdError(AdError error) { results.add(error); }
        });
        NativeAd ad = (NativeAd) NoahTestEnv.await(results);
        assertEquals("Debug one", ad.mAdapter.getAdObject().getTitle());
        assertFalse(adServer.bidRequests.toString().contains("hc_debug_1"));
    }
}
