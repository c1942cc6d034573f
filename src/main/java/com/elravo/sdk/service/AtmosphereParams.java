/*
 * Builds a WebView for an overlay address. The base URL gets every stored query parameter in
 * insertion order, plus ad_id from the assets when the assets have one. The view is returned
 * already loading that address.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 广告氛围层（叠加在素材上的 H5 服务视图）的参数
 */
public class AtmosphereParams {

    protected final String url;
    protected final Map<String, String> queryParams = new LinkedHashMap<>();

    public AtmosphereParams(String url) {
        this.url = url;
    }

    public View createView(Context context, NativeAssetsWrapper assets) {
        // Returns null without a context or URL, so callers get no view in that case.
        if (context == null || StringUtil.isEmpty(url)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            // appendQueryParameter encodes the value and adds to any query already in the URL, so
            // a key present there can appear twice.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (assets != null && StringUtil.isNotEmpty(assets.getAssetId())) {
            builder.appendQueryParameter("ad_id", assets.getAssetId());
        }
        WebView webView = new WebView(context);
        // 0 is a fully transparent color, so the material underneath shows through.
        webView.setBackgroundColor(0);
        webView.loadUrl(builder.build().toString());
        return webView;
    }
}
