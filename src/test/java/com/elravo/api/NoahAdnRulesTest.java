/*
 * Tests single rules of the load path on slot rules_1, which has one serial level of four ADNs:
 * capped (adn 4, request_limit_hourly 1), breaker (adn 3, no_ad_limit 2), cheap (adn 2,
 * rerank_priority 95, ssp_floor_price 100) and top (adn 5, rerank_priority 1), with a slot
 * fetch_timeout of 200. The server and init are set up once per class. Before each test a new
 * AdRequest is built and the level parsed into AdnInfo objects, which adnInfo finds by placement
 * id. Each test wraps an AdnInfo in a TestAdn given the prices of the ads it returns, loads it
 * with NoahTestEnv.loadAdn and checks one rule.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.AdCache;
import com.elravo.sdk.business.cache.CachedAd;
import com.elravo.sdk.business.cache.MemoryAdCache;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.NoahAdContext;
import com.elravo.sdk.business.fetchad.AdFloorPriceFilter;
import com.elravo.sdk.business.fetchad.FetchAdNode;
import com.elravo.sdk.business.fetchad.FetchResultCallback;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;
import com.elravo.sdk.business.frequently.CircuitBreaker;
import com.elravo.sdk.business.frequently.FrequentManager;
import com.elravo.sdk.dao.DaoManager;
import com.elravo.sdk.dao.MonitorCache;
import com.elravo.sdk.db.AdDbRecord;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/** The rules a load rests on, with ADNs of the test's own making (TestAdn) on the slot the config server sets up. */
@RunWith(RobolectricTestRunner.class)
public class NoahAdnRulesTest {
    private static final String SLOT = "rules_1";
    private static ConfigServer configServer;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    private List<AdnInfo> adnInfos;
    private AdRequest request;

    @Before
    public void initSdk() throws Exception {
        if (configServer == null) {
            JSONArray adns = new JSONArray()
                    .put(adn(4, "capped").put("request_limit_hourly", 1))
                    .put(adn(3, "breaker").put("no_ad_limit", 2).put("no_ad_suspend_time", 600))
                    .put(adn(2, "cheap").put("rerank_priority", 95).put("ssp_floor_price", 100))
                    .put(adn(5, "top").put("rerank_priority", 1));
            JSONObject level = new JSONObject().put("level_node_type", 1).put("adn_node_type", 1).put("priority", 1)
                    .put("level_id", 1).put("adns", adns);
            configServer = NoahTestEnv.startConfigServer(app, new JSONObject().put("slot_key", SLOT).put("ad_type", 1)
                    .put("sdk_configs", new JSONObject().put("fetch_timeout", 200))
                    .put("mediations", new JSONArray().put(level)));
            NoahTestEnv.init(app);
            NoahTestEnv.awaitTrue(new Callable<Boolean>() {
                public Boolean call() {
                    return AdSdkBase.getInstance().getServerConfig().isSlotConfigured(SLOT);
                }
            });
        }
        // A new request for each test, so no test reuses another's request.
        request = new AdRequest((NoahAdContext) AdSdkBase.getInstance(), app, SLOT, AdRequest.TYPE_LOAD, 1,
                new RequestInfo(), null);
        // Parses the only level's config, so adnInfos holds the four ADNs put in initSdk.
        adnInfos = SspFetchAdExecutor.parseAdnConfigs(
                AdSdkBase.getInstance().getServerConfig().getLevelConfigs(SLOT).getJSONObject(0), request, 0, "");
    }

    @AfterClass
    public static void stopConfigServer() {
        configServer.stop();
    }

    private static JSONObject adn(int adnId, String name) throws Exception {
        return new JSONObject().put("adn_id", adnId).put("placement_id", name).put("priority", 1);
    }

    private AdnInfo adnInfo(String placementId) {
        for (AdnInfo info : adnInfos) {
            if (info.getPlacementId().equals(placementId)) {
                return info;
            }
        }
        // A placement id missing from the config fails the test, with that id as the message.
        throw new AssertionError(placementId);
    }

