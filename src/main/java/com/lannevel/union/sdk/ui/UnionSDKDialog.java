/*
 * Builds, but does not show, a confirm-download dialog whose message lists the app name, version
 * and developer, and passes the user's choice to a listener. The caller must call show on the
 * returned dialog. Both buttons dismiss it before calling onDownload or onCancel.
 */
package com.lannevel.union.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.ad.UnifiedAdInfo;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

/**
 * 下载类广告的下载确认弹窗：应用名、版本与开发者，确认后才开始下载
 */
public class UnionSDKDialog {

    public static Dialog showDownloadSureDialog(Context context, final OnDownloadDialogBtnClickListener listener,
            UnifiedAdInfo adInfo) {
        // The current activity is preferred as the dialog's host, with the passed context used
        // when there is none.
        Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
        StringBuilder message = new StringBuilder();
        if (adInfo != null) {
            // The title stands in when the app name is empty. Version and developer lines are
            // added only when present, so a name with no version gives a one-line message, and a
            // null adInfo gives an empty message.
            message.append(TextUtils.isEmpty(adInfo.appName) ? adInfo.title : adInfo.appName);
            if (!TextUtils.isEmpty(adInfo.appVersion)) {
                message.append("\n版本：").append(adInfo.appVersion);
            }
            if (!TextUtils.isEmpty(adInfo.corporationName)) {
                message.append("\n开发者：").append(adInfo.corporationName);
            }
        }
        return new AlertDialog.Builder(activity != null ? activity : context)
                .setTitle("确认下载")
                .setMessage(message.toString())
                .setPositiveButton(R.string.feed_ad_action_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With a null listener the button still dismisses the dialog.
                        if (listener != null) {
                            listener.onDownload();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    public interface OnDownloadDialogBtnClickListener {
        void onDownload();

        void onCancel();
    }
}
