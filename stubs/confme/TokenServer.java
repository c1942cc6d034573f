// Stand-in for the report SDK's token server ("confme", ApiClient's base URL): a loopback HTTP server that answers
// POST /ali_t with the token data it was given ({"code":1,"data":...}; 503 when it has none) and POST /ali_t_report
// with {"code":1}, keeping the body of every request it gets.
package confme;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TokenServer {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final String tokenData;
    private HttpServer server;

    public TokenServer(String tokenData) {
        this.tokenData = tokenData;
    }

    // Starts on 127.0.0.1 and returns the base URL to point ApiClient at.
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().getPath() + " " + read(exchange.getRequestBody()));
                String path = exchange.getRequestURI().getPath();
                String answer = null;
                try {
                    if (path.equals("/ali_t") && tokenData != null) {
                        answer = new JSONObject().put("code", 1).put("data", tokenData).toString();
                    } else if (path.equals("/ali_t_report")) {
                        answer = new JSONObject().put("code", 1).toString();
                    }
                } catch (Exception ignored) {
                }
                byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(answer == null ? 503 : 200, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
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
