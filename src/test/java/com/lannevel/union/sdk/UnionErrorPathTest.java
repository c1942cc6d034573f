package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import adnetworks.AdBook;

/** The video loads' error paths: a network without an ad, no network filling, a cached ad timing out. */
@RunWith(RobolectricTestRunner.class)
public class UnionErrorPathTest {

    @Test
    public void aFailingNetworkHandsTheLoadOnToTheNextAndTheLastOnesErrorEndsIt() throws Exception {
        // tt's backup for a direct load is gdt, with the slot's unit of gdt's reward videos (vat rw)
        UnionTestEnv.init(UnionTestEnv.videoSettings(
                UnionTestEnv.slot(241, UnionTestEnv.layer("tt", "tt-241", "30"), UnionTestEnv.layer("gdt", "gdt-241", "20")),
                UnionTestEnv.slot(242, UnionTestEnv.layer("tt", "tt-242", "30"),
                        UnionTestEnv.layer("gdt", "gdt-242", "20").fluentPut("vat", "rw")))
                .fluentPut("backup_sdk_list", new JSONObject().fluentPut("tt", UnionTestEnv.list("__sdk__gdt"))));
        // Only gdt-241 is booked; tt-241, tt-242 and gdt-242 have no ad.
        AdBook.book("gdt", "gdt-241", "GDT reward", 2000);

        // the preloaded waterfall: tt has no ad, the next layer's is cached and shown
        UnionTestEnv.preloadVideo(Arrays.asList(241L), "gdt-241");
        assertEquals("gdt-241", ((UnionBaseAd) UnionTestEnv.loadUnionVideo(241)).getAdInfo().unitId);
        // a direct load: tt and then its backup gdt have no ad, the load ends in gdt's error
        assertEquals("5004:no ad", UnionTestEnv.loadRewardVideo(242));
        UnionTestEnv.awaitEvent("ad_error", "unitId", "gdt-242", "error_code", "60007");
    }

    @Test
    public void aCachedAdPastItsValidTimeIsDroppedAndTheLoadFetchesAnew() throws Exception {
        UnionTestEnv.init(UnionTestEnv.videoSettings(UnionTestEnv.slot(243,
                UnionTestEnv.layer("tt", "tt-243", "30").fluentPut("vt", 1000))));
        AdBook.book("tt", "tt-243", "TT reward", 3000);

        UnionTestEnv.preloadVideo(Arrays.asList(243L), "tt-243");
        String cached = UnionTestEnv.awaitEvent("ad_fill", "unitId", "tt-243").getString("uuid");
        // Must reach vt's 1000 ms so that the cached ad is past its valid time when the load runs.
        Thread.sleep(1000);
        UnionBaseAd ad = (UnionBaseAd) UnionTestEnv.loadUnionVideo(243);

        UnionTestEnv.awaitEvent("ad_cache_timeout", "uuid", cached);
        // A new uuid from the same unit shows that the ad was fetched again rather than taken from
        // the cache.
        assertNotEquals(cached, ad.getAdInfo().uuid);
        assertEquals("tt-243", ad.getAdInfo().unitId);
    }
}
