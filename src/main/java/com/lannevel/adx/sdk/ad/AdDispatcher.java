/*
 * Builds each bid request from the slot's JSON plus the ad type, count, dev mode, device, package
 * and user. It posts the request with OkHttp and parses the answer into an AdItem. The result is
 * wrapped in the ad type's Draw* class. Settings answers are parsed, then stored in shared
 * preferences and on AdManagerImpl. Loaded reward video ads wait in a map keyed by uuid until
 * RewardVideoActivity takes them out. Every answer goes through call, which moves it to the main
 * thread.
 */
package com.lannevel.adx.sdk.ad;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.AppControlListener;
import com.lannevel.adx.sdk.ConfigBackListener;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.base.AdConfig;
import com.lannevel.adx.sdk.base.AdUnitSlotConfig;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.draw.DrawFeedAd;
import com.lannevel.adx.sdk.draw.DrawRewardVideoAd;
import com.lannevel.adx.sdk.draw.DrawSplashAd;
import com.lannevel.adx.sdk.draw.DrawVideoAd;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.manager.AdManagerImpl;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The exchange's HTTP client: bid requests for a slot (POST /bid), the ad settings (GET /config), the unit-slot
 * settings (GET /slot_config) and the app control (GET /app_control). Listeners are called on the main thread.
 */
public final class AdDispatcher {
    /**
     * The answer had no bids; with backup allowed, it also had no backup list.
     */
    public static final int ERROR_NO_BID = 60001;
    /**
     * The request failed, its body could not be read, or the status was not 2xx; the message is
     * the exception's or "HTTP <code>".
     */
    public static final int ERROR_HTTP = 60002;
    /**
     * The answer did not parse into an AdItem.
     */
    public static final int ERROR_ANSWER = 60003;
    private static final String TAG = "AdDispatcher";

    /** The exchange's ad server. */
    public static String serverUrl = "https://adx.lannevel.example";
    /**
     * Sent as "dev_mode" with every bid request.
     */
    public static boolean devMode;

    /**
     * One OkHttp client for all requests; enqueue runs its callbacks off the main thread.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Moves each answer and failure onto the main thread before an Answer sees it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Filled by loadRewardVideoAd and emptied one entry at a time by takeRewardVideoAd. It is
     * concurrent because the map is shared between the load callback and whatever thread shows the
     * ad.
     */
    private static final Map<String, DrawRewardVideoAd> rewardVideoAds = new ConcurrentHashMap<>();

    /**
     * Gets an AdItem only after post has checked it holds bids, or a backup list when backup is
     * allowed.
     */
    private interface BidCallback {
        void onBids(AdItem item);

        void onError(int code, String message);
    }

