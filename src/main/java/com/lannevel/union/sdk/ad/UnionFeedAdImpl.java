/*
 * Wraps a single feed ad from one of several ad sources behind the UnionFeedAd interface. The
 * constructor sets a source tag ("adx", "gdt", "ssp", "tt", "ks" or "noah"), and the view and
 * lifecycle methods pick their branch from that tag together with whichever ad field is non-null.
 * getView either builds a view for self-rendered ads or returns the view the ad already supplies.
 * For a built view it inflates a layout chosen from adInfo.priority and the ad's image mode,
 * starts Glide image loads, and caches the container and view holder. render runs once: it fills
 * text into that cached holder, registers the ad's click, show, download, dislike and privacy
 * callbacks, and forwards them to the InteractionListener and the statistics manager. Because
 * render reads what getView stored, self-rendered ads need getView before render.
 */
package com.lannevel.union.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobads.sdk.api.AdCloseListener;
import com.baidu.mobads.sdk.api.AdPrivacyListener;
import com.baidu.mobads.sdk.api.ExpressInteractionListener;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.IAdDislikeListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.ui.AdViewHolder;
import com.lannevel.union.sdk.ui.GDTAdViewHolder;
import com.lannevel.union.sdk.ui.LotteryView;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.elravo.api.NativeAd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * All per-source state lives in separate nullable fields. A constructor fills exactly one ad
 * field, and later setters can fill more without changing the source tag.
 */
public final class UnionFeedAdImpl implements UnionFeedAd {
    /**
     * Per-ad metadata read across the class: cpm, title, wfSort, validTime, source, the ratio and
     * scale sizes, and priority as the layout pattern. It is null for the gdt express constructor
     * until setAdInfo is called.
     */
    UnifiedAdInfo adInfo;
    /**
     * Receives every click, show, error, download and render event forwarded from the ad callbacks
     * that render registers. Each forward checks for null, so events that arrive before the
     * listener is set are dropped.
     */
    UnionFeedAd.InteractionListener interactionListener;
    /**
     * Notified after the current activities are closed, when a tt express dislike, an ssp dislike
     * or an ssp close fires.
     */
    UnionFeedAd.DislikeCallback dislikeCallback;
    /**
     * Inflated lazily by getView for the adx, tt feed and ssp native paths, and reused on later
     * getView calls. render reads it as the registration and click target.
     */
    private ViewGroup adContainer;
    /**
     * The gdt feed counterpart of adContainer, with gdtHolder as its view holder. It is kept apart
     * because it uses the gdt-specific layouts.
     */
    private ViewGroup gdtContainer;
    private AdViewHolder adHolder;
    private GDTAdViewHolder gdtHolder;
    /**
     * Holds the last view that getView obtained from the ks ad. It is replaced on every ks getView
     * call.
     */
    View feedView;
    private String source;
    /**
     * Guards render so that listeners are registered and express ads are rendered at most once per
     * instance.
     */
    private boolean rendered;
    private LiquidFeedAd adxFeedAd;
    private NativeUnifiedADData gdtFeedAd;
    private NativeExpressADView gdtExpressAd;
    private NativeResponse sspFeedAd;
    private ExpressResponse sspExpressAd;
    private TTFeedAd ttFeedAd;
    private TTNativeExpressAd ttExpressAd;
    private KsFeedAd ksFeedAd;
    private NativeAd noahFeedAd;
    /**
     * Accumulates views given to setClickViews. The render paths build their own local click lists
     * and leave this field alone.
     */
    private List<View> clickViews;
    /**
     * Millisecond timestamp taken in each constructor. getCacheTime and the expiry check in
     * isValid measure age from it.
     */
    private long createTime = 0;
    UnionAdSlot adSlot;
    /**
     * Stored by the ssp, tt express, noah and ks constructors. It stays false for the other
     * constructors.
     */
    boolean expressMode;

    /**
     * adx path. It leaves adSlot null and expressMode false, so only adInfo steers the layout
     * choice in getView.
     */
    public UnionFeedAdImpl(LiquidFeedAd feedAd, UnifiedAdInfo adInfo) {
        this.source = "adx";
        this.adxFeedAd = feedAd;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
    }

    /**
     * gdt express path with no metadata. Until setAdInfo is called, getCpm returns "0", getWfSort
     * returns "" and isValid uses the 20-minute default.
     */
    public UnionFeedAdImpl(NativeExpressADView feedAd) {
        this.source = "gdt";
        this.gdtExpressAd = feedAd;
        this.adInfo = null;
        createTime = System.currentTimeMillis();
    }

    /**
     * ssp native path. An adSlot whose slot type is 0 sends getView and render to the
     * FeedNativeView branch instead of the inflated layouts.
     */
    public UnionFeedAdImpl(NativeResponse feedAd, UnifiedAdInfo adInfo , boolean expressMode, UnionAdSlot adSlot) {
        this.source = "ssp";
        this.sspFeedAd = feedAd;
        this.adInfo = adInfo;
        this.expressMode = expressMode;
        this.adSlot = adSlot;
        createTime = System.currentTimeMillis();
    }

    /**
     * ssp express path. The ad supplies its own view, and render wires the close, privacy, dislike
     * and interaction listeners before calling render on the ad.
     */
    public UnionFeedAdImpl(ExpressResponse feedAd, UnifiedAdInfo adInfo , boolean expressMode, UnionAdSlot adSlot) {
        this.source = "ssp";
        this.sspExpressAd = feedAd;
        this.adInfo = adInfo;
        this.expressMode = expressMode;
        this.adSlot = adSlot;
        createTime = System.currentTimeMillis();
    }

    /**
     * gdt self-rendered path. getView builds gdtContainer and gdtHolder, which render later binds
     * the ad to.
     */
    public UnionFeedAdImpl(NativeUnifiedADData feedAd, UnifiedAdInfo adInfo) {
        this.source = "gdt";
        this.gdtFeedAd = feedAd;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
    }

    /**
     * tt self-rendered path. getView reads the ad's image list and image mode to choose a layout.
     */
    public UnionFeedAdImpl(TTFeedAd feedAd, UnifiedAdInfo adInfo) {
        this.source = "tt";
        this.ttFeedAd = feedAd;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
    }

