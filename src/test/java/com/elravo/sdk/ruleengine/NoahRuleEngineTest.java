/*
 * Runs the rule engine against a local config server. A shared setup publishes one slot with a
 * single ADN level and five rules, then waits until the engine reports the floor-price rule open;
 * after that, each test builds a fresh AdRequest and AdnInfo for the slot. Tests load fake ads at
 * chosen prices through NoahTestEnv and pass them to the floor-price filter, the
 * price-and-priority component or the service's bid and insurance hooks. They then read back
 * prices, open flags or the stored records. The server is stopped once, after all tests.
 */
package com.elravo.sdk.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elravo.api.NoahTestEnv;
import com.elravo.api.RequestInfo;
import com.elravo.api.TestAdn;
import com.elravo.baseutil.HashUtil;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.cache.AdCacheEntry;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.NoahAdContext;
import com.elravo.sdk.business.fetchad.AdFloorPriceFilter;
import com.elravo.sdk.business.fetchad.comps.ModifyPriceAndPriorityComp;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;
import com.elravo.sdk.business.ruleengine.RuleEngineService;
import com.elravo.sdk.ruleengine.data.RuleBidDataStore;
import com.elravo.sdk.ruleengine.data.RuleInsDataStore;
import com.elravo.sdk.service.ServiceBootstrap;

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
import java.util.concurrent.Callable;

