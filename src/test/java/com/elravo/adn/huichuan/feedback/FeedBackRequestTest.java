/*
 * Sends single requests through FeedBackRequest and HttpManager to local servers and reads back
 * the outcome. FeedBackRequest reports through RequestCallback, which writes "success code"
 * strings into a blocking queue. The test polls that queue with a five-second limit, so a missing
 * callback yields null and a failed assertEquals. The redirect test runs its own com.sun
 * HttpServer to see which paths the client actually requested.
 */
package com.elravo.adn.huichuan.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elravo.adn.huichuan.utils.http.HttpListener;
import com.elravo.adn.huichuan.utils.http.HttpManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import huichuan.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackRequestTest {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void onResult(boolean success, int code) {
            // For example, a successful hit becomes "true 200" and a refused connection "false
            // -1".
            results.add(success + " " + code);
        }
    };
    private AdServer adServer;
    private String base;

    @Before
    public void setUp() throws IOException {
        adServer = new AdServer();
        // start returns the base URL of the server, on which the tracking URL below is built.
        base = adServer.start();
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    // Job: a tracking URL of the ad data goes through HttpManager and the SDK's HTTP client to the ad server.
    @Test
    public void trackingUrlReachesTheAdServer() throws Exception {
        FeedBackRequest.request(base + "/track/show?sid=s1&ad_id=a1", callback);

        assertEquals("true 200", results.poll(5, TimeUnit.SECONDS));
        assertEquals("/track/show?sid=s1&ad_id=a1", adServer.tracked.get(0));
    }

    @Test
    public void unreachableServerReportsAFailure() throws Exception {
        int port;
        // Binding port 0 and closing at once yields a port nothing listens on, so the request
        // below is refused rather than answered.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();

        FeedBackRequest.request("http://127.0.0.1:" + port + "/track/click", callback);

        assertEquals("false -1", results.poll(5, TimeUnit.SECONDS));
    }

    // The uclink click URL carries a marker that stops redirects; the marker itself is not sent.
    @Test
    public void markedUrlIsNotRedirected() throws Exception {
        final List<String> paths = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                paths.add(exchange.getRequestURI().toString());
                // Only /go redirects, with a 302 to /landing; every other path answers 200, and a
                // length of -1 tells HttpServer that no body follows.
                if (exchange.getRequestURI().getPath().equals("/go")) {
                    exchange.getResponseHeaders().set("Location", "/landing");
                    exchange.sendResponseHeaders(302, -1);
                } else {
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/go?id=1";
            final BlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
            HttpListener listener = new HttpListener() {
                @Override
                public void onError(Throwable e, String errorMessage) {
                    codes.add(-1);
                }

                @Override
                public void onBodyReceived(int statusCode, byte[] body, int length) {
                    codes.add(statusCode);
                }
            };

            // With the marker appended, the client reports the 302 itself, and the server recorded
            // only /go?id=1, without the marker parameter.
            HttpManager.get(url + "&__should_not_follow_redirect__=1", listener);
            assertEquals(Integer.valueOf(302), codes.poll(5, TimeUnit.SECONDS));
            assertEquals("[/go?id=1]", paths.toString());

            // The same URL without the marker is followed to /landing, so the final code is 200,
            // and paths now also holds the redirect target.
            HttpManager.get(url, listener);
            assertEquals(Integer.valueOf(200), codes.poll(5, TimeUnit.SECONDS));
            assertTrue(paths.contains("/landing"));
        } finally {
            server.stop(0);
        }
    }
}
