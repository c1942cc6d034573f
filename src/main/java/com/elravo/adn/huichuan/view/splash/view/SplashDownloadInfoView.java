/*
 * Builds a horizontal strip for a splash ad: a weighted inner row of small text items followed by
 * a logo badge. fillDownloadInfo creates the inner row and the logo, then fills the row only for
 * qualifying download ads with the app name, version, developer and underlined links for
 * permission, privacy and function description. Each text item adds its measured width plus left
 * margin to totalWidth, and the logo adds a fixed estimate. The total is compared with the screen
 * width, and the inner row is shown or hidden as a whole. Tapping a link opens it through
 * BrowserLauncher.
 */
package com.elravo.adn.huichuan.view.splash.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.huichuan.data.AdAction;
import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.api.HuichuanConfig;
import com.elravo.adn.huichuan.utils.BrowserLauncher;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.sdk.util.ResourceUtil;

public class SplashDownloadInfoView extends LinearLayout {

    /**
     * Running pixel estimate of the strip's width. It is reset in fillDownloadInfo, added to by
     * addLogoView and addInfoText, and compared with the screen width at the end.
     */
    private float totalWidth = 0;

    /**
     * Created in fillDownloadInfo, so addInfoText must not run before it exists;
     * setDownLoadInfoViewVisible checks for null instead.
     */
    private LinearLayout downloadInfoLayout;

    private TextView logoView;

    private final int titleMargin;
    private final int itemMargin;

    private final int logoWidth;
    private final int logoHeight;
    /**
     * Fixed width counted for the logo in totalWidth, used in place of measuring the logo view.
     */
    private final int logoSpace;
    private final int logoPadding;


    /**
     * All spacing values are converted from dp to px once here and reused for every item.
     */
    public SplashDownloadInfoView(Context context) {
        super(context);
        titleMargin = CommonUtils.dip2px(context, 14f);
        itemMargin = CommonUtils.dip2px(context, 4f);

        logoWidth = CommonUtils.dip2px(context, 10f);
        logoHeight = CommonUtils.dip2px(context, 10f);
        logoSpace = CommonUtils.dip2px(context, 36f);
        logoPadding = CommonUtils.dip2px(context, 3f);
    }


    /**
     * 填充下载信息
     *
     * @return 总宽度能被屏幕完全容纳时返回true
     */
    public boolean fillDownloadInfo(AdData adData) {
        // Reset so the estimate covers only the views added by this call.
        totalWidth = 0;
        //构造元素
        LayoutParams downloadInfoLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        downloadInfoLayout = new LinearLayout(getContext());
        // Width 0 with weight 1 lets the inner row take whatever horizontal space the logo, added
        // next, leaves over.
        downloadInfoLP.width = 0;
        downloadInfoLP.weight = 1.0f;
        addView(downloadInfoLayout, downloadInfoLP);

        // The logo is added and counted before the early returns, so it still shows when this
        // method returns false.
        addLogoView();

        AdAction adAction = adData.adAction;
        AdData2 adContent = adData.adContent;

        // On missing action or content, or content rejected by HCAdUtil, return false without
        // setting the inner row's visibility.
        if (adAction == null || adContent == null || HCAdUtil.isDownloadDialogContentIllegal(adContent)) {
            return false;
        }

        int platformType = HuichuanConfig.getPlatformType();
        // 只有下载类型的广告才展现
        if (!"download".equals(adAction.actionType) || platformType != 2 || !HuichuanConfig.isReportEnabled()) {
            return false;
        }

        if (!TextUtils.isEmpty(adContent.appName)) {
            // The app name uses the wider titleMargin, separating it from the logo side; the other
            // items use itemMargin.
            TextView appName = addInfoText(adContent.appName, titleMargin);
            appName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            appName.setTextColor(Color.WHITE);
        }

        if (!TextUtils.isEmpty(adContent.versionName)) {
            addInfoText(adContent.versionName, itemMargin);
        }

        if (!TextUtils.isEmpty(adContent.developer)) {
            TextView developer = addInfoText(adContent.developer, itemMargin);
            // Ellipsizing affects only drawing; the width estimate was already taken from the full
            // developer text.
            developer.setSingleLine(true);
            developer.setEllipsize(TextUtils.TruncateAt.END);
        }

        // 权限、隐私、功能介绍直接输出链接
        addLink(adContent.permission, "noah_hc_download_dialog_permission_short");
        addLink(adContent.privacy, "noah_hc_download_dialog_privacy_short");
        addLink(adContent.functionDesc, "noah_hc_download_dialog_function_desc");

        int screenWidth = CommonUtils.getScreenWidth(getContext());

        // 如果宽度能完全容纳，则总体显示，否则都隐藏
        boolean isVisible = totalWidth <= screenWidth;
        Log.d("splashCore", totalWidth + "  /  " + screenWidth);
        setDownLoadInfoViewVisible(isVisible);

        return isVisible;
    }

