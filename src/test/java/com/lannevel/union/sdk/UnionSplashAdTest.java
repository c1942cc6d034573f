/*
 * Checks splash ads from UnionAdManager.loadSplashAd. The tests cover the plain waterfall path,
 * slots 510 and 520 with a bidding layer ("bso") loaded alongside the waterfall, the timeout when
 * nothing fills, and a preloaded splash that is served once. Results and interaction callbacks go
 * to recording listener proxies from UnionTestEnv, and events are awaited from the report engine's
 * log. The timeout passed to loadSplashAd bounds how long a load may wait before onTimeout.
 */
package com.lannevel.union.sdk;

import static com.lannevel.union.sdk.UnionTestEnv.layer;
import static com.lannevel.union.sdk.UnionTestEnv.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.elravo.api.NoahTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import adnetworks.AdBook;

/** Splash ads from UnionAdManager.loadSplashAd: the waterfall's, the concurrent bidding round's, the timeout. */
@RunWith(RobolectricTestRunner.class)
public class UnionSplashAdTest {

    @Test
    public void waterfallSplashReachesTheListenerAndShowsInTheContainer() throws Exception {
        // gdt is booked and is the pos 1 layer at cpm 30, so it is the one expected to fill.
        UnionTestEnv.init(UnionTestEnv.settings(slot(501, layer("gdt", "gdt-splash", "30"),
                layer("tt", "tt-splash", "20"))));
        FrameLayout screen = NoahTestEnv.screen();
        AdBook.book("gdt", "gdt-splash", "GDT splash", 3000);
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().loadSplashAd(new UnionAdSlot.Builder().setSlotId(501).build(),
                UnionTestEnv.listener(UnionSplashAd.UnionSplashAdListener.class, results), 3000);
        // A splash load hands a single ad to onLoad, not a list, so the result is cast directly.
        UnionSplashAd ad = (UnionSplashAd) NoahTestEnv.await(results);
        List<Object> calls = new CopyOnWriteArrayList<Object>();
        ad.setInteractionListener(UnionTestEnv.listener(UnionSplashAd.InteractionListener.class, calls));
        ad.showSplashAd(screen);
        // The impression event must carry the layer's cpm "30" as well as source and unit.
        UnionTestEnv.awaitEvent("ad_impress", "source", "gdt", "unitId", "gdt-splash", "cpm", "30");
        // showSplashAd puts the ad's view into the container as its first child.
        View view = screen.getChildAt(0);
        view.performClick();
        UnionTestEnv.clickClose(view);

        UnionTestEnv.awaitEvent("ad_click", "source", "gdt", "unitId", "gdt-splash");
        // Closing a splash is reported to the listener as onAdTimeOver, after show and click.
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdTimeOver"), calls);
    }

    @Test
    public void slotOfTenLoadsBiddingAndWaterfallAtOnceAndGivesTheBestPaidOneItsWinNotice() throws Exception {
        // The bidding layer in "bso" has an empty cpm, so its price comes from the network's bid
        // and not from settings.
        UnionTestEnv.init(UnionTestEnv.settings(slot(510, layer("tt", "tt-splash", "20"))
                .fluentPut("bso", new JSONArray().fluentAdd(layer("gdt", "gdt-bid", "")))));
        AdBook.Ad bid = AdBook.book("gdt", "gdt-bid", "GDT bid splash", 3500);
        AdBook.book("tt", "tt-splash", "TT splash", 2000);
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().loadSplashAd(new UnionAdSlot.Builder().setSlotId(510).build(),
                UnionTestEnv.listener(UnionSplashAd.UnionSplashAdListener.class, results), 3000);
        UnionSplashAd ad = (UnionSplashAd) NoahTestEnv.await(results);

        UnionTestEnv.awaitEvent("ad_fill", "source", "tt", "unitId", "tt-splash");
        assertEquals("gdt-bid", ad.getAdInfo().unitId);
        // The booked 3500 comes back as "35.00". That is above tt's waterfall cpm of 20, so the
        // bid wins.
        assertEquals("35.00", ad.getCpm());
        // The first notice the bidding ad got must be a win notice; the list is printed if it is
        // not.
        assertTrue(bid.notices.toString(), bid.notices.get(0).startsWith("win:"));
    }

    @Test
    public void slotOfTenWithNothingFilledTimesOut() throws Exception {
        // Neither unit is booked, so neither the bidding nor the waterfall side can fill.
        UnionTestEnv.init(UnionTestEnv.settings(slot(520, layer("tt", "tt-none", "20"))
                .fluentPut("bso", new JSONArray().fluentAdd(layer("gdt", "gdt-none", "")))));
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().loadSplashAd(new UnionAdSlot.Builder().setSlotId(520).build(),
                UnionTestEnv.listener(UnionSplashAd.UnionSplashAdListener.class, results), 500);

        // Only 500 is passed here. When no ad fills in that time, the listener records its
        // onTimeout call by name.
        assertEquals("onTimeout", NoahTestEnv.await(results));
    }

    @Test
    public void preloadedWaterfallSplashIsServedAtOnceAndOnlyOnce() throws Exception {
        // waterfull_enable is switched on in the settings for this preload test.
        UnionTestEnv.init(UnionTestEnv.settings(slot(502, layer("gdt", "gdt-splash-2", "30")))
                .fluentPut("waterfull_enable", true));
        AdBook.book("gdt", "gdt-splash-2", "GDT splash", 3000);
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(502).build();
        UnionAdManager manager = AdUnionTool.getAdTool().getAdManager();
        List<Object> results = new CopyOnWriteArrayList<Object>();

        manager.preloadSplashAdWf(slot, 3000);
        UnionTestEnv.awaitEvent("ad_fill", "source", "gdt", "unitId", "gdt-splash-2");
        // Two loads run back to back on the same preloaded slot.
        manager.loadSplashAd(slot, UnionTestEnv.listener(UnionSplashAd.UnionSplashAdListener.class, results), 3000);
        manager.loadSplashAd(slot, UnionTestEnv.listener(UnionSplashAd.UnionSplashAdListener.class, results), 3000);

        // Right after the two calls, only one result is there: the first load got the preloaded ad
        // at once.
        assertEquals(1, results.size());
        assertEquals("30", ((UnionSplashAd) results.get(0)).getCpm());
        NoahTestEnv.awaitTrue(() -> results.size() == 2);
        assertNotSame(results.get(0), results.get(1));
    }
}