    /**
     * tt express path. getView returns the ad's own express view, and render must run so the ad
     * renders and reports through onRenderSuccess or onRenderFail.
     */
    public UnionFeedAdImpl(TTNativeExpressAd feedAd, UnifiedAdInfo adInfo , boolean expressMode,UnionAdSlot adSlot) {
        this.source = "tt";
        this.ttExpressAd = feedAd;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
        this.expressMode = expressMode;
        this.adSlot = adSlot;
    }

    /**
     * noah path. The ad builds its own view from the current activity, and render has no
     * noah-specific step.
     */
    public UnionFeedAdImpl(NativeAd feedAd, UnifiedAdInfo adInfo , boolean expressMode,UnionAdSlot adSlot) {
        this.source = "noah";
        this.noahFeedAd = feedAd;
        this.adInfo = adInfo;
        this.expressMode = expressMode;
        this.adSlot = adSlot;
        createTime = System.currentTimeMillis();
    }

    /**
     * ks path. render attaches only an interaction listener, which reports no statistics.
     */
    public UnionFeedAdImpl(KsFeedAd feedAd, UnifiedAdInfo adInfo , boolean expressMode,UnionAdSlot adSlot) {
        this.source = "ks";
        this.ksFeedAd = feedAd;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
        this.expressMode = expressMode;
        this.adSlot = adSlot;
    }

    @Override
    public UnifiedAdInfo getAdInfo() {
        return adInfo;
    }

    @Override
    public String getCacheTime() {
        // Age in whole seconds as text, using integer division. For example, 125,700 ms after
        // construction gives "125".
        return (System.currentTimeMillis() - createTime) / 1000 +""  ;
    }

    @Override
    public String getCpm() {
        // Falls back to "0" when no metadata is attached.
        return adInfo != null ? adInfo.cpm : "0";
    }

    @Override
    public DislikeCallback getDislikeCallback() {
        return dislikeCallback != null ? dislikeCallback : null;
    }

    @Override
    public NativeExpressADView getGdtExpressFeedAd() {
        return gdtExpressAd;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener != null ? interactionListener : null;
    }

    @Override
    public KsFeedAd getKsFeedAd() {
        return ksFeedAd;
    }

