// Stand-in for the download servers the Noah SDK fetches files from (the app stores' APK links of a subscribed app,
// the plugin CDN): a loopback HTTP server that answers a GET of a path the run put a file at with its bytes, and
// any other path with 404, keeping every path asked.
package noahservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadServer {
    public final List<String> requested = new CopyOnWriteArrayList<String>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private HttpServer server;

    // Starts on 127.0.0.1 and returns the base URL (http://127.0.0.1:port).
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requested.add(path);
                byte[] body = files.get(path);
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void putFile(String path, byte[] body) {
        files.put(path, body);
    }

    public void stop() {
        server.stop(0);
    }
}
