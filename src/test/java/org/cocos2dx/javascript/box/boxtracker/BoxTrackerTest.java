/*
 * Checks the two paths of MultiProcessBoxTracker, starting each test with ReportUtils.isInit
 * cleared. Once ReportUtils.init has run and LogService has served its token, tracked events are
 * posted as SLS logs to /logstores/box_event, and the local LogService queues each request as its
 * path and body. Without init, the events are kept as a JSON array in the key_tracker_cache
 * preference and nothing is posted. setUp starts the log service and tearDown stops it.
 */
package org.cocos2dx.javascript.box.boxtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.g.is.LogService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoxTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LogService logService = new LogService();

    @Before
    public void setUp() throws IOException {
        // isInit is static and can still be set by an earlier test; clearing it here is what sends
        // the second test's events to the cache.
        ReportUtils.isInit = false;
        logService.start();
    }

    @After
    public void tearDown() {
        logService.stop();
    }

    @Test
    public void trackedEventsReachTheLogService() throws Exception {
        // The order is token server, then init, then awaitToken, so the events below are tracked
        // only after the credentials have been fetched.
        LogService.startTokenServer();
        ReportUtils.init();
        LogService.awaitToken(app);

        HashMap<String, Object> status = new HashMap<String, Object>();
        status.put("errCode", "0");
        // The integer 1 comes back as the string "1" in the posted log.
        status.put("type", 1);
        MultiProcessBoxTracker.onEvent("wx_login_status", status);
        HashMap<String, String> page = new HashMap<String, String>();
        page.put("duration", "1500");
        MultiProcessBoxTracker.onPagePause("AppActivity", page);

        // Each poll waits up to 10 s for one post; the two posts arrive in the order of the
        // tracker calls.
        JSONObject first = logOf(logService.received.poll(10, TimeUnit.SECONDS));
        assertEquals("wx_login_status", first.getString("event_name"));
        assertEquals("0", first.getString("errCode"));
        assertEquals("1", first.getString("type"));
        JSONObject second = logOf(logService.received.poll(10, TimeUnit.SECONDS));
        assertEquals("b_leave_page", second.getString("event_name"));
        assertEquals("AppActivity", second.getString("page_id"));
        assertEquals("1500", second.getString("duration"));
        assertEquals(app.getPackageName(), second.getString("package_name"));
        // An empty key_tracker_cache shows the posted events were not also kept for replay.
        assertEquals("", app.getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .getString("key_tracker_cache", ""));
    }

    @Test
    public void eventsBeforeTheEngineStartsAreKeptInTheFormAppActivityReplays() throws Exception {
        MultiProcessBoxTracker.onEvent("wx_login_page", null);
        MultiProcessBoxTracker.onPageResume("AppActivity", new HashMap<String, String>());

        JSONArray cache = new JSONArray(app.getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .getString("key_tracker_cache", ""));
        assertEquals(2, cache.length());
        JSONObject first = new JSONObject(cache.getString(0));
        assertEquals("wx_login_page", first.getString("event_name"));
        // A null params map is kept as an empty JSON object, stored as a string inside the cache
        // entry.
        assertEquals(0, new JSONObject(first.getString("params")).length());
        JSONObject second = new JSONObject(cache.getString(1));
        assertEquals("b_enter_page", second.getString("event_name"));
        assertEquals("AppActivity", new JSONObject(second.getString("params")).getString("page_id"));
        // A full second with no post shows the cached events were not sent.
        assertNull(logService.received.poll(1, TimeUnit.SECONDS));
    }

    /**
     * Each received request is the pair of path and body, and the body's __logs__ array holds the
     * single log of that post, as LogProducerClient.send builds it.
     */
    private static JSONObject logOf(String[] request) throws Exception {
        assertEquals("/logstores/box_event", request[0]);
        return new JSONObject(request[1]).getJSONArray("__logs__").getJSONObject(0);
    }
}
