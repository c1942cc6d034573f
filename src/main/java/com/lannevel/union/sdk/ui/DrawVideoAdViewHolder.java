/*
 * Binds every child view of a self-rendered draw video ad layout to a public field in one pass.
 * Callers then fill in the video, thumbnail, author line, action button, detail card, close button
 * and progress bar.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/**
 * 自渲染Draw视频广告的视图（头条Draw信息流）
 */
public class DrawVideoAdViewHolder {
    /**
     * Field names mirror the layout ids they are looked up by, so renaming an id means renaming
     * the matching lookup in the constructor.
     */
    public ViewGroup layout_container_ad;
    public ViewGroup video_layout;
    public ImageView img_thumb;
    public ImageView iv_head_icon;
    public TextView user_nick_name;
    public TextView tv_desc;
    public TextView tv_ad_time;
    public TextView btn_video_ad_action;
    public View ll_ad_detail;
    public View rl_ad_detail_card;
    public ImageView iv_app_icon;
    public TextView tv_app_name;
    public TextView tv_app_desc;
    public TextView tv_video_ad_action;
    public View iv_close;
    public ProgressBar pb_ad;

    /**
     * Any id missing from the item view leaves its field null, so callers must null-check a field
     * before using it.
     */
    public DrawVideoAdViewHolder(View itemView) {
        layout_container_ad = itemView.findViewById(R.id.layout_container_ad);
        video_layout = itemView.findViewById(R.id.video_layout);
        img_thumb = itemView.findViewById(R.id.img_thumb);
        iv_head_icon = itemView.findViewById(R.id.iv_head_icon);
        user_nick_name = itemView.findViewById(R.id.user_nick_name);
        tv_desc = itemView.findViewById(R.id.tv_desc);
        tv_ad_time = itemView.findViewById(R.id.tv_ad_time);
        btn_video_ad_action = itemView.findViewById(R.id.btn_video_ad_action);
        ll_ad_detail = itemView.findViewById(R.id.ll_ad_detail);
        rl_ad_detail_card = itemView.findViewById(R.id.rl_ad_detail_card);
        iv_app_icon = itemView.findViewById(R.id.iv_app_icon);
        tv_app_name = itemView.findViewById(R.id.tv_app_name);
        tv_app_desc = itemView.findViewById(R.id.tv_app_desc);
        tv_video_ad_action = itemView.findViewById(R.id.tv_video_ad_action);
        iv_close = itemView.findViewById(R.id.iv_close);
        pb_ad = itemView.findViewById(R.id.pb_ad);
    }
}
