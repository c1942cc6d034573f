/*
 * Builds a full-screen video page for a reward ad and turns playback events into listener calls: a
 * single start, completion, error, reward and clicks. A reward comes either from completion or
 * from the download overlay's own reward signal, and sendReward grants it at most once. The
 * playback position is saved in onPause, and the player seeks back to it when it is prepared
 * again. The completed flag stops later resumes from restarting play. closeAd asks for
 * confirmation as long as the video has not completed and no reward has been granted.
 */
package com.elravo.adn.huichuan.view.rewardvideo;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.elravo.adn.huichuan.data.AdData2;
import com.elravo.adn.huichuan.data.AliyunVideoInfo;
import com.elravo.adn.huichuan.utils.BrowserLauncher;
import com.elravo.adn.huichuan.view.AdViewUtils;
import com.elravo.adn.huichuan.view.HCCommonActivity;
import com.elravo.adn.huichuan.view.rewardvideo.bean.BaseRewardBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.ClickRewardBean;
import com.elravo.adn.huichuan.view.rewardvideo.bean.RewardVideoBean;
import com.elravo.adn.huichuan.view.rewardvideo.dialog.RewardVideoDialog;
import com.elravo.adn.huichuan.view.rewardvideo.view.BaseRewardVideoView;
import com.elravo.adn.huichuan.view.rewardvideo.view.HCRewardVideoDownloadTemplateView;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.util.ResourceUtil;

/**
 * 汇川激励视频页：播放广告视频，播完回调视频完成与奖励并出现关闭按钮；点击视频上报点击并打开落地页。
 * 关闭按钮在 delay_show_close 毫秒后出现，播完前关闭先弹确认框，确认关闭不发奖励。
 * 开关 17 下的下载类广告在视频上弹出"下载应用得奖励"浮层（{@link HCRewardVideoDownloadTemplateView}）。
 */
public class HCRewardVideoActivity extends HCCommonActivity {

    private VideoView videoView;
    /**
     * completed and rewarded each become true once and never go back; together they gate replay,
     * the close dialog and the single reward callback.
     */
    private boolean completed;
    private boolean rewarded;
    /**
     * Keeps onVideoStart to a single call even when the player is prepared more than once.
     */
    private boolean videoStarted;
    /**
     * Milliseconds played, saved in onPause and used for a seek on the next prepare; 0 means play
     * from the beginning.
     */
    private int position;
    private HCRewardVideoDownloadTemplateView downloadTemplateView;