    @Override
    public NativeAd getNoahFeedAd() {
        return noahFeedAd;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public ExpressResponse getSspExpressFeedAd() {
        return sspExpressAd;
    }

    @Override
    public NativeResponse getSspFeedAd() {
        return sspFeedAd;
    }

    /**
     * An adx ad reports its own title. Every other source uses adInfo.title, or "" when adInfo is
     * null.
     */
    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(source) && adxFeedAd != null) {
            return adxFeedAd.getTitle();
        }
        return adInfo != null ? adInfo.title : "";
    }

    @Override
    public TTNativeExpressAd getTtNativeExpressAd() {
        return ttExpressAd;
    }

    /**
     * Returns the adx ad type, the tt express interaction type or the gdt pattern type. tt feed,
     * ssp, ks and noah ads, and released ads, give 0.
     */
    @Override
    public int getType() {
        if ("adx".equalsIgnoreCase(source) && adxFeedAd != null) {
            return adxFeedAd.getType();
        }
        if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            return ttExpressAd.getInteractionType();
        }
        if ("gdt".equalsIgnoreCase(source) && gdtFeedAd != null) {
            return gdtFeedAd.getAdPatternType();
        }
        return 0;
    }

    /**
     * Branches are tried in a fixed order and at most one matches. The adx, tt feed, gdt feed and
     * ssp non-slot-0 paths build their view once and return the cached container afterwards. The
     * express, ks and noah paths ask the ad each time, and the ssp slot-type-0 path constructs a
     * new FeedNativeView on every call.
     */
    @Override
    public View getView() {
        if ("adx".equalsIgnoreCase(source) && adxFeedAd != null) {
            if (adContainer!=null)
            {
                return adContainer;
            }
            else if (adxFeedAd != null) {
                // The application context from the union tool is used for inflation and Glide. The
                // Activity is not needed here.
                Context context = AdUnionTool.getAdTool().getContext();
                int width = 0;
                int height = 0;
                int pattern =0;
                if (this.adInfo != null) {
                    // Sizes are scaled by densityDpi / 160, the standard dp-to-pixel factor, and
                    // the cast truncates. For example, ratio 360 on a 480-dpi screen gives 360 ×
                    // 3.0 = 1080 px, and scale 200 gives 600 px.
                    width = (int)(this.adInfo.ratio  * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
                    height = (int) (this.adInfo.scale * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
                    // priority doubles as the layout pattern. With no adInfo all three values stay
                    // 0, which gives a full-width, wrap-content container picked by the ad's own
                    // mode.
                    pattern = this.adInfo.priority;
                }
                // Patterns 101 to 104 select a fixed template. 101, 102 and 103 map to templates
                // a, b and c, and 104 keeps the default template d.
                if (pattern == 101 || pattern == 102 || pattern == 103 || pattern==104)
                {
                    int layout = R.layout.listitem_ad_template_d;
                    if (pattern == 101) {
                        layout = R.layout.listitem_ad_template_a;
                    } else if (pattern == 102) {
                        layout = R.layout.listitem_ad_template_b;
                    } else if (pattern == 103) {
                        layout = R.layout.listitem_ad_template_c;
                    }
                    // Inflating with a null parent discards the layout's root layout params. That
                    // is why the next line sets them explicitly.
                    adContainer = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
                    // A zero width becomes MATCH_PARENT and a zero height becomes WRAP_CONTENT.
                    // For example, 1080 × 0 gives a 1080 px wide container that wraps its content
                    // vertically.
                    adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));


                    adHolder = new AdViewHolder.LargeAdViewHolder(adContainer);
                    String imageUrl = adxFeedAd.getImageUrl();

                    // Glide loads the image asynchronously, so the container is returned before
                    // the picture appears.
                    Glide.with(context).
                            load(imageUrl).
                            into(((AdViewHolder.LargeAdViewHolder) adHolder).mLargeImage);
                    // Only pattern 104 has a lottery view to size. It receives the unscaled ratio,
                    // so ratio 360 passes 360 rather than 1080. adInfo is non-null here because
                    // the pattern came from it.
                    if (pattern==104) ((LotteryView)adContainer.findViewById(R.id.lottery)).setExpressViewWidth((int)adInfo.ratio);
                }
                else
                if ( (adxFeedAd.getMode()==1) || pattern ==100) {
                    adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic, null);
                    adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    adHolder = new AdViewHolder.LargeAdViewHolder(adContainer);
                    String imageUrl = adxFeedAd.getImageUrl();
                    Glide.with(context).load(imageUrl).into(((AdViewHolder.LargeAdViewHolder) adHolder).mLargeImage);
                }
                else if (adxFeedAd.getMode() == 5) {
                    adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_group_pic, null);
                    adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    adHolder = new AdViewHolder.GroupAdViewHolder(adContainer);
                    String imageUrl1 = adxFeedAd.getImageUrl();
                    String imageUrl2 = adxFeedAd.getimageUrl2();
                    String imageUrl3 = adxFeedAd.getImageUrl3();
                    Glide.with(context).load(imageUrl1).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage1);
                    Glide.with(context).load(imageUrl2).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage2);
                    Glide.with(context).load(imageUrl3).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage3);
                } else {
                    adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_small_pic, null);
                    adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    adHolder = new AdViewHolder.SmallAdViewHolder(adContainer);
                    String imageUrl1 = adxFeedAd.getImageUrl();
                    Glide.with(context).
                            load(imageUrl1).
                            into(((AdViewHolder.SmallAdViewHolder) adHolder).mSmallImage);
                }


                // The adx logo is shown only when the ad carries a bitmap and the adx manager has
                // logos enabled. Otherwise the logo view keeps its layout default.
                if (adxFeedAd.getLogo() != null && AdTool.getAdTool().getAdxManager().isLogoEnable()) {
                    adHolder.mLogo.setImageBitmap(adxFeedAd.getLogo());
                    adHolder.mLogo.setVisibility(View.VISIBLE);
                }

                // The same container is returned on later calls through the adContainer check
                // above.
                return adContainer;
            }
        }

        // tt self-rendered ads share adContainer and adHolder with the adx path. A given instance
        // only ever takes one of these branches.
        if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            if (adContainer!=null)
            {
                return adContainer;
            }
            else if (ttFeedAd != null) {
                Context context = AdUnionTool.getAdTool().getContext();
                int width = 0;
                int height = 0;
                int pattern = 0;
                if (this.adInfo != null) {
                    width = (int)(this.adInfo.ratio  * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
                    height = (int) (this.adInfo.scale * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
                    pattern = this.adInfo.priority;
                }
                // The default is template d, used when pattern is 104.
                int layout = R.layout.listitem_ad_template_d;
                if (pattern == 101 || pattern == 102 || pattern == 103 || pattern ==104)
                {
                    if (pattern == 101) {
                        layout = R.layout.listitem_ad_template_a;
                    } else if (pattern == 102) {
                        layout = R.layout.listitem_ad_template_b;
                    } else if (pattern == 103) {
                        layout = R.layout.listitem_ad_template_c;
                    }
                    adContainer = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
                    adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    adHolder = new AdViewHolder.LargeAdViewHolder(adContainer);
                    // Templates, large pictures and small pictures all use the first entry of the
                    // ad's image list. This expects at least one image.
                    String imageUrl = ((TTImage) ttFeedAd.getImageList().get(0)).getImageUrl();
                    Glide.with(context).load(imageUrl).into(((AdViewHolder.LargeAdViewHolder) adHolder).mLargeImage);
                    if (pattern == 104) ((LotteryView)adContainer.findViewById(R.id.lottery)).setExpressViewWidth((int)adInfo.ratio);
                } else  if ((ttFeedAd.getImageMode()==3) || pattern ==100) {
                    adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic, null);
                    adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    adHolder = new AdViewHolder.LargeAdViewHolder(adContainer);
                    String imageUrl = ((TTImage) ttFeedAd.getImageList().get(0)).getImageUrl();
                    Glide.with(context).
                            load(imageUrl).
                            into(((AdViewHolder.LargeAdViewHolder) adHolder).mLargeImage);
                }
                else if (ttFeedAd.getImageMode() == 4) {
                    adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_group_pic, null);
                    adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    adHolder = new AdViewHolder.GroupAdViewHolder(adContainer);
                    String imageUrl1 = ((TTImage) ttFeedAd.getImageList().get(0)).getImageUrl();
                    String imageUrl2 = ((TTImage) ttFeedAd.getImageList().get(1)).getImageUrl();
                    String imageUrl3 = ((TTImage) ttFeedAd.getImageList().get(2)).getImageUrl();
                    Glide.with(context).load(imageUrl1).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage1);
                    Glide.with(context).load(imageUrl2).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage2);
                    Glide.with(context).load(imageUrl3).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage3);
                } else {
                    adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_small_pic, null);
                    adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    adHolder = new AdViewHolder.SmallAdViewHolder(adContainer);
                    String imageUrl = ((TTImage) ttFeedAd.getImageList().get(0)).getImageUrl();
                    Glide.with(context).
                            load(imageUrl).
                            into(((AdViewHolder.SmallAdViewHolder) adHolder).mSmallImage);
                }

                // The tt path shows its logo unconditionally, from the bitmap the ad provides.
                adHolder.mLogo.setImageBitmap(ttFeedAd.getAdLogo());
                adHolder.mLogo.setVisibility(View.VISIBLE);

                return adContainer;
            }
        }

        // The express view is fetched from the ad on each call. render must still be called for it
        // to be rendered.
        if ("tt".equalsIgnoreCase(source) && ttExpressAd !=null) {
            return ttExpressAd.getExpressAdView();
        }

        // The gdt feed path builds gdtContainer and gdtHolder with gdt-specific layouts. render
        // then binds the ad into holder.mContainer.
        if ("gdt".equalsIgnoreCase(source) && gdtFeedAd != null) {
            if (gdtContainer!=null)
            {
                return gdtContainer;
            }
            else if (gdtFeedAd != null) {
                Context context = AdUnionTool.getAdTool().getContext();
                int width = 0;
                int height = 0;
                int pattern = 0;
                if (this.adInfo != null) {
                    width = (int)(this.adInfo.ratio  * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
                    height = (int) (this.adInfo.scale * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
                    pattern = this.adInfo.priority;
                }
                // The default is the gdt template d, used when pattern is 104.
                int layout = R.layout.listitem_gdt_ad_template_d;

                new StringBuilder("当前广告类型:").append(gdtFeedAd.getAdPatternType());

                // The template mapping is the same as in the adx and tt paths, using the gdt
                // layout variants.
                if (pattern == 101 || pattern == 102 || pattern == 103 || pattern==104)
                {
                    if (pattern == 101) {
                        layout = R.layout.listitem_gdt_ad_template_a;
                    } else if (pattern == 102) {
                        layout = R.layout.listitem_gdt_ad_template_b;
                    } else if (pattern == 103) {
                        layout = R.layout.listitem_gdt_ad_template_c;
                    }
                    gdtContainer = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
                    gdtContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    gdtHolder = new GDTAdViewHolder.LargeAdViewHolder(gdtContainer);
                    String imageUrl = gdtFeedAd.getImgUrl();
                    Glide.with(context).load(imageUrl).into(((GDTAdViewHolder.LargeAdViewHolder) gdtHolder).mLargeImage);
                    if (pattern == 104) ((LotteryView)gdtContainer.findViewById(R.id.lottery)).setExpressViewWidth((int)adInfo.ratio);
                } else  if (  (gdtFeedAd.getAdPatternType()==4) ||  (gdtFeedAd.getAdPatternType()==1) ) {
                    gdtContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_large_pic, null);
                    gdtContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    gdtHolder = new GDTAdViewHolder.LargeAdViewHolder(gdtContainer);

                    String imageUrl = gdtFeedAd.getImgUrl();

                    Glide.with(context).
                            load(imageUrl).
                            into(((GDTAdViewHolder.LargeAdViewHolder) gdtHolder).mLargeImage);
                }
                else if (gdtFeedAd.getAdPatternType() == 3 ) {
                    gdtContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_group_pic, null);
                    gdtContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    gdtHolder = new GDTAdViewHolder.GroupAdViewHolder(gdtContainer);
                    List<String> imageUrlList = gdtFeedAd.getImgList();
                    String imageUrl0 = imageUrlList.get(0);
                    String imageUrl1 = imageUrlList.get(1);
                    String imageUrl2 = imageUrlList.get(2);
                    Glide.with(context).load(imageUrl0).into(((GDTAdViewHolder.GroupAdViewHolder) gdtHolder).mGroupImage1);
                    Glide.with(context).load(imageUrl1).into(((GDTAdViewHolder.GroupAdViewHolder) gdtHolder).mGroupImage2);
                    Glide.with(context).load(imageUrl2).into(((GDTAdViewHolder.GroupAdViewHolder) gdtHolder).mGroupImage3);
                }
                else if (gdtFeedAd.getAdPatternType() == 2 && adInfo.priority !=105) {
                    gdtContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_video, null);
                    gdtContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    gdtHolder = new GDTAdViewHolder.VideoAdViewHolder(gdtContainer);
                } else {
                    gdtContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_small_pic, null);
                    gdtContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                    gdtHolder = new GDTAdViewHolder.SmallAdViewHolder(gdtContainer);
                    String imageUrl = gdtFeedAd.getImgUrl();

                    Glide.with(context).
                            load(imageUrl).
                            into(((GDTAdViewHolder.SmallAdViewHolder) gdtHolder).mSmallImage);
                }

                return gdtContainer;
            }
        } else if ("gdt".equalsIgnoreCase(source) && gdtExpressAd !=null) {
            return gdtExpressAd;
        } else if ("ssp".equalsIgnoreCase(source) && sspFeedAd != null ) {
            // Slot type 0 builds a fresh FeedNativeView on the current activity and never caches
            // it. In that case render only attaches the dislike listener.
            if ( adSlot != null && adSlot.getSlotType() == 0) {
                FeedNativeView adView = new FeedNativeView(UnionActivityUtils.getInstance().getCurrentActivity());
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                // The cast assumes the response is an XAdNativeResponse, which is the type
                // FeedNativeView accepts.
                adView.setAdData((XAdNativeResponse) sspFeedAd);
                return adView;
            } else {
                if (adContainer != null) {
                    return adContainer;
                } else if (sspFeedAd != null) {
                    Context context = AdUnionTool.getAdTool().getContext();
                    int width = 0;
                    int height = 0;
                    int pattern = 0;
                    if (this.adInfo != null) {
                        width = (int) (this.adInfo.ratio * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
                        height = (int) (this.adInfo.scale * ((float) context.getResources().getDisplayMetrics().densityDpi / 160f));
                        pattern = this.adInfo.priority;
                    }
                    // Unlike the adx, tt and gdt paths, only 101 to 103 get a template here.
                    // Pattern 104 continues to the image checks below.
                    if (pattern == 101 || pattern == 102 || pattern == 103) {
                        int layout = R.layout.listitem_ad_template_d;
                        if (pattern == 101) {
                            layout = R.layout.listitem_ad_template_a;
                        } else if (pattern == 102) {
                            layout = R.layout.listitem_ad_template_b;
                        } else if (pattern == 103) {
                            layout = R.layout.listitem_ad_template_c;
                        }
                        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
                        adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));


                        adHolder = new AdViewHolder.LargeAdViewHolder(adContainer);
                        String imageUrl = sspFeedAd.getImageUrl();

                        Glide.with(context).
                                load(imageUrl).
                                into(((AdViewHolder.LargeAdViewHolder) adHolder).mLargeImage);
                    } else if (!TextUtils.isEmpty(sspFeedAd.getImageUrl())  || pattern ==100) {
                        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_large_pic, null);
                        adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                        adHolder = new AdViewHolder.LargeAdViewHolder(adContainer);
                        String imageUrl = sspFeedAd.getImageUrl();
                        Glide.with(context).
                                load(imageUrl).
                                into(((AdViewHolder.LargeAdViewHolder) adHolder).mLargeImage);
                    }else if (sspFeedAd.getMultiPicUrls() != null && sspFeedAd.getMultiPicUrls().size() >= 3) {
                        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_group_pic, null);
                        adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                        adHolder = new AdViewHolder.GroupAdViewHolder(adContainer);
                        String imageUrl1 = sspFeedAd.getMultiPicUrls().get(0);
                        String imageUrl2 = sspFeedAd.getMultiPicUrls().get(1);
                        String imageUrl3 = sspFeedAd.getMultiPicUrls().get(2);
                        Glide.with(context).load(imageUrl1).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage1);
                        Glide.with(context).load(imageUrl2).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage2);
                        Glide.with(context).load(imageUrl3).into(((AdViewHolder.GroupAdViewHolder) adHolder).mGroupImage3);
                    } else {
                        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.listitem_ad_small_pic, null);
                        adContainer.setLayoutParams(new ViewGroup.LayoutParams(width  == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width, height  == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
                        adHolder = new AdViewHolder.SmallAdViewHolder(adContainer);
                        String imageUrl1 = sspFeedAd.getIconUrl();
                        Glide.with(context).
                                load(imageUrl1).
                                into(((AdViewHolder.SmallAdViewHolder) adHolder).mSmallImage);
                    }


                    // The logo is loaded by URL through Glide rather than from a bitmap.
                    Glide.with(context).load(sspFeedAd.getBaiduLogoUrl()).into(adHolder.mLogo);
                    adHolder.mLogo.setVisibility(View.VISIBLE);

                    return adContainer;
                }
            }
        } else if ("ssp".equalsIgnoreCase(source) && sspExpressAd!=null) {
            return sspExpressAd.getExpressAdView();
        } else if ("ks".equalsIgnoreCase(source) && ksFeedAd !=null) {
            this.feedView = ksFeedAd.getFeedView(UnionActivityUtils.getInstance().getCurrentActivity());
            return feedView;
        } else if ("noah".equalsIgnoreCase(source) && noahFeedAd !=null) {
            return noahFeedAd.getView(UnionActivityUtils.getInstance().getCurrentActivity());
        }
        // Reached for an unmatched source or a cleared ad. For example, after release an adx
        // instance has a null adxFeedAd and gets null here.
        return null;
    }

    @Override
    public String getWfSort() {
        return adInfo == null ? "" : adInfo.wfSort;
    }

    /**
     * Expiry comes from age first, then from the ad's own validity where the source offers one.
     */
    @Override
    public boolean isValid() {
        // The default lifetime is 20 minutes: 20 × 60 × 1000 = 1,200,000 ms.
        long expired = 20L * 60 * 1000;
        // A positive validTime replaces the default and is read as milliseconds. For example,
        // 300000 expires the ad after 5 minutes. A value of zero or less keeps the default.
        if (adInfo!=null && adInfo.validTime>0) {
            expired = (adInfo.validTime);
        }

        // Once the age reaches the limit, the ad reports invalid without asking the ad source.
        if (System.currentTimeMillis() - createTime  >= expired) return false;

        // For gdt express, gdt feed, noah and ssp express ads, the ad object decides once the age
        // check passes.
        if ("gdt".equals(source) && gdtExpressAd != null) {
            return gdtExpressAd.isValid();
        }
        if ("gdt".equals(source) && gdtFeedAd != null) {
            return gdtFeedAd.isValid();
        }
        if ("noah".equals(source) && noahFeedAd != null) {
            return noahFeedAd.isValid();
        }
        if ("ssp".equals(source) && sspExpressAd != null) {
            return sspExpressAd.isAdAvailable();
        }
        // adx, tt, ks and ssp native ads are judged by age alone.
        return true;
    }

    /**
     * Destroys the tt express, gdt feed and gdt express ads and drops the references to the adx
     * ad, containers, holders and click views. The ssp, ks, noah and tt feed fields are left set.
     */
    @Override
    public void release() {
        if (adxFeedAd != null) {
            adxFeedAd = null;
        }
        if (adContainer != null) {
            adContainer = null;
        }
        if (adHolder != null) {
            adHolder = null;
        }
        // Each ad is destroyed before its reference is dropped, so that the ad's own resources are
        // released through it.
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
            ttExpressAd = null;
        }
        if (gdtFeedAd != null) {
            gdtFeedAd.destroy();
            gdtFeedAd = null;
        }
        if (gdtExpressAd != null) {
            gdtExpressAd.destroy();
            gdtExpressAd = null;
        }
        if (gdtContainer != null) {
            gdtContainer = null;
        }
        if (gdtHolder != null) {
            gdtHolder = null;
        }
        if (clickViews != null ) {
            clickViews = null;
        }

    }

    /**
     * Only the first call does work. Each branch reads fields that getView fills, so for
     * self-rendered ads getView must come first. If render runs before getView, the holder is
     * null, nothing is bound, and the flag still blocks any later render.
     */
    @Override
    public void render() {
        if (!rendered) {
            if ("adx".equalsIgnoreCase(source) && adxFeedAd != null) {
                // Local copies keep the anonymous listeners bound to the container that existed at
                // render time.
                final ViewGroup container = adContainer;
                AdViewHolder holder = adHolder;
                LiquidFeedAd feedAd = this.adxFeedAd;
                if (holder != null && feedAd != null) {
                    // In this branch, and in the tt and gdt branches, mTitle shows the ad's
                    // description text and mDescription shows its title.
                    if (holder.mTitle != null) {
                        holder.mTitle.setText(feedAd.getDescreption());
                    }
                    if (holder.mDescription != null) {
                        holder.mDescription.setText(feedAd.getTitle());
                    }
                    if (holder.mAction != null) {
                        // Type 5 shows the download label. Any other type shows the landing label.
                        holder.mAction.setText(feedAd.getType() == 5 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                    }

                    // The whole container is passed both as the view and as the click area.
                    feedAd.registerInteraction(container, container, new LiquidFeedAd.AdxInteractionListener() {
                        @Override
                        public void onClick(boolean isInteraction) {
                            if (interactionListener != null) {

                                // An adx click reports false to the listener. The click statistic
                                // is recorded only when a listener is set.
                                interactionListener.onAdClick(false);
                                AdUnionTool.getAdTool().getStatisticsManager().onAdClicked(container.getContext(), adInfo, true);
                            }
                        }

                        @Override
                        public void onShow() {
                            if (interactionListener != null) {
                                interactionListener.onAdShow();
                            }
                            // Unlike the click, the view statistic is recorded even when no
                            // interaction listener is set.
                            AdUnionTool.getAdTool().getStatisticsManager().onAdViewed(container.getContext(), adInfo, true);
                        }

                        @Override
                        public void onAdSkip() {

                        }

                        @Override
                        public void onAdTimeOver() {
                            if (interactionListener != null) {
                                interactionListener.onAdTimeOver();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (interactionListener != null) {
                                interactionListener.onAdError(error);
                            }
                        }
                    });

                    // Download progress is forwarded only for type 5 ads. Failures and pauses are
                    // not forwarded.
                    if (feedAd.getType() == 5) {
                        feedAd.setDownloadListener(new LiquidFeedAd.AdxDownloadListener(){

                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onDownloadActive(totalBytes, currBytes,fileName, appName);
                                }
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes,  String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes,String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onDownloadFinished(fileName, appName);
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onInstalled(fileName, appName);
                                }
                            }
                        });
                    }

                }
            } else if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
                // tt feed binding uses the adContainer and adHolder that getView stored.
                final ViewGroup container = adContainer;
                AdViewHolder holder = adHolder;
                if (holder != null && ttFeedAd != null) {
                    if (holder.mTitle != null) {
                        holder.mTitle.setText(ttFeedAd.getDescription());
                    }
                    if (holder.mDescription != null) {
                        holder.mDescription.setText(ttFeedAd.getTitle());
                    }
                    if (holder.mAction != null) {
                        holder.mAction.setText(ttFeedAd.getButtonText());
                    }

                    // The container serves as both the single click view and the single creative
                    // view. The clickViews field is not consulted.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(container);
                    List<View> creativeViews = new ArrayList<>();
                    creativeViews.add(container);

                    ttFeedAd.registerViewForInteraction(container, clickViews, creativeViews, new TTFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTFeedAd ttFeedAd) {
                            if (interactionListener != null) {
                                interactionListener.onAdClick(false);
                                AdUnionTool.getAdTool().getStatisticsManager().onAdClicked(container.getContext(), adInfo, true);
                            }
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTFeedAd ttFeedAd) {
                            if (interactionListener != null) {
                                interactionListener.onAdClick(true);
                                AdUnionTool.getAdTool().getStatisticsManager().onAdClicked(container.getContext(), adInfo, true);
                            }
                        }

                        @Override
                        public void onAdShow(TTFeedAd ttFeedAd) {
                            if (interactionListener != null) {
                                interactionListener.onAdShow();
                                AdUnionTool.getAdTool().getStatisticsManager().onAdViewed(container.getContext(), adInfo, true);
                            }
                        }
                    });
                    // The download listener is attached only when the ad's interaction type is the
                    // SDK's download type.
                    if (ttFeedAd.getInteractionType()==TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ttFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                                }
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onDownloadFinished(fileName, appName);
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onInstalled(fileName, appName);
                                }
                            }
                        });
                    }
                }

            } else if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
                // The express ad renders itself. This branch attaches dislike, interaction and
                // download listeners before calling render on it.
                TTNativeExpressAd expressAd = ttExpressAd;
                if (expressAd != null) {

                    // The dislike dialog is bound to whichever activity is current at render time.
                    expressAd.setDislikeCallback(UnionActivityUtils.getInstance().getCurrentActivity(), new com.bytedance.sdk.openadsdk.TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int i, String s) {
                            // Choosing a dislike reason closes every activity tracked by
                            // UnionActivityUtils first, then notifies dislikeCallback. Cancelling
                            // does nothing.
                            UnionActivityUtils.getInstance().closeAllActivitys();
                            if (dislikeCallback != null) {
                                dislikeCallback.closeAdListener();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            // An express click always reports true. Both statistics use the
                            // callback view's context.
                            if (interactionListener != null) {
                                interactionListener.onAdClick(true);
                                AdUnionTool.getAdTool().getStatisticsManager().onAdClicked(view.getContext() , adInfo , true);
                            }
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            if (interactionListener != null) {
                                interactionListener.onAdShow();
                                AdUnionTool.getAdTool().getStatisticsManager().onAdViewed(view.getContext() , adInfo , true);
                            }

                        }

                        @Override
                        public void onRenderFail(View view, String s, int i) {
                            if (interactionListener != null) {
                                interactionListener.onAdError(s);
                            }
                        }

                        // The rendered view and its two float size values are passed straight to
                        // the listener.
                        @Override
                        public void onRenderSuccess(View view, float v, float v1) {
                            if (interactionListener != null) {
                                interactionListener.onRenderSuccess(view, v, v1);
                            }
                        }
                    });

                    if (expressAd.getInteractionType()==TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        expressAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                                }
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onDownloadFinished(fileName, appName);
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                if (interactionListener != null) {
                                    interactionListener.onInstalled(fileName, appName);
                                }
                            }
                        });
                    }
                }

                // Called after the listeners are attached, so the render outcome reaches
                // onRenderSuccess or onRenderFail.
                expressAd.render();

            } else if ("gdt".equalsIgnoreCase(source) && gdtFeedAd != null) {
                // This binds the gdt ad to gdtContainer and gdtHolder, which only getView creates.
                final ViewGroup container = gdtContainer;
                GDTAdViewHolder holder = gdtHolder;
                NativeUnifiedADData tmFeedAd = gdtFeedAd;
                if (holder != null && tmFeedAd != null) {
                    if (holder.mTitle != null) {
                        holder.mTitle.setText(tmFeedAd.getDesc());
                    }
                    if (holder.mDescription != null) {
                        holder.mDescription.setText(tmFeedAd.getTitle());
                    }
                    if (holder.mAction != null) {
                        // App ads get the download label, and all others get the landing label.
                        holder.mAction.setText(tmFeedAd.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                    }

                    tmFeedAd.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADClicked() {
                            if (interactionListener != null) {
                                interactionListener.onAdClick(false);
                                AdUnionTool.getAdTool().getStatisticsManager().onAdClicked(container.getContext(), adInfo, true);
                            }
                        }

                        @Override
                        public void onADError(AdError adError) {
                            if (interactionListener != null) {
                                // The error is flattened to "code--message". For example, code 40
                                // with message "timeout" gives "40--timeout".
                                interactionListener.onAdError("" + adError.getErrorCode() +"--"+adError.getErrorMsg());
                            }
                        }

                        @Override
                        public void onADExposed() {
                            if (interactionListener != null) {
                                interactionListener.onAdShow();
                                AdUnionTool.getAdTool().getStatisticsManager().onAdViewed(container.getContext(), adInfo, true);
                            }
                        }

                        @Override
                        public void onADStatusChanged() {
                            // A status change forwards the ad's current progress value. It reads
                            // the field, so it stops after release sets gdtFeedAd to null.
                            if (interactionListener != null && gdtFeedAd!= null) {
                                interactionListener.onAdStatusChanged(gdtFeedAd.getProgress());
                            }

                        }
                    });

                    // The action button is included only if the layout has one. mAdGroup is always
                    // included.
                    List<View> clickViews = new ArrayList<>();
                    if (holder.mAction!=null) clickViews.add(holder.mAction);
                    clickViews.add(holder.mAdGroup);

                    Context context = AdUnionTool.getAdTool().getContext();
                    // These layout params, anchored with margins taken from the ad_logo_margin
                    // dimensions, are handed to bindAdToView together with the click views.
                    FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;//右下方布局
                    layoutParam.rightMargin = (int) context.getResources().getDimension(R.dimen.ad_logo_margin_right);
                    layoutParam.bottomMargin = (int) context.getResources().getDimension(R.dimen.ad_logo_margin_bottom);
                    // Binding uses the current activity, while the margins come from the
                    // application context.
                    Activity activity = UnionActivityUtils.getInstance().getCurrentActivity();
                    tmFeedAd.bindAdToView(activity, holder.mContainer, layoutParam, clickViews);
                    // Video is bound only when both the ad and the holder are the video kind. A
                    // priority-105 video ad got a small-picture holder in getView, so it skips
                    // this step.
                    if (tmFeedAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO && holder instanceof GDTAdViewHolder.VideoAdViewHolder) {
                        GDTAdViewHolder.VideoAdViewHolder holderView = (GDTAdViewHolder.VideoAdViewHolder) holder;
                        // The video starts muted, with a cover image and progress bar, the detail
                        // page enabled and user controls disabled. The autoplay policy value is
                        // passed through as 1.
                        final VideoOption videoOption = new   VideoOption.
                                Builder().
                                setAutoPlayPolicy(1).
                                setAutoPlayMuted(true).
                                setNeedCoverImage(true).
                                setNeedProgressBar(true).
                                setEnableDetailPage(true).
                                setEnableUserControl(false).
                                build();
                        tmFeedAd.bindMediaView(holderView.mVideo, videoOption, new NativeADMediaListener() {
                            @Override
                            public void onVideoInit() {
                            }

                            @Override
                            public void onVideoLoading() {
                            }

                            @Override
                            public void onVideoReady(long l) {
                            }

                            @Override
                            public void onVideoLoaded(int i) {
                            }

                            @Override
                            public void onVideoStart() {
                            }

                            @Override
                            public void onVideoPause() {
                            }

                            @Override
                            public void onVideoResume() {
                            }

                            @Override
                            public void onVideoCompleted() {
                            }

                            @Override
                            public void onVideoError(AdError adError) {
                            }

                            @Override
                            public void onVideoStop() {
                            }

                            @Override
                            public void onVideoLoop() {
                            }

                            // Of the media callbacks, only a video tap is forwarded. It counts as
                            // a click with true.
                            @Override
                            public void onVideoClick() {
                                if (interactionListener != null) {
                                    interactionListener.onAdClick(true);
                                    AdUnionTool.getAdTool().getStatisticsManager().onAdClicked(container.getContext(), adInfo, true);
                                }

                            }
                        });
                        // Playback is started only after the media view is bound.
                        tmFeedAd.startVideo();
                    }
                }
            } else if ("gdt".equalsIgnoreCase(source) && gdtExpressAd != null) {
                // A gdt express ad needs only its own render call. Its events are not wired here.
                gdtExpressAd.render();
            } else if ("ssp".equalsIgnoreCase(source) && sspFeedAd != null) {
                final ViewGroup container = adContainer;
                AdViewHolder holder = adHolder;
                NativeResponse tmFeedAd = sspFeedAd;
                // This proceeds for slot type 0 regardless of container, or otherwise only when
                // getView has already built the container and holder.
                if (tmFeedAd != null && ((adSlot != null && adSlot.getSlotType() == 0) || (container != null && holder != null))) {
                    // For slot type 0, the FeedNativeView handles display, and only dislike is
                    // wired.
                    if ( adSlot != null && adSlot.getSlotType() == 0) {
                        ((XAdNativeResponse) tmFeedAd).setAdDislikeListener(new IAdDislikeListener() {
                            @Override
                            public void onDislikeClicked(String s, View view) {
                                // Dislike closes all tracked activities, then notifies
                                // dislikeCallback.
                                UnionActivityUtils.getInstance().closeAllActivitys();
                                if (dislikeCallback != null) {
                                    dislikeCallback.closeAdListener();
                                }
                            }
                        });
                    } else {
                        // Unlike the other self-rendered paths, ssp puts the title in mTitle and
                        // the description in mDescription.
                        if (holder.mTitle != null) {
                            holder.mTitle.setText(tmFeedAd.getTitle());
                        }
                        if (holder.mDescription != null) {
                            holder.mDescription.setText(tmFeedAd.getDesc());
                        }
                        if (holder.mAction != null) {
                            // Action type 2 shows the download label.
                            holder.mAction.setText(tmFeedAd.getAdActionType() == 2 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                        }
                        // The impression is recorded when render runs, not when a show callback
                        // fires, and no view statistic is sent here.
                        tmFeedAd.recordImpression(container);

                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (interactionListener != null) {
                                    interactionListener.onAdClick(false);
                                    AdUnionTool.getAdTool().getStatisticsManager().onAdClicked(container.getContext(), adInfo, true);
                                    // handleClick runs inside the listener check, so with no
                                    // interaction listener set a tap on the container has no
                                    // effect.
                                    tmFeedAd.handleClick(view);
                                }
                            }
                        });
                    }
                }
            } else if ("ssp".equalsIgnoreCase(source) && sspExpressAd != null) {

                if (sspExpressAd != null) {
                    sspExpressAd.setAdCloseListener(new AdCloseListener() {
                        @Override
                        public void onAdClose() {
                            // Closing the ad closes all tracked activities, then notifies
                            // dislikeCallback, the same as a dislike below.
                            UnionActivityUtils.getInstance().closeAllActivitys();

                            if (dislikeCallback != null) {
                                dislikeCallback.closeAdListener();
                            }
                        }
                    });

                    // The three privacy callbacks each map one-to-one to listener methods.
                    sspExpressAd.setAdPrivacyListener(new AdPrivacyListener() {
                        @Override
                        public void onADPrivacyClick() {
                            if (interactionListener != null) {
                                interactionListener.onAdPrivacyClick();
                            }
                        }

                        @Override
                        public void onADPrivacyClose() {
                            if (interactionListener != null) {
                                interactionListener.onAdPrivacyClose();
                            }
                        }

                        @Override
                        public void onADPrivacyShow() {
                            if (interactionListener != null) {
                                interactionListener.onAdPrivacyShow();
                            }
                        }
                    });

                    sspExpressAd.setAdDislikeListener(new IAdDislikeListener() {
                        @Override
                        public void onDislikeClicked(String s, View view) {
                            UnionActivityUtils.getInstance().closeAllActivitys();

                            if (dislikeCallback != null) {
                                dislikeCallback.closeAdListener();
                            }
                        }
                    });

                    sspExpressAd.setInteractionListener(new ExpressInteractionListener() {
                        @Override
                        public void onAdClick(boolean clickOnTitle) {
                            if (interactionListener != null) {
                                // The click flag from the ad is passed through unchanged. The
                                // statistics take their context from the ad's express view.
                                interactionListener.onAdClick(clickOnTitle);
                                AdUnionTool.getAdTool().getStatisticsManager().onAdClicked(sspExpressAd.getExpressAdView().getContext() , adInfo , true);
                            }
                        }

                        @Override
                        public void onAdShow() {
                            if (interactionListener != null) {
                                interactionListener.onAdShow();
                                AdUnionTool.getAdTool().getStatisticsManager().onAdViewed(sspExpressAd.getExpressAdView().getContext() , adInfo , true);
                            }

                        }

                        @Override
                        public void onRenderFail(int errCode, String msg) {
                            if (interactionListener != null) {
                                // Render failures use the same "code--message" format as the gdt
                                // errors.
                                interactionListener.onAdError(""+errCode +"--"+msg);
                            }
                        }

                        @Override
                        public void onRenderSuccess() {
                            if (interactionListener != null) {
                                // ssp express success reports the boolean overload rather than a
                                // view and size.
                                interactionListener.onRenderSuccess(true);
                            }
                        }

                        @Override
                        public void onAdVideoPlayStart() {
                            if (interactionListener != null) {
                                interactionListener.onAdVideoPlayStart();
                            }
                        }

                        @Override
                        public void onAdVideoPlayComplete() {
                            if (interactionListener != null) {
                                interactionListener.onAdVideoPlayComplete();
                            }
                        }

                        @Override
                        public void onAdVideoPlayError(String msg) {
                            if (interactionListener != null) {
                                interactionListener.onAdVideoPlayError(msg);
                            }
                        }
                    });
                }
                // Rendering comes after all listeners are set, so no early callback is missed.
                sspExpressAd.render();
            } else if ("ks".equalsIgnoreCase(source) && ksFeedAd != null) {
                if (ksFeedAd != null) {
                    // ks events go only to the interaction listener, without statistics. The
                    // download-tip dialog callbacks are ignored.
                    ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            if (interactionListener != null) {
                                interactionListener.onAdClick(false);
                            }
                        }

                        @Override
                        public void onAdShow() {
                            if (interactionListener != null) {
                                interactionListener.onAdShow();
                            }
                        }

                        @Override
                        public void onDislikeClicked() {
                            if (interactionListener != null) {
                                // A ks dislike goes to onAdDislike, not to dislikeCallback, and
                                // closes no activities.
                                interactionListener.onAdDislike();
                            }
                        }

                        @Override
                        public void onDownloadTipsDialogShow() {

                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {

                        }

                        @Override
                        public void onDownloadTipsDialogCancel() {

                        }
                    });
                }
            }
            // The flag is set even when no branch matched, for example a noah ad, or a released ad
            // whose fields are null.
            rendered = true;
        }

    }

    /**
     * Only a gdt feed ad is resumed. The adx and tt express branches do nothing.
     */
    @Override
    public void resume() {
        if ("adx".equalsIgnoreCase(source) && adxFeedAd != null) {
        } else if ("tt".equalsIgnoreCase(source) && ttExpressAd!=null) {
        } else if ("gdt".equalsIgnoreCase(source) && gdtFeedAd !=null) {
            gdtFeedAd.resume();
        }
    }

    @Override
    public void setAdInfo(UnifiedAdInfo unifiedAdInfo) {
        this.adInfo = unifiedAdInfo;
    }

    /**
     * Null or empty input is ignored. The first non-empty list is stored by reference, and later
     * lists are appended into it. For example, [a] then [b, c] leaves one list holding [a, b, c].
     */
    @Override
    public void setClickViews(List<View> views) {
        if (views != null && views.size() != 0) {
            if (this.clickViews != null && this.clickViews.size() != 0) {
                this.clickViews.addAll(views);
            } else {
                this.clickViews = views;
            }
        }
    }

    @Override
    public void setDislikeCallback(DislikeCallback dislikeCallback) {
        this.dislikeCallback = dislikeCallback;
    }

    @Override
    public void setGdtExpressFeedAd(NativeExpressADView gdtFeedAd) {
        // Replacing an ad through a setter does not change the source tag, so getView and render
        // use the new object only if the tag already matches.
        this.gdtExpressAd = gdtFeedAd;
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    @Override
    public void setKsFeedAd(KsFeedAd ksFeedAd) {
        this.ksFeedAd = ksFeedAd;
    }

    @Override
    public void setSspFeedAd(NativeResponse sspFeedAd) {
        this.sspFeedAd = sspFeedAd;
    }

    @Override
    public void setTtNativeExpressAd(TTNativeExpressAd ttFeedAd) {
        this.ttExpressAd = ttFeedAd;
    }

    /**
     * Unlike getSource, which returns the constructor's tag, this returns adInfo.source, or null
     * when no metadata is attached.
     */
    @Override
    public String source() {
        return adInfo != null ? adInfo.source : null;
    }
}
