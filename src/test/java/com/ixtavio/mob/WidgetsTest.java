/*
 * Robolectric tests of three template widgets, each configured through an AttributeSet built in
 * code as it would come from layout XML. The countdown view's text must step down once a second
 * and stop at zero. The image list must pad its pager, show one indicator dot per image,
 * auto-advance, and load each page's image over HTTP. The flex layout must wrap its children into
 * rows and start a looping media player on attach and pause it on detach. Time moves with the
 * paused main looper's idleFor, not real sleeping; only HTTP image loads are polled.
 */
package com.ixtavio.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.heytap.msp.mobad.api.R;
import com.ixtavio.LoopbackServer;
import com.ixtavio.mob.template.dynamic.engine.DynamicEngine;
import com.ixtavio.mob.template.dynamic.engine.node.ViewNode;
import com.ixtavio.mob.template.dynamic.engine.widget.CountDownView;
import com.ixtavio.mob.template.dynamic.engine.widget.ImageListView;
import com.ixtavio.mob.template.dynamic.engine.widget.LoopViewPager;
import com.ixtavio.mob.template.dynamic.engine.widget.MediaView;
import com.ixtavio.mob.template.dynamic.engine.widget.NodeFlexboxLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own fully set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void countDownCountsFromItsAttributeToZero() {
        // The start value is passed as the string "2", as an inflated layout attribute would be.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.opos_dt_countDown, "2").build();
        CountDownView view = new CountDownView(activity, attrs);
        assertEquals("2", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", view.getText().toString());
        // Five more seconds after the single tick still read 0, so the count stops at zero instead
        // of going negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0", view.getText().toString());
    }

    @Test
    public void imageListPagesWithIndicatorAndAutoPlay() throws Exception {
        // Try-with-resources closes the server even when an assertion fails mid-test.
        try (LoopbackServer server = new LoopbackServer()) {
            List<Pair<String, String>> images = new ArrayList<>();
            for (int i = 0; i < 3; i++) {
                // Three 4×4 blue PNGs, each paired with the keys p0, p1 and p2.
                images.add(new Pair<>(server.serve("/p" + i + ".png", LoopbackServer.png(4, 4, Color.BLUE)), "p" + i));
            }
            AttributeSet attrs = Robolectric.buildAttributeSet()
                    .addAttribute(R.attr.opos_dt_hasIndicator, "true")
                    .addAttribute(R.attr.opos_dt_autoPlay, "true")
                    .addAttribute(R.attr.opos_dt_loopInterval, "500")
                    .build();
            // hasIndicator, autoPlay and loopInterval 500 ms must give a pager at child 0 and an
            // indicator row at child 1.
            ImageListView list = new ImageListView(activity, attrs);
            list.setImages(images);
            ViewPager pager = (ViewPager) list.getChildAt(0);
            LinearLayout indicator = (LinearLayout) list.getChildAt(1);
            // the first and last images are copied to both ends
            assertEquals(5, pager.getAdapter().getCount());
            // The indicator counts only the three real images, not the two padding copies.
            assertEquals(3, indicator.getChildCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Each 500 ms idle moves the pager by one page, reaching 1 and then 2.
            assertEquals(1, pager.getCurrentItem());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(2, pager.getCurrentItem());
            // Instantiating page 2 in a throwaway container gives its ImageView, whose image must
            // then arrive from the server.
            final ImageView page = (ImageView) pager.getAdapter().instantiateItem(new FrameLayout(activity), 2);
            LoopbackServer.awaitOnMain(() -> page.getDrawable() != null);

            AttributeSet vertical = Robolectric.buildAttributeSet().addAttribute(R.attr.opos_dt_direction, "1").build();
            // With direction "1" the first child must be a LoopViewPager; only its type is
            // checked.
            ViewPager loop = (ViewPager) ((ViewGroup) new ImageListView(activity, vertical)).getChildAt(0);
            assertTrue(loop instanceof LoopViewPager);
        }
    }

    @Test
    public void nodeLayoutWrapsItsChildrenAndPlaysItsMediaWhileAttached() throws Exception {
        // The engine is initialised with the activity before any node or node layout is created.
        DynamicEngine.getInstance().init(activity);
        String url = "http://127.0.0.1/loop.mp4";
        // ShadowMediaPlayer needs media info for a data source before it can prepare it: a 1000 ms
        // clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the one made by MediaView can be inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        ViewNode node = new ViewNode("flex", null, null, null);
        NodeFlexboxLayout layout = new NodeFlexboxLayout(activity, node);
        // The media node carries the video key and its URL and is added as a child of the flex
        // node, which is how the layout finds the player.
        ViewNode media = new ViewNode("media", "KEY_AD_VIDEO", null, null);
        media.view = new MediaView(activity);
        media.mediaUrl = url;
        node.children.add(media);
        // Three 60×40 children in a 150-pixel-wide parent: two fit in one row (120 px), the third
        // wraps to left 0, top 40, which makes the wrapped height 80.
        for (View child : Arrays.asList(new View(activity), new View(activity), media.view)) {
            layout.addView(child, new ViewGroup.MarginLayoutParams(60, 40));
        }
        activity.setContentView(layout, new ViewGroup.LayoutParams(150, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(80, layout.getHeight());
        assertEquals(0, media.view.getLeft());
        assertEquals(40, media.view.getTop());
        // Attaching the layout must create exactly one player and leave it started and looping.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertTrue(players.get(0).isLooping());

        // Replacing the content view detaches the layout, and the player must then be paused, not
        // merely left running.
        activity.setContentView(new View(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(players.get(0)).getState());
    }
}
