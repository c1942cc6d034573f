/*
 * Robolectric tests of the image loader singleton and the collection formatter, run against a
 * local HTTP server. A served PNG must end up as an 8×6 bitmap in an ImageView. A second load of
 * the same URL and key must not reach the server again. A path the server never serves must leave
 * the view empty and give the callback a nonzero code and a null bitmap. The formatter cases pin
 * its exact text: brackets or braces, with a comma after every entry.
 */
package com.ixtavio.mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;


import com.ixtavio.LoopbackServer;
import com.ixtavio.mob.template.dynamic.engine.image.CollectionFormatter;
import com.ixtavio.mob.template.dynamic.engine.image.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private LoopbackServer server;
    /**
     * Every view in these tests is built on the Robolectric application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps its hits counter at zero when each test starts.
        server = new LoopbackServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void loadsImageIntoViewAndServesRepeatsFromCache() throws Exception {
        String url = server.serve("/ad.png", LoopbackServer.png(8, 6, Color.RED));
        final ImageView first = new ImageView(context);
        ImageLoader.getInstance().loadImage(context, url, "ad-md5", first);
        // Loading is asynchronous, so the test polls on the main thread until the drawable is set
        // rather than asserting at once.
        LoopbackServer.awaitOnMain(() -> first.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(8, bitmap.getWidth());
        assertEquals(6, bitmap.getHeight());

        final ImageView second = new ImageView(context);
        // Same URL and same key as the first load, but through loadImageView without a Context.
        ImageLoader.getInstance().loadImageView(url, "ad-md5", second);
        LoopbackServer.awaitOnMain(() -> second.getDrawable() != null);
        // A single hit for two loads means the second was answered from the loader's own cache,
        // not by a new download.
        assertEquals(1, server.hits.get());
    }

    @Test
    public void failedLoadLeavesViewEmptyAndReportsError() throws Exception {
        final ImageView view = new ImageView(context);
        // This plain view load has no callback of its own, so the wait below also counts server
        // hits to know it has finished.
        ImageLoader.getInstance().loadImageView(server.url("/missing.png"), "missing", view);
        final AtomicReference<Integer> err = new AtomicReference<>();
        final AtomicReference<Bitmap> result = new AtomicReference<>();
        ImageLoader.getInstance().loadImageWithCallback(server.url("/missing.png"), "missing", (code, bitmap) -> {
            result.set(bitmap);
            err.set(code);
        });
        // Two hits means both the view load and the callback load reached the server before the
        // view is checked.
        LoopbackServer.awaitOnMain(() -> err.get() != null && server.hits.get() == 2);
        assertTrue(err.get() != 0);
        assertNull(result.get());
        assertNull(view.getDrawable());
    }

    @Test
    public void formatsCollectionsAndMaps() {
        // Each element, the last included, is followed by a comma, so two items give [a,1,].
        assertEquals("[a,1,]", CollectionFormatter.formatCollection(Arrays.asList("a", 1)));
        // A null collection prints as a bare [].
        assertEquals("[]", CollectionFormatter.formatCollection(null));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("list", Arrays.asList(2, 3));
        map.put("none", null);
        map.put("n", 4);
        // A nested list uses the collection rules, a null value prints as null, and the
        // LinkedHashMap keeps insertion order so the expected text is stable.
        assertEquals("{list:[2,3,],none:null,n:4,}", CollectionFormatter.formatMap(map));
    }
}
