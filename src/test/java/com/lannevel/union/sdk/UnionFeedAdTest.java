/*
 * Checks feed ads served by UnionAdManager under Robolectric. Each test sets a slot's waterfall
 * through UnionTestEnv.init, books the networks' ads in AdBook, then loads or preloads through the
 * manager. It drives the returned UnionFeedAd and waits for the report engine's events. Loads hand
 * their list of ads to a recording listener proxy, and interaction callbacks go to a second list,
 * so each test checks both the reported events and the order of the callbacks. Every test uses its
 * own slot id, since the recorded events in UnionTestEnv are static and build up across the class.
 */
package com.lannevel.union.sdk;

import static com.lannevel.union.sdk.UnionTestEnv.layer;
import static com.lannevel.union.sdk.UnionTestEnv.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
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

/** Feed ads from UnionAdManager: the load, the view the union builds or the network hands out, show and click. */
@RunWith(RobolectricTestRunner.class)
public class UnionFeedAdTest {

    @Test
    public void feedLoadReturnsTheTopLayersExpressAdWhoseOwnViewReportsShowAndClick() throws Exception {
        // Layer tt is pos 1 at cpm 30 and layer gdt is pos 2 at 20, and both networks have an ad
        // booked, so the load is expected to pick tt's express unit.
        UnionTestEnv.init(UnionTestEnv.settings(slot(202, layer("tt", "tt-express", "30"),
                layer("gdt", "gdt-express", "20"))));
        FrameLayout screen = NoahTestEnv.screen();
        AdBook.book("tt", "tt-express", "TT feed", 3000);
        AdBook.book("gdt", "gdt-express", "GDT feed", 2000);
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().loadFeedAdAsync(new UnionAdSlot.Builder().setSlotId(202).setAdCount(1)
                .build(), UnionTestEnv.listener(UnionFeedAd.UnionFeedAdListener.class, results));
        // The listener proxy records onLoad's argument as is, so the first recorded result is the
        // list of loaded ads; setAdCount(1) asks for one.
        UnionFeedAd ad = ((List<UnionFeedAd>) NoahTestEnv.await(results)).get(0);
        List<Object> calls = new CopyOnWriteArrayList<Object>();
        ad.setInteractionListener(UnionTestEnv.listener(UnionFeedAd.InteractionListener.class, calls));
        // The view is rendered before it is attached. The impression is then awaited only once the
        // view sits on the screen.
        ad.render();
        screen.addView(ad.getView());
        UnionTestEnv.awaitEvent("ad_impress", "source", "tt", "unitId", "tt-express");
        ad.getView().performClick();

        // An express ad's view is the network's own express view, not a wrapper. assertSame checks
        // identity.
        assertSame(ad.getTtNativeExpressAd().getExpressAdView(), ad.getView());
        UnionTestEnv.awaitEvent("ad_click", "source", "tt", "unitId", "tt-express");
        // Unlike the self-rendered case, an express ad reports onRenderSuccess before show and
        // click.
        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onAdClick"), calls);
    }

    @Test
    public void selfRenderedFeedAdShowsInTheUnionsViewAndReportsShowAndClick() throws Exception {
        UnionTestEnv.init(UnionTestEnv.settings(slot(201, layer("gdt", "gdt-feed", "30"),
                layer("tt", "tt-feed", "20"))));
        FrameLayout screen = NoahTestEnv.screen();
        // The gdt ad carries an image URL, so the self-rendered view has an image to bind.
        AdBook.book("gdt", "gdt-feed", "GDT feed", 3000).imageUrl = "http://127.0.0.1:1/image.png";
        AdBook.book("tt", "tt-feed", "TT feed", 2000);
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(201).setSlotType(1).setAdCount(1).build();
        UnionAdManager manager = AdUnionTool.getAdTool().getAdManager();

        // The preload fills gdt, the pos 1 layer at 30. The later loadFeedAdAsync is then expected
        // to serve that filled ad.
        manager.preloadFeedWf(slot);
        UnionTestEnv.awaitEvent("ad_fill", "source", "gdt", "unitId", "gdt-feed");
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
        manager.loadFeedAdAsync(slot, UnionTestEnv.listener(UnionFeedAd.UnionFeedAdListener.class, results));
        UnionFeedAd ad = ((List<UnionFeedAd>) NoahTestEnv.await(results)).get(0);
        List<Object> calls = new CopyOnWriteArrayList<Object>();
        ad.setInteractionListener(UnionTestEnv.listener(UnionFeedAd.InteractionListener.class, calls));
        // Here the view is taken before render(), the reverse of the express test, so both orders
        // are exercised.
        View view = ad.getView();
        ad.render();
        screen.addView(view);
        UnionTestEnv.awaitEvent("ad_impress", "source", "gdt", "unitId", "gdt-feed");
        // The click goes to the ad_group child inside the union's own view, not to the root view.
        view.findViewById(R.id.ad_group).performClick();

        assertEquals("30", ad.getCpm());
        UnionTestEnv.awaitEvent("ad_show", "source", "gdt", "unitId", "gdt-feed");
        UnionTestEnv.awaitEvent("ad_click", "source", "gdt", "unitId", "gdt-feed");
        // There is no onRenderSuccess for a self-rendered ad; the union's view reports only show
        // and click.
        assertEquals(Arrays.asList("onAdShow", "onAdClick"), calls);
    }

    @Test
    public void preloadSkipsALayerWithoutAdAndCachesTheNextLayersAdAtThatLayersPrice() throws Exception {
        // Only tt-feed-2 is booked, so layer 1 (gdt-none, cpm 30) has no ad to fill.
        UnionTestEnv.init(UnionTestEnv.settings(slot(203, layer("gdt", "gdt-none", "30"),
                layer("tt", "tt-feed-2", "20"))));
        AdBook.book("tt", "tt-feed-2", "TT feed", 2000);
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(203).setAdCount(1).build();
        UnionAdManager manager = AdUnionTool.getAdTool().getAdManager();
        List<Object> results = new CopyOnWriteArrayList<Object>();

        manager.preloadFeedWf(slot);
        UnionTestEnv.awaitEvent("ad_fill", "source", "tt", "unitId", "tt-feed-2");
        // results is read at once, without waiting, so the cached ad must reach onLoad during this
        // call.
        manager.loadFeedAdAsync(slot, UnionTestEnv.listener(UnionFeedAd.UnionFeedAdListener.class, results));
        UnionFeedAd ad = ((List<UnionFeedAd>) results.get(0)).get(0);

        assertEquals("tt", ad.getSource());
        // The cached ad keeps its own layer's price and position: slot() numbered tt as pos 2 at
        // cpm 20, not the skipped layer's 30.
        assertEquals("20", ad.getCpm());
        assertEquals("2", ad.getWfSort());
    }
}
