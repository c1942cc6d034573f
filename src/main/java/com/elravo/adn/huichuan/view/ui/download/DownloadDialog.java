/*
 * Shows a bottom-anchored, full-width dialog inflated from a layout resource and wires five views
 * in it. The close view dismisses the dialog; the download view dismisses it and then calls the
 * listener. The privacy, permission and function-description views each read their URL from the ad
 * content at tap time, fall back to a fixed URL when it is empty, and open it with an ACTION_VIEW
 * intent. No state is kept between calls.
 */
package com.elravo.adn.huichuan.view.ui.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.baseutil.StringUtil;
import com.elravo.sdk.util.ResourceUtil;
import com.elravo.baseutil.LogUtil;

public class DownloadDialog {

    /**
     * url定义
     */
    private static final String POLICY_URL = "https://terms.example/agreement/privacy.html";
    /**
     * These constants are used only when the ad content has no matching URL.
     */
    private static final String PERMISSION_URL = "https://terms.example/agreement/permission.html";
    private static final String FUNCTION_DESC_URL = "https://desc.example/function/desc.html";

    /**
     * adData may be null, since each link handler checks it, but listener is called without a null
     * check when download is tapped.
     */
    public static void showDownloadDialog(final Context context, final AdData adData, final DownloadDialogListener listener) {
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_download_dialog"), null);
        final Dialog dialog = new Dialog(context, ResourceUtil.getStyleId("noah_dialog_bottom_full"));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // 初始化样式
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(contentView);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans the screen
        // width at the bottom.
        window.setLayout(-1, -2);

        // 关闭弹窗
        contentView.findViewById(ResourceUtil.getViewId("noah_tvDownloadDialogClose")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 点击下载
        contentView.findViewById(ResourceUtil.getViewId("noah_tvDownloadDialogDownload")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dialog.dismiss();
                listener.onDownload();
            }
        });

        // 点击隐私政策
        contentView.findViewById(ResourceUtil.getViewId("noah_tvDownloadDialogPolicy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read on each tap rather than once when the dialog is built, so it
                // reflects adData at click time.
                String policyUrl = null;
                if (adData != null && adData.adContent != null) {
                    policyUrl = adData.adContent.privacy;
                }
                // A null or empty URL is logged and replaced by the fallback, so openUrl never
                // gets an empty value from these handlers.
                if (StringUtil.isEmpty(policyUrl)) {
                    LogUtil.fail("policyUrl can not be null");
                    policyUrl = POLICY_URL;
                }
                openUrl(context, policyUrl);
            }
        });

        // 点击应用权限
        contentView.findViewById(ResourceUtil.getViewId("noah_tvDownloadDialogPermission")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String permissionUrl = null;
                if (adData != null && adData.adContent != null) {
                    permissionUrl = adData.adContent.permission;
                }
                if (StringUtil.isEmpty(permissionUrl)) {
                    LogUtil.fail("permissionUrl can not be null");
                    permissionUrl = PERMISSION_URL;
                }
                openUrl(context, permissionUrl);
            }
        });

        // 点击功能介绍
        contentView.findViewById(ResourceUtil.getViewId("noah_tvDownloadDialogFunctionDesc")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String functionDescUrl = null;
                if (adData != null && adData.adContent != null) {
                    functionDescUrl = adData.adContent.functionDesc;
                }
                if (StringUtil.isEmpty(functionDescUrl)) {
                    LogUtil.fail("functionDescUrl can not be null");
                    functionDescUrl = FUNCTION_DESC_URL;
                }
                openUrl(context, functionDescUrl);
            }
        });

        dialog.show();

    }


    /**
     * Empty URLs are ignored; any other value is parsed and handed to whichever activity handles
     * ACTION_VIEW.
     */
    private static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri webLink = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webLink);
        context.startActivity(intent);
    }
}
