/*
 * Tests the whole load path against one config server per class, serving four slots: feed_1 (ad
 * type 1, ADNs 1 and 3, fetch_timeout 3000), splash_1, par_1 (parallel) and reward_1. The first
 * @Before starts the server and inits the SDK, and the later tests reuse both; @AfterClass stops
 * the server. In the shown setup no ADN fills, so each ad kind's load ends in NO_FILL. The other
 * tests read the stored config back through NewConfigModel and check that a load refreshes its
 * slot's real-time config.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.service.NewConfigModel;

import noahservice.ConfigServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class NoahAdLoadTest {
    /**
     * Static, so the server and the single SDK init last across all the test methods; the null
     * check makes setup run only once.
     */
    private static ConfigServer configServer;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @Before
    public void initSdk() throws Exception {
        if (configServer == null) {
            configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("feed_1", 1, 1, 3)
                            .put("sdk_configs", new JSONObject().put("fetch_timeout", 3000)),
                    NoahTestEnv.slot("splash_1", 2, 2), parallelSlot("par_1"), NoahTestEnv.slot("reward_1", 3, 3));
            // The tests start only once reward_1's server config is in the SDK.
            NoahTestEnv.initAndAwaitSlot(app, "reward_1");
        }
    }

    /** A slot whose one level asks its ADNs in parallel. */
    private static JSONObject parallelSlot(String slotKey) throws Exception {
        JSONObject slot = NoahTestEnv.slot(slotKey, 1, 1, 3);
        // Worked example: slot() builds a serial level (level_node_type 1, adn_node_type 1).
        // Setting both to 2 on the only level makes par_1 the parallel version of feed_1, with the
        // same ADN ids 1 and 3.
        slot.getJSONArray("mediations").getJSONObject(0).put("level_node_type", 2).put("adn_node_type", 2);
        return slot;
    }

    @AfterClass
    public static void stopConfigServer() {
        configServer.stop();
    }

    @Test
    public void serialAndParallelLoadsOfEachAdKindEndInNoFillWhenNoAdnFills() throws Exception {
        // The cast fails if an ad is loaded instead of an error.
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.loadNative(app, "feed_1")).getErrorCode());
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.loadNative(app, "par_1")).getErrorCode());

        // Splash and rewarded share the results queue, so each await takes the result of the load
        // just started.
        SplashAd.getAd(app, null, "splash_1", NoahTestEnv.splashListener(results, new ArrayList<String>()));
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());

        RewardedVideoAd.getAd(app, "reward_1", NoahTestEnv.rewardedListener(results, new ArrayList<String>()));
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());
    }

    @Test
    public void theStoredConfigIsReadAgainAtTheNextStartByThePerSlotModel() throws Exception {
        final Context context = AdSdkBase.getApplicationContext();
        // After the migration, the await polls a new NewConfigModel until it reports reward_1 as
        // configured.
        NewConfigModel.migrateOldConfig(context);

        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return new NewConfigModel(context, AdSdkBase.getInstance()).isSlotConfigured("reward_1");
            }
        });
        // next is built the way the SDK would build its model at the next start. Its feed_1
        // levels, version and fetch_timeout must match what the running SDK got from the server.
        ConfigStore next = new NewConfigModel(context, AdSdkBase.getInstance());
        assertEquals(AdSdkBase.getInstance().getServerConfig().getLevelConfigs("feed_1").toString(),
                next.getLevelConfigs("feed_1").toString());
        assertEquals(AdSdkBase.getInstance().getServerConfig().getVersion(), next.getVersion());
        // 3000 comes from feed_1's sdk_configs; the default 5000 would only be returned if the
        // value had not been stored.
        assertEquals(3000, next.getIntValueOr("feed_1", "fetch_timeout", new HashMap<String, String>(), 5000));
        assertTrue(NewConfigModel.shouldUseNewConfigModel(context));
    }

    @Test
    public void aLoadRefreshesTheRealTimeConfigOfItsSlot() throws Exception {
        // One price_discount rule: its condition is adn_id 1 and its value is discount 80.
        configServer.setRealTimeData(new JSONObject().put("price_discount", new JSONArray().put(new JSONObject()
                .put("condition", new JSONObject().put("adn_id", "1")).put("value", new JSONObject().put("discount", "80")))));
        // The lookup's conditions: adn_id 1 matches the rule above, and returnKey names the value
        // that is wanted.
        final Map<String, String> conditions = new HashMap<String, String>();
        conditions.put("remoteTag", "3");
        conditions.put("returnKey", "discount");
        conditions.put("adn_id", "1");

        NativeAd.getAd(app, "feed_1", NoahTestEnv.nativeListener(results, new ArrayList<String>()));

        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                // The default 100 is returned until the refreshed rule is in; the wait ends when
                // the lookup yields 80.
                return AdSdkBase.getInstance().getServerConfig().getIntValueOr("feed_1", "discount", conditions, 100) == 80;
            }
        });
        // Only the latest real-time query is checked, and it must name feed_1.
        assertTrue(configServer.realTimeQueries.get(configServer.realTimeQueries.size() - 1).contains("slot_key=feed_1"));
    }
}
