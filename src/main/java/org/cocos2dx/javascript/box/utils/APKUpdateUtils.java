/*
 * checkUpdate sends the installed version code and channel as query parameters. On an answer with
 * code 1 it decrypts the payload and compares version_code with the installed one. Only a strictly
 * higher version with a non-empty URL, while the activity is not finishing, reaches
 * showUpdateDialog. Parse and decrypt failures and network errors are only logged, so a failed
 * check stays invisible to the user.
 */
package org.cocos2dx.javascript.box.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.appbox.baseutils.AesUtils;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.LogUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import org.cocos2dx.javascript.box.appconfig.AppConfigManager;
import org.json.JSONObject;

// The app's update check at the box server: {"code":1,"data":AES({"version_code","version_name","url","content"})};
// a newer version is offered in a dialog whose button opens its download URL
public class APKUpdateUtils {
    private static final String TAG = "APKUpdateUtils";
    /**
     * Built once, when the class is first loaded, from AppConfigManager's base URL at that moment.
     */
    public static final String URL_UPDATE = "http://confme." + AppConfigManager.getInstance().getBaseUrl() + "/app_update";
    private static final APKUpdateUtils instance = new APKUpdateUtils();

    public static APKUpdateUtils instance() {
        return instance;
    }

    public void checkUpdate(final Activity activity, final GlobalConfig.SdkConfig sdkConfig) {
        // Uri.Builder encodes the values; for example, versionCode 12 and channel abc give
        // .../app_update?version_code=12&channel=abc.
        String url = Uri.parse(URL_UPDATE).buildUpon()
                .appendQueryParameter("version_code", String.valueOf(sdkConfig.versionCode))
                .appendQueryParameter("channel", sdkConfig.channel)
                .build().toString();
        RetrofitHttpManager.get(url).execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.log(TAG, "checkUpdate onSuccess:" + s);
                try {
                    JSONObject json = new JSONObject(s);
                    // optInt gives 0 for a missing or non-numeric code, so such answers also stop
                    // here.
                    if (json.optInt("code") != 1) {
                        return;
                    }
                    // optString gives "" for a missing data field; the decrypted text must be a
                    // JSON object, or the catch below logs the failure.
                    JSONObject update = new JSONObject(AesUtils.decrypt(json.optString("data")));
                    String apkUrl = update.optString("url");
                    // For example, installed 12 and server 13 show the dialog; server 12, or a
                    // missing version_code read as 0, does not.
                    if (update.optInt("version_code") > sdkConfig.versionCode && !TextUtils.isEmpty(apkUrl)
                            && !activity.isFinishing()) {
                        // A missing version_name or content shows as empty text.
                        showUpdateDialog(activity, update.optString("version_name"), update.optString("content"), apkUrl);
                    }
                } catch (Exception e) {
                    LogUtils.log(TAG, "checkUpdate: " + e);
                }
            }

            @Override
            public void onError(ApiException e) {
                LogUtils.log(TAG, "checkUpdate onError:" + e.getMessage());
            }
        });
    }

    /**
     * The positive button hands the URL to whatever app handles ACTION_VIEW for it; the negative
     * button only closes the dialog.
     */
    private void showUpdateDialog(final Activity activity, String versionName, String content, final String apkUrl) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // handles the URL.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
