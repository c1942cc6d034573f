/*
 * attachVideoView takes the feed video view from the static weak reference, records its parent,
 * index and layout params, and moves it into the given container. restoreVideoView puts it back in
 * the same place. restoreVideoView does nothing unless an earlier attach succeeded.
 */
package com.elravo.adn.huichuan.webview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.elravo.adn.huichuan.view.feed.FeedVideoView;
import com.elravo.api.IActivityBridge;

import java.lang.ref.WeakReference;

/**
 * 落地页 {@link BrowserActivity} 为打开它的广告所做的事：视频广告的视频视图（由 BrowserLauncher 留下）从信息流中移到落地页
 * 顶部接着播放，页面关闭时放回原处
 */
public class BrowserActivityImp implements IActivityBridge {

    public static WeakReference<FeedVideoView> mVideoViewRef;

    private View videoView;
    private ViewGroup videoParent;
    private int videoIndex;
    private ViewGroup.LayoutParams videoParams;

    /**
     * @return 是否有视频视图放入了 container
     */
    public boolean attachVideoView(ViewGroup container, int height) {
        FeedVideoView view = mVideoViewRef == null ? null : mVideoViewRef.get();
        // The reference is cleared on every call, so a video view that is set once can be attached
        // at most once.
        mVideoViewRef = null;
        if (view == null || container == null) {
            return false;
        }
        ViewParent parent = view.getParent();
        // A view with no ViewGroup parent is still attached, but there is then no place to restore
        // it to.
        if (parent instanceof ViewGroup) {
            videoParent = (ViewGroup) parent;
            videoIndex = videoParent.indexOfChild(view);
            videoParams = view.getLayoutParams();
            videoParent.removeView(view);
        }
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        videoView = view;
        return true;
    }

    public void restoreVideoView() {
        if (videoView == null) {
            return;
        }
        ViewParent parent = videoView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(videoView);
        }
        if (videoParent != null) {
            // The saved index is clamped to the range 0 to childCount in case the parent has fewer
            // children now; for example, index 5 with 3 children appends at 3.
            int index = Math.min(Math.max(videoIndex, 0), videoParent.getChildCount());
            if (videoParams != null) {
                videoParent.addView(videoView, index, videoParams);
            } else {
                videoParent.addView(videoView, index);
            }
        }
        videoView = null;
        videoParent = null;
    }
}
