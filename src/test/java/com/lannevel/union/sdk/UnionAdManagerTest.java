package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;

import com.elravo.api.NoahTestEnv;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import adnetworks.AdBook;

/** The union SDK's start and its feed load, as the app's AdManager calls them. */
@RunWith(RobolectricTestRunner.class)
public class UnionAdManagerTest {

    @Test
    public void initBringsEveryNetworkUpAndReportsEachInit() throws Exception {
        UnionTestEnv.init(UnionTestEnv.settings());

        for (String source : new String[]{"gdt", "tt", "ks", "ssp", "op", "smb", "noah"}) {
            JSONObject event = UnionTestEnv.awaitEvent("ad_init", "source", source);
            assertEquals(source, "1", event.getString("init_success"));
        }
    }

    @Test
    public void feedLoadReturnsTheHighestPricedAdThePreloadedWaterfallCached() throws Exception {
        UnionTestEnv.init(UnionTestEnv.settings(UnionTestEnv.slot(101,
                UnionTestEnv.layer("tt", "tt-feed", "30"), UnionTestEnv.layer("gdt", "gdt-feed", "20"))));
        AdBook.book("tt", "tt-feed", "TT feed", 3000);
        AdBook.book("gdt", "gdt-feed", "GDT feed", 2000);
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(101).setAdCount(1).build();
        UnionAdManager manager = AdUnionTool.getAdTool().getAdManager();

        manager.preloadFeedWf(slot);
        UnionTestEnv.awaitEvent("ad_fill", "source", "tt", "unitId", "tt-feed");
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        manager.loadFeedAdAsync(slot, UnionTestEnv.listener(UnionFeedAd.UnionFeedAdListener.class, results));
        List<UnionFeedAd> ads = (List<UnionFeedAd>) NoahTestEnv.await(results);

        assertEquals(1, ads.size());
        assertEquals("tt", ads.get(0).getSource());
        assertEquals("tt-feed", ads.get(0).getAdInfo().unitId);
        assertEquals("30", ads.get(0).getCpm());
    }
}
