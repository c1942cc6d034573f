/*
 * Runs the union SDK's video ad flow against configured waterfalls. Each test first inits
 * UnionTestEnv with slot settings, because the bookings and loads that follow work on those slots.
 * It then books in AdBook the ad each network unit answers with. Last, it preloads or loads and
 * checks which ad comes back, its cpm, its play callbacks and its report events. The union load
 * (loadUnionVideo) chooses among what the preload cached, while the plain reward and full-screen
 * loads fetch a slot's layer on their own.
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.elravo.api.NoahTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import adnetworks.AdBook;

/** The reward and full-screen video loads and shows, as the app's AdManager calls them. */
@RunWith(RobolectricTestRunner.class)
public class UnionVideoAdTest {

    @Test
    public void preloadFillsTheCachesThroughTheBiddingRoundsAndTheUnionLoadPlaysTheBest() throws Exception {
        // two waterfall layers loaded at once, and a timed bidding round's ad
        UnionTestEnv.init(UnionTestEnv.videoSettings(UnionTestEnv.slot(211,
                UnionTestEnv.layer("tt", "tt-211", "30"), UnionTestEnv.layer("gdt", "gdt-211", "20"))
                .fluentPut("wf_req_count", 2).fluentPut("bso_new", UnionTestEnv.list(UnionTestEnv.layer("ks", "4011", "0")))));
        AdBook.book("tt", "tt-211", "TT reward", 3000);
        AdBook.book("gdt", "gdt-211", "GDT reward", 2000);
        AdBook.book("ks", "4011", "KS reward", 4000);

        UnionTestEnv.preloadVideo(Arrays.asList(211L), "tt-211", "gdt-211", "4011");
        UnionRewardVideoAd ad = (UnionRewardVideoAd) UnionTestEnv.loadUnionVideo(211);

        // The ks bidding layer lists price "0", so its 40.00 comes from the bid it was booked with
        // (4000). That bid beats the tt layer's 30 and the gdt layer's 20.
        assertEquals("ks", ad.getSource());
        assertEquals("40.00", ad.getCpm());
        // A reward ad that plays through grants its reward; the full-screen ad below reports
        // reward:false when it is closed at once.
        assertEquals(Arrays.asList("show", "complete", "reward:true:1", "close"), UnionTestEnv.play(ad));
        // The reward report names the winning bidding unit, not a waterfall unit.
        UnionTestEnv.awaitEvent("ad_reward", "unitId", "4011");
    }

    @Test
    public void theOtherAdSlotWithoutTargetLayersIsPreloadedThroughItsWaterfall() throws Exception {
        // slot 217 is no reward slot of its own: only the other-ad preload (06) loads it
        JSONObject settings = UnionTestEnv.videoSettings(UnionTestEnv.slot(216, UnionTestEnv.layer("tt", "tt-216", "30")))
                .fluentPut("other_ad_slot_id", 217);
        settings.getJSONArray("wf").add(UnionTestEnv.slot(217, UnionTestEnv.layer("gdt", "gdt-217", "20")));
        UnionTestEnv.init(settings);
        AdBook.book("tt", "tt-216", "TT reward", 3000);
        AdBook.book("gdt", "gdt-217", "GDT reward", 2000);

        // Only slot 216 is listed to preload, yet gdt-217 is among the units passed; the test
        // asserts nothing itself, so what it checks rests on preloadVideo.
        UnionTestEnv.preloadVideo(Arrays.asList(216L), "tt-216", "gdt-217");
    }

    @Test
    public void loadsWithNothingCachedFetchTheSlotsFirstLayerAndTheFullScreenAdPlays() throws Exception {
        // Plain settings and no preload call, so both loads below start with empty caches; the vat
        // fs layer makes slot 213 a full-screen slot.
        UnionTestEnv.init(UnionTestEnv.settings(UnionTestEnv.slot(212, UnionTestEnv.layer("tt", "tt-212", "30")),
                UnionTestEnv.slot(213, UnionTestEnv.layer("ks", "4013", "25").fluentPut("vat", "fs"))));
        AdBook.book("tt", "tt-212", "TT reward", 3000);
        AdBook.book("ks", "4013", "KS full screen", 2500);
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        UnionRewardVideoAd rewardAd = (UnionRewardVideoAd) UnionTestEnv.loadRewardVideo(212);
        AdUnionTool.getAdTool().getAdManager().loadFullScreenVideoAd(new UnionAdSlot.Builder().setSlotId(213).build(),
                UnionTestEnv.listener(UnionFullScreenVideoAd.UnionFullScreenVideoAdListener.class, results));
        // The listener puts the loaded ad into results, and await blocks until it arrives.
        UnionFullScreenVideoAd fullScreenAd = (UnionFullScreenVideoAd) NoahTestEnv.await(results);

        assertEquals("tt-212", rewardAd.getAdInfo().unitId);
        // A waterfall ad reports its layer's price as written ("30"), unlike the bidding ad's
        // formatted 40.00 above.
        assertEquals("30", rewardAd.getCpm());
        assertEquals("4013", fullScreenAd.getAdInfo().unitId);
        // closed at once: a full-screen ad rewards only once watched for its reward time
        assertEquals(Arrays.asList("show", "complete", "reward:false", "close"), UnionTestEnv.play(fullScreenAd));
    }

    @Test
    public void theUnionLoadShowsTheCachedFullScreenAdWhenItPaysMoreThanTheBestRewardAd() throws Exception {
        // full_bidding_slot_id names full-screen slot 215 and high_cpm_reward is on, which lets
        // its cached ad compete with the reward slot's in the union load.
        UnionTestEnv.init(UnionTestEnv.videoSettings(UnionTestEnv.slot(214, UnionTestEnv.layer("tt", "tt-214", "30")),
                UnionTestEnv.slot(215, UnionTestEnv.layer("ks", "4015", "40").fluentPut("vat", "fs")))
                .fluentPut("full_bidding_slot_id", 215).fluentPut("high_cpm_reward", true));
        AdBook.book("tt", "tt-214", "TT reward", 3000);
        AdBook.book("ks", "4015", "KS full screen", 4000);

        UnionTestEnv.preloadVideo(Arrays.asList(214L, 215L), "tt-214", "4015");
        // the full-screen waterfall caches its ad after the fill, on its own thread
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return AdUnionTool.getAdTool().getAdManager().getHCpmFromCacheReward(215) == 40;
            }
        });
        // The cached full-screen ad pays 40 against tt-214's 30, so the union load for reward slot
        // 214 returns it; loss_cpm in the report is 40 − 30 = 10.0.
        UnionFullScreenVideoAd ad = (UnionFullScreenVideoAd) UnionTestEnv.loadUnionVideo(214);

        assertEquals("4015", ad.getAdInfo().unitId);
        // the show report tells it was mixed in for the reward slot, and by how much it paid more
        UnionTestEnv.awaitEvent("ad_show", "unitId", "4015", "mixed", "true", "loss_cpm", "10.0", "origin_slotId", "214");
    }
}
