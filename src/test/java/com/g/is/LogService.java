package com.g.is;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The report engine's log service on 127.0.0.1 (Urls.SLS_ENDPOINT points at it once started): it keeps each request
 * and answers it with the status a test sets.
 */
public final class LogService {
    /** Each request: {path, body, x-acs-security-token}. */
    public final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
    public volatile int status = 200;
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(new String[]{exchange.getRequestURI().getPath(), read(exchange.getRequestBody()),
                        exchange.getRequestHeaders().getFirst("x-acs-security-token")});
                exchange.sendResponseHeaders(status, -1);
                exchange.close();
            }
        });
        server.start();
        Urls.SLS_ENDPOINT = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keeps a log token of an hour where the engine reads it (d_data), as a fetched one is kept. */
    public static void keepToken(Context context) throws Exception {
        JSONObject token = new JSONObject()
                .put("access_key_id", "key-1")
                .put("access_key_secret", "secret-1")
                .put("token", "token-1")
                .put("current_time", System.currentTimeMillis() / 1000)
                .put("token_expire_time", 3600);
        context.getSharedPreferences("d_data", Context.MODE_PRIVATE).edit()
                .putString("report_sdk_sls_config", token.toString()).commit();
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
