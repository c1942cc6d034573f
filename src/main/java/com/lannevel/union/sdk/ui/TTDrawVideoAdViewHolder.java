/*
 * Adds the ad container, video layout and thumbnail image to the shared draw info-bar fields, all
 * found in the same item view after the super constructor fills the info bar.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannevel.union.sdk.R;

/**
 * 头条Draw视频广告在场景1-3的视图：视频在上，标题与按钮在下方信息栏
 */
public class TTDrawVideoAdViewHolder extends DrawVideoAdInfoViewHolder {
    public ViewGroup layout_container_ad;
    public ViewGroup video_layout;
    public ImageView img_thumb;

    public TTDrawVideoAdViewHolder(View itemView) {
        super(itemView);
        layout_container_ad = itemView.findViewById(R.id.layout_container_ad);
        video_layout = itemView.findViewById(R.id.video_layout);
        img_thumb = itemView.findViewById(R.id.img_thumb);
    }
}
