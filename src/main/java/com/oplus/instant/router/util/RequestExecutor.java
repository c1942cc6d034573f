/*
 * Sends preload or request actions to the quick-app platform by inserting a row through its
 * ContentProvider. The URL is parsed into a map, params are merged in, and the map is rebuilt into
 * the row's uri. Headers, extras and options are sent as JSON strings, together with a fresh
 * response URI. An observer is registered on that URI before the insert and is removed again if
 * the provider refuses. On refusal, and for a URL that does not parse, a non-null callback gets a
 * null answer at once.
 */
package com.oplus.instant.router.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.oplus.instant.router.callback.Callback;
import com.oplus.instant.router.observer.UriChangeObserver;
import com.oplus.instant.router.parser.UriParser;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

/**
 * Sends requests to the quick-app platform's ContentProvider. The platform answers at the request's
 * callback URI and notifies it; a {@link UriChangeObserver} then hands the answer to the callback.
 */
public class RequestExecutor {
    public static final String PLATFORM_PACKAGE = "com.oplus.instant.platform";
    public static final String AUTHORITY = PLATFORM_PACKAGE + ".router";
    private static final String TAG = "RequestExecutor";

    public static void preload(Context context, String url, Map<String, String> headers, Map<String, String> params,
                               Map<String, String> extras, Map<String, String> options, Callback callback) {
        execute(context, "preload", url, headers, params, extras, options, callback);
    }

    public static void request(Context context, String url, Map<String, String> headers, Map<String, String> params,
                               Map<String, String> extras, Map<String, String> options, Callback callback) {
        execute(context, "request", url, headers, params, extras, options, callback);
    }

    private static void execute(Context context, String action, String url, Map<String, String> headers,
                                Map<String, String> params, Map<String, String> extras, Map<String, String> options,
                                Callback callback) {
        Map<String, Object> request = UriParser.parseUri(url);
        // An empty map means the URL did not parse as a quick-app URL.
        if (request.isEmpty()) {
            Logger.error(TAG, "not a quick-app url: " + url);
            if (callback != null) {
                callback.onResponse(request, null);
            }
            return;
        }
        if (params != null) {
            // A param with the same key as a parsed field overwrites that field.
            request.putAll(params);
        }
        Uri target = Uri.parse(ApiSelector.selectUrl(context, "content://" + AUTHORITY + "/" + action,
                "content://" + AUTHORITY + "/v2/" + action));
        // A random UUID gives each request its own response URI, so answers to concurrent requests
        // stay apart.
        Uri responseUri = Uri.parse("content://" + AUTHORITY + "/response/" + UUID.randomUUID());
        ContentValues values = new ContentValues();
        values.put("uri", UriParser.buildUri(request));
        values.put("callback", responseUri.toString());
        values.put("headers", toJson(headers));
        values.put("extras", toJson(extras));
        values.put("options", toJson(options));

        ContentResolver resolver = context.getContentResolver();
        UriChangeObserver observer = new UriChangeObserver(context, request, callback, responseUri);
        resolver.registerContentObserver(responseUri, false, observer);
        Uri accepted = null;
        // An unstable client means a crash in the platform's process reaches this code as an
        // exception, caught below, instead of also ending this process.
        ContentProviderClient client = resolver.acquireUnstableContentProviderClient(target);
        if (client != null) {
            try {
                accepted = client.insert(target, values);
            } catch (Throwable e) {
                Logger.logThrowable(TAG, e);
            } finally {
                client.release();
            }
        }
        // A null result covers a missing provider, an insert that threw, and a provider that
        // returned null.
        if (accepted == null) {
            Logger.error(TAG, "the quick-app platform did not take the request: " + target);
            resolver.unregisterContentObserver(observer);
            if (callback != null) {
                callback.onResponse(request, null);
            }
        }
    }

    private static String toJson(Map<String, String> map) {
        // A null map is sent as null, not as "{}".
        return map == null ? null : new JSONObject(map).toString();
    }
}
