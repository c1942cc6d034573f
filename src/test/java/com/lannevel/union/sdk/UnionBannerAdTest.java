/*
 * Loads banner ads through fetchBannerAd. The settings give a slot a waterfall of network layers,
 * each with a unit and a cpm, and AdBook books fake ads for chosen units. The load listener puts
 * the loaded list into a queue the test waits on. A second listener records interaction callbacks
 * by name, and these are checked together with the show, click and close events the SDK reports
 * for the same network and unit.
 */
package com.lannevel.union.sdk;

import static com.lannevel.union.sdk.UnionTestEnv.layer;
import static com.lannevel.union.sdk.UnionTestEnv.slot;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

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

/** Banner ads from UnionAdManager.fetchBannerAd: the view shows, click and close reach the banner's listener. */
@RunWith(RobolectricTestRunner.class)
public class UnionBannerAdTest {

    @Test
    public void fetchedBannerShowsAndItsClickAndCloseReachItsListener() throws Exception {
        // Slot 301 lists gdt at cpm 30 above tt at 20, and only gdt's unit is booked, so gdt's
        // banner is the one loaded.
        UnionTestEnv.init(UnionTestEnv.settings(slot(301, layer("gdt", "gdt-banner", "30"),
                layer("tt", "tt-banner", "20"))));
        FrameLayout screen = NoahTestEnv.screen();
        AdBook.book("gdt", "gdt-banner", "GDT banner", 3000);
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().fetchBannerAd(new UnionAdSlot.Builder().setSlotId(301).setAdCount(1)
                .build(), UnionTestEnv.listener(UnionBannerAd.UnionBannerAdListener.class, results));
        UnionBannerAd ad = ((List<UnionBannerAd>) NoahTestEnv.await(results)).get(0);
        // A copy-on-write list, so callbacks can append to it while the test later reads it.
        List<Object> calls = new CopyOnWriteArrayList<Object>();
        ad.setInteractionListener(UnionTestEnv.listener(UnionBannerAd.InteractionListener.class, calls));
        // The view is rendered and attached, and the impression is awaited before the click and
        // close, so onAdShow comes first in the recorded calls.
        ad.render();
        screen.addView(ad.getView());
        UnionTestEnv.awaitEvent("ad_impress", "source", "gdt", "unitId", "gdt-banner");
        ad.getView().performClick();
        UnionTestEnv.clickClose(ad.getView());

        UnionTestEnv.awaitEvent("ad_show", "source", "gdt", "unitId", "gdt-banner");
        UnionTestEnv.awaitEvent("ad_click", "source", "gdt", "unitId", "gdt-banner");
        UnionTestEnv.awaitEvent("ad_close", "source", "gdt", "unitId", "gdt-banner");
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdClose"), calls);
    }

    @Test
    public void bannerFallsBackToTheOtherNetworksUnitWhenTheFirstHasNoAd() throws Exception {
        // tt ranks first at 30, but tt-none is never booked, so its load finds no ad and the
        // waterfall moves on to gdt's layer.
        UnionTestEnv.init(UnionTestEnv.settings(slot(302, layer("tt", "tt-none", "30"),
                layer("gdt", "gdt-banner-2", "20"))));
        AdBook.book("gdt", "gdt-banner-2", "GDT banner", 2000);
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().fetchBannerAd(new UnionAdSlot.Builder().setSlotId(302).setAdCount(1)
                .build(), UnionTestEnv.listener(UnionBannerAd.UnionBannerAdListener.class, results));
        UnionBannerAd ad = ((List<UnionBannerAd>) NoahTestEnv.await(results)).get(0);

        // The source and unit show which layer filled, proving the fallback rather than only that
        // some banner arrived.
        assertEquals("gdt", ad.getSource());
        assertEquals("gdt-banner-2", ad.getAdInfo().unitId);
    }
}
