/*
 * Wraps one bid as a full-screen feed video ad. Its getters read the first asset of the bid's
 * native payload, and most of them fall back to an empty value when the bid is null or fails
 * DrawAdUtils.isValidBid. render inflates the layout once, fills the DrawVideoViewHolder, and
 * connects the player's state callbacks to LiquidAdTracker and to the caller's video listener.
 * When playback ends, a detail card animates in and timers reveal its action button; clicks go
 * through DrawAdUtils.handleClick and then the interaction listener. Set listeners before render,
 * because onRenderSuccess fires inside it, and destroy drops all references.
 */
package com.lannevel.adx.sdk.draw;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.ad.DrawAdUtils;
import com.lannevel.adx.sdk.ad.video.DrawVideoPlayer;
import com.lannevel.adx.sdk.ad.widget.DrawVideoViewHolder;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

/**
 * Draw (full-screen feed) video ad built from a single bid.
 */
public final class DrawVideoAd implements LiquidDrawVideoAd {

    /**
     * Null after destroy, which is why each getter checks it before reading the payload.
     */
    private AdItem.Bid bid;
    /**
     * Null until render builds the view and again after destroy; the delayed runnables check it
     * before touching any view.
     */
    DrawVideoViewHolder holder;
    private View adView;
    private LiquidDrawVideoAd.InteractionListener interactionListener;
    private LiquidAdDownloadListener downloadListener;
    private LiquidDrawVideoAd.VideoCallbackListener videoCallbackListener;
    private boolean canInterruptVideoPlay;

    /**
     * Set in onPlayShow and read in onPlayExposure to measure visible time, then reset to 0; e.g.
     * show at 1,000 ms and exposure at 4,500 ms reports 3,500 ms.
     */
    private long showStartMillis = 0L;

    // Detail card animation played after the video ends
    private Animator animator;

    public DrawVideoAd(AdItem.Bid bid) {
        this.bid = bid;
    }

    /**
     * Returns the native ad id as text, so id 12345 gives "12345"; a missing or invalid bid gives
     * "".
     */
    @Override
    public String getId() {
        if (bid == null || !DrawAdUtils.isValidBid(bid)) {
            return "";
        }
        return String.valueOf(bid.getAdmnative().getAdId());
    }

    /**
     * The bid's action code, or 0 without a valid bid; the same value picks the button label and
     * is passed to onAdClicked.
     */
    @Override
    public int getType() {
        if (null != bid && DrawAdUtils.isValidBid(bid)) {
            return bid.getAction();
        }
        return 0;
    }

    /**
     * Returns null before render and after destroy, since adView is only assigned in render.
     */
    @Override
    public View getView() {
        // Detach from any previous parent so the caller can add it again
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        return adView;
    }

    /**
     * Picks the button label from the action code: 3, 4 and 5 share one label, 9 has its own, 10
     * and 12 share one, 11 has its own, and any other code or an invalid bid gets the default.
     */
    @Override
    public String getActiveText() {
        if (bid == null || !DrawAdUtils.isValidBid(bid)) {
            return "\u7acb\u5373\u67e5\u770b >";
        }
        switch (bid.getAction()) {
            case 3:
            case 4:
            case 5:
                return "\u7acb\u5373\u4e0b\u8f7d >";
            case 9:
                return "\u7acb\u5373\u6dfb\u52a0 >";
            case 10:
            case 12:
                return "\u7acb\u5373\u5173\u6ce8 >";
            case 11:
                return "\u76f4\u63a5\u5f00\u804a >";
            default:
                return "\u7acb\u5373\u67e5\u770b >";
        }
    }

