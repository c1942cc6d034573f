/*
 * Loads draw video ads through loadDrawVideoAd, either from a network waterfall of booked fake ads
 * or from the exchange's test ad server alone, and renders the union's draw view on a test screen.
 * Results come back through a queue. A recording listener collects video and interaction callbacks
 * by name, in the order they fire. The checks cover the rendered layout and callback order, the
 * preload of the next ad after a show, and the exchange's bid request and tracking calls.
 */
package com.lannevel.union.sdk;

import static com.lannevel.union.sdk.UnionTestEnv.layer;
import static com.lannevel.union.sdk.UnionTestEnv.slot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.elravo.api.NoahTestEnv;
import com.g.is.DeviceInfo;
import com.lannevel.adx.sdk.ad.video.DrawVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import adnetworks.AdBook;

/** Draw (vertical video) ads from UnionAdManager.loadDrawVideoAd: the union's view renders and the video plays. */
@RunWith(RobolectricTestRunner.class)
public class UnionDrawVideoAdTest {

    @Test
    public void drawAdRendersInTheUnionsViewAndPlaysItsVideo() throws Exception {
        // tt's layer ranks above gdt's and only tt's unit is booked, so the tt ad is loaded.
        UnionTestEnv.init(UnionTestEnv.settings(slot(601, layer("tt", "tt-draw", "30"),
                layer("gdt", "gdt-draw", "20"))));
        FrameLayout screen = NoahTestEnv.screen();
        AdBook.book("tt", "tt-draw", "TT draw", 3000).videoUrl = "http://127.0.0.1:1/draw.mp4";
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().loadDrawVideoAd(new UnionAdSlot.Builder().setSlotId(601).setSlotType(1)
                .build(), UnionTestEnv.listener(UnionDrawVideoAd.UnionDrawVideoAdListener.class, results));
        UnionDrawVideoAd ad = ((List<UnionDrawVideoAd>) NoahTestEnv.await(results)).get(0);
        List<Object> calls = new CopyOnWriteArrayList<Object>();
        // Both listeners write into one list, so the assertion below checks the order across video
        // and interaction callbacks.
        ad.setVideoListener(UnionTestEnv.listener(UnionDrawVideoAd.VideoListener.class, calls));
        ad.setInteractionListener(UnionTestEnv.listener(UnionDrawVideoAd.InteractionListener.class, calls));
        ad.render();
        screen.addView(ad.getDrawView());

        // The detail card's id confirms that the union's own layout was inflated into the draw
        // view.
        assertNotNull(ad.getDrawView().findViewById(R.id.rl_ad_detail_card));
        UnionTestEnv.awaitEvent("ad_impress", "source", "tt", "unitId", "tt-draw");
        UnionTestEnv.awaitEvent("ad_complete", "source", "tt", "unitId", "tt-draw");
        // ad_complete is awaited first, so the whole play has run before the list is compared.
        assertEquals(Arrays.asList("onRenderSuccess", "onAdShow", "onVideoLoad", "onVideoAdStartPlay",
                "onVideoAdComplete"), calls);
    }

    @Test
    public void showingADrawAdPreloadsTheNextWhichTheNextLoadGetsAtOnce() throws Exception {
        UnionTestEnv.init(UnionTestEnv.settings(slot(602, layer("tt", "tt-draw-2", "30"))));
        FrameLayout screen = NoahTestEnv.screen();
        AdBook.book("tt", "tt-draw-2", "TT draw", 3000);
        // The same slot and listener serve both loads, so both results land in one queue.
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(602).setAdCount(1).build();
        UnionAdManager manager = AdUnionTool.getAdTool().getAdManager();
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        UnionDrawVideoAd.UnionDrawVideoAdListener listener = UnionTestEnv.listener(
                UnionDrawVideoAd.UnionDrawVideoAdListener.class, results);
        manager.loadDrawVideoAd(slot, listener);
        UnionDrawVideoAd shown = ((List<UnionDrawVideoAd>) NoahTestEnv.await(results)).get(0);
        shown.setInteractionListener(UnionTestEnv.listener(UnionDrawVideoAd.InteractionListener.class,
                new CopyOnWriteArrayList<Object>()));
        screen.addView(shown.getDrawView());
        // Showing the first ad starts a preload of the next, and its fill at cpm 30 is awaited so
        // that the second load finds it cached.
        UnionTestEnv.awaitEvent("ad_fill", "source", "tt", "unitId", "tt-draw-2", "cpm", "30");
        manager.loadDrawVideoAd(slot, listener);

        // poll does not wait: the cached ad must be delivered during the second load call, or poll
        // returns null and the cast and get fail.
        UnionDrawVideoAd next = ((List<UnionDrawVideoAd>) results.poll()).get(0);
        // The second ad is a new object with the same cpm, not the shown one handed back.
        assertNotSame(shown, next);
        assertEquals("30", next.getCpm());
    }

    @Test
    public void anExchangeOnlyDrawAdLoadsFromTheExchangeWithTheDeviceIdRendersAndPlays() throws Exception {
        // The empty settings give no network layers, so the ad can only come from the exchange's
        // test server, which gets one ad for slot 603 at 40.
        UnionTestEnv.init(UnionTestEnv.settings());
        FrameLayout screen = NoahTestEnv.screen();
        // addAd returns the ad's JSON, and its uuid identifies the tracking paths checked at the
        // end.
        final String uuid = UnionTestEnv.adServer.addAd(603, "Exchange draw", "40").getString("uuid");
        BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        AdUnionTool.getAdTool().getAdManager().loadDrawVideoAd(new UnionAdSlot.Builder().setSlotId(603)
                .setUseLiquidOnly(true).build(), UnionTestEnv.listener(UnionDrawVideoAd.UnionDrawVideoAdListener.class,
                results));
        UnionDrawVideoAd ad = ((List<UnionDrawVideoAd>) NoahTestEnv.await(results)).get(0);
        // The last bid request sent must carry this device's id text.
        List<String> bidRequests = UnionTestEnv.adServer.bidRequests;
        assertEquals(DeviceInfo.getDeviceIdText(),
                JSON.parseObject(bidRequests.get(bidRequests.size() - 1)).getString("device_id"));
        List<Object> calls = new CopyOnWriteArrayList<Object>();
        ad.setInteractionListener(UnionTestEnv.listener(UnionDrawVideoAd.InteractionListener.class, calls));
        ad.render();
        View view = ad.getDrawView();
        screen.addView(view);

        // After render only onRenderSuccess has fired. Play is started by hand on the SDK's player
        // found inside the draw view.
        assertEquals(Arrays.asList((Object) "onRenderSuccess"), calls);
        UnionTestEnv.playDrawVideo((DrawVideoPlayer) view.findViewById(com.lannevel.adx.sdk.R.id.draw_video_player));
        // Tracking is sent asynchronously, so the test polls until the complete path for this uuid
        // is recorded and then expects the show path to be recorded as well.
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return UnionTestEnv.adServer.tracked.contains("/track/complete?uuid=" + uuid);
            }
        });
        assertTrue(UnionTestEnv.adServer.tracked.contains("/track/show?uuid=" + uuid));
    }
}
