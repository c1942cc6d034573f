/*
 * Sets up video slots with a waterfall of layers plus bidding layers, under bso or, for a timed
 * round, bso_new. It books fake ads at cpm times 100 and reads each booked ad's notices list to
 * check the win and loss prices the SDK sends. The bdr map gives a network one coefficient row,
 * built by coefficients, and brc configures the timed round.
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import adnetworks.AdBook;

/** The bidding notices the networks' ads get, at the report prices of the exchange's coefficients (bdr). */
@RunWith(RobolectricTestRunner.class)
public class UnionBiddingTest {

    @Test
    public void theWinnerGetsTheWinNoticeAndTheLosersTheLossAtTheReportPrices() throws Exception {
        // tt's waterfall layer carries a fixed cpm of 30, while the ks and gdt bidding layers
        // carry cpm 0 and take their price from the booked 45 and 25.
        UnionTestEnv.init(UnionTestEnv.videoSettings(UnionTestEnv.slot(221, UnionTestEnv.layer("tt", "tt-221", "30"))
                .fluentPut("bso", UnionTestEnv.list(UnionTestEnv.layer("ks", "4021", "0"),
                        UnionTestEnv.layer("gdt", "gdt-221", "0"))))
                .fluentPut("bdr", new JSONObject().fluentPut("ks", coefficients("xs", 0.5))
                        .fluentPut("gdt", coefficients("fxs", 0.1))));
        AdBook.Ad waterfall = AdBook.book("tt", "tt-221", "TT reward", 3000);
        AdBook.Ad winner = AdBook.book("ks", "4021", "KS bid", 4500);
        AdBook.Ad loser = AdBook.book("gdt", "gdt-221", "GDT bid", 2500);

        // All three units are preloaded first, so the load below chooses among cached ads.
        UnionTestEnv.preloadVideo(Arrays.asList(221L), "tt-221", "4021", "gdt-221");
        UnionBaseAd shown = (UnionBaseAd) UnionTestEnv.loadUnionVideo(221);

        // ks's 45 beats tt's 30 and gdt's 25, so ks's ad is shown.
        assertEquals("4021", shown.getAdInfo().unitId);
        // win: 0.5 x 45 + 0.5 x 30 (the waterfall's best) = 37.5, down to a multiple of 5; loss: (1 + 0.1) x 45
        assertEquals(Arrays.asList("win:4500:3500"), winner.notices);
        // gdt's loss price is its coefficient applied to the winner's 45, 4950 in notice units.
        assertEquals(Arrays.asList("loss:4950:1"), loser.notices);
        // tt, the waterfall ad, takes no part in the bidding and receives no notice.
        assertEquals(Collections.emptyList(), waterfall.notices);
    }

    @Test
    public void aBiddingAdBelowTheWaterfallsBestLosesToItAtTheRoundedReportPrice() throws Exception {
        UnionTestEnv.init(UnionTestEnv.videoSettings(UnionTestEnv.slot(222, UnionTestEnv.layer("tt", "tt-222", "30"))
                .fluentPut("bso", UnionTestEnv.list(UnionTestEnv.layer("gdt", "gdt-222", "0"))))
                .fluentPut("bdr", new JSONObject().fluentPut("gdt", coefficients("fxs", 0.2))));
        AdBook.book("tt", "tt-222", "TT reward", 3000);
        AdBook.Ad loser = AdBook.book("gdt", "gdt-222", "GDT bid", 2500);

        UnionTestEnv.preloadVideo(Arrays.asList(222L), "tt-222", "gdt-222");
        UnionBaseAd shown = (UnionBaseAd) UnionTestEnv.loadUnionVideo(222);

        // gdt's 25 is below tt's 30, so tt's waterfall ad is shown, and gdt's loss is priced from
        // tt's 30 rather than from its own 25.
        assertEquals("tt-222", shown.getAdInfo().unitId);
        // (1 + 0.2) x 30 = 36, down to a multiple of 5
        assertEquals(Arrays.asList("loss:3500:1"), loser.notices);
    }

    @Test
    public void aTimedBiddingRoundKeepsItsBestAdsAndSendsTheOthersTheLoss() throws Exception {
        // a round of 1 to 2 seconds (bst, bbt) that keeps one ad (new_bidding_cache_size), once (bmc)
        UnionTestEnv.init(UnionTestEnv.settings(UnionTestEnv.slot(223).fluentPut("bso_new",
                UnionTestEnv.list(UnionTestEnv.layer("ks", "4023", "0"), UnionTestEnv.layer("gdt", "gdt-223", "0"))))
                .fluentPut("new_bidding_cache_size", 1).fluentPut("brc", new JSONObject().fluentPut("sid", 223)
                        .fluentPut("bst", 1).fluentPut("bbt", 2).fluentPut("bmc", 1)));
        // ks at 40 outranks gdt at 30, so the one cache place goes to ks, which gets no notice.
        AdBook.Ad kept = AdBook.book("ks", "4023", "KS bid", 4000);
        AdBook.Ad loser = AdBook.book("gdt", "gdt-223", "GDT bid", 3000);

        AdUnionTool.getAdTool().getAdManager().preLoadWfVideoAd(0, Arrays.asList(223L), false);
        // The notices arrive asynchronously, so the loss event naming gdt's unit is awaited before
        // they are read.
        UnionTestEnv.awaitEvent("third_bidding_loss", "compare_unitId", "gdt-223");

        // No bdr is set here, and gdt's loss price equals the kept ad's 40, or 4000.
        assertEquals(Arrays.asList("loss:4000:1"), loser.notices);
        assertEquals(Collections.emptyList(), kept.notices);
    }

    @Test
    public void aTimedBiddingRoundWhoseBoundsAreEqualRunsForThatTime() throws Exception {
        // bst and bbt are both 1, so the round's lower and upper bounds coincide; gdt's fill event
        // shows the round still ran and loaded.
        UnionTestEnv.init(UnionTestEnv.settings(UnionTestEnv.slot(224).fluentPut("bso_new",
                UnionTestEnv.list(UnionTestEnv.layer("gdt", "gdt-224", "0"))))
                .fluentPut("brc", new JSONObject().fluentPut("sid", 224).fluentPut("bst", 1).fluentPut("bbt", 1)
                        .fluentPut("bmc", 1)));
        AdBook.book("gdt", "gdt-224", "GDT bid", 3000);

        AdUnionTool.getAdTool().getAdManager().preLoadWfVideoAd(0, Arrays.asList(224L), false);
        UnionTestEnv.awaitEvent("ad_fill", "unitId", "gdt-224");
    }

    /**
     * Builds one network's bdr entry: a single bxs row from mincpm 0 holding the given key and
     * value (in these tests ks, the winner, uses xs and gdt, a loser, uses fxs).
     */
    private static JSONObject coefficients(String key, double value) {
        return new JSONObject().fluentPut("bxs", UnionTestEnv.list(new JSONObject().fluentPut("mincpm", 0)
                .fluentPut(key, value)));
    }
}
