/*
 * Wires a feed ad's views to tracking and navigation. bindInteraction attaches touch and click
 * listeners to click and creative views, browser launchers to privacy views, and an attach
 * listener to the container. Each attach posts a visibility callback and, if enabled, the
 * impression, which reportImpression sends only once per handler. Each click records touch data
 * into a per-view ClickEventInfo, reports the click with it, then walks a fallback chain of
 * targets from app scheme to landing page. All these callbacks read the shared clickListener field
 * when they fire.
 */
package com.elravo.adn.huichuan.view.feed.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elravo.adn.base.utils.NetworkUtils;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.utils.BrowserLauncher;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.view.AdViewUtils;
import com.elravo.adn.huichuan.view.click.ClickEventInfo;
import com.elravo.adn.huichuan.view.feed.AdClickListener;
import com.elravo.adn.huichuan.view.feed.HcFeedAd;
import com.elravo.adn.huichuan.view.natives.BaseAdView;
import com.elravo.adn.huichuan.view.ui.download.DownloadDialog;
import com.elravo.adn.huichuan.view.ui.download.DownloadDialogListener;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.constant.AdClickType;
import com.elravo.sdk.download.HCDownloadAdListener;

import java.util.HashMap;
import java.util.List;

/**
 * 信息流广告的曝光、点击上报和点击跳转
 */
public class FeedEventHandler {

    private static final String TAG = "HCFeedEventHandler";

    /**
     * 点击动作，同 SDK 点击上报的默认值
     */
    private static final int CLICK_ACTION = 4;
    /**
     * subId passed with the click report for download ads; other ads pass -1.
     */
    private static final int DOWNLOAD_SUB_ID = 1;
    /**
     * Used in each scheme attempt's report: this jump type, with APP_CODE_SUCCESS or APP_CODE_FAIL
     * depending on whether startActivity succeeded.
     */
    private static final int JUMP_TYPE_SCHEME = 3;
    private static final int APP_CODE_SUCCESS = 0;
    private static final int APP_CODE_FAIL = 5;
    private static final String PRIVACY_TITLE = "隐私政策";

    private final HcFeedAd feedAd;
    private final HCAdSlot adSlot;
    private final AdData adData;
    private IDownloadConfirmListener downloadConfirmListener;
    private HCDownloadAdListener downloadAdListener;
    /**
     * Replaced on each bindInteraction; because callbacks read it when they fire, views bound
     * earlier report to the newest listener.
     */
    private AdClickListener clickListener;
    /**
     * Makes reportImpression one-shot for this handler, whether it is triggered by attach or by
     * customImpression.
     */
    private boolean impressionReported;
    /**
     * The container being watched, kept with attachListener so a later bind can remove the old
     * listener first.
     */
    private View showView;
    private View.OnAttachStateChangeListener attachListener;

    public FeedEventHandler(HcFeedAd feedAd, HCAdSlot adSlot, AdData adData) {
        this.feedAd = feedAd;
        this.adSlot = adSlot;
        this.adData = adData;
    }

