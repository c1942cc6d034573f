/*
 * Sets the session upload URL to a log server and the save and upload intervals to zero, as debug
 * globals written before init. The first native load's session must arrive with feed_1 as its slot
 * and a last action fetch_result with result 0. The log server is then stopped, and the second
 * load's session must still be in the session files directory a second after a file appears.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import noahservice.ConfigServer;
import noahservice.LogServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The performance session of a load: built from the load's fetch and result, saved to the session files and
 * uploaded to the log server; a file the server did not take stays.
 */
@RunWith(RobolectricTestRunner.class)
public class NoahSessionStatsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LogServer logServer = new LogServer();
    private ConfigServer configServer;

    @After
    public void stopServers() {
        configServer.stop();
    }

    @Test
    public void theSessionOfALoadIsUploadedAndKeptWhenTheUploadFails() throws Exception {
        configServer = NoahTestEnv.startConfigServer(app, NoahTestEnv.slot("feed_1", 1, 1));
        // putDebugGlobal edits the global_config that startConfigServer wrote, so it must come
        // after it and before init.
        NoahTestEnv.putDebugGlobal(app, "session_upload_url", logServer.start() + "/ad_log");
        // Intervals of 0 make saving and uploading happen without waiting.
        NoahTestEnv.putDebugGlobal(app, "session_save_interval", 0);
        NoahTestEnv.putDebugGlobal(app, "session_upload_interval", 0);
        NoahTestEnv.init(app);

        NoahTestEnv.loadNative(app, "feed_1");
        // Each received entry holds the path at index 0 and the body at index 2; here the body is
        // a JSON array of sessions.
        String[] log = logServer.received.poll(10, TimeUnit.SECONDS);
        assertEquals("/ad_log", log[0]);
        JSONObject session = new JSONArray(log[2]).getJSONObject(0);
        assertEquals("feed_1", session.getJSONObject("start").getString("slot_key"));
        JSONArray actions = session.getJSONArray("actions");
        JSONObject result = actions.getJSONObject(actions.length() - 1);
        assertEquals("fetch_result", result.getString("action_type"));
        assertEquals(0, result.getInt("result"));

        logServer.stop();
        NoahTestEnv.loadNative(app, "feed_1");
        // Sessions are saved under noah_ads/session_data in the app's files directory.
        final File dir = new File(app.getFilesDir(), "noah_ads/session_data");
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                String[] files = dir.list();
                return files != null && files.length > 0;
            }
        });
        // The extra second gives the failed upload time to run; the file must still be there after
        // it.
        Thread.sleep(1000);
        assertTrue(dir.list().length > 0);
    }
}
