/*
 * Extends the shared feed ad holder with the ad group view and the NativeAdContainer the ad is
 * bound to, both found in the same container. Large, group, small and video variants each add
 * their own image or media view. The base constructor runs first, so the common title,
 * description, action and logo fields are set before these.
 */
package com.lannevel.union.sdk.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannevel.union.sdk.R;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

/**
 * 广点通自渲染信息流广告的视图：广告绑定在 NativeAdContainer 上
 */
public abstract class GDTAdViewHolder extends AdViewHolder {
    public View mAdGroup;
    /**
     * Found through the native_ad_container id; null if the layout lacks that id.
     */
    public NativeAdContainer mContainer;

    GDTAdViewHolder(ViewGroup container) {
        super(container);
        mAdGroup = container.findViewById(R.id.ad_group);
        mContainer = container.findViewById(R.id.native_ad_container);
    }

    public static class LargeAdViewHolder extends GDTAdViewHolder {
        public ImageView mLargeImage;

        public LargeAdViewHolder(ViewGroup container) {
            super(container);
            mLargeImage = container.findViewById(R.id.ad_large_image);
        }
    }

    public static class GroupAdViewHolder extends GDTAdViewHolder {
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

    public static class SmallAdViewHolder extends GDTAdViewHolder {
        public ImageView mSmallImage;

        public SmallAdViewHolder(ViewGroup container) {
            super(container);
            mSmallImage = container.findViewById(R.id.ad_small_image);
        }
    }

    /**
     * This variant holds a MediaView in place of an image, for playing the ad's video.
     */
    public static class VideoAdViewHolder extends GDTAdViewHolder {
        public MediaView mVideo;

        public VideoAdViewHolder(ViewGroup container) {
            super(container);
            mVideo = container.findViewById(R.id.ad_media_view);
        }
    }
}
