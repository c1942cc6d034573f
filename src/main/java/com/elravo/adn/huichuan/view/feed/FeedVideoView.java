/*
 * Renders a feed video ad: it inflates a layout with cover image, progress bar, loading view and
 * start button, and puts the VideoPlayer's own view beneath them at child index 0. show() loads
 * the cover and, based on autoPlayConfig and the network, either plays at once or waits for the
 * start button. The first playVideo rebuilds the player and sets the source; later calls just
 * restart it. As the player's listener, the class toggles the overlays, feeds a shared PlayStats,
 * and reports each playback state through FeedBackManager. Touch, visibility and the container's
 * lifecycle drive pause and resume, gated by sourceSet, and measuring relies on the SizeHelper
 * that setVideoSize creates.
 */
package com.elravo.adn.huichuan.view.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.adn.base.utils.NetworkUtils;
import com.elravo.adn.huichuan.constant.HcErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.feedback.FeedBackInfo;
import com.elravo.adn.huichuan.feedback.FeedBackManager;
import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.adn.huichuan.view.feed.FeedVideoAd.VideoAdListener;
import com.elravo.adn.huichuan.view.feed.life.LifeUtils;
import com.elravo.adn.huichuan.webview.BrowserActivity;
import com.elravo.sdk.player.HCNetImageView;
import com.elravo.sdk.player.VideoPlayer;
import com.elravo.sdk.player.PlayStats;
import com.elravo.sdk.ui.VideoLoadingView;
import com.elravo.sdk.ui.VideoProgressView;
import com.elravo.sdk.ui.SizeHelper;
import com.elravo.sdk.util.ResourceUtil;

import static com.elravo.adn.huichuan.api.HuichuanConfig.DEBUG;

public class FeedVideoView extends FrameLayout implements VideoPlayer.Listener {
    public static final String TAG = "NoahSDKHCFeedVideoView";

    /**
     * Ratio handed to SizeHelper on every setVideoSize; it is replaced by the given ratio only for
     * fixed-ratio styles.
     */
    private static final double DEFAULT_16_9_RATE = 16.0 / 9.0;

    private HCNetImageView coverImage;
    private VideoProgressView progressView;
    private VideoLoadingView loadingView;
    private ImageView startButton;
    private Handler mMainHandler;
    private Context mContext;
    private VideoPlayer player;
    private String videoUrl;
    private String coverUrl;

    private boolean touchPauseEnabled;
    private boolean showProgress;
    private boolean autoPlayed;
    private SizeHelper sizeHelper;
    private VideoAdListener videoAdListener;

    // 开启自动播放开关，开启后不需要点击播放按钮直接播放
    private int autoPlayConfig = 2;

    private AdData adData;
    /**
     * One instance outlives every player recreation, so the stats keep accumulating and are
     * attached to each play-state report.
     */
    private final PlayStats playStats = new PlayStats();

    private View videoHolderView;
    private boolean mute = true;
    /**
     * Becomes true once playVideo has given the player a data source; error and destroy clear it,
     * so the next playVideo builds a fresh player.
     */
    private boolean sourceSet = false;
    /**
     * Cached by getDuration once the player returns a positive value.
     */
    private long duration;
    /**
     * While true, onPlay keeps the cover visible; onRenderStart hides the cover and clears it once
     * frames render again.
     */
    private boolean surfaceDestroyed;

    /**
     * Kept from ACTION_DOWN so the matching ACTION_UP can be measured against it in isTapGesture.
     */
    private MotionEvent touchDownEvent;
    // 判断触摸是否移动设置的最小距离，通过这个值判断是不是点击事件
    private int mTouchSlop;
    /**
     * Cleared by bindAdData for auto-play styles, which makes show() skip attaching the start
     * button's click listener.
     */
    private boolean startButtonClickable = true;

