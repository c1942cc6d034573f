/*
 * Runs a full-screen ad page around a WebView that shows the ad's landing page, with a close
 * button and optional shake-to-click. onCreate reads its inputs from ObjectCache by fixed keys and
 * checks each by type, so a missing or wrong-typed entry becomes null or 0. Without ad data or a
 * landing URL, the page finishes at once. A touch release on the page and a shake both go through
 * onAdClick, which reports at most one click per page instance. closeAd likewise reports and
 * notifies close once. onDestroy releases the close-button timer and the WebView.
 */
package com.elravo.adn.huichuan.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.adn.extend.ShakeParams;
import com.elravo.adn.huichuan.api.HCAdSlot;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.InteractionUtils;
import com.elravo.adn.huichuan.utils.cache.ObjectCache;
import com.elravo.adn.huichuan.view.natives.BaseAdView;
import com.elravo.api.IDownloadConfirmListener;
import com.elravo.api.SdkActivityImpManager;

/**
 * 汇川全屏广告页：展示广告的落地页。广告位、广告、回调由 {@link HCAdUtil#startHcCommonActivity} 经 ObjectCache 传入；
 * 关闭按钮在 delay_show_close 毫秒后出现，出现前返回键不关闭页面。广告带摇一摇参数（插屏）时，摇动手机即点击。
 */
public class HCCommonActivity extends Activity {

    protected HCAdSlot adSlot;
    protected AdData adData;
    protected AdInteractionListener interactionListener;
    protected IDownloadConfirmListener downloadListener;
    /**
     * Milliseconds before the close button appears; 0 or less shows it immediately.
     */
    protected long delayShowClose;

    private FrameLayout rootView;
    private View closeView;
    private HcInterstitialShakeView shakeView;
    /**
     * Set on the first click so that later touches or shakes report nothing more.
     */
    private boolean clicked;
    /**
     * Guards closeAd so the close report and onAdClose fire once, even if the button and the back
     * key both trigger it.
     */
    private boolean closed;