    @Override
    protected View createContentView() {
        String url = getVideoUrl();
        // Without a video url, the page reports a video error with the unknown-error code and
        // builds no content.
        if (TextUtils.isEmpty(url)) {
            if (interactionListener != null) {
                interactionListener.onVideoError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            return null;
        }
        FrameLayout container = new FrameLayout(this);
        videoView = new VideoView(this);
        container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the video has completed, a later prepare does not restart playback.
                if (!completed) {
                    if (position > 0) {
                        videoView.seekTo(position);
                    }
                    videoView.start();
                    if (!videoStarted && interactionListener != null) {
                        interactionListener.onVideoStart();
                    }
                    videoStarted = true;
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (interactionListener != null) {
                    interactionListener.onVideoError(what, extra);
                }
                showCloseView();
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    openLandingPage();
                }
                // Consuming every touch event, including ACTION_DOWN, lets ACTION_UP arrive; each
                // finger lift on the video counts as one click.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        // Every ClickRewardBean among the sub-beans gets its own overlay at the bottom;
        // downloadTemplateView ends up pointing at the last overlay built.
        for (BaseRewardBean bean : new RewardVideoBean(adSlot, adData).getSubBeans()) {
            if (bean instanceof ClickRewardBean) {
                downloadTemplateView = createDownloadTemplateView((ClickRewardBean) bean);
                container.addView(downloadTemplateView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            }
        }
        return container;
    }

    private HCRewardVideoDownloadTemplateView createDownloadTemplateView(ClickRewardBean bean) {
        final HCRewardVideoDownloadTemplateView view = new HCRewardVideoDownloadTemplateView(this);
        view.setListener(new BaseRewardVideoView.OnTipsListener() {
            @Override
            public void onTipsClick(View v, BaseRewardBean bean) {
                // A click on the tip marks the overlay as clicked, reports an ad click and then
                // opens the download url.
                view.markClicked();
                onAdClick();
                startDownload();
            }

            @Override
            public void onTipsShow(BaseRewardBean bean) {
            }

            @Override
            public void onTipsHide(BaseRewardBean bean) {
            }

            @Override
            public void onSendReward() {
                sendReward();
            }
        });
        view.bindData(bean);
        return view;
    }

    private void startDownload() {
        String url = AdViewUtils.getDownloadUrl(adData.targetUrls);
        // When the target urls hold no download url, the click has already been reported but
        // nothing opens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // Exceptions, such as no app being able to handle the url, are logged instead of
            // thrown.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            RunLog.e("HCRewardVideoActivity", "startDownload failed: " + url, e);
        }
    }

    private void sendReward() {
        // The reward is granted at most once, whether it comes from completion or from the
        // overlay.
        if (rewarded) {
            return;
        }
        rewarded = true;
        if (interactionListener != null) {
            interactionListener.onReward();
        }
    }

    private String getVideoUrl() {
        AdData2 content = adData.adContent;
        if (content == null) {
            return null;
        }
        AliyunVideoInfo info = content.getVideoAliyunInfo();
        if (info != null && !TextUtils.isEmpty(info.videoUrl)) {
            return info.videoUrl;
        }
        // Url priority is the video info's videoUrl if it is non-empty, then content.videoUrl,
        // then video1, which may itself be empty.
        return !TextUtils.isEmpty(content.videoUrl) ? content.videoUrl : content.video1;
    }

    private void onVideoComplete() {
        // Stops a second completion event from repeating the callbacks and the reward.
        if (completed) {
            return;
        }
        completed = true;
        if (interactionListener != null) {
            interactionListener.onVideoComplete();
        }
        // The reward follows the completion callback; the overlay's onReward then cancels its
        // pending show and hide runnables.
        sendReward();
        if (downloadTemplateView != null) {
            downloadTemplateView.onReward();
        }
        showCloseView();
    }

    /**
     * 播完前关闭：暂停视频，弹出确认框；继续观看则接着播放，放弃则关闭页面且不发奖励
     */
    @Override
    protected void closeAd() {
        // After completion or a reward, or when there is no video view, closing goes straight to
        // the base close.
        if (completed || rewarded || videoView == null) {
            super.closeAd();
            return;
        }
        // Pauses so playback waits while the confirmation dialog is open.
        videoView.pause();
        RewardVideoDialog.showCloseDialog(this, new RewardVideoDialog.RewardVideoDialogListener() {
            @Override
            public void onCancel() {
                // Giving up calls the base close directly, which skips this override so the dialog
                // does not show again.
                HCRewardVideoActivity.super.closeAd();
            }

            @Override
            public void onContinueVideo() {
                videoView.start();
            }

            @Override
            public String getTitle() {
                return ResourceUtil.getString("noah_hc_reward_close_dialog_title");
            }

            @Override
            public String getConfirmText() {
                return "";
            }

            @Override
            public int getConfirmBgDrawableId() {
                return -1;
            }
        });
    }

    private void openLandingPage() {
        onAdClick();
        String url = adData.getLandingPageUrl();
        if (!TextUtils.isEmpty(url)) {
            BrowserLauncher.startBrowserPage(this, adData.getTitle(), url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts play unless the video has completed; if the player is prepared anew, the
        // prepared listener also seeks to the saved position and starts play.
        if (videoView != null && !completed) {
            videoView.start();
        }
        if (downloadTemplateView != null) {
            downloadTemplateView.onResume();
        }
    }

    @Override
    protected void onStop() {
        if (downloadTemplateView != null) {
            downloadTemplateView.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (videoView != null) {
            // The position is read before pausing so that the next prepare can return to it.
            position = videoView.getCurrentPosition();
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the media player before the activity is destroyed.
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
