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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class NoahAdLoadTest {
    private static ConfigServer configServer;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

    @Before
    public void initSdk() throws Exception {
        if (configServer == null) {
            configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("feed_1", 1, 1, 3)
                            .put("sdk_configs", new JSONObject().put("fetch_timeout", 3000)),
                    NoahTestEnv.slot("splash_1", 2, 2), parallelSlot("par_1"), NoahTestEnv.slot("reward_1", 3, 3));
            NoahTestEnv.init(app);
            NoahTestEnv.awaitTrue(new Callable<Boolean>() {
                public Boolean call() {
                    return AdSdkBase.getInstance().getServerConfig().isSlotConfigured("reward_1");
                }
            });
        }
    }

    /** A slot whose one level asks its ADNs in parallel. */
    private static JSONObject parallelSlot(String slotKey) throws Exception {
        JSONObject slot = NoahTestEnv.slot(slotKey, 1, 1, 3);
        slot.getJSONArray("mediations").getJSONObject(0).put("level_node_type", 2).put("adn_node_type", 2);
        return slot;
    }

    @AfterClass
    public static void stopConfigServer() {
        configServer.stop();
    }

    @Test
    public void serialAndParallelLoadsOfEachAdKindEndInNoFillWhenNoAdnFills() throws Exception {
        NativeAd.getAd(app, "feed_1", nativeListener());
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());
        NativeAd.getAd(app, "par_1", nativeListener());
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());

        SplashAd.getAd(app, null, "splash_1", new SplashAd.AdListener() {
            public void onAdLoaded(SplashAd ad) { results.add(ad); }
            public void onAdShown(SplashAd ad) { }
            public void onAdClicked(SplashAd ad) { }
            public void onAdSkip(SplashAd ad) { }
            public void onAdTimeOver(SplashAd ad) { }
            public void onAdError(AdError error) { results.add(error); }
            public void onAdReward(com.elravo.replace.ISplashRewardListener listener) { }
            public void onSplashLpShow(boolean show) { }
            public void onAdExtraStat(int type, String name, Map<String, String> stats) { }
            public void onInterceptClick(int type, Map<String, String> params) { }
        });
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());

        RewardedVideoAd.getAd(app, "reward_1", new RewardedVideoAd.AdListener() {
            public void onAdLoaded(RewardedVideoAd ad) { results.add(ad); }
            public void onAdShown(RewardedVideoAd ad) { }
            public void onAdClicked(RewardedVideoAd ad) { }
            public void onVideoStart(RewardedVideoAd ad) { }
            public void onVideoEnd(RewardedVideoAd ad) { }
            public void onRewarded(RewardedVideoAd ad) { }
            public void onAdClosed(RewardedVideoAd ad) { }
            public void onAdError(AdError error) { results.add(error); }
        });
        assertEquals(AdError.NO_FILL.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());
    }

    @Test
    public void theStoredConfigIsReadAgainAtTheNextStartByThePerSlotModel() throws Exception {
        final Context context = AdSdkBase.getApplicationContext();
        NewConfigModel.migrateOldConfig(context);

        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return new NewConfigModel(context, AdSdkBase.getInstance()).isSlotConfigured("reward_1");
            }
        });
        ConfigStore next = new NewConfigModel(context, AdSdkBase.getInstance());
        assertEquals(AdSdkBase.getInstance().getServerConfig().getLevelConfigs("feed_1").toString(),
                next.getLevelConfigs("feed_1").toString());
        assertEquals(AdSdkBase.getInstance().getServerConfig().getVersion(), next.getVersion());
        assertEquals(3000, next.getIntValueOr("feed_1", "fetch_timeout", new HashMap<String, String>(), 5000));
        assertTrue(NewConfigModel.shouldUseNewConfigModel(context));
    }

    @Test
    public void aLoadRefreshesTheRealTimeConfigOfItsSlot() throws Exception {
        configServer.setRealTimeData(new JSONObject().put("price_discount", new JSONArray().put(new JSONObject()
                .put("condition", new JSONObject().put("adn_id", "1")).put("value", new JSONObject().put("discount", "80")))));
        final Map<String, String> conditions = new HashMap<String, String>();
        conditions.put("remoteTag", "3");
        conditions.put("returnKey", "discount");
        conditions.put("adn_id", "1");

        NativeAd.getAd(app, "feed_1", nativeListener());

        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return AdSdkBase.getInstance().getServerConfig().getIntValueOr("feed_1", "discount", conditions, 100) == 80;
            }
        });
        assertTrue(configServer.realTimeQueries.get(configServer.realTimeQueries.size() - 1).contains("slot_key=feed_1"));
    }

    private NativeAd.AdListener nativeListener() {
        return new NativeAd.AdListener() {
            public void onAdLoaded(NativeAd ad) { results.add(ad); }
            public void onAdLoaded(List<NativeAd> ads) { results.add(ads); }
            public void onAdShown(NativeAd ad) { }
            public void onAdClicked(NativeAd ad) { }
            public void onAdClosed(NativeAd ad) { }
            public void onAdEvent(NativeAd ad, int event, Object extraInfo) { }
            public void onDownloadStatusChanged(NativeAd ad, int status) { }
            public void onAdError(AdError error) { results.add(error); }
        };
    }
}
