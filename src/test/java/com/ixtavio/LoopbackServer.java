/*
 * Local HTTP helper for tests. serve registers a body under a path and returns its URL. The
 * handler counts every request in hits and answers 200 with the registered body, or 404 when there
 * is none. close stops the server and its thread pool. Two static helpers sit alongside: png
 * encodes a solid-colour bitmap, and awaitOnMain drains Robolectric's main looper while polling a
 * condition.
 */
package com.ixtavio;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Serves fixed bodies on 127.0.0.1 (404 for other paths) and counts the requests; close() stops it. */
public final class LoopbackServer implements AutoCloseable {
    public final AtomicInteger hits = new AtomicInteger();
    /**
     * A concurrent map because serve can run on the test thread while the handler threads read
     * from it.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Two threads allow two requests to be answered at once. close shuts the pool down itself,
        // because stopping an HttpServer leaves a custom executor running.
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.createContext("/", exchange -> {
            // Counted before the lookup, so requests answered with 404 count too.
            hits.incrementAndGet();
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body for a 404; for a 200, the exact length is declared
            // before writing.
            exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String serve(String path, byte[] body) {
        // A later call with the same path replaces the earlier body.
        bodies.put(path, body);
        return url(path);
    }

    public String url(String path) {
        // The port is the one the system chose for port 0 when the server was created.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void awaitOnMain(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first lets posted main-thread work run before each check. The deadline is
            // tested after the condition, so a condition met on the last idle still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
