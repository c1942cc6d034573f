/*
 * Drives a full load through the SDK, served by a local config server, to check advertiser
 * structs. The config enables struct parsing for slot struct_1 with one ADN, and ContentAdn then
 * loads ads whose response content either is JSON or is not. Parsing runs off the load path, so
 * the test polls until the first ad has its struct. It then loads again for the same asset to see
 * the struct served from memory. Last, it polls AdStructStorage until the saved structs can be
 * read back.
 */
package com.elravo.sdk.business.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.elravo.api.NoahTestEnv;
import com.elravo.api.RequestInfo;
import com.elravo.api.TestAdn;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.engine.NoahAdContext;
import com.elravo.sdk.business.fetchad.ssp.SspFetchAdExecutor;

import noahservice.ConfigServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The advertiser structs of a load's ads: parsed from each ad's response content, cached in memory for the next ad of
 * the same asset and kept on disk; ads whose content has none get none.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahStructCacheTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An ADN whose ads carry the given response contents, one ad each, with asset ids a_0, a_1, ... */
    private static class ContentAdn extends TestAdn {
        private final String[] contents;

        ContentAdn(AdnInfo adnInfo, AdRequest request, String... contents) {
            // One ad at price 100.0 per content, so the ad count equals contents.length.
            super(adnInfo, request, Collections.nCopies(contents.length, 100.0));
            this.contents = contents;
        }

        @Override
        protected void onLoadedAds(List<Double> ads) {
            super.onLoadedAds(ads);
            int i = 0;
            // Relies on adapterQueue holding exactly this load's adapters in insertion order, so
            // ad i gets contents[i] and asset id a_i.
            for (BaseAdnAdapter adapter : adapterQueue) {
                adapter.getAdObject().put(AdnProduct.RESPONSE_CONTENT_KEY, contents[i]);
                adapter.getAdObject().put(AdnProduct.ASSET_ID_KEY, "a_" + i++);
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theStructsOfALoadsAdsAreParsedCachedAndKept() throws Exception {
        JSONArray adns = new JSONArray().put(new JSONObject().put("adn_id", 2).put("placement_id", "p_2").put("priority", 1));
        JSONObject level = new JSONObject().put("level_node_type", 1).put("adn_node_type", 1).put("priority", 1)
                .put("level_id", 1).put("adns", adns);
        // The sdk_configs flag ad_struct_parse_enable set to 1 switches parsing on for the slot;
        // one level with ADN 2 is enough to build an AdnInfo.
        ConfigServer configServer = NoahTestEnv.startConfigServer(app, new JSONObject().put("slot_key", "struct_1")
                .put("ad_type", 1).put("sdk_configs", new JSONObject().put("ad_struct_parse_enable", 1))
                .put("mediations", new JSONArray().put(level)));
        NoahTestEnv.init(app);
        // Init fetches config asynchronously, so the slot must be known before the request is
        // built.
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return AdSdkBase.getInstance().getServerConfig().isSlotConfigured("struct_1");
            }
        });
        AdRequest request = new AdRequest((NoahAdContext) AdSdkBase.getInstance(), app, "struct_1",
                AdRequest.TYPE_LOAD, 1, new RequestInfo(), null);
        // Builds the AdnInfo for the first ADN of level 0, the only one configured.
        AdnInfo adnInfo = SspFetchAdExecutor.parseAdnConfigs(
                AdSdkBase.getInstance().getServerConfig().getLevelConfigs("struct_1").getJSONObject(0), request, 0, "").get(0);

        // The first content is JSON holding the two fields the asserts read; the second is not
        // JSON and so yields no struct.
        final List<BaseAdnAdapter> ads = NoahTestEnv.loadAdn(new ContentAdn(adnInfo, request,
                "{\"advertiser_name\": \"Acme\", \"industry\": \"games\"}", "<html>"));
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return ads.get(0).getAdObject().getAdnExtra() != null;
            }
        });
        assertEquals("Acme", ads.get(0).getAdObject().getAdnExtra().advertiserName);
        assertNull(ads.get(1).getAdObject().getAdnExtra());

        // the next ad of the same asset gets the struct from memory at once, whatever its own content
        List<BaseAdnAdapter> again = NoahTestEnv.loadAdn(new ContentAdn(adnInfo, request, "<html>"));
        assertEquals("games", again.get(0).getAdObject().getAdnExtra().industry);
        assertEquals(1, (int) again.get(0).getAdObject().get(1111, 0));

        // kept on disk once the parse thread saved them
        final Map<String, AdvertiserInfo>[] kept = new Map[1];
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll starts a fresh asynchronous loadAll; the condition turns true once any
                // listener has stored a map.
                AdStructStorage.getInstance().loadAll(new AdStructStorage.LoadListener() {
                    public void onLoaded(Map<String, AdvertiserInfo> map) {
                        kept[0] = map;
                    }
                });
                return kept[0] != null;
            }
        });
        // Only a_0 is on disk: a_1 had no parsable content, and the second load reused the same
        // asset key.
        assertEquals(Arrays.asList("a_0"), new ArrayList<String>(kept[0].keySet()));
        assertEquals("Acme", kept[0].get("a_0").advertiserName);
        configServer.stop();
    }
}
