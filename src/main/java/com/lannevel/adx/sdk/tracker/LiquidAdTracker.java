/*
 * Sends tracking URLs from a bid, and error reports to the exchange, as asynchronous GETs whose
 * responses are ignored. Every public method ends in get, which builds the request, logs and drops
 * a URL that cannot be parsed, and enqueues the rest on one shared client. Failures are only
 * logged; they are never retried or returned to the caller.
 */
package com.lannevel.adx.sdk.tracker;

import android.net.Uri;

import com.lannevel.adx.sdk.ad.AdDispatcher;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a bid's tracking URLs (GET) for its events; errors go to the exchange's server.
 */
public final class LiquidAdTracker {
    private static final String TAG = "LiquidAdTracker";
    /**
     * One client serves every call, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void show(AdItem.Bid bid) {
        track(bid, "show");
    }

    public static void impress(AdItem.Bid bid) {
        track(bid, "impress");
    }

    public static void fill(AdItem.Bid bid) {
        track(bid, "fill");
    }

    public static void skip(AdItem.Bid bid) {
        track(bid, "skip");
    }

    public static void timeover(AdItem.Bid bid) {
        track(bid, "timeover");
    }

    public static void complete(AdItem.Bid bid) {
        track(bid, "complete");
    }

    public static void click(AdItem.Bid bid) {
        track(bid, "click");
    }

    /**
     * The exposure URLs, with the shown time in place of __DURATION__.
     */
    public static void exposure(AdItem.Bid bid, long durationMillis) {
        // A null bid, an event with no URLs or an empty list sends nothing.
        List<String> urls = bid == null ? null : bid.getTrack("exposure");
        // Every __DURATION__ in a URL is replaced, and a URL without it goes out unchanged: with
        // 3500 ms, "…&d=__DURATION__" becomes "…&d=3500".
        for (int i = 0; urls != null && i < urls.size(); i++) {
            get(urls.get(i).replace("__DURATION__", String.valueOf(durationMillis)));
        }
    }

    /**
     * Uri.Builder encodes the query values, so slot 42, code 3 and message "no fill" give
     * serverUrl + "/error?slot_id=42&code=3&msg=no%20fill".
     */
    public static void error(long slotId, int code, String message) {
        get(Uri.parse(AdDispatcher.serverUrl + "/error").buildUpon()
                .appendQueryParameter("slot_id", String.valueOf(slotId))
                .appendQueryParameter("code", String.valueOf(code))
                .appendQueryParameter("msg", message).build().toString());
    }

    private static void track(AdItem.Bid bid, String event) {
        List<String> urls = bid == null ? null : bid.getTrack(event);
        for (int i = 0; urls != null && i < urls.size(); i++) {
            get(urls.get(i));
        }
    }

    private static void get(final String url) {
        final Request request;
        try {
            // OkHttp throws IllegalArgumentException for a URL it cannot parse or that is not http
            // or https; catching it lets the remaining URLs in a caller's loop still go out.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            BLogger.e(TAG, "track skipped " + url + ": " + e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BLogger.e(TAG, "track failed " + url + ": " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response hands its connection back to the pool; the body is never
                // read.
                response.close();
            }
        });
    }
}
