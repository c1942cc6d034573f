/*
 * Static helpers for Android code: dp and pixel conversion and screen sizes, reading a stream into
 * bytes and decoding a bitmap, running work on the main thread, immersive system-UI flags, reading
 * and editing URL query parameters, finding the Activity behind a Context, and XOR-transforming
 * text with a repeating key. Most methods stand alone. readBytes relies on readStream and
 * closeQuietly, both main-thread methods share the Handler from getMainHandler, and setUrlParam
 * hands off to replaceUrlParamValue or appendUrlParam. Many methods catch Throwable and return
 * null, an empty string or a default instead of throwing.
 */
package com.elravo.adn.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

  public static final String SPLASH_CORE_TAG = "splashCore";

  public static final int TYPE_PRIMARY = 1;
  public static final int TYPE_SECONDARY = 2;

  /**
   * Created on first use by getMainHandler and kept for the life of the process; creation is not
   * synchronized, but any instance built posts to the same main Looper.
   */
  private static Handler mainHandler;

  /**
   * Scales by density and truncates, but never returns less than 1: 0.3 dp at density 2.0 gives
   * (int) 0.6 = 0, which is raised to 1, and negative input also becomes 1.
   */
  public static int dip2px(Context context, float dpValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return Math.max((int) (dpValue * scale), 1);
  }

  public static int pxToDip(Context ctx, float pxValue) {
    float scale = ctx.getResources().getDisplayMetrics().density;
    // Guards the division; with zero density the pixel value comes back unchanged, otherwise 300
    // px at density 3.0 gives 100.
    if (scale == 0) {
      return (int) pxValue;
    }
    return (int) (pxValue / scale);
  }

  /**
   * Reads the resources' metrics, which may leave out system bars, so this can be smaller than
   * getScreenHeight on API 17 and up.
   */
  public static int getWidthPixels(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.widthPixels;
  }

  public static int getHeightPixels(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.heightPixels;
  }

  public static int getScreenHeight(Context context) {
    WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    // getRealMetrics exists from API 17 and measures the whole physical display including system
    // bars; older devices fall back to getMetrics.
    if (Build.VERSION.SDK_INT >= 17) {
      windowMgr.getDefaultDisplay().getRealMetrics(dm);
    } else {
      windowMgr.getDefaultDisplay().getMetrics(dm);
    }
    return dm.heightPixels;
  }

  /**
   * Unlike getScreenHeight, this always uses getMetrics, so width and height may be measured on
   * different bases.
   */
  public static int getScreenWidth(Context context) {
    WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    windowMgr.getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels;
  }

  public static int getScreenWidthDp(Context context) {
    WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    windowMgr.getDefaultDisplay().getMetrics(dm);
    // Truncates toward zero, e.g. 1080 px at density 2.75 gives 392.7, returned as 392.
    return (int) (dm.widthPixels / dm.density);
  }

  /**
   * Any failure in close is printed and swallowed, so a call from a finally block does not replace
   * an exception already in flight.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  /**
   * Returns null, not a partial array, when reading fails; the caller still owns the input stream
   * and must close it.
   */
  public static byte[] readBytes(InputStream is) {
    byte[] bytes = null;
    try {
      bytes = readStream(is, 2 * 1024);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return bytes;
  }

  /**
   * Copies chunks until read returns -1; closing a ByteArrayOutputStream has no effect, so
   * toByteArray still returns everything written.
   */
  private static byte[] readStream(InputStream is, int bufferSize) throws IOException {
    ByteArrayOutputStream ouputStream = new ByteArrayOutputStream();
    byte[] data = new byte[bufferSize];
    int count;
    try {
      while ((count = is.read(data, 0, bufferSize)) != -1) {
        ouputStream.write(data, 0, count);
      }
    } finally {
      closeQuietly(ouputStream);
    }
    return ouputStream.toByteArray();
  }

  public static Bitmap decodeBitmap(byte[] data) {
    Bitmap bitmap = null;
    // Null input returns null at once; null also comes back when BitmapFactory cannot decode the
    // bytes or throws.
    if (data == null) {
      return null;
    }
    try {
      bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return bitmap;
  }

  /**
   * 在主线程下执行，执行时机不定
   * @param runnable 待执行任务
   */
  public static void runOnUiThread(Runnable runnable) {
    // On the main thread the task runs synchronously before this returns; from any other thread it
    // is queued and runs later.
    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
      getMainHandler().post(runnable);
    } else {
      runnable.run();
    }
  }

  /** 不能保证delayMillis之后一定可以执行到，执行时机由主线程的Handler调度执行 */
  public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
    // Zero or negative delays go through runOnUiThread, so on the main thread they run at once
    // instead of being queued.
    if (delayMillis > 0) {
      getMainHandler().postDelayed(runnable, delayMillis);
    } else {
      runOnUiThread(runnable);
    }
  }

  private static Handler getMainHandler() {
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    return mainHandler;
  }

  public static void setWindowImmersive(Window window, boolean isFullScreen) {
    // API 16 以下，强制全屏（状态栏不可见）。
    if (Build.VERSION.SDK_INT < 16) {
      WindowManager.LayoutParams lp = window.getAttributes();
      lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      window.setAttributes(lp);
    } else {
      int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
              | View.SYSTEM_UI_FLAG_FULLSCREEN;

      // The navigation bar is hidden only when the caller asks for full screen; the status bar is
      // hidden either way.
      if (isSdkAtLeastKitKat() && isFullScreen) {
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      }

      // Sticky immersive mode is added on KitKat and up even when isFullScreen is false, so bars
      // shown by a swipe hide again by themselves.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      }

      window.getDecorView().setSystemUiVisibility(uiOptions);
    }
  }

  private static boolean isSdkAtLeastKitKat() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  /**
   * 将{key, value}添加到URL中，如果URL中已经存在key，则更新其value的值
   */
  public static String setUrlParam(String url, String key, String value) {
    // Empty or null url or key returns url untouched.
    if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
      return url;
    }

    // Matching on "?key=" or "&key=" keeps a key that is only the tail of another name, such as
    // "xid=" for key "id", from being treated as present.
    if (url.contains("?" + key + "=") || url.contains("&" + key + "=")) {
      return replaceUrlParamValue(url, key, value);
    }

    // Adding "?" makes appendUrlParam skip the "&": "a.com/p" with k=v becomes "a.com/p?k=v",
    // while "a.com/p?x=1" becomes "a.com/p?x=1&k=v".
    if (!url.contains("?")) {
      url += "?";
    }

    return appendUrlParam(url, key, value);
  }

  /**
   * Uri.getQueryParameter decodes the value and gives null when the key is absent; "" comes back
   * only when parsing throws, so callers must handle both.
   */
  public static String getUrlParam(String url, String key) {
    try {
      return Uri.parse(url).getQueryParameter(key);
    } catch (Throwable throwable) {

    }
    return "";
  }

  /**
   * Rebuilds the literal "key=" plus Uri.encode(value) and removes it after "&" or trims it after
   * "?": "a?x=1&k=v" becomes "a?x=1". If the URL encodes the value differently, no text matches
   * and the URL is returned unchanged.
   */
  public static String removeUrlParam(String url, String key) {
    if (url == null) {
      return url;
    }
    String value = getUrlParam(url, key);
    if (value != null) {
      //? 参数在 &之前的情况没有考虑
      String param = key + "=" + Uri.encode(value);
      url = url.replace("&" + param, "").replace("?" + param, "?");
    }
    return url;
  }

  /** 有网络时返回当前网络类型，否则返回0 */
  public static int getNetworkType(Context context) {
    if (NetworkState.isConnected(context)) {
      return NetworkState.getNetworkType();
    } else {
      return 0;
    }
  }

  /**
   * Replaces every "?key=" or "&key=" and its value up to the next "&", keeping the prefix through
   * group 1; "a?k=1&x=2" with "b c" gives "a?k=b%20c&x=2". Pattern.quote makes the key literal,
   * and quoteReplacement keeps "$" or "\" in the value from being read as group references.
   */
  private static String replaceUrlParamValue(String url, String key, String value) {
    return url.replaceAll("([?&]" + Pattern.quote(key) + "=)[^&]*",
            "$1" + Matcher.quoteReplacement(Uri.encode(value == null ? "" : value)));
  }

  /**
   * Encodes with URLEncoder, so a space becomes "+", while replaceUrlParamValue uses Uri.encode
   * and writes "%20"; the same value is written differently depending on whether the key already
   * existed.
   */
  private static String appendUrlParam(String url, String key, String value) {
    StringBuilder sb = new StringBuilder(url);

    if (!url.endsWith("?")) {
      sb.append("&");
    }

    try {
      sb.append(key).append("=").append(URLEncoder.encode(
              value == null ? "" : value, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }


    return sb.toString();
  }

  public static String getUrlHost(String url) {
    if (TextUtils.isEmpty(url)) {
      return "";
    }
    String httpUrl = (url.indexOf("://") < 0) ? "http://" + url : url;
    try {
      URL aURL = new URL(httpUrl);
      return aURL.getHost();
    } catch (Throwable throwable) {
      //ignore exception
    }
    return "";
  }

  /**
   * @param url
   * @return url的scheme或者null
   */
  public static String getUrlScheme(String url) {
    try {
      if (!TextUtils.isEmpty(url)) {
        return Uri.parse(url).getScheme();
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return null;
  }

  /**
   * Tries the view's own context first, then the root view's; returns null when neither leads to
   * an Activity.
   */
  public static Context getContextFromView(View view) {
    if (view == null) {
      return null;
    }

    // 首先，试视图自己的context
    Context context = unwrapActivity(view.getContext());
    if (context != null) {
      return context;
    }

    // 无法从视图获取Activity就从根视图获取
    if (view.getRootView() != null) {
      context = unwrapActivity(view.getRootView().getContext());
    }

    return context;
  }

  public static Context unwrapActivity(Context context) {
    if (context == null) {
      return null;
    }
    // Must come before the ContextWrapper check, because an Activity is itself a ContextWrapper
    // and would otherwise be unwrapped past.
    if (context instanceof Activity) {
      return context;
    }

    // Recurses down the base-context chain until an Activity is found or the chain ends, which
    // gives null.
    if (context instanceof ContextWrapper) {
      Context tempContext = ((ContextWrapper) context).getBaseContext();
      if (tempContext != null) {
        return unwrapActivity(tempContext);
      }
      return null;
    }

    // A plain ContextImpl can only be tied to an Activity through its private mOuterContext field,
    // read here by reflection; a non-Activity outer context or any reflection failure gives null.
    if (context.getClass().getSimpleName().equals("ContextImpl")) {
      try {
        Field mOuterContext = Class.forName("android.app.ContextImpl").getDeclaredField("mOuterContext");
        mOuterContext.setAccessible(true);
        Context outerContext = (Context) mOuterContext.get(context);
        if (outerContext instanceof Activity) {
          return outerContext;
        }
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Throwable ignored) {
        // 其他错误直接忽略
      }
      return null;
    } else {
      return null;
    }
  }

  /**
   * 对字符串进行xor编码
   *
   * @param src 待编码的字符串
   * @param key 密钥
   * @return 处理完成的结果
   */
  public static byte[] xorEncode(String src, String key) {
    byte[] srcBytes = null;
    try {
      srcBytes = src.getBytes("utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    int sBytesLen = srcBytes.length;
    int keyLen = key.length();
    for (int i = 0; i < sBytesLen; i++) {
      int x = srcBytes[i];
      int y = key.charAt(i % keyLen);
      int r = x ^ y;
      srcBytes[i] = (byte) r;
    }

    return srcBytes;
  }

  /**
   * 对xor编码的字节数组进行解码
   *
   * @param src           待解码的字节数组
   * @param key           密钥
   * @return 解码结果
   */
  public static String xorDecode(byte[] src, String key) {
    key = key + "";

    int sLen = src.length;
    int keyLen = key.length();
    for (int i = 0; i < sLen; i++) {
      int x = src[i];
      int y = key.charAt(i % keyLen);
      int r = x ^ y;
      src[i] = (byte) r;
    }
    String result = null;
    try {
      result = new String(src, "utf-8").intern();
    } catch (UnsupportedEncodingException e) {
    }

    return result;
  }


}
