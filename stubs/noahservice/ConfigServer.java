// Stand-in for the Noah ad service's config servers: a loopback HTTP server that answers GET /mediations
// (the mediation config server: {"api_ver","global_config","slot_configs"[,"new_model"]}, with the config of the asked
// slot_key, or of every slot the run set up when slot_key is empty, and the model config the run set) and GET /realtime (the real-time config server:
// {"code":0,"msg":"OK","data":...} with the real-time data the run set), keeping the query of every request.
package noahservice;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import loopback.LoopbackServer;

public class ConfigServer extends LoopbackServer {
    public final List<String> mediationQueries = new CopyOnWriteArrayList<String>();
    public final List<String> realTimeQueries = new CopyOnWriteArrayList<String>();
    private final Map<String, JSONObject> slots = new LinkedHashMap<String, JSONObject>();
    private final JSONObject globalConfig = new JSONObject();
    private volatile JSONObject realTimeData;
    private JSONObject newModel;

    // Starts on 127.0.0.1 and returns the base URL (http://127.0.0.1:port).
    public String start() throws IOException {
        return listen();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.equals("/mediations")) {
            mediationQueries.add(query == null ? "" : query);
            answer(exchange, mediations(param(query, "slot_key")));
        } else if (path.equals("/realtime")) {
            realTimeQueries.add(query == null ? "" : query);
            JSONObject body = new JSONObject();
            try {
                body.put("code", 0).put("msg", "OK").put("data", realTimeData);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            answer(exchange, body.toString());
        } else {
            answer(exchange, 404, null, new byte[0]);
        }
    }

    public synchronized void putSlot(JSONObject slotConfig) {
        slots.put(slotConfig.optString("slot_key"), slotConfig);
    }

    public synchronized void putGlobal(String key, Object value) throws JSONException {
        globalConfig.put(key, value);
    }

    public synchronized void setNewModel(JSONObject model) {
        newModel = model;
    }

    public void setRealTimeData(JSONObject data) {
        realTimeData = data;
    }

    private synchronized String mediations(String slotKey) throws IOException {
        JSONArray slotConfigs = new JSONArray();
        for (Map.Entry<String, JSONObject> slot : slots.entrySet()) {
            if (slotKey == null || slotKey.isEmpty() || slotKey.equals(slot.getKey())) {
                slotConfigs.put(slot.getValue());
            }
        }
        try {
            return new JSONObject().put("api_ver", "2.0").put("global_config", globalConfig)
                    .put("slot_configs", slotConfigs).putOpt("new_model", newModel).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        answer(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
