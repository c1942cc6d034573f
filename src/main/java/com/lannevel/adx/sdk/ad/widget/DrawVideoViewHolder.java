/*
 * Looks up each view of an inflated draw video ad layout once, so the code that binds an ad and
 * handles its buttons reads the views from final fields instead of searching the tree again.
 */
package com.lannevel.adx.sdk.ad.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.adx.sdk.R;
import com.lannevel.adx.sdk.ad.video.DrawVideoPlayer;

/**
 * The views of the draw video ad's layout (ad_draw_video).
 */
public final class DrawVideoViewHolder {
    public final DrawVideoPlayer videoPlayer;
    public final View coverView;
    public final View detailPanel;
    public final View detailView;
    public final View playButton;
    public final View openDetailButton;
    public final TextView actionButton;
    public final TextView detailActionButton;
    public final TextView titleView;
    public final TextView descriptionView;
    public final TextView detailTitleView;
    public final TextView detailDescriptionView;
    public final ImageView iconView;
    public final ImageView blurIconView;

    /**
     * The view must be the inflated layout or a parent of it, since findViewById searches only its
     * subtree and yields null for an id it does not find. Each result is cast to its field's type,
     * so an id bound to a view of another class throws ClassCastException here.
     */
    public DrawVideoViewHolder(View view) {
        videoPlayer = view.findViewById(R.id.draw_video_player);
        coverView = view.findViewById(R.id.draw_video_cover);
        detailPanel = view.findViewById(R.id.draw_video_detail_panel);
        detailView = view.findViewById(R.id.draw_video_detail);
        playButton = view.findViewById(R.id.draw_video_play);
        openDetailButton = view.findViewById(R.id.draw_video_open_detail);
        actionButton = view.findViewById(R.id.draw_video_action);
        detailActionButton = view.findViewById(R.id.draw_video_detail_action);
        titleView = view.findViewById(R.id.draw_video_title);
        descriptionView = view.findViewById(R.id.draw_video_description);
        detailTitleView = view.findViewById(R.id.draw_video_detail_title);
        detailDescriptionView = view.findViewById(R.id.draw_video_detail_description);
        iconView = view.findViewById(R.id.draw_video_icon);
        blurIconView = view.findViewById(R.id.draw_video_blur_icon);
    }
}
