// Stand-in for the download servers the Noah SDK fetches files from (the app stores' APK links of a subscribed app,
// the plugin CDN): a loopback HTTP server that answers a GET of a path the run put a file at with its bytes, and
// any other path with 404, keeping every path asked.
package noahservice;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import loopback.LoopbackServer;

public class DownloadServer extends LoopbackServer {
    public final List<String> requested = new CopyOnWriteArrayList<String>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

    // Starts on 127.0.0.1 and returns the base URL (http://127.0.0.1:port).
    public String start() throws IOException {
        return listen();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requested.add(path);
        byte[] body = files.get(path);
        if (body == null) {
            answer(exchange, 404, null, new byte[0]);
            return;
        }
        answer(exchange, 200, null, body);
    }

    public void putFile(String path, byte[] body) {
        files.put(path, body);
    }
}
