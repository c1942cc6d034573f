/*
 * Sends an encrypted trace request through ApiClient to a TokenServer built with no credentials,
 * and checks the failure reported to HttpCallback2. setUp sets the context holders the client code
 * reads, starts the shared token server first, and then registers this server under a service name
 * of its own. tearDown stops that server after each test.
 */
package com.g.is;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.deviceid.util.AppContextHolder;
import confme.TokenServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class TokenRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // a token server with no credentials to serve
    private final TokenServer server = new TokenServer(null, null, null);

    @Before
    public void setUp() throws Exception {
        // All three context holders are set before any request is built.
        ContextProvider.init(app);
        AppContextHolder.context = app;
        DeviceInfo.setContext(app);
        // ApiClient's "confme" service keeps the base URL it is first made with, the JVM's token server (LogService),
        // started first; this server is a service of its own
        LogService.startTokenServer();
        // Registers a separate service named refusing at this server's base URL, so the request
        // below goes here and not to the confme service.
        ApiClient.getInstance().registerService("refusing", server.start(), ReportApi.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokenServerWithoutATokenFailsTheRequest() throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        // The JSON payload is encrypted with AesUtils and sent as the data field of a UTF-8 JSON
        // body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                "{\"data\":\"" + AesUtils.encrypt("{\"sls_type\":\"own\"}") + "\"}");
        ((ReportApi) ApiClient.getInstance().getService("refusing")).postTrace(body).enqueue(new HttpCallback2() {
            @Override
            public void onSucceed(String result) {
                results.add("ok " + result);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add(code + " " + msg);
            }
        });

        // The failure arrives with code -1 and a message ending in that code. A success would
        // instead queue a line starting with "ok".
        assertEquals("-1 请求失败，请稍后再试code=-1", results.poll(10, TimeUnit.SECONDS));
        // The server records the path and the payload in plain text, so this shows the body
        // reached /ali_t intact.
        assertEquals("/ali_t {\"sls_type\":\"own\"}", server.requests.get(0));
    }
}
