/*
 * Supplies a request's slot config before loading. A configured, unexpired slot answers at once on
 * the caller's thread. Otherwise a background download runs, and the callback fires on that worker
 * thread. The download tries the primary URL and then the backup, skipping empty ones, and stops
 * at the first response it stores. Success is judged by whether the store holds the slot
 * afterwards, so an older stored config still answers when both URLs fail. preload and
 * fetchAppConfig run the same download without a callback.
 */
package com.elravo.sdk.business.engine;

import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpRequestClient;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.RequestError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Stage 2 of a load: the mediation config of the slot, from the config server when the stored one is missing or
 * expired (its config_url, then config_url_bk). A stored config is used when the server cannot be reached.
 */
public class ConfigFetcher {

    private static final String TAG = "Noah-Config";
    /**
     * Applied to both connecting and reading each config request.
     */
    private static final long TIMEOUT = 10000L;

    public interface ConfigCallback {
        void onConfigFetched(AdRequest request, String shellConfigId, String siteConfig);

        void onConfigFailed(AdRequest request, String errorMsg);
    }

    private final ConfigCallback callback;

    public ConfigFetcher(ConfigCallback callback) {
        this.callback = callback;
    }

    public void fetchConfig(final AdRequest request) {
        final ConfigStore store = request.getAdContext().getServerConfig();
        final String slotKey = request.getSlotKey();
        // This fast path answers before fetchConfig returns, so callers must be ready to get the
        // callback either synchronously or later.
        if (store.isSlotConfigured(slotKey) && !store.isSlotExpired(slotKey)) {
            // The app key is passed as the shellConfigId, and the mediations are passed as their
            // String.valueOf text.
            callback.onConfigFetched(request, request.getAppKey(), String.valueOf(store.getMediations(slotKey)));
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String error = download(request.getAdContext(), slotKey);
                // Checked after the download whether or not it succeeded, so a stale stored config
                // still lets the load go on.
                if (store.isSlotConfigured(slotKey)) {
                    callback.onConfigFetched(request, request.getAppKey(), String.valueOf(store.getMediations(slotKey)));
                } else {
                    // With no stored config, the reason is the last URL's error message. If no URL
                    // was tried or the failure had no message, a slot-not-configured message is
                    // used instead.
                    callback.onConfigFailed(request, error != null ? error : "slot not configured: " + slotKey);
                }
            }
        });
    }

    /**
     * Refreshes an expired config of the request's slot, without loading.
     */
    public void preload(final AdRequest request) {
        final ConfigStore store = request.getAdContext().getServerConfig();
        // A slot whose config has not expired causes no network call.
        if (!store.isSlotExpired(request.getSlotKey())) {
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                download(request.getAdContext(), request.getSlotKey());
            }
        });
    }

    /**
     * Fetches the config of all the app's slots, at init.
     */
    public static void fetchAppConfig(final NoahAdContext context) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // An empty slot key asks the server for the config of every slot of the app at
                // once.
                download(context, "");
            }
        });
    }

    /**
     * Downloads the config (of one slot, or of every slot for an empty key) and stores it.
     *
     * @return null when stored, else why not
     */
    static String download(NoahAdContext context, String slotKey) {
        ConfigStore store = context.getServerConfig();
        String error = null;
        // Primary first, then backup. An empty URL is skipped, so when both are empty no request
        // is made and the result stays null.
        for (boolean backup : new boolean[]{false, true}) {
            String url = store.getConfigUrl(backup);
            if (StringUtil.isEmpty(url)) {
                continue;
            }
            try {
                JSONObject json = request(url, context.getAppKey(), slotKey);
                store(store, slotKey, json);
                // The first response that is stored ends the loop, so the backup is only tried
                // after the primary fails.
                return null;
            } catch (RequestError | IOException | JSONException e) {
                // Only the last failure's message is kept, so when both URLs fail the backup's
                // error is returned.
                error = e.getMessage();
                RunLog.e(TAG, "fetch config from %s failed: %s", url, error);
            }
        }
        return error;
    }

    private static JSONObject request(String url, String appKey, String slotKey)
            throws RequestError, IOException, JSONException {
        // Appends with & when the URL already has a query, else with ?. Both values are
        // URL-encoded as UTF-8, so an empty slot key is sent as slot_key= with nothing after it.
        String fullUrl = url + (url.contains("?") ? "&" : "?") + "app_key=" + URLEncoder.encode(appKey, "UTF-8")
                + "&slot_key=" + URLEncoder.encode(slotKey, "UTF-8");
        HttpRequest request = HttpRequest.builder().get().url(fullUrl).connectTimeout(TIMEOUT).readTimeout(TIMEOUT).build();
        HttpResponse response = new HttpRequestClient().newCall(request).execute();
        // An unsuccessful status becomes an IOException that carries the code, so it moves on to
        // the backup URL just as a network failure does.
        if (!response.isSuccessful()) {
            throw new IOException("http " + response.getCode());
        }
        return new JSONObject(response.getBody().string());
    }

    private static void store(ConfigStore store, String slotKey, JSONObject json) {
        if (StringUtil.isNotEmpty(slotKey)) {
            store.updateConfigs(slotKey, json);
            return;
        }
        JSONArray slots = json.optJSONArray("slot_configs");
        // An app-wide response without a slot_configs list is stored under the empty key.
        if (slots == null || slots.length() == 0) {
            store.updateConfigs("", json);
            return;
        }
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.optJSONObject(i);
            if (slot != null && StringUtil.isNotEmpty(slot.optString("slot_key"))) {
                // Each listed slot with a non-empty slot_key gets the whole response, not just its
                // own entry: a list of three slots stores the same JSON three times. Entries
                // without a key are skipped.
                store.updateConfigs(slot.optString("slot_key"), json);
            }
        }
    }
}
