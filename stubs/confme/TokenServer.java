// Stand-in for the report SDK's token server ("confme", ApiClient's base URL): a loopback HTTP server. A request's body
// is {"data":<AES of a JSON>} in the report SDK's AES (reportencrypt.ShadowAesUtils, whose key it shares), gzipped when
// its Content-Encoding says so; it decrypts the data and keeps the path and the JSON of each request. POST /ali_t is
// answered {"code":1,"data":<AES of the credentials>}: the access key id, secret and security token it was given
// (access_key_id, access_key_secret, token), the current time (current_time, in seconds) and how long they hold
// (token_expire_time, an hour in seconds); 503 when it was given none. POST /ali_t_report is answered {"code":1}. Data
// it cannot decrypt gets {"code":0}.
package confme;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import loopback.LoopbackServer;
import reportencrypt.ShadowAesUtils;

public class TokenServer extends LoopbackServer {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String securityToken;

    public TokenServer(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    // Starts on 127.0.0.1 and returns the base URL to point ApiClient at.
    public String start() throws IOException {
        return listen();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = null;
        try {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            String data = decrypt(new JSONObject(read(body)).getString("data"));
            requests.add(path + " " + data);
            if (path.equals("/ali_t") && accessKeyId != null) {
                JSONObject credentials = new JSONObject()
                        .put("access_key_id", accessKeyId)
                        .put("access_key_secret", accessKeySecret)
                        .put("token", securityToken)
                        .put("current_time", System.currentTimeMillis() / 1000)
                        .put("token_expire_time", 3600);
                answer = new JSONObject().put("code", 1)
                        .put("data", encrypt(credentials.toString())).toString();
            } else if (path.equals("/ali_t_report")) {
                answer = new JSONObject().put("code", 1).toString();
            }
        } catch (Exception e) {
            answer = "{\"code\":0}";
        }
        answer(exchange, answer == null ? 503 : 200, null,
                answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
    }

    private static String encrypt(String text) throws Exception {
        return ShadowAesUtils.jniencrypt(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String decrypt(String text) throws Exception {
        return new String(ShadowAesUtils.jnidecrypt(text), StandardCharsets.UTF_8);
    }
}
