// Stand-in support for the loopback servers in stubs/ (huichuan.AdServer, liquidadx.AdServer, confme.ConfigServer and
// TokenServer, noahservice.ConfigServer, LogServer and DownloadServer): an HTTP server on 127.0.0.1 at a free port that
// hands every request to the stand-in's handle, with the reading of a request body and the writing of an answer that
// they share, and the ad servers' images (a plain PNG of one colour for each path under /img/).
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public abstract class LoopbackServer {
    private HttpServer server;

    /** Starts on 127.0.0.1 at a free port and returns the base URL (http://127.0.0.1:port). */
    protected String listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LoopbackServer.this.handle(exchange);
            }
        });
        server.start();
        return "http://127.0.0.1:" + port();
    }

    protected int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Answers a request. */
    protected abstract void handle(HttpExchange exchange) throws IOException;

    protected static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Answers with the status and the body (none when empty), of the content type when one is given. */
    protected static void answer(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Answers a GET of an image path (/img/...) with a 640 x 360 PNG of one colour, the path's own; false for others. */
    protected static boolean answerImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/img/")) {
            return false;
        }
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        int colour = 0x808080 | path.hashCode() & 0x7F7F7F;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        answer(exchange, 200, "image/png", png.toByteArray());
        return true;
    }
}
