package com.g.is;

import android.content.Context;

import com.elravo.api.NoahTestEnv;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

import confme.TokenServer;

/**
 * The report engine's log service on 127.0.0.1 (Urls.SLS_ENDPOINT points at it once started): it keeps each request
 * and answers it with the status a test sets. The engine fetches its log token from the token server stand-in
 * (startTokenServer).
 */
public final class LogService {
    /** The security token the token server serves. */
    public static final String TOKEN = "token-1";
    /**
     * Static, started once and never stopped: every test in the JVM shares this token server.
     */
    private static TokenServer tokenServer;
    /** Each request: {path, body, x-acs-security-token}. */
    public final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
    /**
     * Volatile because a test changes it on its own thread while the server's handler thread reads
     * it for each reply.
     */
    public volatile int status = 200;
    private HttpServer server;

    public void start() throws IOException {
        // Port 0 lets the system pick a free port. The real port is read back when the endpoint is
        // published.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Recorded before the reply is sent, so a request is in the queue by the time the
                // engine sees its answer. The header entry is null when the header is absent.
                received.add(new String[]{exchange.getRequestURI().getPath(), read(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("x-acs-security-token")});
                // -1 sends the status with no response body.
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        // Published only after start(), so the engine is never pointed at a server that is not
        // accepting yet.
        Urls.SLS_ENDPOINT = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the report SDK's token server stand-in, serving the log token TOKEN (key key-1, secret secret-1), and
     * points ApiClient at it (Urls.Domain.CONFME_URL): once per JVM, as ApiClient reads its base URL once.
     */
    public static void startTokenServer() throws IOException {
        // The null check keeps it to one server per JVM, since ApiClient keeps the base URL it
        // first reads.
        if (tokenServer == null) {
            tokenServer = new TokenServer("key-1", "secret-1", TOKEN);
            Urls.Domain.CONFME_URL = tokenServer.start();
        }
    }

    /** Waits (NoahTestEnv.awaitTrue) until the engine kept the token it fetched where it reads it (d_data). */
    public static void awaitToken(final Context context) throws Exception {
        NoahTestEnv.awaitTrue(new Callable<Boolean>() {
            public Boolean call() {
                return context.getSharedPreferences("d_data", Context.MODE_PRIVATE).contains("report_sdk_sls_config");
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until end of stream, then decodes the whole body as UTF-8.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
