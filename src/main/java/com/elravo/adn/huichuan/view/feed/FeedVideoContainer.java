/*
 * Holds a single FeedVideoView and forwards show, listener, mute and auto-play settings to it
 * while no-oping before one is set. It ties that video to the host activity: visibility changes
 * pause or resume it, and on attach a headless LifecycleFragment with a per-instance tag relays
 * the activity's resume, pause and destroy. On detach the fragment is removed. The video is then
 * destroyed only when autoDestroyVideo is true; otherwise the caller must call releaseVideo.
 */
package com.elravo.adn.huichuan.view.feed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.adn.huichuan.utils.log.HcLog;
import com.elravo.adn.huichuan.view.feed.FeedVideoAd.VideoAdListener;
import com.elravo.adn.huichuan.view.feed.life.LifeUtils;
import com.elravo.adn.huichuan.view.feed.life.LifecycleFragment;
import com.elravo.adn.huichuan.view.feed.life.LifecycleListener;
import com.elravo.adn.huichuan.webview.BrowserActivity;
import com.elravo.logger.util.RunLog;

import static com.elravo.adn.huichuan.api.HuichuanConfig.DEBUG;

public class FeedVideoContainer extends FrameLayout {

    public static final String TAG = "NoahSDKHCFeedVideoView";
    private FeedVideoView videoView;
    private Context mContext;
    /**
     * Set by registerLifeListener and read on detach to find this container's fragment; it stays
     * null if the view was never attached inside a non-browser activity.
     */
    private FragmentManager fragmentManager;
    /** Each container has its own lifecycle fragment, so that every container of an activity gets the events. */
    private final String fragmentTag = TAG + "_" + System.identityHashCode(this);
    /**
     * 当Container与视频View的生命周期绑定时，
     * 如果autoDestroyVideo为true，则销毁Container时自动销毁视频View，否则不销毁视，手动调用releaseVideo进行销毁
     *
     * 默认为false
     */
    private boolean autoDestroyVideo;

    public FeedVideoContainer(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public FeedVideoContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FeedVideoContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setVideoView(FeedVideoView videoView) {
        // Only one child is kept; a previously set video view is removed from the layout but not
        // destroyed here.
        removeAllViews();
        this.videoView = videoView;
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    public void show() {
        if (videoView != null) {
            videoView.show();
        }
    }

    /**
     * 设置视频事件监听
     */
    public void setVideoAdListener(VideoAdListener videoAdListener) {
        if (videoView != null) {
            videoView.setVideoAdListener(videoAdListener);
        }
    }

    /**
     * 设置视频是否静音
     *
     * @param mute true : 静音 ; false : 不静音
     */
    public void setMute(boolean mute) {
        if (videoView != null) {
            videoView.setMute(mute);
        }
    }

    /**
     * 设置自动播放模式
     *
     * @param autoPlayConfig 自动播放设置
     */
    public void setAutoPlayConfig(int autoPlayConfig) {
        if (videoView != null) {
            videoView.setAutoPlayConfig(autoPlayConfig);
        }
    }

    /**
     * 设置autoDestroyVideo，默认为false
     * 当Container与视频View的生命周期绑定时，如果autoDestroyVideo为true，则销毁Container时自动销毁视频View，否则不销毁视，手动调用releaseVideo进行销毁
     *
     * @param autoDestroyVideo 默认: false
     */
    public void setAutoDestroyVideo(boolean autoDestroyVideo) {
        this.autoDestroyVideo = autoDestroyVideo;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (DEBUG) {
            HcLog.d(TAG, "【HC】【FeedVideo】onVisibilityChanged，isNeedTraverVideo:  "
                    + " visibility:" + visibility);
        }
        // Visibility is only acted on when the view was created with an Activity context; other
        // contexts skip pausing and resuming here.
        if (mContext instanceof Activity) {
            // window状态变化的时候
            if (changedView == ((Activity) mContext).getWindow().getDecorView()) {
                // Changes reported for the decor view itself are skipped, so window-level
                // visibility changes do not pause or resume the video through this path.
                return;
            }
            if (videoView == null) {
                return;
            }
            // The player's surface view gets the same visibility as the container before playback
            // is paused or resumed.
            videoView.setVideoVisible(visibility);
            if (visibility == View.VISIBLE) {
                videoView.onResume();
            } else {
                videoView.onPause();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When no activity can be resolved, no lifecycle fragment is registered and the video only
        // follows visibility changes.
        Activity activity = LifeUtils.getActivity(this);
        if (activity != null) {
            registerLifeListener(activity);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Activity activity = LifeUtils.getActivity(this);
        if (activity == null) {
            return;
        }

        // The fragment is unhooked and removed only while the activity is still running; for a
        // finishing activity it is left in place.
        if (fragmentManager != null) {
            Fragment oldFragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (oldFragment != null
                    && !activity.isFinishing()
                    && oldFragment instanceof LifecycleFragment) {
                ((LifecycleFragment) oldFragment).clearLifecycleListener();
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state, where a plain commit would throw.
                fragmentManager.beginTransaction().remove(oldFragment).commitAllowingStateLoss();
            }
        }
        super.onDetachedFromWindow();
        RunLog.i(TAG, "【HC】【FeedVideo】onDetachedFromWindow");
        // With autoDestroyVideo false the video survives detach and must be freed with
        // releaseVideo, so detach and releaseVideo never both destroy it.
        if (videoView != null && autoDestroyVideo) {
            videoView.onDestroy();
        }
    }

    public void releaseVideo() {
        if (videoView != null && !autoDestroyVideo) {
            videoView.onDestroy();
        }
    }

    private void registerLifeListener(Activity activity) {
        // Inside BrowserActivity no fragment is added, so fragmentManager stays null and detach
        // has nothing to remove.
        if (activity instanceof BrowserActivity) {
            return;
        }
        fragmentManager = activity.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // An existing fragment with this container's tag is reused, for example on re-attach; a
        // new one is added only if the activity is not finishing.
        Fragment lifecycleFragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (lifecycleFragment == null && !activity.isFinishing()) {
            lifecycleFragment = new LifecycleFragment();
            fragmentManager.beginTransaction().add(lifecycleFragment, fragmentTag).commitAllowingStateLoss();
        }
        // The check is false when no fragment was found or added, so a finishing activity gets no
        // listener.
        if (lifecycleFragment instanceof LifecycleFragment) {
            ((LifecycleFragment) lifecycleFragment).setLifecycleListener(new LifecycleListener() {
                @Override
                public void onResume() {
                    RunLog.i(TAG, "【HC】【FeedVideo】addLifeListener onResume");
                    if (videoView != null) {
                        videoView.onResume();
                    }
                }

                @Override
                public void onPause() {
                    RunLog.i(TAG, "【HC】【FeedVideo】addLifeListener onPause");
                    if (videoView != null) {
                        videoView.onPause();
                    }
                }

                @Override
                public void onDestroy() {
                    RunLog.i(TAG, "HC】【FeedVideo】addLifeListener onDestroy");
                    if (videoView != null) {
                        videoView.onDestroy();
                    }
                }
            });
        }
    }
}
