/*
 * Checks interstitials loaded or preloaded through UnionAdManager. The first test loads from a
 * two-layer waterfall, shows the ad on the test activity and finds its view as the last child of
 * the content frame. It then clicks the ad and its close control and waits for the matching show,
 * click and close events. The second test preloads a one-layer slot, loads it and expects the ad
 * to be served from UnionAdLoader's interaction cache and removed from it.
 */
package com.lannevel.union.sdk;

import static com.lannevel.union.sdk.UnionTestEnv.layer;
import static com.lannevel.union.sdk.UnionTestEnv.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.api.NoahTestEnv;
import com.lannevel.union.sdk.bidding.UnionAdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import adnetworks.AdBook;

/** Interstitials from UnionAdManager.loadInteractionExpressAdAsync, shown through their network. */
@RunWith(RobolectricTestRunner.class)
public class UnionInteractionAdTest {

    @Test
    public void loadedInterstitialShowsThroughItsNetworkAndReportsShowClickAndClose() throws Exception {
        // Only gdt-inter is booked, so the pos 1 gdt layer at cpm 30 is the one expected to fill.
        UnionTestEnv.init(UnionTestEnv.settings(slot(401, layer("gdt", "gdt-inter", "30"),
                layer("tt", "tt-inter", "20"))));
        // The activity behind the test screen hosts the interstitial.
        Activity activity = (Activity) NoahTestEnv.screen().getContext();
        AdBook.book("gdt", "gdt-inter", "GDT interstitial", 3000);
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().loadInteractionExpressAdAsync(new UnionAdSlot.Builder().setSlotId(401)
                .build(), UnionTestEnv.listener(UnionInteractionAd.UnionInteractionAdListener.class, results));
        UnionInteractionAd ad = ((List<UnionInteractionAd>) NoahTestEnv.await(results)).get(0);
        List<Object> calls = new CopyOnWriteArrayList<Object>();
        ad.setInteractionListener(UnionTestEnv.listener(UnionInteractionAd.InteractionListener.class, calls));
        ad.showInteractionAd(activity);
        UnionTestEnv.awaitEvent("ad_impress", "source", "gdt", "unitId", "gdt-inter");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The interstitial's view is taken as the newest child of android.R.id.content, which is
        // where the network attaches it.
        View shown = content.getChildAt(content.getChildCount() - 1);
        shown.performClick();
        // clickClose finds the control by its content description "close" and clicks the first
        // match.
        UnionTestEnv.clickClose(shown);

        UnionTestEnv.awaitEvent("ad_show", "source", "gdt", "unitId", "gdt-inter");
        UnionTestEnv.awaitEvent("ad_click", "source", "gdt", "unitId", "gdt-inter");
        UnionTestEnv.awaitEvent("ad_close", "source", "gdt", "unitId", "gdt-inter");
        // Show, click and close must each reach the interaction listener once and in this order.
        assertEquals(Arrays.asList("onAdShow", "onAdClick", "onAdClose"), calls);
    }

    @Test
    public void preloadedInterstitialIsServedAtOnceAndLeavesTheCache() throws Exception {
        UnionTestEnv.init(UnionTestEnv.settings(slot(402, layer("gdt", "gdt-inter-2", "30"))));
        AdBook.book("gdt", "gdt-inter-2", "GDT interstitial", 3000);
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(402).build();
        UnionAdManager manager = AdUnionTool.getAdTool().getAdManager();
        List<Object> results = new CopyOnWriteArrayList<Object>();

        manager.preloadInteractionAdWf(slot);
        UnionTestEnv.awaitEvent("ad_fill", "source", "gdt", "unitId", "gdt-inter-2");
        manager.loadInteractionExpressAdAsync(slot, UnionTestEnv.listener(
                UnionInteractionAd.UnionInteractionAdListener.class, results));

        // results is read without waiting, so the preloaded ad must be delivered during
        // loadInteractionExpressAdAsync itself.
        UnionInteractionAd ad = ((List<UnionInteractionAd>) results.get(0)).get(0);
        assertEquals("30", ad.getCpm());
        // The cache is keyed by the slot id as a Long, hence 402L. Once served, the ad must no
        // longer be in its slot's list.
        assertFalse(UnionAdLoader.interactionAdCache.get(402L).contains(ad));
    }
}
