/*
 * Builds a splash-ad view from one bid. It loads the main or backup image, runs a countdown on the
 * skip button, and reports fill, show, timeout, skip and click through LiquidAdTracker and the
 * interaction listener. getView does all of this work, so each call inflates a new view, starts
 * its own timer and fires fill and show again. The listener must be set before getView to receive
 * onAdShow, while the click, skip and timeout callbacks read it when they happen.
 */
package com.lannevel.adx.sdk.draw;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdDownloadListener;
import com.lannevel.adx.sdk.LiquidSplashAd;
import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.ad.DrawAdUtils;
import com.lannevel.adx.sdk.entity.AdItem;
import com.lannevel.adx.sdk.tracker.LiquidAdTracker;

import java.util.concurrent.TimeUnit;

public final class DrawSplashAd implements LiquidSplashAd {
    private LiquidSplashAd.InteractionListener interactionListener;
    private LiquidAdDownloadListener downloadListener;
    // 广告数据
    private AdItem.Bid bid;

    public DrawSplashAd(AdItem.Bid bid) {
        this.bid = bid;
    }

    @Override
    public final View getView() {
        // Without a bid, no view is built and null is returned before any tracking happens.
        if (bid == null) {
            return null;
        }
        final long waitTime = bid.getSlotWaitTime();

        final View view = LayoutInflater.from(AdTool.getAdTool().getContext())
            .inflate(R.layout.ad_view_type_splash, null);
        final ImageView imageView = view.findViewById(R.id.splash_image);
        final TextView jumpButton = view.findViewById(R.id.splash_jump_button);

        // The label is the resource string formatted with seconds and rendered as HTML, so 5000 ms
        // of wait time first shows 5. An empty resource yields an empty label.
        String jumpFormat = AdTool.getAdTool().getContext().getResources()
            .getString(R.string.splash_ad_jump);
        if (TextUtils.isEmpty(jumpFormat)) {
            jumpFormat = "";
        }
        jumpButton.setText(Html.fromHtml(
            String.format(jumpFormat, TimeUnit.MILLISECONDS.toSeconds(waitTime))));
        LiquidAdTracker.fill(bid);
        LiquidAdTracker.show(bid);
        // 优先使用主图
        AdItem.Bid.Admnative.Assets.Img img = DrawAdUtils.hasAssets(bid)
                ? bid.getAdmnative().getAssets().get(0).getImg() : null;
        if(img == null && DrawAdUtils.hasAssets(bid)){
            // 主图缺失时使用备用图
            img = bid.getAdmnative().getAssets().get(0).getImg2();
        }
        if (img != null) {
            Glide.with(imageView.getContext())
                .load(img.getUrl())
                .placeholder(R.drawable.ad_splash_default_bg)
                .error(R.drawable.ad_splash_default_bg)
                .into(imageView);
        }

        final String finalJumpFormat = jumpFormat;
        // The timer runs one second short of waitTime and onTick adds one back after rounding.
        // With waitTime 5000, the 4000 ms timer's first tick shows round(4.0)+1 = 5, later ticks
        // count down, onFinish shows 1, and the skip follows a second later, about 5000 ms in all.
        final CountDownTimer countDown
            = new CountDownTimer(waitTime - 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int Second = (int) Math.round(millisUntilFinished / 1000.0) + 1;
                new StringBuilder("waitTime:").append(waitTime).append(" Second=").append(Second)
                        .append("millisUntilFinished:").append(millisUntilFinished);
                String format = "";
                if (!TextUtils.isEmpty(finalJumpFormat)) {
                    format = String.format(finalJumpFormat, Second);
                }
                jumpButton.setText(Html.fromHtml(format));
            }

            @Override
            public void onFinish() {
                new StringBuilder("waitTime:").append(waitTime).append("Second=1CountDownTimer onFinish");
                jumpButton.setText(Html.fromHtml(String.format(finalJumpFormat, 1)));
                // Running out records a timeout, then the skip callback is posted on the main
                // thread one second later, so the final "1" stays visible for that second.
                LiquidAdTracker.timeover(bid);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (interactionListener != null) {
                            interactionListener.onAdSkip();
                        }
                    }
                }, 1000);
            }
        };

        countDown.start();

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // 处理广告点击事件
                countDown.cancel();
                if (interactionListener != null) {
                    interactionListener.onAdClick(view);
                }
                DrawAdUtils.handleClick(imageView, bid,0, downloadListener);
            }
        });


        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // A manual skip is tracked, stops the timer so that onFinish cannot also report a
                // timeout, and tells the listener at once.
                LiquidAdTracker.skip(bid);
                countDown.cancel();
                if (interactionListener != null) {
                    interactionListener.onAdSkip();
                }
            }
        });


        if (interactionListener != null) {
            interactionListener.onAdShow(view);
        }

        new StringBuilder("Show ADX splash ad(slotId=").append(bid.getSlotId()).append(")");
        return view;
    }

    @Override
    public final int getType() {
        if(bid != null && DrawAdUtils.hasAssets(bid) ) {
            return bid.getAction();
        }else {
            return 0;
        }
    }

    @Override
    public final String getUuid() {
        // Uuid and extra info are null unless DrawAdUtils.isValidBid accepts the bid.
        return DrawAdUtils.isValidBid(bid) ? bid.getUuid() : null;
    }

    @Override
    public final String getExtraInfo() {
        return DrawAdUtils.isValidBid(bid) ? bid.getExtraInfo() : null;
    }

    // setter methods.
    @Override
    public final void setInteractionListener(
        LiquidSplashAd.InteractionListener interactionListener1) {
        this.interactionListener = interactionListener1;
    }

    @Override
    public final void setDownloadListener(LiquidAdDownloadListener downloadListener1) {
        downloadListener = downloadListener1;
    }
}