    /**
     * Posts to the main looper so callers on any thread are fine; releasing every Jzvd player
     * first keeps only one playing, and nothing happens if render has not run.
     */
    @Override
    public void startVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder != null) {
                    Jzvd.releaseAllVideos();
                    holder.videoPlayer.startVideo();
                }
            }
        });
    }

    /**
     * Title of the first asset; in debug mode the ad system name is added in parentheses, so
     * "Shoes" with system "x" becomes "Shoes(x)".
     */
    @Override
    public String getTitle() {
        String title = "";
        if (bid != null && DrawAdUtils.isValidBid(bid)) {
            title = bid.getAdmnative().getAssets().get(0).getTitle();
            if (AdTool.getAdTool().isDebug()) {
                title += "(" + bid.getAdSystem() + ")";
            }
        }
        return title;
    }

    /**
     * Like the getters below, reads only the first asset of the native payload and returns a
     * neutral value without a valid bid.
     */
    @Override
    public String getDescription() {
        if (bid == null || !DrawAdUtils.isValidBid(bid)) {
            return "";
        }
        return bid.getAdmnative().getAssets().get(0).getData();
    }

    @Override
    public double getDuration() {
        if (bid == null || !DrawAdUtils.isValidBid(bid)) {
            return 0.0;
        }
        return bid.getAdmnative().getAssets().get(0).getDuration();
    }

    @Override
    public String getIconUrl() {
        if (bid == null || !DrawAdUtils.isValidBid(bid)) {
            return "";
        }
        return bid.getAdmnative().getAssets().get(0).getLogoUrl();
    }

    @Override
    public String getVideoUrl() {
        if (bid == null || !DrawAdUtils.isValidBid(bid)) {
            return "";
        }
        return bid.getAdmnative().getAssets().get(0).getVideoUrl();
    }


    /**
     * Returns the bid's ad system name, not a separate payload field, and only when
     * DrawAdUtils.hasExtraInfo accepts the bid.
     */
    @Override
    public String getPayload() {
        if (DrawAdUtils.hasExtraInfo(bid)) {
            return bid.getAdSystem();
        }
        return null;
    }

    @Override
    public String getUuid() {
        if (DrawAdUtils.hasExtraInfo(bid)) {
            return bid.getUuid();
        }
        return null;
    }

    @Override
    public String getExtraInfo() {
        if (DrawAdUtils.hasExtraInfo(bid)) {
            return bid.getExtraInfo();
        }
        return null;
    }

    /**
     * Builds the view only on the first call; later calls do nothing until destroy clears adView.
     * The layout is inflated without a parent, so whoever adds it supplies the layout params.
     */
    @Override
    public void render() {
        if (adView == null) {
            adView = LayoutInflater.from(AdTool.getAdTool().getContext())
                    .inflate(R.layout.ad_draw_video, null);
            holder = new DrawVideoViewHolder(adView);
            new StringBuilder("\u751f\u6210Draw\u89c6\u9891\u6d41\u5e7f\u544a\u63a7\u4ef6 video_url = ")
                    .append(getVideoUrl());

            holder.videoPlayer.setVisibility(View.VISIBLE);
            // A static field, so the value applies to every DrawVideoPlayer, not just this ad's
            // player.
            DrawVideoPlayer.NORMAL_ORIENTATION = 1;
            holder.videoPlayer.setVideoUrl(getVideoUrl());

            holder.videoPlayer.setVideoStateListenerListener(new DrawVideoPlayer.VideoStateListener() {
                @Override
                public void onPlaybackEnded() {
                    // Cancels any earlier detail animation so a second ending does not run two
                    // animators on the same view.
                    if (animator != null) {
                        animator.cancel();
                        animator = null;
                    }
                    holder.coverView.setVisibility(View.GONE);
                    holder.detailPanel.setVisibility(View.GONE);
                    // Parks the panel 1000 px to the left so onAnimationEnd can slide it to 0, and
                    // hides and deselects the action button so the timers below can reveal it
                    // again.
                    holder.detailPanel.setTranslationX(-1000);
                    holder.detailView.setTranslationX(0);
                    holder.actionButton.setVisibility(View.GONE);
                    holder.actionButton.setSelected(false);
                    holder.detailView.setVisibility(View.VISIBLE);
                    animator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);

                    animator.setTarget(holder.detailView);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Handler() binds to the looper of the thread running this callback.
                            // The button appears 3 s after the animation starts and is selected at
                            // 5 s; the null checks cover a destroy that happens in between.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder != null) {
                                        holder.actionButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 3000);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (holder != null) {
                                        holder.actionButton.setSelected(true);
                                    }
                                }
                            }, 5000);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Once the detail view finishes animating, the panel slides from -1000
                            // to 0 over 300 ms.
                            holder.detailPanel.setVisibility(View.VISIBLE);
                            holder.detailPanel.animate().translationX(0).setDuration(300).start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                }

                @Override
                public void onPlayStart() {
                    if (videoCallbackListener != null) {
                        videoCallbackListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onPlayComplete() {
                    // Completion is tracked first, then the cover is shown over the finished video
                    // before the caller is told.
                    LiquidAdTracker.complete(bid);
                    holder.coverView.setVisibility(View.VISIBLE);
                    if (videoCallbackListener != null) {
                        videoCallbackListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onPlayError() {
                    if (videoCallbackListener != null) {
                        // Reports the error with the fixed code 60009 and -1 as the second value;
                        // the player gives no details of its own.
                        videoCallbackListener.onVideoError(60009, -1);
                    }
                }

                @Override
                public void onPlayShow() {
                    // Starts the exposure clock, hides the cover and panel that an earlier
                    // completion or ending may have shown, and sends both show and impress
                    // tracking on each call.
                    showStartMillis = System.currentTimeMillis();
                    if (holder != null) {
                        holder.coverView.setVisibility(View.GONE);
                        holder.detailPanel.setVisibility(View.GONE);
                    }
                    if (bid != null) {
                        LiquidAdTracker.show(bid);
                        LiquidAdTracker.impress(bid);
                    }
                }

                @Override
                public void onPlayExposure() {
                    // The duration depends on onPlayShow having set the start time first; the
                    // reset then zeroes the clock for the next show.
                    LiquidAdTracker.exposure(bid, System.currentTimeMillis() - showStartMillis);
                    showStartMillis = 0L;
                }
            });

            // The same icon is loaded into the normal and the blurred view; without an icon URL
            // both are hidden.
            if (!TextUtils.isEmpty(getIconUrl())) {
                Glide.with(AdTool.getAdTool().getContext()).load(getIconUrl()).into(holder.iconView);
                Glide.with(AdTool.getAdTool().getContext()).load(getIconUrl()).into(holder.blurIconView);
            } else {
                holder.iconView.setVisibility(View.GONE);
                holder.blurIconView.setVisibility(View.GONE);
            }

            // The feed card and the detail card get the same title, description and label.
            holder.titleView.setText(getTitle());
            holder.descriptionView.setText(getDescription());
            holder.actionButton.setText(getActiveText());

            holder.detailTitleView.setText(getTitle());
            holder.detailDescriptionView.setText(getDescription());
            holder.detailActionButton.setText(getActiveText());


            // The logo is sized 28 by 16 dp; at density 2.0 that is 56 by 32 px.
            Drawable logoDrawable = AdTool.getAdTool().getContext().getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
            logoDrawable.setBounds(0, 0, dpToPx(AdTool.getAdTool().getContext(), 28), dpToPx(AdTool.getAdTool().getContext(), 16));
            // Append the ad logo as an image span after the description
            ImageSpan span = new ImageSpan(logoDrawable);
            // The span covers indices 1 to 3, so the logo replaces the letters "ad" and the
            // leading space stays as a gap after the description.
            SpannableString spannableString = new SpannableString(" ad");
            spannableString.setSpan(span, 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.descriptionView.append(spannableString);

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same path as the detail button except for the third argument, 0 here and 1
                    // there, and the button passed in.
                    DrawAdUtils.handleClick(holder.actionButton, bid, 0, downloadListener);

                    if (interactionListener != null) {
                        interactionListener.onAdClicked(v, getType());
                    }
                }
            });

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVideo();
                }
            });

            holder.detailActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawAdUtils.handleClick(holder.detailActionButton, bid, 1, downloadListener);
                    if (interactionListener != null) {
                        interactionListener.onAdClicked(v, getType());
                    }
                }
            });

            // The detail button starts selected, while the feed button is only selected by the 5 s
            // timer.
            holder.detailActionButton.setSelected(true);
            holder.openDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Slides the panel back off-screen to the left; the listener then decides
                    // whether to move the detail view.
                    holder.detailPanel.animate().translationX(-1000).setDuration(300)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The exact comparison holds only if the slide reached its
                                    // target; a slide stopped early leaves another value, and the
                                    // detail view stays put.
                                    if (holder.detailPanel.getTranslationX() == -1000) {
                                        holder.detailView.animate().translationX(0).setDuration(300).start();
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            })
                            .start();
                }
            });
            // Called before the view has been attached or measured, so the reported width and
            // height are 0 at this point.
            if (interactionListener != null) {
                interactionListener.onRenderSuccess(adView, adView.getWidth(), adView.getHeight());
            }
        }
    }

    @Override
    public void setInteractionListener(LiquidDrawVideoAd.InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void setDownloadListener(LiquidAdDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setVideoCallbackListener(LiquidDrawVideoAd.VideoCallbackListener videoCallbackListener) {
        this.videoCallbackListener = videoCallbackListener;
    }

    @Override
    public void setCanInterruptVideoPlay(boolean canInterruptVideoPlay) {
        this.canInterruptVideoPlay = canInterruptVideoPlay;
    }


    /**
     * Cancels the detail animation and releases playback only if this ad's player is Jzvd's
     * current one, so another ad's video keeps playing; cleared fields make the pending timers
     * skip their work.
     */
    @Override
    public void destroy() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (holder != null && Jzvd.CURRENT_JZVD == holder.videoPlayer) {
            Jzvd.releaseAllVideos();
        }
        bid = null;
        adView = null;
        holder = null;

        interactionListener = null;
        downloadListener = null;

        videoCallbackListener = null;
    }

    /**
     * Converts a dp value to pixels.
     *
     * @param context context for the display metrics
     * @param dpValue value in dp
     * @return value in px
     */
    private static int dpToPx(Context context, float dpValue) {
        // The +0.5 rounds to the nearest pixel; 16 dp at density 1.5 gives 24.5, which truncates
        // to 24.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
