/*
 * Base frame for a native ad that reports its first display and routes taps through a shared click
 * path. The constructor installs a click listener that calls notifyAdClick, which goes through
 * handleAdClick to check the ad's target URLs and action and report the click, and only then tells
 * the IAdInteractionListener. On its first attachment to a window the view fires onAdShown once
 * and posts an exposure feedback report built from itself. HcNativeAdWrapper also calls the static
 * helpers without a view instance.
 */
package com.elravo.adn.huichuan.view.natives;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.adn.huichuan.data.AdAction;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.feedback.FeedBackInfo;
import com.elravo.adn.huichuan.feedback.FeedBackManager;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.view.AdViewUtils;
import com.elravo.api.IAdInteractionListener;

import java.util.List;

public class BaseAdView extends FrameLayout {

    /**
     * Guards onAttachedToWindow so a view that is detached and reattached reports its display only
     * once.
     */
    private boolean adShownReported = false;
    protected boolean showMask;
    protected final AdData adData;
    private final IAdInteractionListener listener;

    public BaseAdView(boolean mask, Context context, final IAdInteractionListener listener, final AdData adData) {
        super(context);
        this.showMask = mask;
        this.listener = listener;
        this.adData = adData;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAdView.notifyAdClick(adData, listener);
            }
        });
    }

    /**
     * Returns early without running resultCallback when there are no target URLs or no action
     * type, so the caller's click notification is skipped too. For 'tab' with a non-empty first
     * URL it reports index -1 when there is one URL and 0 when there are several; for 'download'
     * it reports 1 only if AdViewUtils finds a download URL. Any other action type reports nothing
     * but still runs the callback.
     */
    public static void handleAdClick(AdData adData, final Runnable resultCallback) {
        final List<String> destUrlList = adData.targetUrls;
        if (destUrlList == null || destUrlList.isEmpty()) {
            Log.d("splashCore", "[sdk_hc] onAdClick destUrlList 为空");
            return;
        }

        AdAction hcAdAction = adData.adAction;
        if (hcAdAction == null || hcAdAction.actionType == null) {
            Log.d("splashCore", "[sdk_hc] onAdClick hcAdAction 无效");
            return;
        }

        if (TextUtils.equals("tab", hcAdAction.actionType)) {
            if (!TextUtils.isEmpty(destUrlList.get(0))) {
                AdViewUtils.reportClick(adData, destUrlList.size() == 1 ? -1 : 0);
            }
        } else if (TextUtils.equals("download", hcAdAction.actionType)){
            if (!TextUtils.isEmpty(AdViewUtils.getDownloadUrl(destUrlList))) {
                AdViewUtils.reportClick(adData, 1);
            }
        }

        resultCallback.run();
    }

    /**
     * Sends a type 1 feedback with two retries, carrying exposure info built from the given view;
     * HcNativeAdWrapper passes null because it has no view.
     */
    public static void reportAdFeedback(AdData adData, View view) {
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder()
                .setAdData(adData)
                .setRetryCount(2)
                .setType(1)
                .setRenderer(HCAdUtil.buildExposeInfo(view))
                .build());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!adShownReported) {
            adShownReported = true;
            if (listener != null) {
                listener.onAdShown(-1);
            }
            // Posting defers the feedback to a later turn of the UI message queue, after the
            // current attach handling has finished.
            post(new Runnable() {
                @Override
                public void run() {
                    reportAdFeedback(adData, BaseAdView.this);
                }
            });
        }
    }

    /**
     * Wraps the listener in the callback that handleAdClick runs, so onAdClicked fires only after
     * the click passes those checks.
     */
    private static void notifyAdClick(AdData adData, final IAdInteractionListener listener) {
        handleAdClick(adData, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(-1);
                }
            }
        });
    }
}
