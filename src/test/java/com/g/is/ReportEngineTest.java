/*
 * Tests ReportEngine end to end against LogService. A fresh log server starts before each test.
 * Each test initialises the engine with a fixed config and an anonymous UserProfile, then waits
 * until the token fetched from the token server is stored. The first test sends one event and
 * reads the upload back to check the path, the token header and the fields merged into the log.
 * The second test makes the server answer 401 and checks the code that the producer reports
 * through onLoginResult.
 */
package com.g.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.aliyun.sls.android.producer.LogProducerResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportEngineTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onLoginResult and read with a timed poll, so the test waits for a result the
     * engine reports later instead of failing at once.
     */
    private final BlockingQueue<Integer> loginResults = new LinkedBlockingQueue<Integer>();
    private final LogService logService = new LogService();

    @Before
    public void startLogService() throws IOException {
        logService.start();
    }

    @After
    public void stopLogService() {
        logService.stop();
    }

    @Test
    public void sendEventHandsTheLogWithDeviceAndUserFieldsToTheProducer() throws Exception {
        initializeWithFetchedToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("page_id", "home");
        ReportEngine.getInstance().sendEvent("b_leave_page", params);

        // Waits up to ten seconds. A null means no upload arrived, and the indexing below then
        // throws.
        String[] request = logService.received.poll(10, TimeUnit.SECONDS);
        // The path carries the log store name given to the builder.
        assertEquals("/logstores/app_log", request[0]);
        assertEquals(LogService.TOKEN, request[2]);
        // The body is JSON whose __logs__ array holds the entries; the first entry is the event
        // just sent.
        JSONObject log = new JSONObject(request[1]).getJSONArray("__logs__").getJSONObject(0);
        assertEquals("b_leave_page", log.getString("event_name"));
        assertEquals("home", log.getString("page_id"));
        // device_id comes from DeviceInfo, oaid and user_id come from the UserProfile given at
        // init, and channel_name is the builder's channel.
        assertEquals(DeviceInfo.getDeviceIdText(), log.getString("device_id"));
        assertEquals("store", log.getString("channel_name"));
        assertEquals("oaid-1", log.getString("oaid"));
        assertEquals("u-1", log.getString("user_id"));
        assertEquals(context.getPackageName(), log.getString("package_name"));
    }

    @Test
    public void producerErrorsReachTheUserProfileWithTheirCode() throws Exception {
        initializeWithFetchedToken();
        // Set after the token wait, so only the uploads of the events below receive 401.
        logService.status = 401;
        for (int i = 0; i < 3; i++) {
            ReportEngine.getInstance().sendEvent("e" + i, null);
        }
        // Takes one request per event so the test knows each upload reached the server; their
        // contents are not checked.
        for (int i = 0; i < 3; i++) {
            logService.received.poll(10, TimeUnit.SECONDS);
        }
        Integer code = loginResults.poll(10, TimeUnit.SECONDS);
        // The code passed to onLoginResult must decode to the producer's unauthorised-send result.
        assertEquals(LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED, LogProducerResult.fromInt(code));
        assertTrue(SlsReporter.debugInfo.containsKey("slsReqS"));
    }

    /**
     * Starts the JVM-wide token server if needed and initialises the engine with channel store,
     * project app_project and log store app_log. It then blocks until the fetched token is saved
     * under d_data.
     */
    private void initializeWithFetchedToken() throws Exception {
        LogService.startTokenServer();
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
                        // Fixed user fields; of these, only user_id is checked by the tests.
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

                    // Queues each result code for the producer-error test; the other arguments are
                    // ignored.
                    @Override
                    public void onLoginResult(int resultCode, int logBytes, String errorMessage, String info) {
                        loginResults.add(resultCode);
                    }
                }));
        LogService.awaitToken(context);
    }
}