    private View.OnClickListener startButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startButton.setVisibility(View.GONE);
            // A manual start clears autoPlayed, so onVideoPrepared reports type 5 instead of 4.
            autoPlayed = false;
            playVideo();
        }
    };

    private boolean pausedByUser;
    /**
     * Set when the view stops being visible, so that becoming visible again resumes only playback
     * that visibility paused.
     */
    private boolean pausedByVisibility = false;

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    public void clearPausedByUser() {
        pausedByUser = false;
    }

    private static final int PLAY_MODE_PAUSE = 0;
    private static final int PLAY_MODE_LOOP = 1;
    private int playMode = PLAY_MODE_PAUSE;
    /**
     * Delay for hiding the cover and loading view after preparation, and after onPlay when
     * hideCoverDelay is set.
     */
    private long coverDismissDelayMillis = 400L;

    // 是否在视频播放后延迟隐藏封面图，默认播放后直接隐藏
    private boolean hideCoverDelay;

    public FeedVideoView(Context context) {
        super(context);
        init(context);
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Layout and view ids are looked up by resource name through ResourceUtil, and the layout
        // is inflated directly into this view.
        View inflate = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("noah_adn_feed_video_layout"), this);
        setBackgroundColor(Color.TRANSPARENT);
        coverImage = (HCNetImageView) inflate.findViewById(ResourceUtil.getViewId("noah_cover"));
        progressView = (VideoProgressView) inflate.findViewById(ResourceUtil.getViewId("noah_progress"));
        loadingView = (VideoLoadingView) inflate.findViewById(ResourceUtil.getViewId("noah_loading"));
        startButton = (ImageView) inflate.findViewById(ResourceUtil.getViewId("noah_start_btn"));
        mMainHandler = new Handler(Looper.getMainLooper());
        // The player must exist before any setter runs, since setMute, setVideoVisible and the
        // state checks call it without a null check.
        createPlayer();
        if (mContext != null) {
            mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        }
    }

    private void createPlayer() {
        player = new VideoPlayer(mContext, null);
        player.setMute(mute);
        player.setListener(this);
        // On recreation the old holder view is dropped first; inserting the new one at index 0
        // keeps the cover and controls drawn above the video.
        if (videoHolderView != null) {
            removeView(videoHolderView);
        }
        videoHolderView = player.getHolder(0, 0, 0);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        addView(videoHolderView, 0, layoutParams);
    }

    /**
     * 设置自动播放模式
     */
    public void setAutoPlayConfig(int autoPlayConfig) {
        this.autoPlayConfig = autoPlayConfig;
    }

    public void setShowProgress(boolean show) {
        this.showProgress = show;
    }

    /**
     * 设置视频信息
     */
    public void bindAdData(AdData adData, String videoUrl, String coverUrl) {
        this.adData = adData;
        this.videoUrl = videoUrl;
        this.coverUrl = coverUrl;
        // isAutoPlayStyle also stores this view into adData.videoView, so binding always links the
        // ad data back to this view.
        if (isAutoPlayStyle()) {
            startButtonClickable = false;
        }
    }

    /**
     * 开启点击暂停开关，开启后视频被点击暂停播放
     */
    public void setTouchPauseEnabled(boolean enable) {
        this.touchPauseEnabled = enable;
    }

    /**
     * Matches the ad style code as a string; a null adData means not an auto-play style.
     */
    private boolean isAutoPlayStyle() {
        if (adData != null) {
            adData.videoView = this;
            String style = adData.style;
            return "73".equals(style)
                    || "24".equals(style)
                    || "74".equals(style)
                    || "25".equals(style);
        }
        return false;
    }


    private boolean isFixedRatioStyle() {
        if (adData != null) {
            adData.videoView = this;
            String style = adData.style;
            return "75".equals(style)
                    || "71".equals(style)
                    || "76".equals(style)
                    || "72".equals(style)
                    || "95".equals(style)
                    || "99".equals(style)
                    || "96".equals(style)
                    || "100".equals(style);
        }
        return false;
    }

    public void setVideoAdListener(VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    /**
     * 设置视频Size
     *
     * @param defaultWidth  默认视频宽
     * @param defaultHeight 默认视频高
     * @param aspectRatio   视频的宽高比，表示为width:height
     */
    public void setVideoSize(int defaultWidth, int defaultHeight, double aspectRatio) {
        // The given aspectRatio is used only for fixed-ratio styles; every other style is sized at
        // 16:9 from the default width and height.
        sizeHelper = new SizeHelper(defaultWidth, defaultHeight, DEFAULT_16_9_RATE);
        if (isFixedRatioStyle()) {
            sizeHelper.setAspectRatio(aspectRatio);
        }
    }

    public void show() {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】show video and try to load video when wifi, mVideoUrl : " + videoUrl);
        }
        loadCoverImage();
        // With no video URL only the cover is shown: no click listener is attached and the start
        // button stays as it is.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        if (startButtonClickable) {
            startButton.setOnClickListener(startButtonClickListener);
        }
        boolean needAutoPlay;
        // For example, with autoPlayConfig 1 on mobile data the video starts at once, while with 2
        // on the same connection the start button is shown instead.
        if (autoPlayConfig == 0) {
            needAutoPlay = false;
        } else if (autoPlayConfig == 1) {
            needAutoPlay = NetworkUtils.isNetworkConnected(mContext);
        } else {
            needAutoPlay = NetworkUtils.isWifiConnected(mContext);
        }
        if (needAutoPlay) {
            // Marks the start as automatic so onVideoPrepared reports type 4.
            autoPlayed = true;
            playVideo();
        } else {
            startButton.setVisibility(VISIBLE);
        }
    }

    private void loadCoverImage() {
        if (TextUtils.isEmpty(coverUrl)) {
            return;
        }
        coverImage.setImageUrl(coverUrl);
    }

    public void playVideo() {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】playVideo 是否设置过播放路径: " + sourceSet + "   status:" + player.getPlayState());
        }
        startButton.setVisibility(GONE);
        // The first play, or the first after an error or destroy, releases and rebuilds the player
        // so the source is set on a fresh instance; the loading view stays until the prepare or
        // render callbacks dismiss it.
        if (!sourceSet) {
            player.release();
            createPlayer();
            player.seekTo(0);
            player.setDataSource(videoUrl);
            player.setMute(mute);
            loadingView.show();
            if (videoAdListener != null) {
                videoAdListener.onVideoLoad();
            }
            sourceSet = true;
        } else {
            // 已播放完成时从头开始
            if (player.getPlayState() == 4) {
                player.seekTo(0);
            }
            // Later calls only restart the existing player, rewinding first when it is in state 4.
            player.start();
        }
    }

    public void pauseVideo() {
        // Only a player in state 1 is paused; in any other state neither the player nor the start
        // button is touched.
        if (isPlaying()) {
            startButton.setVisibility(VISIBLE);
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player.getPlayState() == 1;
    }

    public boolean isPause() {
        return player.getPlayState() == 2;
    }

    /**
     * 判断是不是点击事件
     */
    private boolean isTapGesture(MotionEvent tempMotionEvent) {
        if (touchDownEvent == null) {
            return false;
        }
        // Straight-line distance in raw screen pixels: a down at (100,100) and an up at (103,104)
        // are 5 pixels apart, a tap whenever the touch slop is 5 or more.
        double distance = Math.sqrt(Math.pow(tempMotionEvent.getRawX() - touchDownEvent.getRawX(), 2)
                + Math.pow(tempMotionEvent.getRawY() - touchDownEvent.getRawY(), 2));
        return distance <= mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Activity currentActivity = LifeUtils.getActivity(this);
        boolean inBrowser = (currentActivity instanceof BrowserActivity);
        // Tap-to-toggle is active when enabled by setTouchPauseEnabled or whenever the view sits
        // inside BrowserActivity.
        if (touchPauseEnabled || inBrowser) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownEvent = event;
                // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP.
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (!isTapGesture(event)) {
                    // A release farther than the touch slop from the down point counts as a drag
                    // and gets the default handling.
                    return super.onTouchEvent(event);
                }
                if (DEBUG) {
                    HcLog.d(TAG, "【HC】【FeedVideo】点击事件 onTouchEvent : " + player.getPlayState());
                }
                // States 2 and 4 resume or replay and state 1 pauses; a tap in any other state,
                // such as while loading, does nothing.
                if (player.getPlayState() == 2 ||
                        player.getPlayState() == 4) {
                    playVideo();
                    pausedByUser = false;
                } else if (player.getPlayState() == 1) {
                    pauseVideo();
                    pausedByUser = true;
                }
            }
        }
        // Reached for every event, including an UP that toggled playback.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any non-visible state pauses and sets the flag, even when onPause returns early because
        // no source is set.
        if (visibility != View.VISIBLE) {
            onPause();
            pausedByVisibility = true;
        } else {
            // Resumes only if the player is in paused state and the last hide set the flag.
            if (isPause() && pausedByVisibility) {
                onResume();
                pausedByVisibility = false;
            }
        }
    }

    @Override
    public void onVideoPrepared() {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onVideoPrepared, start");
        }
        // Unlike onPlay, this always hides the loading view and cover after the delay, whatever
        // hideCoverDelay says.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.dismiss();
                coverImage.setVisibility(GONE);
            }
        }, coverDismissDelayMillis);
        // Fills the cached duration before the first stats update uses the field.
        getDuration();
        playStats.updateProgress(player.getCurrentPosition(), duration);
        playStats.onPrepared();
        // Type 4 for automatic starts from show(), 5 for starts through the start button.
        reportPlayState(autoPlayed ? 4 : 5);
        if (videoAdListener != null) {
            videoAdListener.onVideoAdStartPlay();
        }
    }

    @Override
    public boolean onVideoError(int what, int extra) {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onVideoError, what : " + what + ", extra : " + extra);
        }
        // An error sends two reports: one of type 3 carrying the error code, then a play-state
        // report of type 8.
        reportAdError(HcErrorCode.AD_PLAY_ERROR);
        playStats.onError(what, extra);
        playStats.updateProgress(player.getCurrentPosition(), duration);
        reportPlayState(8);
        // Clearing sourceSet makes the next playVideo rebuild the player and reload the source
        // instead of calling start.
        sourceSet = false;
        coverImage.setVisibility(VISIBLE);
        loadingView.dismiss();
        if (videoAdListener != null) {
            videoAdListener.onVideoError(what, extra);
        }
        return false;
    }

    @Override
    public void onCompletion() {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onVideoComplete");
        }
        loadingView.dismiss();
        playStats.updateProgress(player.getCurrentPosition(), duration);
        playStats.onComplete();
        reportPlayState(7);
        progressView.setProgress(100);
        // Loop mode restarts at once and counts it as a resume; otherwise the cover and start
        // button return and the listener hears of completion.
        if (playMode == PLAY_MODE_LOOP) {
            player.start();
            playStats.onResume();
        } else {
            coverImage.setVisibility(VISIBLE);
            if (videoAdListener != null) {
                videoAdListener.onVideoAdComplete();
            }
            startButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置视频是否可见
     */
    public void setVideoVisible(int visibility) {
        // Only the player's surface view changes visibility; the cover, controls and this view
        // keep theirs.
        player.getHolder(0, 0, 0).setVisibility(visibility);
    }

    public void onResume() {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onResume, mPlayState : " + player.getPlayState());
        }
        // Before the first playVideo, or after an error or destroy, resume does nothing.
        if (!sourceSet) {
            return;
        }
        // Starts even if the user paused by tap; callers can check isPausedByUser first.
        player.start();
        playStats.onResume();
        if (videoAdListener != null) {
            videoAdListener.onVideoAdContinuePlay();
        }
    }

    @Override
    public void onPlay() {
        startButton.setVisibility(GONE);
        // After the surface was destroyed, the cover stays until onRenderStart confirms frames are
        // drawing again.
        if (!surfaceDestroyed) {
            hideLoadingAndCover();
        }
    }

    private void hideLoadingAndCover() {
        if (hideCoverDelay) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.dismiss();
                    coverImage.setVisibility(GONE);
                }
            }, coverDismissDelayMillis);
        } else {
            loadingView.dismiss();
            coverImage.setVisibility(GONE);
        }
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onPause, mPlayState : " + player.getPlayState());
        }
        if (!sourceSet) {
            return;
        }
        // pauseVideo does nothing unless the state is 1, yet the stats update, report 6 and
        // listener callback still happen.
        pauseVideo();
        playStats.updateProgress(player.getCurrentPosition(), duration);
        playStats.onPause();
        reportPlayState(6);
        if (videoAdListener != null) {
            videoAdListener.onVideoAdPaused();
        }
    }

    @Override
    public void onProgressUpdate() {
        if (!showProgress) {
            return;
        }
        progressView.show();
        int position = player.getCurrentPosition();
        // The local duration shadows the field; getDuration returns the cached value once known.
        int duration = (int) getDuration();
        if (duration > 0) {
            // Scales the position to the bar's maximum: 15000 ms into a 60000 ms video with a
            // maximum of 100 gives 25.
            long pos = position * progressView.getMax() / duration;
            progressView.setProgress((int) pos);
        }
    }

    @Override
    public void onSurfaceTextureDestroyed() {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onSurfaceTextureDestroyed");
        }
        coverImage.setVisibility(VISIBLE);
        surfaceDestroyed = true;
    }

    @Override
    public void onRenderStart() {
        // Rendering events that arrive while paused leave the cover and loading view as they are.
        if (player.isPause()) {
            return;
        }
        if (surfaceDestroyed) {
            coverImage.setVisibility(GONE);
            surfaceDestroyed = false;
        }
        loadingView.dismiss();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onBufferingUpdate :" + percent);
        }
        // Buffering updates while in state 2 do not bring up the loading view.
        if (player.getPlayState() == 2) {
            return;
        }
        loadingView.show();
    }

    @Override
    public boolean onInfo(int what, int extra) {
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onInfo警告 " + what + " " + extra);
        }
        // Any info event hides the start button and cover; only rendering start dismisses the
        // loading view, and every other code shows it.
        startButton.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            loadingView.dismiss();
        } else {
            loadingView.show();
        }
        return false;
    }

    public void onDestroy() {
        HcLog.i(TAG, "【HC】【FeedVideo】onDestroy");

        // After destroy, a later playVideo would rebuild the player, since sourceSet is cleared
        // before the player is released.
        sourceSet = false;
        playStats.updateProgress(player.getCurrentPosition(), duration);
        playStats.onDestroy();
        reportPlayState(8);
        player.release();
    }

    private long getDuration() {
        // Zero or a negative value is not cached, so the player is asked again on the next call.
        if (duration > 0) {
            return duration;
        }
        duration = player.getDuration();
        return duration;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // setVideoSize must have been called before the first measure pass, since sizeHelper is
        // only created there.
        sizeHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child, the video holder included, is measured at exactly the helper's size, and
        // that size also becomes this view's size.
        measureChildren(MeasureSpec.makeMeasureSpec(sizeHelper.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sizeHelper.getHeight(), MeasureSpec.EXACTLY));
        setMeasuredDimension(sizeHelper.getWidth(), sizeHelper.getHeight());
    }

    private void reportPlayState(int playState) {
        // The type is the numeric play state passed in: 4 or 5 prepared, 6 paused, 7 completed,
        // and 8 for an error or destroy.
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder()
                .setPlayer(playStats)
                .setAdData(adData)
                .setType(playState)
                .build());
    }

    private void reportAdError(HcErrorCode errorCode) {
        FeedBackManager.dispatchFeedBack(new FeedBackInfo.Builder()
                .setAdData(adData)
                .setErrorCode(errorCode)
                .setType(3)
                .build());
    }

    /**
     * 设置视频是否静音
     *
     * @param mute true : 静音 ; false : 不静音
     */
    public void setMute(boolean mute) {
        this.mute = mute;
        // The field is kept so that a player rebuilt by playVideo gets the same mute setting.
        player.setMute(mute);
    }

    /**
     * Video Lifecycle Call
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.onDetachedFromWindow();
    }

    /**
     * 设置播放模式
     * 0：播放完等待状态
     * 1：播放完循环
     * 未设置会默认0
     */
    public void setPlayMode(int playMode) {
        // Only 1 loops; any other value behaves as the default 0 and waits after completion.
        this.playMode = playMode;
    }

    /**
     * 设置开始播放多长时间后，隐藏视频封面
     *
     * @param delayMillis 隐藏封面的延迟毫秒数，播放后多少毫秒，隐藏封面，默认400毫秒
     */
    public void setVideoCoverDismissDelayMillis(long delayMillis) {
        this.coverDismissDelayMillis = delayMillis;
    }

    /**
     * 设置隐藏封面的时机是视频播放后立即还是延迟
     * 默认立即隐藏
     *
     * @param hideCoverDelay true  视频播放后延迟隐藏封面
     *                       false 视频播放后立即隐藏封面
     */
    public void setHideVideoCoverDelay(boolean hideCoverDelay) {
        this.hideCoverDelay = hideCoverDelay;
    }

}
