/*
 * Finds the info-bar views shown beneath a draw video ad (container, title, description, duration
 * and action) in an item view, as the base for the per-network draw holders that extend it.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/**
 * Draw视频广告视频下方的信息栏：标题、描述、视频时长和按钮（头条场景1-3与广点通的Draw视图）
 */
public abstract class DrawVideoAdInfoViewHolder {
    public RelativeLayout adInfoContainer;
    public View layoutTitle;
    public TextView ad_title;
    public TextView tv_ad_desc;
    public TextView ad_video_time;
    public View layoutAction;
    public TextView ad_action;

    /**
     * Package-private, so only same-package subclasses construct it; any absent id leaves its
     * field null.
     */
    DrawVideoAdInfoViewHolder(View itemView) {
        adInfoContainer = itemView.findViewById(R.id.ad_info_container);
        layoutTitle = itemView.findViewById(R.id.layout_title);
        ad_title = itemView.findViewById(R.id.ad_title);
        tv_ad_desc = itemView.findViewById(R.id.tv_ad_desc);
        ad_video_time = itemView.findViewById(R.id.ad_video_time);
        layoutAction = itemView.findViewById(R.id.layout_action);
        ad_action = itemView.findViewById(R.id.ad_action);
    }
}
