/*
 * Starts the config server and the SDK, registers a listener on the SDK's activity lifecycle
 * dispatcher, then drives a plain activity through its whole lifecycle and checks which listener
 * callbacks ran and in what order.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elravo.sdk.business.ad.ActivityLifecycleDispatcher;

import noahservice.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Once the SDK is initialised, the app's activity lifecycle reaches the listeners of the SDK's dispatcher.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahActivityLifecycleTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theActivityLifecycleReachesTheListenersAfterInit() throws Exception {
        ConfigServer configServer = NoahTestEnv.startConfigServer(app);
        NoahTestEnv.init(app);
        final List<String> calls = new ArrayList<String>();
        ActivityLifecycleDispatcher.LifecycleListener listener = new ActivityLifecycleDispatcher.LifecycleListener() {
            public void onActivityResumed(Activity activity) { calls.add("resumed"); }
            public void onActivityPaused(Activity activity) { calls.add("paused"); }
            public void onActivityDestroyed(Activity activity) { calls.add("destroyed"); }
        };
        ActivityLifecycleDispatcher.getInstance().addListener(listener);
        // Idles the main looper so any work queued by init or addListener runs before the activity
        // is built.
        shadowOf(Looper.getMainLooper()).idle();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // setup() creates, starts and resumes the activity; pause, stop and destroy follow. Only
        // resumed, paused and destroyed are recorded, because the listener overrides only those
        // three.
        controller.pause().stop().destroy();

        // Each callback must run exactly once: a second resume or pause would make the list
        // differ.
        assertEquals(Arrays.asList("resumed", "paused", "destroyed"), calls);
        configServer.stop();
    }
}
