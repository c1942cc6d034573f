/*
 * WebView set up at construction for JavaScript, DOM storage, cache-first loading, wide viewport
 * and pinch zoom without buttons, with optional locking of vertical scroll. As the IJsApiInterface
 * host it turns injected scripts and callbacks into "javascript:" strings and runs them through
 * evaluateScript, which uses evaluateJavascript on KitKat and up and loadUrl below. onLoadError
 * sets a flag that isLoadError reports and this class never clears.
 */
package com.elravo.adn.base.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elravo.adn.base.web.js.jssdk.IJsApiInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SdkWebView extends WebView implements
        IJsApiInterface {

  private static final String EMPTY_TAG = "";
  /**
   * False by default, so vertical scrolling stays locked until setYScrollAble(true) is called.
   */
  private boolean yScrollAble = false;
  private boolean loadError;
  public SdkWebView(Context context) {
    super(context);
    init();
  }

  public SdkWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SdkWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    initSettings();
  }

  public void setUa(String ua) {
    getSettings().setUserAgentString(ua);
  }

  public void onLoadError() {
    loadError = true;
  }

  public boolean isLoadError() {
    return loadError;
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initSettings() {
    WebSettings settings = this.getSettings();
    settings.setJavaScriptEnabled(true);
    // Cached resources are used whenever present, even if expired, and the network is used only
    // when nothing is cached.
    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    settings.setDomStorageEnabled(true);
    settings.setDatabasePath(this.getContext().getDir("", Context.MODE_PRIVATE).getPath());
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setBuiltInZoomControls(true); // 启用内置缩放
    settings.setDisplayZoomControls(false); // 不显示缩放按钮
    settings.setSupportZoom(true); // 支持缩放
    settings.setLoadsImagesAutomatically(true);// 支持自动加载图片
    // Mixed content mode and third-party cookie control exist only from API 21, so older devices
    // keep their defaults.
    if (Build.VERSION.SDK_INT >= 21) {
      settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    }
  }

  public void setYScrollAble(boolean yScrollAble){
    this.yScrollAble=yScrollAble;
  }


  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    // While locked, each scroll change snaps back to y = 0 and keeps x, and super is not called,
    // so the change is not passed on.
    if(!yScrollAble){
      scrollTo(l,0);
    }else{
      super.onScrollChanged(l, t, oldl, oldt);
    }
  }

  // IJsApiInterface
  @Override
  public String getCallerUrl() {
    return "";
  }

  @Override
  public void injectJsSdkBridge(String script) {
    // The script gets a "javascript:" prefix so that both branches of evaluateScript receive the
    // same form.
    String jsCmd = "javascript:" + script;
    evaluateScript(jsCmd);
  }

  @Override
  public void sendEvent(String eventName, JSONObject object) {
      Log.d("",
              "sendEvent eventName = " + eventName + " object = "
                      + ((object != null) ? object.toString() : "null"));
  }

  @Override
  public void sendCallback(String callbackId, int status, String data, int windowId) {
      Log.d("", "sendCallback callbackId = " + callbackId + " status = " + status + " result = "
              + data + "windowId = " + windowId);
    // Builds UCShellJava.sdkCallback('id', status, 'data'); data is URL-encoded, which also turns
    // quotes into %xx escapes so they cannot end the string literal, and "+" becomes "%20", so "a
    // b" is sent as 'a%20b'. callbackId is inserted as is, and windowId is only logged.
    StringBuilder sb = new StringBuilder();
    sb.append("javascript:");
    sb.append("UCShellJava.sdkCallback(");
    sb.append("'").append(callbackId).append("',");
    sb.append(status).append(",");
    sb.append("'");
    try {
      sb.append(URLEncoder.encode(data, "UTF-8").replace("+", "%20")); // 空格编码为 %20
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    sb.append("');");
    evaluateScript(sb.toString());
  }

  @Override
  public void sendCallback(String js) {
      Log.d("", "sendCallback js = " + js);

    // The string goes to loadUrl unchanged, so the caller must include any "javascript:" prefix
    // itself.
    loadUrl(js);
  }

  /**
   * KitKat 及以上用 evaluateJavascript 执行，失败时回退到 loadUrl
   * @param script 要执行的js
   */
  private void evaluateScript(String script) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        super.evaluateJavascript(script, null);
      } catch (Throwable throwable) {
        loadUrl("javascript:" + script);
      }
    } else {
      // Below KitKat the script is loaded as a URL, relying on the "javascript:" prefix added by
      // the callers.
      loadUrl(script);
    }

  }
}
