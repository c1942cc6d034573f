/*
 * Checks how a RequestBuilder request for a hap url reaches the platform and comes back to its
 * callback. The first test creates RouterProvider under RequestExecutor.AUTHORITY so a platform
 * can answer; the second has none.
 */
package com.oplus.instant.router.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.oplus.instant.platform.RouterProvider;
import com.oplus.instant.router.callback.Callback;
import com.oplus.instant.router.parser.UriParser;
import com.oplus.instant.router.util.RequestExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreloadRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private final List<Map<String, Object>> answers = new ArrayList<>();

    private final CountDownLatch answered = new CountDownLatch(1);

    /**
     * Each answer adds its params and then its response, so answer n sits at indexes 2n and 2n+1;
     * the latch opens on the first answer only.
     */
    private final Callback callback = (params, response) -> {
        answers.add(params);
        answers.add(response);
        answered.countDown();
    };

    @Test
    public void requestIsAnsweredByThePlatformThroughTheObserver() throws Exception {
        Robolectric.buildContentProvider(RouterProvider.class).create(RequestExecutor.AUTHORITY);
        String from = new UserProfile().setScene("push").setTraceId("t1").build();
        new RequestBuilder().setUrl("hap://app/com.example.game/pages/main?level=3")
                .addParam("from", from).setCallback(callback).build().request(context);

        assertTrue(answered.await(5, TimeUnit.SECONDS));
        // The path is the url without its host and query.
        assertEquals("/com.example.game/pages/main", answers.get(0).get("path"));
        Map<String, Object> response = answers.get(1);
        // The response carries code 0, action request and the uri actually sent, which still holds
        // the query's level and the from param.
        assertEquals(0L, response.get("code"));
        assertEquals("request", response.get("action"));
        Map<String, Object> sent = UriParser.parseUri((String) response.get("uri"));
        assertEquals("app", sent.get("host"));
        assertEquals("3", sent.get("level"));
        // UserProfile builds the from param as JSON, with the trace id under key t.
        assertEquals("t1", new JSONObject((String) sent.get("from")).getString("t"));
    }

    @Test
    public void noPlatformOrNoQuickAppUrlGivesANullAnswer() {
        new RequestBuilder().setUrl("hap://app/com.example.game").setCallback(callback).build().preload(context);
        new RequestBuilder().setUrl("not a url").setCallback(callback).build().request(context);

        // Both answers are read at once with no wait, so they arrive on the calling thread. The
        // preload without a platform gets its parsed params and a null response; the unparsable
        // url gets empty params and a null response.
        assertEquals("app", answers.get(0).get("host"));
        assertNull(answers.get(1));
        assertTrue(answers.get(2).isEmpty());
        assertNull(answers.get(3));
    }
}
