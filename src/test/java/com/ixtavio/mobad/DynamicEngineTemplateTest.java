/*
 * Robolectric tests of a template that fetches a JSON view tree from a local server, binds ad
 * material into it, and reports its life through BaseTemplate.Listener. Events records each
 * callback. data and videoData build TemplateData whose template URL and images point at the
 * server, and collect and find walk the rendered views. The cases are: a full render with clicks,
 * a re-render, then pause, resume and destroy; a video template with progress, pause and
 * completion; and four ways a render fails. Rendering is asynchronous, so most checks first poll
 * on the main thread.
 */
package com.ixtavio.mobad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavio.LoopbackServer;
import com.ixtavio.mob.template.dynamic.engine.widget.ImageListView;
import com.ixtavio.mob.template.dynamic.sdk.DynamicSdk;
import com.ixtavio.mobad.core.IAdData;
import com.ixtavio.mobad.core.config.SplashConfig;
import com.ixtavio.mobad.template.TemplateLoader;
import com.ixtavio.mobad.template.base.BaseTemplate;
import com.ixtavio.mobad.template.data.ImageData;
import com.ixtavio.mobad.template.data.MaterialData;
import com.ixtavio.mobad.template.data.ShowData;
import com.ixtavio.mobad.template.data.TemplateData;
import com.ixtavio.mobad.template.data.VideoData;
import com.ixtavio.mobad.template.dynamic.DynamicEngineTemplate;
import com.ixtavio.mobad.template.error.ErrorCodeMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DynamicEngineTemplateTest {
    /**
     * A flex root holding a frame with an image, three texts, an image list and a button. Each
     * click name becomes a click area. The logo text's visibility is keyed to KEY_AD_LOGO_VISIBLE,
     * which data() never sets, and the test expects that text GONE.
     */
    private static final String TEMPLATE = "{\"type\":\"flex\",\"click\":\"ad\",\"children\":["
            + "{\"type\":\"frame\",\"children\":[{\"type\":\"image\",\"key\":\"KEY_AD_IMAGE\",\"click\":\"image\"}]},"
            + "{\"type\":\"text\",\"key\":\"KEY_AD_TITLE\",\"click\":\"title\"},"
            + "{\"type\":\"text\",\"key\":\"KEY_AD_DESC\"},"
            + "{\"type\":\"images\",\"key\":\"KEY_AD_IMAGE_LIST\"},"
            + "{\"type\":\"button\",\"key\":\"KEY_AD_BUTTON_TEXT\",\"click\":\"button\"},"
            + "{\"type\":\"text\",\"key\":\"KEY_AD_LOGO_TEXT\",\"visible\":\"KEY_AD_LOGO_VISIBLE\"}]}";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private LoopbackServer server;
    private Events events;

    /**
     * Each field keeps only the latest callback value. renderFail holds the last code, not a
     * count; shows is the only counter.
     */
    static class Events implements BaseTemplate.Listener {
        boolean renderSuccess;
        int renderFail;
        int errorCode;
        int shows;
        /**
         * Starts at -1 so that a progress report at position 0 can still be told apart from none.
         */
        long position = -1;
        long duration;
        boolean paused;
        boolean completed;
        /**
         * Click areas in the order they were reported, compared as a whole list.
         */
        final List<Integer> clicks = new ArrayList<>();

        public void onRenderSuccess() {
            renderSuccess = true;
        }

        public void onRenderFail(int code) {
            renderFail = code;
        }

        public void onError(int code, String msg) {
            errorCode = code;
        }

        public void onShow() {
            shows++;
        }

        public void onClick(int area, View view, int[] location) {
            clicks.add(area);
        }

        public void onSoundClick(boolean mute) {
        }

        public void onVideoProgress(long position, long duration) {
            this.position = position;
            this.duration = duration;
        }

        public void onVideoComplete() {
            completed = true;
        }

        public void onVideoResume(long position, long duration) {
        }

        public void onVideoPause(long position, long duration) {
            paused = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        events = new Events();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * The ad data is an empty anonymous IAdData, with a default SplashConfig and a new loader. The
     * listener is set before render so no early event is missed.
     */
    private DynamicEngineTemplate newTemplate() {
        DynamicEngineTemplate template = new DynamicEngineTemplate(activity, 1, new IAdData() {
        }, new SplashConfig(), new TemplateLoader(activity));
        template.setListener(events);
        return template;
    }

    /**
     * Each call serves two green PNGs, /img0.png at 10×5 and /img1.png at 11×5, and sets the
     * template path and title.
     */
    private TemplateData data(String templatePath, String title) {
        ShowData show = new ShowData();
        show.templateUrl = server.url(templatePath);
        MaterialData ad = new MaterialData();
        ad.title = title;
        ad.desc = "Ride further on one charge";
        ad.buttonText = "Install";
        ad.logoText = "Ad";
        ad.images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ad.images.add(new ImageData(server.serve("/img" + i + ".png", LoopbackServer.png(10 + i, 5, Color.GREEN)), "md5-" + i));
        }
        // No video or other parts; videoData reuses this result and fills in the third argument.
        return new TemplateData(show, ad, null, null, null);
    }

    /**
     * Pre-order depth-first walk: a parent comes before its children.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * The class is matched exactly, so asking for a TextView skips Buttons, which extend TextView.
     * Text is only read when a text is given, and an AssertionError is thrown if nothing matches.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view.getClass() == type && (text == null || ((TextView) view).getText().toString().equals(text))) {
                return type.cast(view);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    @Test
    public void rendersAdDataIntoTemplateAndReportsEvents() throws Exception {
        server.serve("/t.json", TEMPLATE.getBytes(StandardCharsets.UTF_8));
        DynamicEngineTemplate template = newTemplate();
        template.render(data("/t.json", "E-Bike X1"));
        LoopbackServer.awaitOnMain(() -> events.renderSuccess);
        View root = template.getView();
        activity.setContentView(root);
        // the window manager shows the window (Robolectric's window session leaves it hidden)
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        final ImageView image = find(root, ImageView.class, null);
        LoopbackServer.awaitOnMain(() -> image.getDrawable() != null);

        // Width 10 is /img0.png, so the single image slot takes the first image of the list.
        assertEquals(10, image.getDrawable().getIntrinsicWidth());
        TextView title = find(root, TextView.class, "E-Bike X1");
        find(root, TextView.class, "Ride further on one charge");
        Button button = find(root, Button.class, "Install");
        // The logo text is found by its text "Ad" but must be GONE.
        assertEquals(View.GONE, find(root, TextView.class, "Ad").getVisibility());
        find(root, ImageListView.class, null);
        // Making the window visible must count exactly one show.
        assertEquals(1, events.shows);

        title.performClick();
        button.performClick();
        image.performClick();
        // Each click maps to its own area constant in click order.
        assertEquals(Arrays.asList(BaseTemplate.CLICK_TITLE, BaseTemplate.CLICK_BUTTON, BaseTemplate.CLICK_IMAGE), events.clicks);

        // a second render updates the views already made
        template.render(data("/t.json", "E-Bike X2"));
        // Idling lets the second render finish. The same title view now reads X2, so existing
        // views were updated rather than rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("E-Bike X2", title.getText().toString());

        assertTrue(template.pause());
        assertTrue(template.resume());
        template.destroy();
        // After destroy the state must be 8 and the root must have no children.
        assertEquals(8, template.getState());
        assertEquals(0, ((ViewGroup) root).getChildCount());
    }

    /**
     * Reuses the show and material data of data() and adds a video whose URL is paired with an
     * empty key, a showTime of 5 and a soundMode of 1.
     */
    private TemplateData videoData(String templatePath, String videoUrl) {
        TemplateData data = data(templatePath, "Clip");
        VideoData video = new VideoData();
        video.video = new ImageData(videoUrl, "");
        video.showTime = 5;
        video.soundMode = 1;
        return new TemplateData(data.getShowData(), data.getMaterialData(), video, null, null);
    }

    @Test
    public void playsAdVideoWhileShownAndReportsProgress() throws Exception {
        server.serve("/v.json", "{\"type\":\"frame\",\"children\":[{\"type\":\"video\",\"click\":\"video\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        String videoUrl = server.url("/clip.mp4");
        // 3000 ms of media with a 200 ms preparation delay, which is why the wait below idles
        // exactly 200 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(3000, 200));
        DynamicEngineTemplate template = newTemplate();
        template.render(videoData("/v.json", videoUrl));
        final ViewGroup root = (ViewGroup) template.getView();
        // the template comes first, then the player is prepared: it adds the progress bar and the visibility monitor
        LoopbackServer.awaitOnMain(() -> root.getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After the preparation delay the root holds three children.
        assertEquals(3, root.getChildCount());
        assertTrue(events.renderSuccess);
        activity.setContentView(root);
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // 1500 ms of playback: the reported duration must be 3000 and the position at least 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        assertEquals(1, events.shows);
        assertEquals(3000, events.duration);
        assertTrue(events.position >= 1000);
        template.pause();
        assertTrue(events.paused);
        assertTrue(template.resume());
        // Three more seconds go past the 3000 ms end, so completion must have been reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(events.completed);
        // resume after completion returns false.
        assertFalse(template.resume());
        template.destroy();
    }

    @Test
    public void renderFailuresAreReported() throws Exception {
        // Without ShowData the render fails at once with code 1, with no server involved.
        newTemplate().render(new TemplateData(null, new MaterialData(), null, null, null));
        assertEquals(1, events.renderFail);

        newTemplate().render(data("/missing.json", "t"));
        // An unserved template path fails later, asynchronously, with code 4.
        LoopbackServer.awaitOnMain(() -> events.renderFail == 4);

        // Truncated JSON goes to onError with ERR_TEMPLATE_PARSE rather than to onRenderFail, and
        // no render in this test succeeds.
        server.serve("/broken.json", "{\"type\":".getBytes(StandardCharsets.UTF_8));
        DynamicEngineTemplate broken = newTemplate();
        broken.render(data("/broken.json", "t"));
        LoopbackServer.awaitOnMain(() -> events.errorCode != 0);
        assertEquals(DynamicSdk.ERR_TEMPLATE_PARSE, events.errorCode);
        assertFalse(events.renderSuccess);

        String badVideo = server.url("/bad.mp4");
        // setDataSource for this URL throws the IOException. /v.json is not served in this test,
        // and the error code is checked with no wait.
        ShadowMediaPlayer.addException(DataSource.toDataSource(badVideo), new IOException("unreadable"));
        newTemplate().render(videoData("/v.json", badVideo));
        assertEquals(ErrorCodeMapper.ERROR_VIDEO_PLAY, events.errorCode);
    }
}
