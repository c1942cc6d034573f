/*
 * Shows an app-download card over a reward video: it binds a ClickRewardBean, shows the app name,
 * icon and download disclosure links, and switches its container between a weak bottom style, an
 * expanded style and a rewarded style. Callers bind data first, then drive the view through
 * show/hide, download progress, the onResume/onStop lifecycle calls and onReward, while clicks go
 * back through the inherited listener. The flags alreadyClick, downloadFinished and mAlreadyReward
 * together decide when listener.onSendReward fires, and it fires at most once. Two inherited
 * runnables are posted through ThreadUtil and cancelled on hide and on detach.
 */
package com.elravo.adn.huichuan.view.rewardvideo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.base.utils.ViewUtils2;
import com.elravo.adn.huichuan.utils.BrowserLauncher;
import com.elravo.adn.huichuan.utils.HCAdUtil;
import com.elravo.adn.huichuan.utils.ViewAnimUtils;
import com.elravo.adn.huichuan.view.rewardvideo.bean.ClickRewardBean;
import com.elravo.adn.huichuan.view.splash.ApkInfoParser;
import com.elravo.api.DownloadApkInfo;
import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.download.DownloadHelper;
import com.elravo.sdk.download.manager.view.roundimageview.RoundedImageView;
import com.elravo.sdk.util.ResourceUtil;

public class HCRewardVideoDownloadTemplateView extends BaseRewardVideoView {
    private final TextView appNameView;
    private final View closeView;
    private final TextView countdownView;
    protected RoundedImageView appIconView;
    private final View containerView;
    private ClickRewardBean adInfo;
    private static final String TAG = "HCRewardVideoTipsV2";
    /**
     * Set by onReward and by sendRewardIfNeeded and never cleared. It blocks a second onSendReward
     * and stops a click from expanding the weak layout after a reward.
     */
    private boolean mAlreadyReward;
    private View iconView;
    /**
     * Written only by onStop and used only in its log line.
     */
    private long mClickTime;
    private String permissionUrl;
    private String privacyUrl;
    private String functionDescUrl;
    private boolean alreadyClick;
    private boolean downloadFinished;
    /**
     * Container heights in dp, passed through updateContainerHeight: 355 for the rewarded state,
     * 385 for the expanded state, 445 for the weak style with its extra tip line.
     */
    private static final int CONTAINER_HEIGHT_REWARD = 355;
    private static final int CONTAINER_HEIGHT_DEFAULT = 385;
    private static final int CONTAINER_HEIGHT_WEAK = 445;
    private final TextView weakModeTipView;
    private ProgressBar progressBar;
    private TextView ctaTextView;

    public HCRewardVideoDownloadTemplateView(Context context) {
        this(context, null);
    }

    public HCRewardVideoDownloadTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_rewardvideo_download_template"), this);
        // The root, panel, container, progress bar and CTA text all share this onClick, which
        // tells them apart by view id.
        setOnClickListener(this);
        appNameView = (TextView) findViewById(ResourceUtil.getIdId("noah_reward_click_tips_app_name"));

        closeView = findViewById(ResourceUtil.getIdId("noah_reward_click_tips_close"));
        closeView.setOnClickListener(this);

        countdownView = (TextView) findViewById(ResourceUtil.getIdId("noah_reward_click_tips_v2_countdown"));

        appIconView = (RoundedImageView) findViewById(ResourceUtil.getIdId("noah_reward_click_tips_app_icon"));
        appIconView.setCornerRadius(ViewUtils2.dip2px(getContext(), 54.0F));

        findViewById(ResourceUtil.getIdId("noah_reward_click_tips_v2")).setOnClickListener(this);

        containerView = findViewById(ResourceUtil.getIdId("noah_reward_click_tips_v2_container"));
        containerView.setOnClickListener(this);

        weakModeTipView = (TextView) findViewById(ResourceUtil.getIdId("noah_reward_click_tips_v2_weak_mode_tip"));

        progressBar = (ProgressBar) findViewById(ResourceUtil.getIdId("noah_hc_reward_cta_progressbar"));
        progressBar.setOnClickListener(this);

