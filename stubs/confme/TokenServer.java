// Stand-in for the report SDK's token server ("confme", ApiClient's base URL): a loopback HTTP server that answers
// POST /ali_t with the token data it was given ({"code":1,"data":...}; 503 when it has none) and POST /ali_t_report
// with {"code":1}, keeping the body of every request it gets.
package confme;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import loopback.LoopbackServer;

public class TokenServer extends LoopbackServer {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final String tokenData;

    public TokenServer(String tokenData) {
        this.tokenData = tokenData;
    }

    // Starts on 127.0.0.1 and returns the base URL to point ApiClient at.
    public String start() throws IOException {
        return listen();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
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
        answer(exchange, answer == null ? 503 : 200, null,
                answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
    }
}