    private void addLink(String url, final String resourceName) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String str = ResourceUtil.getString(resourceName);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        TextView item = addInfoText(str, itemMargin);
        // Sets the text paint's flags to underline so the item reads as a link.
        item.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(getContext(), url, str);
            }
        });
    }

    /**
     * 添加logo
     */
    private void addLogoView() {
        // Right margin between the logo and its neighbour, also counted in totalWidth below.
        int rightMargin = CommonUtils.dip2px(getContext(), 7f);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        logoView = new TextView(getContext());
        logoParams.leftMargin = itemMargin;
        logoParams.gravity = Gravity.CENTER_VERTICAL;
        logoParams.rightMargin = rightMargin;

        Drawable drawableIcon = ResourceUtil.getDrawable("noah_hc_splash_logo");
        // Without the drawable the logo still shows its title text, just without an icon.
        if (drawableIcon != null) {
            drawableIcon.setBounds(0, 0, logoWidth, logoHeight);
            logoView.setCompoundDrawables(drawableIcon, null, null, null);
            logoView.setCompoundDrawablePadding(CommonUtils.dip2px(getContext(), 2f));
        }

        logoView.setText(ResourceUtil.getString("noah_hc_logo_title"));
        logoView.setTextColor(Color.parseColor("#99ffffff"));
        logoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        logoView.setPadding(logoPadding, CommonUtils.dip2px(getContext(), 1f), logoPadding, CommonUtils.dip2px(getContext(), 1f));
        logoView.setBackground(ResourceUtil.getDrawable("noah_shape_bg_hc_logo_view"));

        addView(logoView, logoParams);

        // The logo's width is estimated from fixed spacing rather than measured from its text.
        totalWidth += (logoSpace + itemMargin + rightMargin);
    }

    /**
     * Measures the raw text with the view's paint at its already-set size, returning 0 when the
     * view, text or paint is null; padding is not included.
     */
    private float measureTextWidth(TextView itemView) {
        return itemView != null && itemView.getText() != null && itemView.getPaint() != null
                ? itemView.getPaint().measureText(itemView.getText().toString()) : 0;
    }

    private TextView addInfoText(String text, int mMargin) {
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
        textView.setTextColor(Color.parseColor("#99ffffff"));
        textParams.leftMargin = mMargin;
        // Width is counted when the item is created, before layout, using the 9 dp size set above.
        totalWidth += (measureTextWidth(textView) + mMargin);
        downloadInfoLayout.addView(textView, textParams);
        return textView;
    }

    private void setDownLoadInfoViewVisible(boolean visible) {
        if (downloadInfoLayout != null) {
            // INVISIBLE keeps the row's layout space, so the logo does not shift when the items
            // are hidden.
            downloadInfoLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Static so callers outside this view can open a link; note the title comes before the url in
     * BrowserLauncher's argument order.
     */
    public static void openLink(final Context context, final String url, final String title) {
        BrowserLauncher.startBrowserPage(context, title, url);
    }

    /**
     * GONE removes the logo from layout; totalWidth and the row's visibility are not recomputed.
     */
    public void hideLogo() {
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }
    }
}