    @Test
    public void winAndLossNoticesOfTheHostAppReachTheAdnOfTheAd() throws Exception {
        // top has no cap or breaker limit, so loading it yields one ad priced 150.
        TestAdn adn = new TestAdn(adnInfo("top"), request, Arrays.asList(150.0));
        BaseAdnAdapter ad = NoahTestEnv.loadAdn(adn).get(0);

        ad.sendWinNotification(150);
        // A loss at 120 with reason 1, sent through AdBridge. The other ADN's bid (tt, 130) does
        // not show in the recorded notice "loss 120 1".
        AdBridge.sendNotification(ad, false, 120, 1, BiddingInfoList.newBuilder().add(BiddingInfo.newBuilder()
                .setAdnName("tt").setPrice(130).setBidType("RTB").setResult("1").build()).build());

        assertEquals(Arrays.asList("win 150", "loss 120 1"), adn.notices);
    }

    @Test
    public void anAdnAtItsHourlyRequestCapIsNotAskedAgain() throws Exception {
        final TestAdn adn = new TestAdn(adnInfo("capped"), request, Arrays.asList(100.0));
        // Before any request, capped is still under its hourly limit of 1.
        assertEquals(AdError.SUCCESS, FrequentManager.getInstance().checkAllowed(adn, request));

        NoahTestEnv.loadAdn(adn);

        // The one load above uses up the limit of 1; polling allows for the count being recorded
        // after loadAdn returns.
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return FrequentManager.getInstance().checkAllowed(adn, request) == AdError.ADN_FREQUENT_SEND_COUNT;
            }
        });
    }

    @Test
    public void adActionsSavedInTheLocalDbAreCountedAgainByTheNextCache() throws Exception {
        // Two ad_show records and one ad_send record, all with the state shown.
        DaoManager.getInstance().saveAction(new AdDbRecord(SLOT, "ad_show", "shown", null, null));
        DaoManager.getInstance().saveAction(new AdDbRecord(SLOT, "ad_show", "shown", null, null));
        DaoManager.getInstance().saveAction(new AdDbRecord(SLOT, "ad_send", "shown", null, null));
        // The windows are in milliseconds and one count comes back per window: 3600000 is one
        // hour, so index 0 counts the two ad_show records.
        assertEquals(2, DaoManager.getInstance().countActions(SLOT, "ad_show", "shown", new long[]{3600000L})[0]);

        // A new MonitorCache stands for the next start: its counts must come from the db, which
        // the polling waits for.
        final MonitorCache restarted = new MonitorCache();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return restarted.countRecent(SLOT, "ad_show", "shown", new long[]{3600000L})[0] == 2;
            }
        });
        // With windows of one hour and one day, index 1 is the day count for ad_send: the single
        // record saved above.
        assertEquals(1, restarted.countRecent(SLOT, "ad_send", "shown", new long[]{3600000L, 86400000L})[1]);
        assertTrue(restarted.getLastUpdateMillis(SLOT, "ad_show", "shown") > 0);
    }

    @Test
    public void theCircuitBreakerSuspendsAnAdnAfterRepeatedNoFillUntilItFillsAgain() throws Exception {
        AdnInfo info = adnInfo("breaker");
        // An empty price list makes the load a no fill; the first of the limit of 2 does not
        // suspend the ADN.
        TestAdn noFill = new TestAdn(info, request, Collections.<Double>emptyList());
        assertTrue(NoahTestEnv.loadAdn(noFill).isEmpty());
        assertFalse(CircuitBreaker.getInstance().shouldSuspend(noFill));

        // The second no fill reaches no_ad_limit 2, so checkAllowed now reports the circuit
        // breaker.
        NoahTestEnv.loadAdn(new TestAdn(info, request, Collections.<Double>emptyList()));
        assertEquals(AdError.ADN_FREQUENT_REQUEST_CIRCUIT_BREAKER, FrequentManager.getInstance().checkAllowed(noFill, request));

        // A fill at 80 lifts the suspension.
        NoahTestEnv.loadAdn(new TestAdn(info, request, Arrays.asList(80.0)));
        assertFalse(CircuitBreaker.getInstance().shouldSuspend(noFill));
    }

    @Test
    public void adsRankByPriorityThenPriceAndThoseUnderTheFloorPriceAreDropped() throws Exception {
        List<BaseAdnAdapter> ads = new ArrayList<BaseAdnAdapter>();
        // cheap returns ads at 90 and 300, top at 50 and 70.
        ads.addAll(NoahTestEnv.loadAdn(new TestAdn(adnInfo("cheap"), request, Arrays.asList(90.0, 300.0))));
        ads.addAll(NoahTestEnv.loadAdn(new TestAdn(adnInfo("top"), request, Arrays.asList(50.0, 70.0))));

        // Worked order: top's rerank_priority 1 ranks before cheap's 95, and within each ADN the
        // higher price comes first, which gives 70, 50, 300, 90.
        SspFetchAdExecutor.sortAdapters(ads);
        assertEquals(Arrays.asList(70.0, 50.0, 300.0, 90.0), prices(ads));

        // cheap's ssp_floor_price of 100 drops its 90 ad while 300 stays; top's 50 and 70 stay
        // because top has no floor price.
        AdFloorPriceFilter.filterByFloorPrice(request, ads);
        assertEquals(Arrays.asList(70.0, 50.0, 300.0), prices(ads));
    }

    @Test
    public void aCachedAdIsNotServedOnceExpired() throws Exception {
        MemoryAdCache<String> cache = new MemoryAdCache<String>(AdCache.TYPE_POOL);
        long now = System.currentTimeMillis();
        // Both ads are for pid_1: one expires in one second, the other in one hour.
        cache.filterAds(Arrays.asList(cached("short", now + 1000), cached("long", now + 3600000)));
        assertEquals(2, cache.getAdsForSlot("pid_1").size());

        // Sleeping 1.2 seconds passes the short ad's expiry but not the long one's.
        Thread.sleep(1200);

        assertEquals(Collections.singletonList("long"), cache.getAdData("pid_1", 5));
    }

    @Test
    public void aFetchThatOutlivesTheSlotTimeoutEndsInTimeout() throws Exception {
        FetchResultCallback listener = new FetchResultCallback() {
            public void onFetchSuccess(AdRequest adRequest, FetchAdNode node, List<BaseAdnAdapter> adapters) {
                results.add(adapters);
            }

            public void onFetchFailed(AdRequest adRequest, FetchAdNode node, AdError error) {
                results.add(error);
            }
        };
        // The overridden execute only calls onNodesStarted and never asks an ADN. No ad ever
        // arrives, so the slot's 200 ms fetch_timeout has to end the fetch with TIMEOUT.
        new SspFetchAdExecutor(request, listener) {
            @Override
            public void execute() {
                onNodesStarted();
            }
        }.execute();

        assertEquals(AdError.TIMEOUT.getErrorCode(), ((AdError) NoahTestEnv.await(results)).getErrorCode());
    }

    /**
     * Every cached ad gets pid_1, slot rules_1 and display type 5; only the ad and its expiry time
     * vary.
     */
    private static CachedAd<String> cached(String ad, long expireTime) {
        return new CachedAd.CachedAdBuilder<String>().withAd(ad).withPid("pid_1").withSlotKey(SLOT)
                .withDisplayType(5).withExpireTime(expireTime).build();
    }

    /**
     * Prices in list order, for comparing against the expected order.
     */
    private static List<Double> prices(List<BaseAdnAdapter> ads) {
        List<Double> prices = new ArrayList<Double>();
        for (BaseAdnAdapter ad : ads) {
            prices.add(ad.getPrice());
        }
        return prices;
    }
}
