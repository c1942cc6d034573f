/*
 * Runs the pre-order install path against a local config server and a local download server. Setup
 * starts both servers, initialises the SDK and makes the active network a connected Wi-Fi. The
 * test first subscribes one app whose file the server has, then waits for the install intent and
 * for the file to be removed. It then subscribes one whose file is absent and checks that no
 * install starts and no file is left.
 */
package com.elravo.sdk.business.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elravo.api.NoahTestEnv;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.subscribe.helper.SubscribeController;
import com.elravo.sdk.business.subscribe.model.SubscribeApp;
import com.elravo.sdk.business.subscribe.model.SubscribeTask;

import noahservice.ConfigServer;
import noahservice.DownloadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * App pre-order: a subscribed app is downloaded on Wi-Fi and handed to the package installer; a failed download
 * installs nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahSubscribeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadServer downloadServer = new DownloadServer();
    private ConfigServer configServer;
    private String base;

    @Before
    public void initSdk() throws Exception {
        configServer = NoahTestEnv.startConfigServer(app);
        NoahTestEnv.init(app);
        // start returns the base URL that subscribeApp puts in front of each download path.
        base = downloadServer.start();
        // Makes a connected Wi-Fi network the active one, the condition under which a subscribed
        // app is downloaded.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopServers() {
        configServer.stop();
        downloadServer.stop();
    }

    /**
     * Only id, name and URL are set; the name also becomes the file name under noah_ads, as the
     * later path checks show.
     */
    private SubscribeApp subscribeApp(long appId, String name, String path) {
        SubscribeApp subscribeApp = new SubscribeApp();
        subscribeApp.appId = appId;
        subscribeApp.appName = name;
        subscribeApp.downloadUrl = base + path;
        return subscribeApp;
    }

    /** One test: the SDK keeps the application of its init, which Robolectric replaces for each test. */
    @Test
    public void aSubscribedAppIsDownloadedOnWifiAndHandedToTheInstaller() throws Exception {
        SubscribeApp game = subscribeApp(2, "game", "/game.apk");
        // The file's content does not matter; only the intent and the file path are checked.
        downloadServer.putFile("/game.apk", new byte[]{1, 2, 3});
        final List<String> done = new ArrayList<String>();
        new SubscribeController(AdSdkBase.getInstance()).startInstall(Collections.singletonList(game),
                new ArrayList<SubscribeTask>(),
                new Runnable() {
                    public void run() {
                        done.add("started");
                    }
                });
        // The callback has already run when startInstall returns, before the download finishes.
        assertEquals(Collections.singletonList("started"), done);
        final List<Intent> started = new ArrayList<Intent>();
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(app).getNextStartedActivity();
                // getNextStartedActivity consumes the intent, so it is kept in started; add
                // returns true, which ends the wait once an intent arrives.
                return intent != null && started.add(intent);
            }
        });
        final File apk = new File(app.getFilesDir(), "noah_ads/game");
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("application/vnd.android.package-archive", started.get(0).getType());
        assertEquals(apk.getPath(), started.get(0).getData().getPath());
        // The downloaded file is removed after the hand-off, so this wait ends only once it is
        // gone.
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return !apk.exists();
            }
        });
        // a download the server does not have installs nothing
        new SubscribeController(AdSdkBase.getInstance()).startInstall(
                Collections.singletonList(subscribeApp(3, "gone", "/gone.apk")), new ArrayList<SubscribeTask>(), null);
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                // A request for this path shows the download was tried; the server has no file for
                // it.
                return downloadServer.requested.contains("/gone.apk");
            }
        });
        // Gives the failing download time to finish, then runs the tasks posted to the main
        // looper, so any install started by mistake would show up in the asserts below.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(app.getFilesDir(), "noah_ads/gone").exists());
    }
}
