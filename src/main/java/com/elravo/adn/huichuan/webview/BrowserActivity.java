/*
 * Shows a landing page. It reads a title, a url and a bridge key from the Intent, builds a column
 * with a video slot above a weighted web view, and loads the url. When the bridge registered under
 * the key is a BrowserActivityImp, it moves a feed video into the slot for the page's lifetime and
 * takes it back in onDestroy.
 */
package com.elravo.adn.huichuan.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elravo.adn.base.web.SdkWebView;
import com.elravo.adn.huichuan.js.JsApiBridge;
import com.elravo.api.IActivityBridge;
import com.elravo.api.SdkActivityImpManager;

/**
 * 汇川广告落地页：在 SdkWebView 中打开 Intent 带来的 url，页面的 JS 调用经 JsApiBridge 处理
 */
public class BrowserActivity extends Activity {

    private SdkWebView webView;
    private BrowserActivityImp imp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        webView = new SdkWebView(this);
        webView.setWebViewClient(new WebViewClient());
        JsApiBridge.getInstance().registerApi(webView);
        // The data extra is the key of the bridge stored for this launch; a bridge of any other
        // type is ignored.
        IActivityBridge bridge = SdkActivityImpManager.unregister(intent.getStringExtra("data"));
        if (bridge instanceof BrowserActivityImp) {
            imp = (BrowserActivityImp) bridge;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout videoContainer = new FrameLayout(this);
        root.addView(videoContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the web view take all the space that the video slot
        // leaves.
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (imp != null) {
            // 视频按 16:9 占满宽度
            imp.attachVideoView(videoContainer, getResources().getDisplayMetrics().widthPixels * 9 / 16);
        }
        setContentView(root);
        String url = intent.getStringExtra("url");
        // Without a url, the activity finishes right after setting its content, and onDestroy
        // still restores any video moved into the slot.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the web view's history and leaves the activity only when there
        // is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (imp != null) {
            imp.restoreVideoView();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
