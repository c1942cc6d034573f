/*
 * Adds to the shared draw info bar the views for a draw video ad bound to a NativeAdContainer: the
 * MediaView that plays the video, the app detail card and the close button. The super constructor
 * fills the info-bar fields first from the same item view.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.union.sdk.R;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 广点通Draw视频广告的视图：广告绑定在 NativeAdContainer 上，视频播放在 MediaView 里
 */
public class GDTDrawVideoAdViewHolder extends DrawVideoAdInfoViewHolder {
    /**
     * These use the same ids as DrawVideoAdViewHolder but with this layout's view types; a view of
     * another type throws ClassCastException when assigned.
     */
    public NativeAdContainer layout_container_ad;
    public MediaView video_layout;
    public View rl_ad_detail_card;
    public ImageView iv_app_icon;
    public TextView tv_app_name;
    public TextView tv_app_desc;
    public TextView tv_video_ad_action;
    public View iv_close;

    public GDTDrawVideoAdViewHolder(View itemView) {
        super(itemView);
        layout_container_ad = itemView.findViewById(R.id.layout_container_ad);
        video_layout = itemView.findViewById(R.id.video_layout);
        rl_ad_detail_card = itemView.findViewById(R.id.rl_ad_detail_card);
        iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
        tv_app_name = itemView.findViewById(R.id.tv_app_name);
        tv_app_desc = itemView.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = itemView.findViewById(R.id.tv_video_ad_action);
        iv_close = itemView.findViewById(R.id.iv_close);
    }
}
