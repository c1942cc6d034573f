package org.cocos2dx.javascript.box.boxtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.g.is.SlsReporter;
import com.g.is.Urls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BoxTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> logs = new LinkedBlockingQueue<String>();
    private HttpServer logService;

    @Before
    public void setUp() throws IOException {
        ReportUtils.isInit = false;
        logService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logService.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                logs.add(exchange.getRequestURI().getPath() + " " + read(exchange.getRequestBody()));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        logService.start();
        Urls.SLS_ENDPOINT = "http://127.0.0.1:" + logService.getAddress().getPort();
    }

    @After
    public void tearDown() {
        logService.stop(0);
    }

    @Test
    public void trackedEventsReachTheLogService() throws Exception {
        keepToken();
        ReportUtils.init();

        HashMap<String, Object> status = new HashMap<String, Object>();
        status.put("errCode", "0");
        status.put("type", 1);
        MultiProcessBoxTracker.onEvent("wx_login_status", status);
        HashMap<String, String> page = new HashMap<String, String>();
        page.put("duration", "1500");
        MultiProcessBoxTracker.onPagePause("AppActivity", page);

        JSONObject first = logOf(logs.poll(10, TimeUnit.SECONDS));
        assertEquals("wx_login_status", first.getString("event_name"));
        assertEquals("0", first.getString("errCode"));
        assertEquals("1", first.getString("type"));
        JSONObject second = logOf(logs.poll(10, TimeUnit.SECONDS));
        assertEquals("b_leave_page", second.getString("event_name"));
        assertEquals("AppActivity", second.getString("page_id"));
        assertEquals("1500", second.getString("duration"));
        assertEquals(app.getPackageName(), second.getString("package_name"));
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
        assertEquals(0, new JSONObject(first.getString("params")).length());
        JSONObject second = new JSONObject(cache.getString(1));
        assertEquals("b_enter_page", second.getString("event_name"));
        assertEquals("AppActivity", new JSONObject(second.getString("params")).getString("page_id"));
        assertNull(logs.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void initWithoutAKeptTokenLeavesEventsInTheCache() throws Exception {
        // the token fetch needs libReportEncrypt, which this build lacks
        SlsReporter.isRequesting = false;
        SlsReporter.setRetryCount(0);
        ReportUtils.init();
        assertFalse(ReportUtils.isInit);

        MultiProcessBoxTracker.onEvent("get_config_error", null);
        JSONArray cache = new JSONArray(app.getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .getString("key_tracker_cache", ""));
        assertEquals("get_config_error", cache.getJSONObject(0).getString("event_name"));
        assertNull(logs.poll(1, TimeUnit.SECONDS));
    }

    private void keepToken() throws Exception {
        JSONObject token = new JSONObject()
                .put("access_key_id", "key-1")
                .put("access_key_secret", "secret-1")
                .put("token", "token-1")
                .put("current_time", System.currentTimeMillis() / 1000)
                .put("token_expire_time", 3600);
        app.getSharedPreferences("d_data", Context.MODE_PRIVATE).edit()
                .putString("report_sdk_sls_config", token.toString()).commit();
    }

    private static JSONObject logOf(String request) throws Exception {
        assertEquals("/logstores/box_event", request.substring(0, request.indexOf(' ')));
        return new JSONObject(request.substring(request.indexOf(' ') + 1)).getJSONArray("__logs__").getJSONObject(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