/**
 * The rule engine service: the "rule_engine" model config of the config server, parsed into rules that the price
 * rulers evaluate for an ad, and the bid records a rule queries.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahRuleEngineTest {
    private static final String SLOT = "rule_1";
    private static ConfigServer configServer;
    private final Application app = RuntimeEnvironment.getApplication();
    private AdRequest request;
    private AdnInfo adnInfo;

    @Before
    public void initSdk() throws Exception {
        if (configServer == null) {
            JSONArray adns = new JSONArray().put(new JSONObject().put("adn_id", 2).put("placement_id", "p_2")
                    .put("priority", 1).put("rerank_priority", 95));
            JSONObject level = new JSONObject().put("level_node_type", 1).put("adn_node_type", 1).put("priority", 1)
                    .put("level_id", 1).put("adns", adns);
            // Three rules are well formed with a correct MD5, one is expected to fail parsing, and
            // one carries a wrong MD5. floor_price_model reads floor 120 from its server_data.
            // modify_price_and_priority_model returns price 500 and priority 3. bid_count_model
            // takes the length of the stored bids queried with scene=s1.
            JSONArray rules = new JSONArray()
                    .put(rule("floor_price_model", "[[\"get_key\", [\"var\", \"server_data\"], \"floor\"]]", "{\"floor\": 120}", true))
                    .put(rule("modify_price_and_priority_model", "[[\"dict\", \"price\", 500, \"priority\", 3]]", "{}", true))
                    .put(rule("bid_count_model", "[[\"length\", [\"sdk_query\", \"bid\", \"scene=s1\"]]]", "{}", true))
                    .put(rule("bad_syntax_model", "[[1, 2]]", "{}", true))
                    .put(rule("bad_md5_model", "[1]", "{}", false));
            configServer = NoahTestEnv.startConfigServer(app, new JSONObject().put("slot_key", SLOT).put("ad_type", 1)
                    .put("sdk_configs", new JSONObject().put("floor_price_from_rule_enable", 1))
                    .put("new_model", new JSONObject().put("rule_engine", rules.toString()))
                    .put("mediations", new JSONArray().put(level)));
            // the per-slot model reads it from the slot, the newer one from the answer's model config
            configServer.setNewModel(new JSONObject().put("rule_engine", rules.toString()));
            // Turns on the common rule switch in the debug globals before NoahTestEnv.init runs.
            NoahTestEnv.putDebugGlobal(app, "common_rule_enable", 1);
            NoahTestEnv.init(app);
            // Config arrives asynchronously, so setup blocks until the floor rule is reported
            // open. Without this wait, the first test could run before any rule has been parsed.
            NoahTestEnv.awaitTrue(new Callable<Boolean>() {
                public Boolean call() {
                    return ServiceBootstrap.getRuleEngineService().isOpen(SLOT, "floor_price_model");
                }
            });
        }
        RequestInfo info = new RequestInfo();
        info.sceneName = "s1";
        // Scene s1 matches the scene=s1 filter that bid_count_model queries with.
        request = new AdRequest((NoahAdContext) AdSdkBase.getInstance(), app, SLOT, AdRequest.TYPE_LOAD, 1, info, null);
        // Takes the first ADN of the first level in the parsed server config, which is the single
        // adn_id 2 entry built above.
        adnInfo = SspFetchAdExecutor.parseAdnConfigs(
                AdSdkBase.getInstance().getServerConfig().getLevelConfigs(SLOT).getJSONObject(0), request, 0, "").get(0);
    }

    @AfterClass
    public static void stopConfigServer() {
        configServer.stop();
    }

    /**
     * Joins the rule and its server data into the rule_and_data string. rule_and_data_md5 is set
     * to the string's hash, or to "0" when rightMd5 is false, so that the MD5 check fails.
     */
    private static JSONObject rule(String scene, String rule, String serverData, boolean rightMd5) throws Exception {
        String ruleAndData = "{\"rule\": " + rule + ", \"server_data\": " + serverData + "}";
        return new JSONObject().put("name", scene).put("scene", scene).put("rule_and_data", ruleAndData)
                .put("rule_and_data_md5", rightMd5 ? HashUtil.hash(ruleAndData) : "0");
    }

    /**
     * Builds one TestAdn that yields an ad per given price, all for the same adnInfo and request.
     * The result is copied into an ArrayList because the floor filter removes entries from the
     * list it is given.
     */
    private List<BaseAdnAdapter> load(Double... prices) throws Exception {
        return new ArrayList<BaseAdnAdapter>(NoahTestEnv.loadAdn(new TestAdn(adnInfo, request, Arrays.asList(prices))));
    }

    private static List<Double> prices(List<BaseAdnAdapter> ads) {
        List<Double> prices = new ArrayList<Double>();
        for (BaseAdnAdapter ad : ads) {
            prices.add(ad.getPrice());
        }
        return prices;
    }

    @Test
    public void theFloorPriceRuleOfTheSlotDropsTheAdsUnderIt() throws Exception {
        List<BaseAdnAdapter> ads = load(100.0, 150.0);

        // With a floor of 120, the 100.0 ad is removed from the list in place.
        AdFloorPriceFilter.filterByFloorPrice(request, ads);

        assertEquals(Collections.singletonList(150.0), prices(ads));
    }

    @Test
    public void theModifyPriceRuleSetsThePriceAndPriorityOfEachAd() throws Exception {
        List<BaseAdnAdapter> ads = load(100.0);

        ModifyPriceAndPriorityComp.getInstance().process(request, ads);

        assertEquals(500.0, ads.get(0).getPrice(), 0);
        // The rule's priority of 3 is read back as the ad object's secondary price.
        assertEquals(3.0, ads.get(0).getAdObject().getSecondaryPrice(), 0);
    }

    @Test
    public void rulesThatFailToParseOrTheirMd5AreNotUsed() {
        RuleEngineService service = ServiceBootstrap.getRuleEngineService();
        assertTrue(service.isOpen(SLOT, "floor_price_model"));
        assertFalse(service.isOpen(SLOT, "bad_syntax_model"));
        assertFalse(service.isOpen(SLOT, "bad_md5_model"));
        // Rules are keyed by slot as well as by scene, so the same scene on another slot is
        // closed.
        assertFalse(service.isOpen("other_slot", "floor_price_model"));
    }

    @Test
    public void bidsAndInsuranceSendsTheServiceRecordsAreKeptInFilesAndBidsQueriedByARule() throws Exception {
        RuleEngineService service = ServiceBootstrap.getRuleEngineService();
        // Two loaded ads are recorded as two bids for the slot. The rule's sdk_query over bid with
        // scene=s1 returns both, and length turns that into 2.
        service.onAdTaskBid(load(100.0, 200.0));

        assertEquals(2, new RuleBidDataStore().loadBidDatas(SLOT).size());
        assertEquals(2, ((Number) service.evaluate(request, SLOT, "bid_count_model", new JSONObject())).intValue());

        // Two cache entries for the same ADN, differing only in the second argument, produce two
        // insurance records.
        service.onInsuranceSend(Arrays.asList(new AdCacheEntry(adnInfo, 0, true, 0, false),
                new AdCacheEntry(adnInfo, 1, true, 0, false)));
        assertEquals(2, new RuleInsDataStore().loadInsDatas(SLOT).size());
    }
}
