package com.g.is;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    private final TokenServer server = new TokenServer(null);

    @Before
    public void setUp() throws Exception {
        ContextProvider.init(app);
        AppContextHolder.context = app;
        DeviceInfo.setContext(app);
        Urls.Domain.CONFME_URL = server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokenServerWithoutATokenFailsTheRequest() throws Exception {
        final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "{\"data\":\"\"}");
        ((ReportApi) ApiClient.getInstance().getService("confme")).postTrace(body).enqueue(new HttpCallback2() {
            @Override
            public void onSucceed(String result) {
                results.add("ok " + result);
            }

            @Override
            public void onFailed(int code, String msg) {
                results.add(code + " " + msg);
            }
        });

        assertEquals("-1 请求失败，请稍后再试code=-1", results.poll(10, TimeUnit.SECONDS));
        String request = server.requests.get(0);
        assertTrue(request, request.startsWith("/ali_t {\"data\""));
    }
}
