/*
 * Points the wa bus upload at a log server with zero save and upload intervals, and adds a
 * sampling rule with rate 0 for category loadad, action ad_get. The test inits the SDK and loads
 * feed_1, then calls checkUpload repeatedly and collects the uploaded bodies, for up to ten
 * seconds, until one holds ev_ac=ad_failed. The ad_failed event must be present and ad_get must be
 * absent.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elravo.sdk.business.engine.AdSdkBase;

import noahservice.ConfigServer;
import noahservice.LogServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoahStatsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LogServer logServer = new LogServer();
    private ConfigServer configServer;

    @Before
    public void startServers() throws Exception {
        configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("feed_1", 1, 1));
        String logUrl = logServer.start() + "/sdk_log";
        NoahTestEnv.putDebugGlobal(app, "wa_bus_upload_url", logUrl);
        NoahTestEnv.putDebugGlobal(app, "wa_bus_save_interval", 0);
        NoahTestEnv.putDebugGlobal(app, "wa_bus_upload_interval", 0);
        // Rate 0 drops every loadad/ad_get event while leaving other events, such as ad_failed,
        // alone.
        NoahTestEnv.putDebugGlobal(app, "wa_sample_rules", new JSONArray()
                .put(new JSONObject().put("category", "loadad").put("action", "ad_get").put("rate", 0)).toString());
    }

    @After
    public void stopServers() {
        configServer.stop();
        logServer.stop();
    }

    @Test
    public void theWaStatsOfALoadAreSampledByTheServersRulesSavedAndUploadedToTheLogServer() throws Exception {
        NoahTestEnv.init(app);
        NoahTestEnv.loadNative(app, "feed_1");

        StringBuilder uploaded = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (uploaded.indexOf("ev_ac=ad_failed") < 0 && System.currentTimeMillis() < end) {
            // Triggering the upload each round means the test does not depend on the SDK's own
            // timer.
            AdSdkBase.getInstance().getWaStatsManager().checkUpload();
            String[] log = logServer.received.poll(100, TimeUnit.MILLISECONDS);
            if (log != null) {
                assertEquals("/sdk_log", log[0]);
                // The query starts with zip=gzip&app= and the body with lt=uc; a record's fields
                // are key=value pairs separated by backticks.
                assertTrue(log[1].startsWith("zip=gzip&app="));
                assertTrue(log[2].startsWith("lt=uc"));
                uploaded.append(log[2]).append('\n');
            }
        }
        // The uploaded text is the failure message, so a failure shows what actually arrived.
        assertTrue(uploaded.toString(), uploaded.indexOf("ev_ct=loadad`ev_ac=ad_failed") >= 0);
        assertFalse(uploaded.toString(), uploaded.indexOf("ev_ac=ad_get") >= 0);
    }
}
