/*
 * View helpers that build a single-line, end-ellipsized TextView, read screen size in pixels and
 * dp along with the status bar height and density, convert dp to pixels, and detach views from
 * their parents. The methods share no state and can be called in any order.
 */
package com.elravo.adn.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

public class ViewUtils2 {
  /**
   * 创建TextView
   *
   * @param context     上下文
   * @param textSize    文字大小
   * @param color       文字颜色
   * @param text        显示文字
   * @param gravityType 摆放类型
   */
  public static TextView createTextView(Context context, int textSize, int color, String text, int gravityType) {
    TextView textView = new TextView(context);
    if (textSize > 0) {
      textView.setTextSize(textSize);
    }
    textView.setTextColor(color);
    textView.setSingleLine(true);
    textView.setEllipsize(TextUtils.TruncateAt.END);
    if (!TextUtils.isEmpty(text)) {
      textView.setText(text);
    }
    switch (gravityType) {
      case 0:
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        break;
      case 1:
        textView.setGravity(Gravity.CENTER);
        break;
      case 2:
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        break;
    }
    return textView;
  }

  /**
   * Like the other size helpers here, uses getMetrics, which may leave out system bars.
   */
  public static int getScreenWidthDp(Context context) {
    WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    windowMgr.getDefaultDisplay().getMetrics(dm);
    return (int) (dm.widthPixels / dm.density);
  }

  public static int getScreenHeight(Context context) {
    WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    windowMgr.getDefaultDisplay().getMetrics(dm);
    return dm.heightPixels;
  }

  public static int getScreenWidth(Context context) {
    WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    windowMgr.getDefaultDisplay().getMetrics(dm);
    return dm.widthPixels;
  }

  public static int getScreenHeightDp(Context context) {
    WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    windowMgr.getDefaultDisplay().getMetrics(dm);
    // Truncates, e.g. 2340 px at density 3.0 gives 780.
    return (int) (dm.heightPixels / dm.density);
  }

  public static int getStatusBarHeight(Context context) {
    int statusBarHeight = 0;
    // 获取status_bar_height资源的ID
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
    }
    return statusBarHeight;
  }

  public static int dip2px(Context context, float dpValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Never returns below 1, so 0.3 dp at density 2.0 still gives 1.
    return Math.max((int) (dpValue * scale), 1);
  }

  /**
   * 将View从父ViewGroup中移除
   *
   * @param view
   */
  public static void removeFromParent(View view) {
    // Does nothing when the view is null or its parent is missing or not a ViewGroup.
    if (view != null) {
      if (view.getParent() instanceof ViewGroup) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
    }
  }

  public static void setViewVisibility(View view, int visibleEnum) {
    if (view == null) {
      return;
    }
    view.setVisibility(visibleEnum);
  }

  public static float getDensity(Context ctx) {
    try {
      WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics dm = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(dm);

      return dm.density;
    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  /**
   * Same effect as removeFromParent: only a ViewGroup parent is asked to remove the view.
   */
  public static void removeSelfFromParent(View v) {
    if (v != null && v.getParent() != null) {
      if (!(v.getParent() instanceof ViewGroup)) {
        return;
      }
      ((ViewGroup) v.getParent()).removeView(v);
    }
  }
}
