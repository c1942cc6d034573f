package com.lannevel.adx.sdk.ad;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.ad.web.X5WebViewActivity;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

/**
 * Checks on a bid and what a click on its ad does.
 */
public final class DrawAdUtils {
    /** The action of an app ad: a click downloads the app. */
    private static final int ACTION_DOWNLOAD = 5;

    /**
     * True only for a bid whose native part has at least one asset. A null anywhere gives false.
     */
    public static boolean hasAssets(AdItem.Bid bid) {
        return bid != null && bid.getAdmnative() != null && bid.getAdmnative().getAssets() != null
                && !bid.getAdmnative().getAssets().isEmpty();
    }

    /**
     * An ad of the exchange's own: it has its creative and its id.
     */
    public static boolean isValidBid(AdItem.Bid bid) {
        // hasAssets plus a non-empty uuid.
        return hasAssets(bid) && !TextUtils.isEmpty(bid.getUuid());
    }

    public static boolean hasExtraInfo(AdItem.Bid bid) {
        return bid != null && !TextUtils.isEmpty(bid.getExtraInfo());
    }

    /**
     * Tracks the click, then downloads an app ad's app or opens the ad's landing page.
     */
    public static void handleClick(View view, AdItem.Bid bid, int clickArea, LiquidAdDownloadListener listener) {
        // Without a click URL nothing happens, and the click is not even tracked.
        if (bid == null || TextUtils.isEmpty(bid.getClickUrl())) {
            return;
        }
        // The click is tracked first, so it counts even if the download or page start after it
        // throws.
        LiquidAdTracker.click(bid);
        Context context = view.getContext();
        Uri uri = Uri.parse(bid.getClickUrl());
        if (bid.getAction() == ACTION_DOWNLOAD) {
            // null when the click URL has no path.
            String fileName = uri.getLastPathSegment();
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(bid.getAppName())
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
            ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            if (listener != null) {
                // Totals of 0 because the download has only been queued, with no progress known
                // yet.
                listener.onDownloadActive(0, 0, fileName, bid.getAppName());
            }
        } else {
            Intent intent = new Intent(context, X5WebViewActivity.class);
            intent.putExtra("url", bid.getClickUrl());
            intent.putExtra("schemeSupport", true);
            // NEW_TASK because the view's context need not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