    public void setCustomDownLoadListener(IDownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void setDownloadAdListener(HCDownloadAdListener listener) {
        this.downloadAdListener = listener;
    }

    public void bindInteraction(Context context, ViewGroup viewGroup, List<View> clickViewList, List<View> creativeViewList,
                                List<View> privacyViewList, String scene, AdClickListener listener,
                                boolean clickEnabled, boolean showEnabled, int downloadSafeCode) {
        this.clickListener = listener;
        // With clickEnabled false, views keep whatever listeners they had; privacy views and show
        // tracking are bound regardless.
        if (clickEnabled) {
            bindClickViews(context, clickViewList, false, scene);
            bindClickViews(context, creativeViewList, true, scene);
        }
        bindPrivacyViews(context, privacyViewList);
        watchShow(viewGroup, showEnabled);
    }

    /**
     * 处理一次点击：上报点击并打开点击目标
     *
     * @param clickInfo 点击的位置和方式，可为 null
     * @return 点击类型，带点击地址
     */
    public AdClickType handleClick(Context context, View view, boolean creative, String scene, ClickEventInfo clickInfo) {
        // Falls back to the view's context, then the application's, so a null context from the
        // caller can still open a target.
        if (context == null) {
            context = view != null ? view.getContext() : AdSdkBase.getApplicationContext();
        }
        String url = adData.getClickUrl();
        RunLog.i(TAG, "handleClick scene=" + scene + ", creative=" + creative + ", url=" + url);
        // The click is reported before any target opens, so the report goes out even if nothing
        // can be opened.
        AdViewUtils.reportClick(adData, adData.isDownloadAction() ? DOWNLOAD_SUB_ID : -1, clickInfo);
        openClickTarget(context, url);
        // The returned type always uses CLICK_ACTION and the ad's click URL, whichever target
        // actually opened.
        AdClickType clickType = new AdClickType(CLICK_ACTION);
        clickType.setUrl(url);
        return clickType;
    }

    public void customImpression() {
        // Reports with no view; after an attach-based impression the one-shot flag makes this do
        // nothing.
        reportImpression(null);
    }

    private void bindClickViews(final Context context, List<View> views, final boolean creative, final String scene) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // One ClickEventInfo per view, reused across its clicks; each touch overwrites the
            // values from the previous one.
            final ClickEventInfo clickInfo = new ClickEventInfo();
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    recordTouch(v, event, clickInfo);
                    // Returning false lets the view go on to deliver the tap to its click
                    // listener.
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdClickType clickType = handleClick(context, v, creative, scene, clickInfo);
                    if (clickListener == null) {
                        return;
                    }
                    // Creative views go to onAdCreativeClick and the others to onAdClicked; both
                    // receive the URL from handleClick.
                    if (creative) {
                        clickListener.onAdCreativeClick(v, clickType.getUrl(), feedAd, clickType);
                    } else {
                        clickListener.onAdClicked(v, clickType.getUrl(), feedAd, clickType);
                    }
                }
            });
        }
    }

    private static void recordTouch(View view, MotionEvent event, ClickEventInfo clickInfo) {
        // Only down and up are recorded, so move and cancel leave the info unchanged. getX and
        // getY are relative to the view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickInfo.downX = (int) event.getX();
                clickInfo.downY = (int) event.getY();
                clickInfo.touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                clickInfo.upX = (int) event.getX();
                clickInfo.upY = (int) event.getY();
                clickInfo.touchUpTime = System.currentTimeMillis();
                // The size is read at release, so it matches the view as laid out when it was
                // clicked.
                clickInfo.width = view.getWidth();
                clickInfo.height = view.getHeight();
                clickInfo.clickType = ShakeParams.ClickType.CLICK;
                break;
        }
    }

    private void bindPrivacyViews(final Context context, List<View> views) {
        final String privacyUrl = adData.adContent != null ? adData.adContent.privacy : null;
        // Without a privacy URL, the privacy views get no listener at all.
        if (views == null || TextUtils.isEmpty(privacyUrl)) {
            return;
        }
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BrowserLauncher.startBrowserPage(context, PRIVACY_TITLE, privacyUrl);
                }
            });
        }
    }

    /**
     * 广告视图挂到窗口上即视为展示：通知可见变化，并按 showEnabled 上报曝光
     */
    private void watchShow(final ViewGroup viewGroup, final boolean showEnabled) {
        // Rebinding removes the old listener from the previous container so it stops reporting.
        if (showView != null && attachListener != null) {
            showView.removeOnAttachStateChangeListener(attachListener);
        }
        final Runnable onShown = new Runnable() {
            @Override
            public void run() {
                if (clickListener != null) {
                    clickListener.onAdViewVisibleChange(feedAd, viewGroup);
                }
                if (showEnabled) {
                    // The visibility callback fires on every attach, while reportImpression itself
                    // acts only the first time.
                    reportImpression(viewGroup);
                }
            }
        };
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.post(onShown);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        showView = viewGroup;
        viewGroup.addOnAttachStateChangeListener(attachListener);
        // A container already in a window gets no new attach event, so the callback is posted
        // directly.
        if (viewGroup.getWindowToken() != null) {
            viewGroup.post(onShown);
        }
    }

    private void reportImpression(View view) {
        if (impressionReported) {
            return;
        }
        impressionReported = true;
        BaseAdView.reportAdFeedback(adData, view);
        if (clickListener != null) {
            clickListener.onAdShow(feedAd);
        }
    }

    /**
     * 依次尝试：唤起 scheme、微信小程序、UC 小游戏、下载地址（广告位要求移动网络下载二次确认时先弹下载框），最后打开落地页
     */
    private void openClickTarget(final Context context, String url) {
        if (context == null) {
            return;
        }
        // A successful scheme launch ends the chain; a failed one is reported and the chain
        // continues.
        if (openScheme(context)) {
            return;
        }
        AdViewUtils.AdViewInfo viewInfo = new AdViewUtils.AdViewInfo();
        viewInfo.slot = adSlot;
        viewInfo.adData = adData;
        viewInfo.context = context;
        // A true result from either mini-program helper ends the chain.
        if (HCAdUtil.tryJumpWxMiniApp(viewInfo, url) || HCAdUtil.openUcLinkMiniGame(context, url)) {
            return;
        }
        if (adData.isDownloadAction()) {
            final String downloadUrl = AdViewUtils.getDownloadUrl(adData.targetUrls);
            // The dialog appears only when a download URL exists, the slot asks for confirmation
            // on mobile networks and Wi-Fi is off; the download then waits for onDownload.
            if (!TextUtils.isEmpty(downloadUrl) && adSlot != null && adSlot.isRequireMobileNetworkDownloadConfirm()
                    && !NetworkUtils.isWifiConnected(context)) {
                DownloadDialog.showDownloadDialog(context, adData, new DownloadDialogListener() {
                    @Override
                    public void onDownload() {
                        // externalOpenUrl is tried first, and a plain ACTION_VIEW intent only if
                        // it returns false.
                        if (!HCAdUtil.externalOpenUrl(downloadUrl)) {
                            startView(context, downloadUrl);
                        }
                    }
                });
                // Returns whether or not the user confirms, so the landing page is never the
                // fallback on this path.
                return;
            }
            // Without the dialog, the download URL is tried externally and then as a view intent;
            // if both fail, the chain falls through to the landing page.
            if (!TextUtils.isEmpty(downloadUrl) && (HCAdUtil.externalOpenUrl(downloadUrl) || startView(context, downloadUrl))) {
                return;
            }
        }
        // An empty click URL ends the chain with nothing opened; a true externalOpenUrl means the
        // URL was already handled.
        if (TextUtils.isEmpty(url) || HCAdUtil.externalOpenUrl(url)) {
            return;
        }
        String forbidPageDl = adData.adContent != null ? adData.adContent.forbidDownloadApp : null;
        // Last resort is the SDK browser, given the ad's forbidDownloadApp setting and an empty
        // extra-parameter map.
        BrowserLauncher.openBrowser(context, adData, adSlot, -1, adData.getTitle(), url, forbidPageDl, new HashMap<String, String>());
    }

    private boolean openScheme(Context context) {
        String scheme = adData.adContent != null ? adData.adContent.scheme : null;
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        boolean opened = startView(context, scheme);
        // The result is reported whether or not the launch worked.
        AdViewUtils.reportAdEvent(adData, JUMP_TYPE_SCHEME, opened ? APP_CODE_SUCCESS : APP_CODE_FAIL);
        return opened;
    }

    private static boolean startView(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-Activity context, such as the application-context fallback, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Any failure, such as ActivityNotFoundException when no app handles the URL, is logged
        // and turned into false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            RunLog.e(TAG, "startView failed: " + url, e);
            return false;
        }
    }
}
