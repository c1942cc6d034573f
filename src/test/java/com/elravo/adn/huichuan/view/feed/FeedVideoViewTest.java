/*
 * Plays a feed video view under Robolectric against a local ad server, with the video's media info
 * registered so the shadow media player can play it. setUp starts the server and registers a
 * 15-second entry for the video URL before each test, and tearDown stops the server after each.
 * One test plays a bound ad to its end by advancing the main looper, then polls the server's
 * tracked requests for the two play reports. The other test builds two playing views in one
 * activity through playingIn and pauses that activity.
 */
package com.elravo.adn.huichuan.view.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.elravo.adn.huichuan.data.AdData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import huichuan.AdServer;

// The feed video view plays the ad's video and reports its start and its end to the ad's play URL.
@RunWith(RobolectricTestRunner.class)
public class FeedVideoViewTest {
    private static final String VIDEO = "http://127.0.0.1/video/v1.mp4";
    private AdServer adServer;
    private String adServerUrl;

    @Before
    public void setUp() throws IOException {
        adServer = new AdServer();
        adServerUrl = adServer.start();
        // MediaInfo(15000, 0) is a 15 000 ms duration with no preparation delay, so the prepare
        // completes during the first idle and playback can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(15000, 0));
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    @Test
    public void playedVideoReportsItsStartAndItsEnd() throws Exception {
        AdData ad = new AdData();
        ad.videoPlayUrl = adServerUrl + "/track/play?ad_id=v1";
        FeedVideoView view = new FeedVideoView(RuntimeEnvironment.getApplication());
        view.bindAdData(ad, VIDEO, null);

        view.playVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        // 16 s of looper time is one second past the 15 s duration, so the player's completion
        // runs within this idle and the end report is sent.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);

        // Polls at most 100 rounds of 50 ms, about 5 s of real time, and stops as soon as the
        // server has recorded two requests; the looper idle alone does not wait for them.
        for (int i = 0; i < 100 && adServer.tracked.size() < 2; i++) {
            Thread.sleep(50);
        }
        // Works on a copy so the sort and the checks see one fixed list. Sorted as strings,
        // "...eid=1003..." comes before "...eid=6..." because '1' < '6', whatever order the
        // requests arrived in.
        List<String> tracked = new ArrayList<String>(adServer.tracked);
        Collections.sort(tracked);
        assertEquals(2, tracked.size());
        // started by hand (eid 1003); ended at 15 s of 15, all 15 played, complete, 15 s spent playing (eid 6)
        assertTrue(tracked.get(0), tracked.get(0).matches("/track/play\\?ad_id=v1&eid=1003&eventData=\\d+"));
        assertTrue(tracked.get(1), tracked.get(1).matches(
                "/track/play\\?ad_id=v1&eid=6&eventData=\\d+%2C15%2C15%2C15%2C1%2C15%2C\\d+"));
    }

    // Two feed videos of one activity, as in a feed list: each pauses with the activity.
    @Test
    public void everyFeedVideoOfAnActivityPausesWithIt() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        FeedVideoView first = playingIn(controller.get());
        FeedVideoView second = playingIn(controller.get());
        // Pausing the activity must reach each view through its own container; both views share
        // this one activity.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isPause());
        assertTrue(second.isPause());
    }

    private FeedVideoView playingIn(Activity activity) {
        FeedVideoView view = new FeedVideoView(activity);
        view.bindAdData(new AdData(), VIDEO, null);
        view.setVideoSize(16, 9, 0);
        FeedVideoContainer container = new FeedVideoContainer(activity);
        // The container is added to the activity's content view, which attaches the video view to
        // the activity's window before it plays.
        container.setVideoView(view);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(container);
        view.playVideo();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.isPlaying());
        return view;
    }
}
