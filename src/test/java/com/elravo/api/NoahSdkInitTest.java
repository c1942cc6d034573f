/*
 * Checks that a load made before init fails with SDK_NOT_INIT, and that init then queries the
 * config server and stores feed_1's config. A new config server is started before each test and
 * stopped after it.
 */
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

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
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
        // A rewarded load on feed_1 before NoahSdk.init; the error is reported through the
        // listener, not thrown.
        RewardedVideoAd.getAd(app, "feed_1", NoahTestEnv.rewardedListener(results, new ArrayList<String>()));
        assertEquals(AdError.SDK_NOT_INIT.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());

        // Only now is the SDK inited, and the test waits for feed_1 to be configured.
        NoahTestEnv.initAndAwaitSlot(app, "feed_1");
        // The first mediation query carries APP_KEY app_1 and an empty slot_key.
        assertEquals("app_key=app_1&slot_key=", configServer.mediationQueries.get(0));
        // slot() builds a single level, so feed_1 has one level config.
        assertEquals(1, AdSdkBase.getInstance().getServerConfig().getLevelConfigs("feed_1").length());
    }
}
