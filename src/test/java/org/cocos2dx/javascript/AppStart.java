package org.cocos2dx.javascript;

import com.lannevel.union.sdk.UnionTestEnv;

import org.cocos2dx.javascript.ad.AdManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import adnetworks.AdBook;

/**
 * The app's start command (README), not a test: the host's part under Robolectric. It starts the stand-in servers on
 * this machine for the app's own settings (AppTestEnv: the box config server with the app's AES key and touch
 * telemetry on, the ad exchange's and Noah's servers with the waterfall of the app's feed ad id, the report engine's
 * token server and log service, the maker's OAID service), books a feed ad at its network under the code id that
 * waterfall names, launches AppActivity from the launcher's intent, and makes the game script's calls as the engine
 * makes them: initSdk (on the engine's GL thread), then a feed ad (showAdImg). The app's log goes to stdout, with each
 * script handed to the engine (tag Cocos2dxJavascriptJavaBridge, "evalString: ...").
 * Run: mvn -B -q test-compile surefire:test@noah-tests -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The app's log, including each evalString, is printed while the command runs.
        ShadowLog.stream = System.out;
        AppTestEnv.start(UnionTestEnv.settings(UnionTestEnv.slot(AdManager.getAdIdImg(),
                UnionTestEnv.layer("tt", "tt-feed", "30"))), "ck_flag");
        // The ad is booked under tt-feed, the unit that the single layer above names.
        AdBook.book("tt", "tt-feed", "Feed ad", 3000);

        AppTestEnv.initSdk();
        AppTestEnv.script(() -> AppActivity.showAdImg(0, 300, 0, 0, 600, AdManager.getAdIdImg()));
        UnionTestEnv.awaitEvent("b_ad_feed");
        // This stops the box server and clears the JVM's proxy properties.
        AppTestEnv.finish();
    }
}