    public static void loadFeedAd(LiquidAdSlot slot, AdConfig config, final LiquidFeedAd.FeedAdListener listener) {
        // With no settings one ad is asked for; otherwise the slot's fetch count from AdConfig is
        // used.
        int count = config == null ? 1 : config.getAdFetchCount(slot.getSlotId());
        post(slot.toJson(), "feed", count, false, new BidCallback() {
            @Override
            public void onBids(AdItem item) {
                List<LiquidFeedAd> ads = new ArrayList<>();
                for (AdItem.Bid bid : item.getBids()) {
                    ads.add(new DrawFeedAd(bid));
                }
                listener.onLoad(ads);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public static void loadSplashAd(LiquidAdSlot slot, AdConfig config, final LiquidSplashAd.SplashAdListener listener,
                                    final long slotWaitTime) {
        // Backup is false here, so post only calls onBids when the list of bids is non-empty, and
        // get(0) cannot fail.
        post(slot.toJson(), "splash", 1, false, new BidCallback() {
            @Override
            public void onBids(AdItem item) {
                AdItem.Bid bid = item.getBids().get(0);
                // The caller's wait time travels with the bid into DrawSplashAd.
                bid.setSlotWaitTime(slotWaitTime);
                listener.onLoad(new DrawSplashAd(bid));
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public static void loadRewardVideoAd(LiquidAdSlot slot, AdConfig config,
                                         final LiquidRewardVideoAd.RewardVideoAdListener listener, boolean isCache) {
        JSONObject request = slot.toJson();
        // Added to the slot JSON before post adds the shared fields.
        request.put("is_cache", isCache);
        // Backup true: an answer with only a backup list still counts as a load.
        post(request, "reward", 1, true, new BidCallback() {
            @Override
            public void onBids(AdItem item) {
                DrawRewardVideoAd ad = new DrawRewardVideoAd();
                // The bid is null when the answer held only a backup list.
                ad.bid = item.getBids() == null || item.getBids().isEmpty() ? null : item.getBids().get(0);
                ad.backupList = item.getBackupList();
                // An ad without a uuid is handed to the listener but not stored, so
                // showRewardVideo cannot find it by uuid.
                if (ad.getUuid() != null) {
                    rewardVideoAds.put(ad.getUuid(), ad);
                }
                listener.onLoad(ad);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public static void loadDrawVideoAd(LiquidAdSlot slot, AdConfig config,
                                       final LiquidDrawVideoAd.DrawVideoAdListener listener) {
        int count = config == null ? 1 : config.getAdFetchCount(slot.getSlotId());
        post(slot.toJson(), "draw", count, false, new BidCallback() {
            @Override
            public void onBids(AdItem item) {
                List<LiquidDrawVideoAd> ads = new ArrayList<>();
                for (AdItem.Bid bid : item.getBids()) {
                    ads.add(new DrawVideoAd(bid));
                }
                listener.onLoad(ads);
            }

            @Override
            public void onError(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    /**
     * Opens the reward video page for a loaded reward video ad.
     */
    public static void showRewardVideo(Activity activity, int orientation, String uuid, boolean showSkip) {
        // RewardVideoActivity reads these three extras. An orientation of 2 means landscape; any
        // other value means portrait.
        Intent intent = new Intent(activity, RewardVideoActivity.class);
        intent.putExtra("uuid", uuid);
        intent.putExtra("orientation", orientation);
        intent.putExtra("showSkip", showSkip);
        activity.startActivity(intent);
    }

    /**
     * The loaded reward video ad of the uuid, taken out of the loaded ones.
     */
    static DrawRewardVideoAd takeRewardVideoAd(String uuid) {
        // remove makes each loaded ad showable once. A second take of the same uuid, or a null
        // uuid, gives null.
        return uuid == null ? null : rewardVideoAds.remove(uuid);
    }

    /**
     * Fetches the ad settings into "liquid_ad_config" and the manager.
     */
    public static void uploadConfig(final ConfigBackListener listener) {
        get("/config", new Answer() {
            @Override
            public void onAnswer(String body) {
                // A null config means the body did not hold usable settings; nothing is stored
                // then, and the listener hears false.
                AdConfig config = AdConfig.instance(body);
                if (config != null) {
                    SharedPreferencesHelper preferences =
                            SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext());
                    // The raw body is kept so the settings can be rebuilt from preferences, and
                    // "ad_config_callback" records that an answer came.
                    preferences.putString("liquid_ad_config", body);
                    preferences.putString("ad_config_callback", "true");
                    AdManagerImpl.getInstance().adConfig = config;
                } else {
                    BLogger.e(TAG, "config answer without settings: " + body);
                }
                if (listener != null) {
                    listener.onConfigBack(config != null);
                }
            }

            @Override
            public void onFailed(String message) {
                BLogger.e(TAG, "config: " + message);
                if (listener != null) {
                    listener.onConfigBack(false);
                }
            }
        });
    }

    /**
     * Fetches the unit-slot settings into "liquid_ad_unit_config" and the manager.
     */
    public static void loadSlotConfig() {
        get("/slot_config", new Answer() {
            @Override
            public void onAnswer(String body) {
                // Only a body that parses into unit-slot settings is stored and applied; on
                // failure nothing changes.
                AdUnitSlotConfig config = AdUnitSlotConfig.instance(body);
                if (config != null) {
                    SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext())
                            .putString("liquid_ad_unit_config", body);
                    AdManagerImpl.getInstance().adUnitConfig = config;
                }
            }

            @Override
            public void onFailed(String message) {
                BLogger.e(TAG, "slot config: " + message);
            }
        });
    }

    /**
     * Asks whether the own app of the package may be shown.
     */
    public static void loadAppControl(String packageName, final AppControlListener listener) {
        get("/app_control?package_name=" + Uri.encode(packageName), new Answer() {
            @Override
            public void onAnswer(String body) {
                // A body that does not parse leaves answer null and ends in onFailed.
                JSONObject answer = null;
                try {
                    answer = JSON.parseObject(body);
                } catch (Exception e) {
                    BLogger.e(TAG, "app control answer: " + e.getMessage());
                }
                // A missing "app_show" key is a failure, not a false. For example, the body
                // {"app_show":false} gives onSuccess(false), while {} gives onFailed().
                if (answer == null || !answer.containsKey("app_show")) {
                    listener.onFailed();
                } else {
                    listener.onSuccess(answer.getBooleanValue("app_show"));
                }
            }

            @Override
            public void onFailed(String message) {
                listener.onFailed();
            }
        });
    }

    // Posts the bid request; an answer without bids (nor, when it may hold one, a backup list) is no bid.
    private static void post(JSONObject request, String adType, int count, final boolean backup,
                             final BidCallback callback) {
        // These keys are set after the slot's own, so they override any slot value of the same
        // name.
        request.put("ad_type", adType);
        request.put("ad_count", count);
        request.put("dev_mode", devMode);
        request.put("device_id", AdTool.getAdTool().getDeviceId());
        request.put("package_name", GlobalConfig.getPackName(AdTool.getAdTool().getContext()));
        request.put("user", AdManagerImpl.getInstance().getUserInfo().toJson());
        // This two-argument form of RequestBody.create takes the media type first.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"),
                request.toJSONString());
        call(new Request.Builder().url(serverUrl + "/bid").post(body).build(), new Answer() {
            @Override
            public void onAnswer(String text) {
                AdItem item;
                try {
                    // The feature lets fastjson fill AdItem's non-public fields; a parse exception
                    // becomes ERROR_ANSWER.
                    item = JSON.parseObject(text, AdItem.class, Feature.SupportNonPublicField);
                } catch (Exception e) {
                    callback.onError(ERROR_ANSWER, "malformed answer: " + e.getMessage());
                    return;
                }
                // With no backup allowed, an answer of {"bids":[]} is no bid. With backup allowed,
                // the same empty bids plus a non-empty backup list reach onBids, and a missing
                // backup list is still no bid.
                if (item == null) {
                    callback.onError(ERROR_ANSWER, "malformed answer: " + text);
                } else if ((item.getBids() == null || item.getBids().isEmpty())
                        && (!backup || item.getBackupList() == null || item.getBackupList().isEmpty())) {
                    callback.onError(ERROR_NO_BID, "no bid");
                } else {
                    callback.onBids(item);
                }
            }

            @Override
            public void onFailed(String message) {
                callback.onError(ERROR_HTTP, message);
            }
        });
    }

    /**
     * Gets the body of a 2xx answer, or a failure message; both calls arrive on the main thread.
     */
    private interface Answer {
        void onAnswer(String body);

        void onFailed(String message);
    }

    /**
     * A plain GET of a path on serverUrl; callers put any query string in the path.
     */
    private static void get(String path, Answer answer) {
        call(new Request.Builder().url(serverUrl + path).build(), answer);
    }

    // Hands the body of a successful answer, or why there is none, to the main thread.
    private static void call(Request request, final Answer answer) {
        // enqueue runs the request off the calling thread, and OkHttp calls this Callback on one
        // of its own threads.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null exception message into "null", so onFailed
                        // never gets null.
                        answer.onFailed(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body;
                try {
                    // The body is read here, off the main thread; a missing body becomes the empty
                    // string.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // A failed read goes the same way as a failed request, to onFailed on the main
                    // thread. The finally block still closes the response.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Integer division keeps only the hundreds: 204 gives 2 and reaches
                        // onAnswer, even with an empty body; 304 gives 3 and becomes "HTTP 304".
                        if (code / 100 == 2) {
                            answer.onAnswer(body);
                        } else {
                            answer.onFailed("HTTP " + code);
                        }
                    }
                });
            }
        });
    }
}
