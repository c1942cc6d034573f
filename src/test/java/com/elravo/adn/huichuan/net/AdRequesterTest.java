/*
 * Exercises AdRequester.requestAd against the AdServer set up by NoahTestEnv, and against small
 * servers that answer a fixed status and body or never accept at all. The request helper builds an
 * HCAdSlot and waits for the single callback. It returns the AdResponse, the string "empty" for a
 * null response, or the Throwable. Servers built by answerWith point the static
 * AdRequester.adServerUrl at themselves, and tearDown stops the last one.
 */
package com.elravo.adn.huichuan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravo.adn.base.net.ResponseCallback;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.api.NoahTestEnv;
import com.elravo.api.RequestInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import huichuan.AdServer;

// The ad request the Huichuan loaders rest on: the served ads parsed, and the ways a request fails.
@RunWith(RobolectricTestRunner.class)
public class AdRequesterTest {
    /**
     * Written from the callback and read by the polling test thread; each request expects it to be
     * empty beforehand, so a test that requests twice clears it in between.
     */
    private final List<Object> results = new ArrayList<Object>();
    private final RequestInfo requestInfo = new RequestInfo();
    private AdServer adServer;
    private HttpServer answering;

    @Before
    public void setUp() throws IOException {
        adServer = new AdServer();
        NoahTestEnv.startAdServer(adServer);
    }

    @After
    public void tearDown() {
        adServer.stop();
        if (answering != null) {
            answering.stop(0);
        }
    }

    /**
     * Max count 2 is sent as req_cnt in the bid body, and the timeout goes on the slot; the
     * timeout test passes 300 ms against a server that never accepts.
     */
    private Object request(String slotId, int timeout) throws InterruptedException {
        HCAdSlot slot = new HCAdSlot.Builder().setSlotId(slotId).setMaxCount(2).setTimeout(timeout)
                .setRequestInfo(requestInfo).build();
        AdRequester.requestAd(slot, requestInfo, new ResponseCallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse response, String message) {
                results.add(response == null ? "empty" : response);
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                results.add(throwable);
            }
        });
        // Polls up to 5 s, idling the Robolectric main looper so callbacks posted there run.
        // Exactly one result is required, so a second callback for the same request fails the
        // test.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    private static String describe(AdData ad) {
        return ad.adContent.title + " " + ad.adContent.img1 + " " + ad.adContent.dspBidPrice;
    }

    @Test
    public void servedAdsAreParsedWithTheAnswerId() throws Exception {
        adServer.addAd("r1", "Reward one", "http://127.0.0.1/img/r1.jpg", 350);
        adServer.addAd("r1", "Reward two", "http://127.0.0.1/img/r2.jpg", 120);

        AdResponse response = (AdResponse) request("r1", 5000);

        // AdServer answers with the sid "sid-1", and the parsed response exposes it both as sid
        // and as sessionId.
        assertEquals("sid-1", response.sid);
        assertEquals("sid-1", response.sessionId);
        assertEquals("r1", response.slotAdList.get(0).slotId);
        List<AdData> ads = response.adBundles.get(0).ads;
        assertEquals("Reward one http://127.0.0.1/img/r1.jpg 350", describe(ads.get(0)));
        assertEquals("Reward two http://127.0.0.1/img/r2.jpg 120", describe(ads.get(1)));
        String bid = adServer.bidRequests.get(0);
        // The recorded bid body carries the slot id and the max count of 2 as the JSON string "2";
        // on failure the body itself is the assertion message.
        assertTrue(bid, bid.contains("\"slot_id\":\"r1\"") && bid.contains("\"req_cnt\":\"2\""));
    }

    // A server that answers every request with the given status and body.
    private void answerWith(final int status, final String body) throws IOException {
        // Calling answerWith again within a test replaces the earlier server, so only one is left
        // for tearDown to stop.
        if (answering != null) {
            answering.stop(0);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = body.getBytes("UTF-8");
                // An empty body is announced with length -1, meaning no response body; otherwise
                // the exact byte count is sent.
                exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        answering = server;
        AdRequester.adServerUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/bid";
    }

    @Test
    public void emptyAnswerHasNoResponse() throws Exception {
        answerWith(200, "");
        assertEquals("empty", request("r1", 5000));
    }

    @Test
    public void httpErrorAndMalformedAnswerFail() throws Exception {
        answerWith(500, "busy");
        // A 500 answer fails with a Throwable whose message is exactly "HTTP 500"; the body text
        // does not appear in it.
        assertEquals("HTTP 500", ((Throwable) request("r1", 5000)).getMessage());

        // Needed because request asserts exactly one result in the shared list.
        results.clear();
        // The JSON is cut off after its first key, so parsing fails and the failure arrives as a
        // RuntimeException.
        answerWith(200, "{\"slot_ad\":");
        assertTrue(request("r1", 5000) instanceof RuntimeException);
    }

    // A server that never accepts: its backlog is full, so the connection times out.
    @Test
    public void timeoutFailsWithTheTimeout() throws Exception {
        // Backlog 1 and no accept call: once the queue is full, further connects cannot complete.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        List<Socket> fillers = new ArrayList<Socket>();
        try {
            // Up to three 200 ms connects fill the backlog. The first one that fails shows it is
            // full and ends the loop, and the successful sockets stay open until finally.
            for (int i = 0; i < 3; i++) {
                Socket socket = new Socket();
                try {
                    socket.connect(server.getLocalSocketAddress(), 200);
                } catch (IOException full) {
                    socket.close();
                    break;
                }
                fillers.add(socket);
            }
            AdRequester.adServerUrl = "http://127.0.0.1:" + server.getLocalPort() + "/bid";

            // With the 300 ms slot timeout the request fails with SocketTimeoutException; on
            // failure the message prints what results held instead.
            assertTrue(String.valueOf(results), request("r1", 300) instanceof SocketTimeoutException);
        } finally {
            for (Socket socket : fillers) {
                socket.close();
            }
            server.close();
        }
    }
}
