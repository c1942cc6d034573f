/*
 * Drives FeedBackManager.dispatchFeedBack against local HTTP servers and checks which tracking
 * requests arrive. Each test starts a fresh AdServer through NoahTestEnv and stops it afterwards.
 * The first test loads an ad through AdRequester, so its feedback URLs come from the served data.
 * The retry tests instead build a bare AdData whose only URL points at a raw socket server that
 * fails a set number of times. Dispatch is asynchronous, so every check first polls the recorded
 * requests for up to about five seconds.
 */
package com.elravo.adn.huichuan.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elravo.adn.base.net.ResponseCallback;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.api.NoahTestEnv;
import com.elravo.api.RequestInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import huichuan.AdServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackManagerTest {
    /**
     * Started per test in setUp and stopped in tearDown, so tracked holds only this test's
     * requests.
     */
    private AdServer adServer;

    @Before
    public void setUp() throws IOException {
        adServer = new AdServer();
        NoahTestEnv.startAdServer(adServer);
    }

    @After
    public void tearDown() {
        adServer.stop();
    }

    // An ad as the ad server answers a request for its slot.
    private AdData loadAd() throws InterruptedException {
        adServer.addAd("r1", "Reward", "http://127.0.0.1/img/r.jpg", 300);
        RequestInfo requestInfo = new RequestInfo();
        final List<AdResponse> answers = Collections.synchronizedList(new ArrayList<AdResponse>());
        AdRequester.requestAd(new HCAdSlot.Builder().setSlotId("r1").setRequestInfo(requestInfo).build(), requestInfo,
                new ResponseCallback<AdResponse>() {
                    @Override
                    public void onSuccess(AdResponse response, String message) {
                        answers.add(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable, String message) {
                    }
                });
        // Polls up to 100 times 50 ms, idling the Robolectric main looper each round so that
        // whatever was posted to it runs; the sleeping test thread would not process it otherwise.
        // If no answer comes, answers.get(0) below throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers.get(0).bundles.get(0).ads.get(0);
    }

    /**
     * Waits at most 100 × 50 ms for list to reach size, then returns without failing, leaving the
     * verdict to the caller's own assertion; it is also used to sit out the full wait when the
     * size must not be reached.
     */
    private static void await(List<String> list, int size) throws InterruptedException {
        for (int i = 0; i < 100 && list.size() < size; i++) {
            Thread.sleep(50);
        }
    }

    // Job: the show and win-notice URLs of a loaded ad reach the ad server, the auction price filled in.
    @Test
    public void feedbackUrlsOfTheAdReachTheAdServer() throws Exception {
        AdData ad = loadAd();

        // Type 1 produces the /track/show request, and type 10 with setPrice(321) produces the
        // /track/win request carrying price=321, as the assertion below shows.
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder().setAdData(ad).setType(1).build());
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder().setAdData(ad).setType(10).setPrice(321).build());

        await(adServer.tracked, 2);
        List<String> tracked = new ArrayList<String>(adServer.tracked);
        // The two dispatches may arrive in either order; sorting puts /track/show before
        // /track/win, so the string comparison is stable.
        Collections.sort(tracked);
        assertEquals("[/track/show?sid=sid-1&ad_id=r1-0, /track/win?sid=sid-1&ad_id=r1-0&auction=&price=321]",
                tracked.toString());
    }

    // A tracking server whose first answers are not HTTP, then answers 200.
    private static ServerSocket flakyServer(final int drops, final List<String> attempts) throws IOException {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final AtomicInteger count = new AtomicInteger();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        InputStream in = socket.getInputStream();
                        byte[] buffer = new byte[4096];
                        // A single read of up to 4096 bytes holds the request line, the only part
                        // recorded; an empty read records an empty line.
                        int n = in.read(buffer);
                        String line = n > 0 ? new String(buffer, 0, n, "UTF-8").split("\r\n")[0] : "";
                        attempts.add(line);
                        // Counts connections: with drops = 2, connections 1 and 2 get the status
                        // line "HTTP/1.1 ok", which is not a valid HTTP status, and connection 3
                        // onward gets "HTTP/1.1 200 OK".
                        String status = count.incrementAndGet() > drops ? "200 OK" : "ok";
                        OutputStream out = socket.getOutputStream();
                        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok")
                                .getBytes("UTF-8"));
                        out.flush();
                        socket.close();
                    } catch (IOException closed) {
                        // Closing the ServerSocket makes accept throw, which ends this loop and
                        // the thread.
                        return;
                    }
                }
            }
        });
        // As a daemon, the thread does not hold the JVM open if a test leaves the server running.
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    @Test
    public void failedFeedbackIsRetried() throws Exception {
        List<String> attempts = Collections.synchronizedList(new ArrayList<String>());
        ServerSocket server = flakyServer(2, attempts);
        try {
            AdData ad = new AdData();
            ad.videoUrls = Collections.singletonList("http://127.0.0.1:" + server.getLocalPort() + "/track/show?ad_id=x");

            // Retry count 2 allows the first attempt plus two retries: two dropped answers, then
            // the third attempt gets 200.
            FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder().setAdData(ad).setType(1).setRetryCount(2).build());

            await(attempts, 3);
            // The extra 200 ms gives a fourth, unwanted attempt time to appear before the size
            // check.
            Thread.sleep(200);
            assertEquals(3, attempts.size());
            // Index 2 is the third, successful attempt, and it sends the same path and query as
            // the first.
            assertEquals("GET /track/show?ad_id=x HTTP/1.1", attempts.get(2));
        } finally {
            server.close();
        }
    }

    @Test
    public void retriesStopAtTheRetryCount() throws Exception {
        List<String> attempts = Collections.synchronizedList(new ArrayList<String>());
        ServerSocket server = flakyServer(10, attempts);
        try {
            AdData ad = new AdData();
            ad.videoUrls = Collections.singletonList("http://127.0.0.1:" + server.getLocalPort() + "/track/show");

            // Every answer fails here (10 drops), so with one retry only two attempts are
            // expected. The await for 3 therefore runs its full timeout, and the further 300 ms
            // sleep gives a stray third attempt time to arrive.
            FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder().setAdData(ad).setType(1).setRetryCount(1).build());

            await(attempts, 3);
            Thread.sleep(300);
            assertEquals(2, attempts.size());
        } finally {
            server.close();
        }
    }
}