    /**
     * Kept as a field so onDestroy can cancel the delayed post if the page dies before the button
     * shows.
     */
    private final Runnable showCloseRunnable = new Runnable() {
        @Override
        public void run() {
            showCloseView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityImpManager.unregister(getIntent().getStringExtra("bridge"));
        // Only the bridge key is removed from ObjectCache; the slot, ad and listener entries are
        // read but left in place.
        ObjectCache.remove("bridge");
        Object slot = ObjectCache.get("hcAdSlot");
        Object ad = ObjectCache.get("hcAd");
        Object listener = ObjectCache.get("hcInteractionListener");
        Object delay = ObjectCache.get("delay_show_close");
        Object download = ObjectCache.get("hcDownloadListener");
        adSlot = slot instanceof HCAdSlot ? (HCAdSlot) slot : null;
        adData = ad instanceof AdData ? (AdData) ad : null;
        interactionListener = listener instanceof AdInteractionListener ? (AdInteractionListener) listener : null;
        // A delay stored as any type other than Long, such as Integer, is treated as 0, so the
        // button shows at once.
        delayShowClose = delay instanceof Long ? (Long) delay : 0;
        downloadListener = download instanceof IDownloadConfirmListener ? (IDownloadConfirmListener) download : null;

        HCAdUtil.setWindowTranslucent(this);
        rootView = new FrameLayout(this);
        rootView.setBackgroundColor(Color.BLACK);
        // createContentView is skipped for null adData because it dereferences adData.
        View content = adData == null ? null : createContentView();
        // With no content there is nothing to show: the page finishes before setContentView, and
        // the close and shake views are never built.
        if (content == null) {
            finish();
            return;
        }
        rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        closeView = createCloseView();
        // Hidden until the delay passes; while it is hidden, onBackPressed does not close the
        // page.
        closeView.setVisibility(View.GONE);
        rootView.addView(closeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Added after the content and the close button, so it draws above them.
        addShakeView();
        setContentView(rootView);

        // For example, a delay of 3000 posts the runnable to show the button after 3 s, while 0
        // shows it now.
        if (delayShowClose > 0) {
            rootView.postDelayed(showCloseRunnable, delayShowClose);
        } else {
            showCloseView();
        }
        if (interactionListener != null) {
            interactionListener.onAdShow();
        }
        // Posted to the root view's queue, so the impression is reported after the view is
        // attached and onCreate has returned.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseAdView.reportAdFeedback(adData, rootView);
            }
        });
    }

    /**
     * 页面内容：广告的落地页；没有落地页时返回 null，页面关闭
     */
    protected View createContentView() {
        String url = adData.getLandingPageUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        WebView webView = new WebView(this);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any finger release counts as a click, including the end of a scroll. Returning
                // false leaves the event to the WebView, so the page still scrolls and follows
                // links.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onAdClick();
                }
                return false;
            }
        });
        webView.loadUrl(url);
        return webView;
    }

    /**
     * 一次展示只上报一次点击：点击监测链接和回调
     */
    protected void onAdClick() {
        if (clicked) {
            return;
        }
        clicked = true;
        // The listener is only told from inside the Runnable given to handleAdClick, so its timing
        // follows that method.
        BaseAdView.handleAdClick(adData, new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onAdClick();
                }
            }
        });
    }

    private void addShakeView() {
        // The shake view is built only when the ad's parameters pass isShakeInteraction; otherwise
        // shakeView stays null and onDestroy skips it.
        HcNativeShakeView.ShakeViewParam param = adData.getShakeViewInitParam();
        if (!InteractionUtils.isShakeInteraction(param)) {
            return;
        }
        shakeView = new HcInterstitialShakeView(this);
        shakeView.setShakeParam(param);
        // Every detected shake calls onAdClick, so only the first shake or touch reports a click.
        shakeView.setShakeCallBack(new HcNativeShakeView.ShakeCallBack() {
            @Override
            public void onShake(ShakeParams params) {
                onAdClick();
            }
        });
        rootView.addView(shakeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        shakeView.startDetect(true, 0, 0);
    }

    private View createCloseView() {
        TextView view = new TextView(this);
        view.setText("关闭");
        view.setTextColor(Color.WHITE);
        // Black at half alpha, so the page shows faintly behind the button.
        view.setBackgroundColor(0x80000000);
        // 12 dp in pixels: at density 3.0 that gives 36 px on the sides and 18 px on top and
        // bottom.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
        return view;
    }

    protected void showCloseView() {
        // closeView is null when onCreate finished early, so a stray call does nothing.
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    protected void closeAd() {
        if (closed) {
            return;
        }
        closed = true;
        // subId 0 adds no hc_subid parameter to the end URL.
        AdViewUtils.reportClose(adData, 0);
        if (interactionListener != null) {
            interactionListener.onAdClose();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The content is the first child, because onCreate adds it before the close and shake
        // views.
        View content = rootView == null || rootView.getChildCount() == 0 ? null : rootView.getChildAt(0);
        // Back first walks the WebView's history; only at its first page does it try to close.
        if (content instanceof WebView && ((WebView) content).canGoBack()) {
            ((WebView) content).goBack();
            return;
        }
        // While the close button is hidden, back does nothing, because super.onBackPressed is
        // never called.
        if (closeView != null && closeView.getVisibility() == View.VISIBLE) {
            closeAd();
        }
    }

    @Override
    protected void onDestroy() {
        if (shakeView != null) {
            shakeView.recycle();
        }
        if (rootView != null) {
            // Cancels a pending button post so it cannot run on a destroyed activity.
            rootView.removeCallbacks(showCloseRunnable);
            View content = rootView.getChildCount() == 0 ? null : rootView.getChildAt(0);
            if (content instanceof WebView) {
                ((WebView) content).destroy();
            }
        }
        super.onDestroy();
    }
}
