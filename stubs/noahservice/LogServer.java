// Stand-in for the Noah ad service's log server (WA stats and session logs): a loopback HTTP server that takes
// the POSTed log files (gzip bodies), keeps each one unzipped with its path and query, and answers "retcode=0".
package noahservice;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import loopback.LoopbackServer;

public class LogServer extends LoopbackServer {
    // Each received log: {path, query, body}.
    public final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();

    // Starts on 127.0.0.1 and returns the base URL (http://127.0.0.1:port).
    public String start() throws IOException {
        return listen();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        received.add(new String[]{exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                read(in)});
        answer(exchange, 200, null, "retcode=0".getBytes(StandardCharsets.UTF_8));
    }
}
