/*
 * Takes the loaded ad out of AdDispatcher by the intent's uuid and builds a full-screen video view
 * with a close button. It drives the ad's listener and the tracker from the player's prepare,
 * completion and error events. The close button starts hidden unless the skip button is asked for.
 * It becomes visible at completion or on an error, and the back key only works while it is
 * visible.
 */
package com.lannevel.adx.sdk.ad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.adx.sdk.draw.DrawRewardVideoAd;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

/**
 * The reward video page: plays the loaded ad's video; a tap on it is a click on the ad. Watched to the end, the
 * ad rewards and the page can be closed; closed before (when the skip button is shown), the video is skipped.
 */
public class RewardVideoActivity extends Activity {
    /**
     * Set once in onCreate; if no usable ad is found the page finishes before any view exists.
     */
    private DrawRewardVideoAd ad;
    /**
     * Stays null when onCreate finishes early, so onDestroy then sends no onAdClose.
     */
    private LiquidRewardVideoAd.InteractionListener listener;
    private TextView closeButton;
    /**
     * Set at completion; it turns a later close into a plain close, not a skip, and stops a
     * re-prepare from restarting the video.
     */
    private boolean completed;
    /**
     * Makes show, impression and onAdShow happen once, though onPrepared runs again after each
     * pause and resume.
     */
    private boolean shown;
    /**
     * The playback position saved in onPause and sought to in the next onPrepared.
     */
    private int position;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking removes the ad from AdDispatcher's map, so a recreated page finds nothing and
        // finishes.
        ad = AdDispatcher.takeRewardVideoAd(getIntent().getStringExtra("uuid"));
        // The video URL comes from the first asset, so an ad with no bid or no assets cannot play.
        if (ad == null || !DrawAdUtils.hasAssets(ad.bid)) {
            finish();
            return;
        }
        listener = ad.getInteractionListener();
        setRequestedOrientation(getIntent().getIntExtra("orientation", 1) == 2
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        closeButton = new TextView(this);
        closeButton.setText("\u00d7");
        closeButton.setTextColor(Color.WHITE);
        closeButton.setTextSize(24);
        closeButton.setPadding(32, 16, 32, 16);
        closeButton.setVisibility(getIntent().getBooleanExtra("showSkip", false) ? View.VISIBLE : View.GONE);
        root.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A close before completion is tracked and reported as a skip; after completion it
                // only finishes.
                if (!completed) {
                    LiquidAdTracker.skip(ad.bid);
                    if (listener != null) {
                        listener.onSkippedVideo();
                    }
                }
                finish();
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawAdUtils.handleClick(v, ad.bid, 0, ad.getDownloadListener());
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // After completion a new prepare, such as on return to the page, must not play
                // again.
                if (completed) {
                    return;
                }
                // The VideoView re-prepares after a pause, so playback resumes at the saved
                // position instead of from 0.
                if (position > 0) {
                    videoView.seekTo(position);
                }
                videoView.start();
                if (shown) {
                    return;
                }
                shown = true;
                LiquidAdTracker.show(ad.bid);
                LiquidAdTracker.impress(ad.bid);
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The reward is only granted here, with onRewardVerify(true) right after
                // onVideoComplete.
                completed = true;
                closeButton.setVisibility(View.VISIBLE);
                LiquidAdTracker.complete(ad.bid);
                if (listener != null) {
                    listener.onVideoComplete();
                    listener.onRewardVerify(true);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                closeButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onVideoError();
                }
                // Returning true marks the error as handled, so the player does not also call
                // onCompletion and no reward follows an error.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(ad.bid.getAdmnative().getAssets().get(0).getVideoUrl()));
    }

    @Override
    public void onBackPressed() {
        // While the close button is hidden the back key is swallowed, so the video cannot be left
        // early that way.
        if (closeButton.getVisibility() == View.VISIBLE) {
            closeButton.performClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Saved for onPrepared to seek back to.
            position = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called for each page that got an ad, whether it was completed, skipped or failed.
        if (listener != null) {
            listener.onAdClose();
        }
    }
}
