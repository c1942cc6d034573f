// Stand-in for the ad server of the app's own ad exchange (com.lannevel.adx, "Liquid"): a loopback HTTP server.
// GET /config and /slot_config answer the ad settings and the unit-slot settings the run set (404 without).
// A POST to /bid (the bid request's JSON: slot_id, ad_type, ad_count, ...) is answered with {"bids":[...]}: up to
// ad_count of the bids the run booked for the slot_id, each with its uuid, price, creative (title, text, images,
// logo, video) and tracking URLs by event on this server. GET /app_control?package_name=.. answers {"app_show":..}
// as the run set it for the package (false when not set). Any other GET (a tracking URL, an image) is kept and
// answered 200, an image (/img/...) with a plain PNG (LoopbackServer.answerImage). With answerBids a run makes the
// bid requests that follow get another status and body.
package liquidadx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import loopback.LoopbackServer;

public class AdServer extends LoopbackServer {
    /** Bodies of the bid requests received, in order. */
    public final List<String> bidRequests = new CopyOnWriteArrayList<String>();
    /** Path and query of every other GET received, in order. */
    public final List<String> tracked = new CopyOnWriteArrayList<String>();
    private final Map<Long, List<JSONObject>> booked = new ConcurrentHashMap<Long, List<JSONObject>>();
    private final Map<String, Boolean> appShow = new ConcurrentHashMap<String, Boolean>();
    private final AtomicInteger bids = new AtomicInteger();
    private volatile String config;
    private volatile String slotConfig;
    private volatile int bidStatus;
    private volatile String bidBody;
    private String baseUrl;

    public void setConfig(String config) {
        this.config = config;
    }

    public void setSlotConfig(String slotConfig) {
        this.slotConfig = slotConfig;
    }

    public void setAppShow(String packageName, boolean show) {
        appShow.put(packageName, show);
    }

    // Books a bid for a slot: an own ad (ad_system "ownflow") whose click opens its landing page on this server.
    // The bid is returned for the run to change or add fields (action 5 and a click_url for an app ad, ...).
    public JSONObject addAd(long slotId, String title, String cpm) {
        String id = "ad" + bids.incrementAndGet();
        String track = baseUrl + "/track/%s?uuid=uuid-" + id;
        JSONObject asset = new JSONObject();
        asset.put("creative_type", 2);
        asset.put("title", title);
        asset.put("data", title + " description");
        asset.put("img", image("/img/" + id + ".png"));
        asset.put("img3", image("/img/" + id + "-2.png"));
        asset.put("img4", image("/img/" + id + "-3.png"));
        asset.put("pic_loc_opt", 1);
        asset.put("duration", 15.0);
        asset.put("logo_url", baseUrl + "/img/" + id + "-logo.png");
        asset.put("video_url", baseUrl + "/video/" + id + ".mp4");
        JSONObject admnative = new JSONObject();
        admnative.put("ad_id", id);
        admnative.put("assets", new JSONArray().fluentAdd(asset));
        JSONObject trackUrls = new JSONObject();
        for (String event : new String[]{"show", "impress", "fill", "skip", "timeover", "complete", "click"}) {
            trackUrls.put(event, new JSONArray().fluentAdd(String.format(track, event)));
        }
        String exposure = String.format(track, "exposure") + "&duration=__DURATION__";
        trackUrls.put("exposure", new JSONArray().fluentAdd(exposure));
        JSONObject bid = new JSONObject();
        bid.put("uuid", "uuid-" + id);
        bid.put("slot_id", slotId);
        bid.put("cpm", cpm);
        bid.put("action", 3);
        bid.put("ad_system", "ownflow");
        bid.put("extra_info", "{\"ad_id\":\"" + id + "\"}");
        bid.put("orientation", 1);
        bid.put("click_url", baseUrl + "/landing/" + id);
        bid.put("track", trackUrls);
        bid.put("admnative", admnative);
        List<JSONObject> slotBids = booked.get(slotId);
        if (slotBids == null) {
            slotBids = new CopyOnWriteArrayList<JSONObject>();
            booked.put(slotId, slotBids);
        }
        slotBids.add(bid);
        return bid;
    }

    // Makes the bid requests that follow get this status and body (null: the booked bids again).
    public void answerBids(int status, String body) {
        bidStatus = status;
        bidBody = body;
    }

    // Starts on 127.0.0.1 and returns the base URL to point the exchange's client at.
    public String start() throws IOException {
        baseUrl = listen();
        return baseUrl;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer = "ok";
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = read(exchange.getRequestBody());
            bidRequests.add(body);
            if (bidBody != null) {
                status = bidStatus;
                answer = bidBody;
            } else {
                answer = answer(JSON.parseObject(body)).toJSONString();
            }
        } else if (path.equals("/config") || path.equals("/slot_config")) {
            answer = path.equals("/config") ? config : slotConfig;
            status = answer == null ? 404 : 200;
        } else if (path.equals("/app_control")) {
            String query = exchange.getRequestURI().getQuery();
            Boolean show = appShow.get(query.substring(query.indexOf('=') + 1));
            answer = new JSONObject().fluentPut("app_show", show != null && show).toJSONString();
        } else {
            tracked.add(exchange.getRequestURI().toString());
            if (answerImage(exchange)) {
                return;
            }
        }
        answer(exchange, status, "application/json; charset=utf-8",
                answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(JSONObject request) {
        JSONArray answerBids = new JSONArray();
        List<JSONObject> slotBids = booked.get(request.getLongValue("slot_id"));
        int count = Math.max(request.getIntValue("ad_count"), 1);
        for (int i = 0; slotBids != null && i < slotBids.size() && i < count; i++) {
            answerBids.add(slotBids.get(i));
        }
        return new JSONObject().fluentPut("bids", answerBids);
    }

    private JSONObject image(String path) {
        return new JSONObject().fluentPut("url", baseUrl + path);
    }
}
