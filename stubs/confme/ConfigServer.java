// Stand-in for the box framework's server on the confme host ("http://confme." + AppConfigManager.getBaseUrl()):
// a loopback HTTP server that a run reaches as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), serving each
// request by its path. Its answers are {"code":1,"data":<AES of the JSON>} with the app's AES setting (AES/ECB/PKCS5,
// Base64), the key the run gives it:
// - GET /app_config: the control flags the run set (putFlag);
// - GET /app_update?version_code=..: the version the run published (publishVersion), or none;
// - GET /identity_a/n: {"need_verify"}: true until a real-name check passed (needVerify);
// - POST /identity_a/v {"data":AES({"idNumber","name"})}: code 1 when the name and id are an identity the run
//   registered (registerIdentity), then need_verify turns false; else code 0.
// Any other path gets 404. The path and body of every request are kept in requests.
package confme;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import loopback.LoopbackServer;

public class ConfigServer extends LoopbackServer {
    /** Path (with query) and body of every request received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    /** What /identity_a/n answers; a passed check sets it false. */
    public volatile boolean needVerify = true;
    private final String aesKey;
    private final JSONObject flags = new JSONObject();
    private final Map<String, String> identities = new ConcurrentHashMap<String, String>();
    private volatile JSONObject latestVersion;

    public ConfigServer(String aesKey) {
        this.aesKey = aesKey;
    }

    public void putFlag(String name, boolean on) {
        synchronized (flags) {
            flags.put(name, on);
        }
    }

    public void registerIdentity(String name, String idNumber) {
        identities.put(name, idNumber);
    }

    public void publishVersion(int versionCode, String versionName, String url, String content) {
        JSONObject version = new JSONObject();
        version.put("version_code", versionCode);
        version.put("version_name", versionName);
        version.put("url", url);
        version.put("content", content);
        latestVersion = version;
    }

    // Starts on 127.0.0.1 and returns the port to set as http.proxyPort.
    public int start() throws IOException {
        listen();
        return port();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        requests.add(path + (query == null ? "" : "?" + query) + " " + body);
        JSONObject data = null;
        int code = 1;
        try {
            if (path.equals("/app_config")) {
                synchronized (flags) {
                    data = new JSONObject(flags);
                }
            } else if (path.equals("/app_update")) {
                data = latestVersion != null ? latestVersion : new JSONObject();
            } else if (path.equals("/identity_a/n")) {
                data = new JSONObject();
                data.put("need_verify", needVerify);
            } else if (path.equals("/identity_a/v")) {
                JSONObject identity = JSONObject.parseObject(
                        decrypt(JSONObject.parseObject(body).getString("data")));
                String idNumber = identities.get(identity.getString("name"));
                if (idNumber != null && idNumber.equals(identity.getString("idNumber"))) {
                    needVerify = false;
                } else {
                    code = 0;
                }
                data = new JSONObject();
            }
        } catch (Exception e) {
            code = 0;
            data = new JSONObject();
        }
        if (data == null) {
            answer(exchange, 404, null, new byte[0]);
            return;
        }
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", code == 1 ? "ok" : "refused");
        try {
            answer.put("data", encrypt(data.toJSONString()));
        } catch (Exception e) {
            throw new IOException(e);
        }
        answer(exchange, 200, "application/json;charset=utf-8",
                answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
