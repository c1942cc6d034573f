// Stand-in for the Huichuan ad server (the Noah SDK's own ad network): a loopback HTTP server. A POST of a bid
// request (JSON, the fields com.elravo.adn.huichuan.data.BidRequest writes) is answered with {"sid","slot_ad"}: for
// each ad_pos_info, up to req_cnt of the ads booked for its slot_id (each with a video; of style 1 and a tab action
// unless booked otherwise), each with its show, click, render-fail, video-play and win-notice tracking URLs on this
// server. A GET of /mock?slot_id=..&req_cnt=.. (the ad network's one-API mock that the SDK's debug settings point at)
// gets the same answer for that slot; any other GET (a tracking URL) is kept and answered 200, an image path's (/img/...)
// with a plain PNG (LoopbackServer.answerImage). The ads are booked by the run with addAd; with answerBids a run makes
// the bid requests that follow get another status and body, late.
package huichuan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import loopback.LoopbackServer;

public class AdServer extends LoopbackServer {
    /** Bodies of the bid requests received, in order. */
    public final List<String> bidRequests = new CopyOnWriteArrayList<String>();
    /** Path and query of every tracking URL received, in order. */
    public final List<String> tracked = new CopyOnWriteArrayList<String>();
    private final Map<String, List<JSONObject>> booked = new ConcurrentHashMap<String, List<JSONObject>>();
    private final AtomicInteger sessions = new AtomicInteger();
    private volatile int bidStatus;
    private volatile String bidBody;
    private volatile long bidDelayMillis;
    private String baseUrl;

    // Books an ad for a slot: its title, image and price (dsp_bid_price, in cents).
    public void addAd(String slotId, String title, String imageUrl, int price) {
        JSONObject content = new JSONObject();
        content.put("title", title);
        content.put("img_1", imageUrl);
        content.put("dsp_bid_price", String.valueOf(price));
        List<JSONObject> ads = booked.get(slotId);
        if (ads == null) {
            ads = new CopyOnWriteArrayList<JSONObject>();
            booked.put(slotId, ads);
        }
        ads.add(content);
    }

    // Books an ad with more ad_content fields (an app ad's app_name, version_name, privacy, ...). With "action_type"
    // among them the ad_action is of that type, with "style" the ad is of that style (a video style for a feed video
    // ad), and with "download_url" that URL follows the landing URL in turl.
    public void addAd(String slotId, String title, String imageUrl, int price, Map<String, String> fields) {
        addAd(slotId, title, imageUrl, price);
        List<JSONObject> ads = booked.get(slotId);
        ads.get(ads.size() - 1).putAll(fields);
    }

    // Makes the bid requests that follow get this status and body (null: the booked ads again) after the delay.
    public void answerBids(int status, String body, long delayMillis) {
        bidStatus = status;
        bidDelayMillis = delayMillis;
        bidBody = body;
    }

    // Starts on 127.0.0.1 and returns the base URL; bid requests go to <base>/bid.
    public String start() throws IOException {
        baseUrl = listen();
        return baseUrl;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String answer = "ok";
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = read(exchange.getRequestBody());
            bidRequests.add(body);
            if (bidBody != null) {
                pause(bidDelayMillis);
                status = bidStatus;
                answer = bidBody;
            } else {
                answer = answer(JSON.parseObject(body)).toJSONString();
            }
        } else if (exchange.getRequestURI().getPath().equals("/mock")) {
            answer = answer(mockRequest(exchange.getRequestURI().getRawQuery())).toJSONString();
        } else {
            tracked.add(exchange.getRequestURI().toString());
            if (answerImage(exchange)) {
                return;
            }
        }
        answer(exchange, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    // The bid request a mock query names: one slot and its count.
    private static JSONObject mockRequest(String query) throws IOException {
        JSONObject position = new JSONObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                position.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        JSONArray positions = new JSONArray();
        positions.add(position);
        JSONObject request = new JSONObject();
        request.put("ad_pos_info", positions);
        return request;
    }

    private JSONObject answer(JSONObject request) {
        String sid = "sid-" + sessions.incrementAndGet();
        JSONArray slotAds = new JSONArray();
        JSONArray positions = request.getJSONArray("ad_pos_info");
        for (int i = 0; positions != null && i < positions.size(); i++) {
            JSONObject position = positions.getJSONObject(i);
            String slotId = position.getString("slot_id");
            int count = position.getIntValue("req_cnt");
            List<JSONObject> ads = new ArrayList<JSONObject>();
            List<JSONObject> slotBooked = booked.get(slotId);
            for (int n = 0; slotBooked != null && n < slotBooked.size() && n < Math.max(count, 1); n++) {
                ads.add(ad(sid, slotId + "-" + n, slotBooked.get(n)));
            }
            JSONObject slotAd = new JSONObject();
            slotAd.put("slot_id", slotId);
            slotAd.put("ad", ads);
            slotAds.add(slotAd);
        }
        JSONObject response = new JSONObject();
        response.put("sid", sid);
        response.put("slot_ad", slotAds);
        return response;
    }

    private JSONObject ad(String sid, String adId, JSONObject content) {
        String track = baseUrl + "/track/%s?sid=" + sid + "&ad_id=" + adId;
        JSONObject ad = new JSONObject();
        ad.put("ad_id", adId);
        ad.put("style", content.containsKey("style") ? content.getString("style") : "1");
        JSONArray targetUrls = list(baseUrl + "/landing/" + adId);
        if (content.containsKey("download_url")) {
            targetUrls.add(content.getString("download_url"));
        }
        ad.put("turl", targetUrls);
        ad.put("vurl", list(String.format(track, "show")));
        ad.put("curl", list(String.format(track, "click")));
        ad.put("furl", String.format(track, "fail"));
        ad.put("video_play_url", String.format(track, "play"));
        ad.put("wnurl", String.format(track, "win") + "&auction=${AUCTION_ID}&price=${AUCTION_PRICE}");
        JSONObject action = new JSONObject();
        action.put("action_type", content.containsKey("action_type") ? content.getString("action_type") : "tab");
        ad.put("ad_action", action);
        JSONObject adContent = new JSONObject(content);
        adContent.put("1_video", baseUrl + "/video/" + adId + ".mp4");
        ad.put("ad_content", adContent);
        return ad;
    }

    private static JSONArray list(String url) {
        JSONArray array = new JSONArray();
        array.add(url);
        return array;
    }

    private static void pause(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
