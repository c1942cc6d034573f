package com.g.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.aliyun.sls.android.producer.LogProducerResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
    private final BlockingQueue<Integer> loginResults = new LinkedBlockingQueue<Integer>();
    private volatile int status = 200;
    private HttpServer logService;

    @Before
    public void startLogService() throws IOException {
        logService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logService.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(new String[]{exchange.getRequestURI().getPath(), read(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("x-acs-security-token")});
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        logService.start();
        Urls.SLS_ENDPOINT = "http://127.0.0.1:" + logService.getAddress().getPort();
    }

    @After
    public void stopLogService() {
        logService.stop(0);
    }

    @Test
    public void sendEventHandsTheLogWithDeviceAndUserFieldsToTheProducer() throws Exception {
        initializeWithCachedToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("page_id", "home");
        ReportEngine.getInstance().sendEvent("b_leave_page", params);

        String[] request = received.poll(10, TimeUnit.SECONDS);
        assertEquals("/logstores/app_log", request[0]);
        assertEquals("token-1", request[2]);
        JSONObject log = new JSONObject(request[1]).getJSONArray("__logs__").getJSONObject(0);
        assertEquals("b_leave_page", log.getString("event_name"));
        assertEquals("home", log.getString("page_id"));
        assertEquals(DeviceInfo.getDeviceIdText(), log.getString("device_id"));
        assertEquals("store", log.getString("channel_name"));
        assertEquals("oaid-1", log.getString("oaid"));
        assertEquals("u-1", log.getString("user_id"));
        assertEquals(context.getPackageName(), log.getString("package_name"));
    }

    @Test
    public void producerErrorsReachTheUserProfileWithTheirCode() throws Exception {
        initializeWithCachedToken();
        status = 401;
        for (int i = 0; i < 3; i++) {
            ReportEngine.getInstance().sendEvent("e" + i, null);
        }
        for (int i = 0; i < 3; i++) {
            received.poll(10, TimeUnit.SECONDS);
        }
        Integer code = loginResults.poll(10, TimeUnit.SECONDS);
        assertEquals(LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED, LogProducerResult.fromInt(code));
        assertTrue(SlsReporter.debugInfo.containsKey("slsCache"));
    }

    private void initializeWithCachedToken() throws Exception {
        JSONObject token = new JSONObject()
                .put("access_key_id", "key-1")
                .put("access_key_secret", "secret-1")
                .put("token", "token-1")
                .put("current_time", System.currentTimeMillis() / 1000)
                .put("token_expire_time", 3600);
        context.getSharedPreferences("d_data", Context.MODE_PRIVATE).edit()
                .putString("report_sdk_sls_config", token.toString()).commit();
        ReportEngine.initialize(context, new ReportEngine.ReportConfigBuilder()
                .setChannel("store")
                .setSdkVersion("1.0")
                .setProject("app_project")
                .setLogStoreName("app_log")
                .setUserInfo(new UserProfile() {
                    @Override
                    public String getOaid() {
                        return "oaid-1";
                    }

                    @Override
                    public String getSmId() {
                        return "sm-1";
                    }

                    @Override
                    public UserInfo getUserInfo() {
                        return new UserInfo() {
                            @Override
                            public String getUserId() {
                                return "u-1";
                            }

                            @Override
                            public String getGender() {
                                return "1";
                            }

                            @Override
                            public String getCreateTime() {
                                return "0";
                            }

                            @Override
                            public String getYid() {
                                return "y-1";
                            }

                            @Override
                            public String getAge() {
                                return "20";
                            }

                            @Override
                            public boolean getIsTravel() {
                                return false;
                            }
                        };
                    }

                    @Override
                    public void onLoginResult(int resultCode, int logBytes, String errorMessage, String info) {
                        loginResults.add(resultCode);
                    }
                }));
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
