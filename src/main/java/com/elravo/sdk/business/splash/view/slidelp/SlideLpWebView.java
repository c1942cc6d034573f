/*
 * WebView for a slide landing page that defers loading its URL until the first
 * onTranslationChanged call, with JavaScript on and links kept inside the view.
 */
package com.elravo.sdk.business.splash.view.slidelp;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 上滑后展开的落地页
 */
public class SlideLpWebView extends WebView {

    private boolean loaded;
    private final String url;

    public SlideLpWebView(Context context, SlideLpView.SlideLpParams params) {
        super(context);
        this.url = params.webUrl;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }

    public void onTranslationChanged(float translationY) {
        // The loaded flag makes the page load once only; a null URL is never loaded.
        if (!loaded && url != null) {
            loaded = true;
            setVisibility(VISIBLE);
            loadUrl(url);
        }
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        // Any translation makes the view visible, even before the page loads.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    public void release() {
        // destroy frees the WebView, so it must not be used after release.
        stopLoading();
        destroy();
    }
}
