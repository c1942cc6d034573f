/*
 * Contract for a simple ad. It offers URLs and links for the image and click targets, a showAd
 * call that renders into a container the caller gives, and stats calls for show and click.
 */
package com.elravo.common;

import android.content.Context;
import android.view.ViewGroup;

import com.elravo.api.IAdInteractionListener;
import com.elravo.api.IGlideLoader;

import org.json.JSONObject;

import java.util.Map;

/**
 * The assets of a simple (self-rendered image) ad, which the host app shows in its own container.
 */
public interface INativeSimpleAdAssets {

    String getImageUrl();

    String getImagePath(Context context);

    boolean isGifAd();

    String getClickUrl();

    String getLandingPageUrl();

    String getSchema();

    String getSchemeAdUrl();

    String getDeeplinkBackupUrl();

    String getMarketDirectUrl();

    String getSearchId();

    String getSubBnText();

    Map<String, String> getOpenWxMiniProgramParams();

    INativeSimpleAdSchemaCallback getSchemaCallback();

    /**
     * Returns a boolean and reports interaction through the listener. The caller also supplies the
     * GIF loader.
     */
    boolean showAd(ViewGroup adMediaContainer, boolean mask, int loadNum, IAdInteractionListener listener,
                   IGlideLoader gifLoader);

    void statsAdShow();

    void statsAdClick(Runnable resultCallback);

    void notifyNativeAd(JSONObject jsonObject);
}