        ctaTextView = (TextView) findViewById(ResourceUtil.getIdId("noah_reward_cta_tip_tv"));
        ctaTextView.setOnClickListener(this);
    }

    /**
     * Disclosure links open a browser page and return early, so they never count as ad clicks.
     * Only container and CTA clicks reach the listener.
     */
    @Override
    public void onClick(View v) {

        int vid = v.getId();

        // Only the visibility changes here; unlike hide(), the pending runnables stay scheduled
        // and onTipsHide is not called.
        if (closeView == v) {
            setVisibility(View.GONE);
        } else if (vid == ResourceUtil.getIdId("noah_hc_rewardvideo_download_template_view")) {
            // Returns unless popupAtBottom is set; otherwise control falls through to the
            // container/CTA check below.
            if (!adInfo.popupAtBottom) {
                return;
            }
        } else if (vid == ResourceUtil.getIdId("noah_adn_dialog_download_permission")) {
            // permissionUrl is only set in bindDownloadInfo when it is non-empty, so before
            // binding this click does nothing.
            if (permissionUrl != null) BrowserLauncher.startBrowserPage(getContext(), ResourceUtil.getString("noah_hc_download_dialog_permission"), permissionUrl);
            return;
        } else if (vid == ResourceUtil.getIdId("noah_adn_dialog_download_privacy")) {
            if (privacyUrl != null) BrowserLauncher.startBrowserPage(getContext(), ResourceUtil.getString("noah_hc_download_dialog_privacy"), privacyUrl);
            return;
        } else if (vid == ResourceUtil.getIdId("noah_adn_dialog_function_desc")) {
            if (functionDescUrl != null) {
                BrowserLauncher.startBrowserPage(getContext(), ResourceUtil.getString("noah_hc_download_dialog_function_desc"), functionDescUrl);
            }
            return;
        }

        if (vid == ResourceUtil.getIdId("noah_reward_click_tips_v2_container") ||
                vid == ResourceUtil.getIdId("noah_reward_cta_tip_tv")) {
            if (listener != null) {
                // In the weak style, before any reward, the first click expands the card: two-line
                // title, weak tip and close hidden, height 385 dp.
                if (!adInfo.isClickTypeActive() && !mAlreadyReward) {
                    countdownView.setText(ResourceUtil.getStringId("noah_hc_reward_download_template_title"));
                    countdownView.setMaxLines(2);

                    weakModeTipView.setVisibility(GONE);
                    closeView.setVisibility(GONE);
                    updateContainerHeight(CONTAINER_HEIGHT_DEFAULT);
                }

                listener.onTipsClick(v, adInfo);
                // The click cancels the pending durationRunnable, so it no longer fires after the
                // user has engaged.
                ThreadUtil.removeRunnable(durationRunnable);
            }
        }
    }

    @Override
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onTipsShow(adInfo);
        }
        // Looked up lazily on the first show and cached for hide, onReward and detach.
        if (iconView == null) {
            iconView = findViewById(ResourceUtil.getIdId("noah_reward_click_tips_icon"));
        }
        ViewAnimUtils.startAnimation(iconView);
        // With an active click type there is no close button and no timed durationRunnable.
        // Otherwise both are enabled, with the delay taken from adInfo.duration.
        if (adInfo.isClickTypeActive()) {
            closeView.setVisibility(GONE);
        } else {
            closeView.setVisibility(VISIBLE);
            scheduleTask(durationRunnable, getDuration());
        }
    }

    /**
     * Removing before posting keeps repeated show() calls from queuing several copies of the same
     * runnable.
     */
    private void scheduleTask(Runnable runnable, long time) {
        ThreadUtil.removeRunnable(runnable);
        ThreadUtil.postDelayed(2, runnable, time);
    }

    private long getDuration() {
        // With no bound adInfo the delay is 0, so the runnable is posted without delay.
        return adInfo != null ? adInfo.duration : 0;
    }

    @Override
    public void hide() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
        if (iconView != null) {
            iconView.clearAnimation();
        }

        ThreadUtil.removeRunnable(startTimeRunnable);
        ThreadUtil.removeRunnable(durationRunnable);
        if (listener != null) {
            listener.onTipsHide(adInfo);
        }
    }

    /**
     * Must be called before show, onClick or onResume, since they dereference adInfo without a
     * null check. Rebinding replaces the pending startTimeRunnable with one delayed by the new
     * startTime.
     */
    public void bindData(ClickRewardBean adInfo) {
        this.adInfo = adInfo;
        appNameView.setText(adInfo.getSourceName());

        updateTitle("noah_hc_reward_download_template_title");
        loadAppIcon(adInfo);

        ThreadUtil.removeRunnable(startTimeRunnable);
        ThreadUtil.postDelayed(2, startTimeRunnable, adInfo.startTime);

        bindDownloadInfo(adInfo);
    }

    private void bindDownloadInfo(ClickRewardBean adInfo) {
        // Skipped when HCAdUtil judges the download content illegal. The disclosure views then
        // keep their layout defaults and the link URLs stay null.
        if (adInfo != null && adInfo.getAdInfo() != null && !HCAdUtil.isDownloadDialogContentIllegal(adInfo.getAdInfo())) {
            DownloadApkInfo apkInfo = ApkInfoParser.parseApkInfo(adInfo.getAdInfo());

            TextView versionTextView;
            versionTextView = (TextView) findViewById(ResourceUtil.getIdId("noah_adn_dialog_download_version_name"));
            if (versionTextView != null && !TextUtils.isEmpty(apkInfo.versionName)) {
                // Label and version are joined by two spaces, e.g. the version label then "
                // 1.0.3".
                versionTextView.setText(String.format("%s  %s", getContext().getString(ResourceUtil.getStringId("noah_hc_download_dialog_version")),
                        apkInfo.versionName));
            }

            TextView permissionTextView;
            permissionTextView = (TextView) findViewById(ResourceUtil.getIdId("noah_adn_dialog_download_permission"));
            if (permissionTextView != null && !TextUtils.isEmpty(apkInfo.permissionUrl)) {
                permissionUrl = apkInfo.permissionUrl;
                permissionTextView.setOnClickListener(this);
            }

            TextView privacyTextView;
            privacyTextView = (TextView) findViewById(ResourceUtil.getIdId("noah_adn_dialog_download_privacy"));
            if (privacyTextView != null && !TextUtils.isEmpty(apkInfo.privacyAgreementUrl)) {
                privacyUrl = apkInfo.privacyAgreementUrl;
                privacyTextView.setOnClickListener(this);
            }

            TextView functionDescTextView = (TextView) findViewById(
                    ResourceUtil.getIdId("noah_adn_dialog_function_desc"));
            View downloadDivider2 = findViewById(ResourceUtil.getIdId("noah_adn_dialog_download_divider_2"));
            // The function-description link and its divider are shown or hidden together, so no
            // stray divider remains when the URL is empty.
            if (functionDescTextView != null && !TextUtils.isEmpty(apkInfo.functionDescUrl)) {
                functionDescUrl = apkInfo.functionDescUrl;
                functionDescTextView.setOnClickListener(this);
                ViewUtils2.setViewVisibility(functionDescTextView, VISIBLE);
                ViewUtils2.setViewVisibility(downloadDivider2, VISIBLE);
            } else {
                ViewUtils2.setViewVisibility(functionDescTextView, GONE);
                ViewUtils2.setViewVisibility(downloadDivider2, GONE);
            }

            TextView descTextView;
            descTextView = (TextView) findViewById(ResourceUtil.getIdId("noah_adn_dialog_download_description"));
            if (descTextView != null && StringUtil.isNotEmpty(apkInfo.authorName)) {
                descTextView.setText(apkInfo.authorName);
            }
        }
    }

    private void updateTitle(String title) {
        // In the weak style, countdownView holds the one-line weak prompt and the given title
        // moves to weakModeTipView, with height 445. Otherwise the title goes in countdownView at
        // 385.
        if (!adInfo.isClickTypeActive()) {
            // 底部弱样式点击tab显示文本
            countdownView.setText(ResourceUtil.getStringId("noah_hc_reward_tips_v2_click_weak_mode"));
            countdownView.setMaxLines(1);

            weakModeTipView.setVisibility(VISIBLE);
            updateContainerHeight(CONTAINER_HEIGHT_WEAK);
            weakModeTipView.setText(ResourceUtil.getStringId(title));
        } else {
            countdownView.setText(ResourceUtil.getStringId(title));
            updateContainerHeight(CONTAINER_HEIGHT_DEFAULT);
        }
    }

    private void updateContainerHeight(int height) {
        ViewGroup.LayoutParams layoutParams = containerView.getLayoutParams();
        Log.i(TAG, "updateContainerHeight: layoutParams.height = " + layoutParams.height);
        // The dp value is converted through ViewUtils2.dip2px before being set, and
        // setLayoutParams is called so the new height is applied.
        layoutParams.height = ViewUtils2.dip2px(getContext(), height);
        containerView.setLayoutParams(layoutParams);
    }

    private void loadAppIcon(ClickRewardBean adInfo) {
        if (adInfo.getDescription() == null) {
            return;
        }

        // The image URL is taken from getDescription; with none, the icon keeps its layout state.
        SdkImgLoader.getInstance().decodeNetImage(adInfo.getDescription(), new SimpleImageDecodeListener() {
            @Override
            public void onImageDecoded(String url, boolean success, final Bitmap bitmap) {

                // On failure the icon is hidden in the callback itself, while success posts
                // setImageBitmap to the UI thread.
                if (!success || bitmap == null || bitmap.isRecycled()) {
                    appIconView.setVisibility(GONE);
                } else {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            appIconView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    /**
     * Stops the icon animation and cancels both runnables so nothing runs against a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (iconView != null) {
            iconView.clearAnimation();
        }

        ThreadUtil.removeRunnable(startTimeRunnable);
        ThreadUtil.removeRunnable(durationRunnable);
    }

    public void onStart() {

    }

    @Override
    public void onReward() {
        // When the download has finished, the card stays and switches to the rewarded state;
        // otherwise the card is hidden.
        if (downloadFinished) {
            // 下载完成，执行奖励态
            super.onReward();
            showRewardedState();
        } else {
            super.onReward();
            hide();
        }

        mAlreadyReward = true;
    }

    /**
     * The rewarded style shows the reward background, drops the close button, weak tip and
     * animated icon, and shrinks the container to 355 dp.
     */
    private void showRewardedState() {
        findViewById(ResourceUtil.getIdId("noah_tips_v2_reward_top_bg")).setVisibility(VISIBLE);

        countdownView.setText("恭喜获得奖励");
        updateCtaText();

        if (closeView != null) {
            closeView.setVisibility(GONE);
        }
        if (weakModeTipView != null) {
            weakModeTipView.setVisibility(GONE);
        }
        if (iconView != null) {
            iconView.clearAnimation();

            iconView.setVisibility(GONE);
        }

        updateContainerHeight(CONTAINER_HEIGHT_REWARD);
    }

    /**
     * On return to the page, an installed app or a downloaded APK updates the CTA and may send the
     * reward. The downloaded check covers downloads that finished without a progress update
     * reaching this view.
     */
    public void onResume() {
        if (HCAdUtil.isApkInstalled(adInfo.getAdData())) {
            ctaTextView.setText("立即体验应用");
            sendRewardIfNeeded();
        } else if (downloadFinished || DownloadHelper.isApkDownloaded(getContext(), adInfo.getAdUrl())) {
            ctaTextView.setText("继续安装应用");
            sendRewardIfNeeded();
        }
    }

    private void updateCtaText() {
        if (HCAdUtil.isApkInstalled(adInfo.getAdData())) {
            ctaTextView.setText("立即体验应用");
        } else if (downloadFinished) {
            ctaTextView.setText("继续安装应用");
        }
    }

    /**
     * The reward needs a prior markClicked and no earlier reward. Setting mAlreadyReward
     * afterwards keeps onSendReward to a single call.
     */
    private void sendRewardIfNeeded() {
        if (alreadyClick && !mAlreadyReward) {
            Log.i(TAG, "sendRewardIfNeed: mAlreadyClick = " + alreadyClick + ", mAlreadyReward = " + mAlreadyReward);
            if (listener != null) {
                listener.onSendReward();
            }
            mAlreadyReward = true;
        }
    }

    public void onStop() {
        mClickTime = System.currentTimeMillis();
        Log.i(TAG, "onStop: mClickTime = " + mClickTime);
    }

    /**
     * Must be called after the user's click for sendRewardIfNeeded to grant anything.
     */
    public void markClicked() {
        alreadyClick = true;
    }

    public void updateDownloadProgress(int type, int progress) {
        progressBar.setProgress(progress);

        // Checked before type, so a progress of 100 counts as finished whatever the type. For
        // example, progress 100 sets downloadFinished, updates the CTA and may send the reward.
        if (progress >= 100) {
            // 下载完成
            downloadFinished = true;
            updateCtaText();
            sendRewardIfNeeded();
        } else if (type == 2) {
            ctaTextView.setText("继续下载");
        } else {
            ctaTextView.setText(progress + "%");
        }
    }
}
