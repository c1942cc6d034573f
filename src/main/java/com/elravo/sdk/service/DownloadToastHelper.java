/*
 * Shows a centred custom toast telling the user how to manage a download, limited by a per-slot
 * server count and a global minimum gap between toasts. showToastForAd filters the adapter and
 * passes its slot key to showToast. showToast checks the count, the interval and the configured
 * text, then posts the toast with a 600 ms delay. It immediately records the time through
 * CounterStore, so the interval check can refuse the next call.
 */
package com.elravo.sdk.service;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.business.adn.adapter.AdAdapter;
import com.elravo.sdk.util.CounterStore;
import com.elravo.sdk.util.ResourceUtil;

public class DownloadToastHelper {


    /**
     * 下载Toast提示
     *
     * @param adapter adapter
     */
    public static void showToastForAd(AdAdapter adapter) {
        // Adapters whose ADN id is 1, and non-bidding ads, never show the toast.
        if (adapter == null || adapter.getAdnInfo().getAdnId() == 1 || !adapter.isBiddingAd()) {
            return;
        }
        showToast(adapter.getAdnInfo().getSlotKey());
    }
    public static void showToast(String key) {
        int count = getToastCount(key);


        // The per-slot count defaults to 0, so a slot without "noah_dl_toast" configured shows
        // nothing.
        if (count <= 0) {
            return;
        }
        if (!isToastIntervalElapsed()) {
            return;
        }


        String toastText = AdContextProvider.getAdContext().getServerConfig().getStringConfig("noah_dl_toasttext", "下载APP时,可在系统通知栏中管理下载进度"); 
        // An empty configured text turns the toast off even when the count allows it.
        if (StringUtil.isEmpty(toastText)) {
            return;
        }

        ThreadUtil.postDelayed(2, new Runnable() {
            @Override
            public void run() {
                Context context = AdContextProvider.getApplicationContext();
                LayoutInflater layoutInflater = LayoutInflater.from(context);


                View rootView = layoutInflater.inflate(ResourceUtil.getLayoutId("noah_sdk_notice_toast_layout"), null); 
                TextView tv = (TextView) rootView.findViewById(ResourceUtil.getViewId("noah_sdk_toast_tv")); 
                tv.setText(toastText);
                tv.setTextColor(Color.WHITE);
                tv.setBackground(ResourceUtil.getDrawable("noah_sdk_toast_shape")); 

                Toast toast = new Toast(context);
                toast.setView(rootView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                // A count of 1 picks the short duration, and any larger count picks the long one.
                toast.setDuration(count == 1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
                toast.show();
            }
        }, 600);
        // The time is stored when the toast is posted, not when it appears. A second call within
        // the interval is therefore refused even while the first toast is still pending.
        markToastShown();
    }

    public static int getToastCount(String key) {
        return AdContextProvider.getAdContext().getServerConfig().getIntForSlot(key, "noah_dl_toast", 0); 
    }

    public static boolean isToastIntervalElapsed() {


        // The config value is in seconds: the default 10 becomes 10000 ms, and the elapsed time
        // must be strictly greater than that.
        long interval = AdContextProvider.getAdContext().getServerConfig().getLongConfig("noah_dl_toastinterval", 10L) * 1000L; 
        return System.currentTimeMillis() - getLastToastTime() > interval;
    }

    public static void markToastShown() {
        CounterStore.getInstance().saveLastToastTime();
    }

    public static long getLastToastTime() {
        return CounterStore.getInstance().getLastToastTime();
    }

}
