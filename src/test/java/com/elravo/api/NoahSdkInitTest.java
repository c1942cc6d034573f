package com.elravo.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elravo.sdk.business.engine.AdSdkBase;

import noahservice.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class NoahSdkInitTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer configServer;

    @Before
    public void startConfigServer() throws Exception {
        configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("feed_1", 1, 1));
    }

    @After
    public void stopConfigServer() {
        configServer.stop();
    }

    @Test
    public void aLoadBeforeInitFailsAndInitFetchesTheMediationConfigOfTheAppsSlots() throws Exception {
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        RewardedVideoAd.getAd(app, "feed_1", new RewardedVideoAd.AdListener() {
            public void onAdLoaded(RewardedVideoAd ad) { results.add(ad); }
            public void onAdShown(RewardedVideoAd ad) { }
            public void onAdClicked(RewardedVideoAd ad) { }
            public void onVideoStart(RewardedVideoAd ad) { }
            public void onVideoEnd(RewardedVideoAd ad) { }
            public void onRewarded(RewardedVideoAd ad) { }
            public void onAdClosed(RewardedVideoAd ad) { }
            public void onAdError(AdError error) { results.add(error); }
        });
        assertEquals(AdError.SDK_NOT_INIT.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());

        NoahTestEnv.init(app);

        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return AdSdkBase.getInstance().getServerConfig().isSlotConfigured("feed_1");
            }
        });
        assertEquals("app_key=app_1&slot_key=", configServer.mediationQueries.get(0));
        assertEquals(1, AdSdkBase.getInstance().getServerConfig().getLevelConfigs("feed_1").length());
    }
}
