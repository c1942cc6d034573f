/*
 * Looks up the shared child views of a self-rendered feed ad (title, description, action and logo)
 * in a container. Each nested subclass adds the image views for its own layout. The constructor is
 * package-private, so only these nested types and same-package classes build it. Any view missing
 * from the layout leaves its field null.
 */
package com.lannevel.union.sdk.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevel.union.sdk.R;

/**
 * 自渲染信息流广告的视图（adx、tt、ssp）
 */
public abstract class AdViewHolder {
    public TextView mTitle;
    public TextView mDescription;
    public TextView mAction;
    public ImageView mLogo;

    /**
     * Each field is found by id, and findViewById returns null when that id is absent from the
     * container.
     */
    AdViewHolder(ViewGroup container) {
        mTitle = container.findViewById(R.id.ad_title);
        mDescription = container.findViewById(R.id.ad_desc);
        mAction = container.findViewById(R.id.ad_action);
        mLogo = container.findViewById(R.id.ad_logo);
    }

    public static class LargeAdViewHolder extends AdViewHolder {
        public ImageView mLargeImage;

        public LargeAdViewHolder(ViewGroup container) {
            super(container);
            mLargeImage = container.findViewById(R.id.ad_large_image);
        }
    }

    /**
     * Holds three image slots for ads that carry several pictures.
     */
    public static class GroupAdViewHolder extends AdViewHolder {
        public ImageView mGroupImage1;
        public ImageView mGroupImage2;
        public ImageView mGroupImage3;

        public GroupAdViewHolder(ViewGroup container) {
            super(container);
            mGroupImage1 = container.findViewById(R.id.ad_group_image_1);
            mGroupImage2 = container.findViewById(R.id.ad_group_image_2);
            mGroupImage3 = container.findViewById(R.id.ad_group_image_3);
        }
    }

    public static class SmallAdViewHolder extends AdViewHolder {
        public ImageView mSmallImage;

        public SmallAdViewHolder(ViewGroup container) {
            super(container);
            mSmallImage = container.findViewById(R.id.ad_small_image);
        }
    }
}
