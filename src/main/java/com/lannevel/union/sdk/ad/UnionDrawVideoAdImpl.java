/*
 * Wraps one draw-style video ad from one of several ad networks behind the UnionDrawVideoAd
 * interface, choosing the branch by the source tag each constructor sets ("tt", "ks", "adx" or
 * "gdt") and by which ad field is non-null. setInteractionListener does the main work: it builds
 * the ad view or asks the network to render one, hooks the network's click, show and video
 * callbacks, and forwards them to the stored interaction and video listeners while reporting
 * events through AdEventReporter. For the tt native and gdt ads the built view is kept in adView,
 * which getDrawView returns, so setInteractionListener has to run before getDrawView, and for tt
 * native also before render. The integer scene selects layout variants and whether a countdown
 * label runs, and release cancels the animator and timer and drops views and listeners.
 */
package com.lannevel.union.sdk.ad;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.bidding.UnionAdLoader;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exactly one of the five network ad fields is set by each constructor and the rest stay null; the
 * getters that branch by network test source together with a field, so an instance whose pair does
 * not match falls through to the default return value.
 */
public final class UnionDrawVideoAdImpl implements UnionDrawVideoAd {
    /**
     * Network tag fixed by the constructor and compared case-insensitively everywhere; getSource
     * returns this tag, while source() at the end of the class reads adInfo.source instead.
     */
    private String source;
    /**
     * Metadata handed to every AdEventReporter call and read for cpm, title, package name and
     * duration; getVideoDuration divides its videoDuration by 1000 to give seconds, and the
     * countdown timers use it directly as milliseconds. setAdInfo can replace it after
     * construction.
     */
    UnifiedAdInfo adInfo;
    private TTDrawFeedAd ttDrawFeedAd;
    private TTNativeExpressAd ttExpressAd;
    private KsDrawAd ksDrawAd;
    private LiquidDrawVideoAd adxDrawAd;
    private NativeUnifiedADData gdtAd;
    /**
     * Package-visible listener fields that the anonymous network callbacks read at the moment an
     * event arrives, not when the callback was created, so a listener set later still receives
     * later events; release sets both to null.
     */
    InteractionListener interactionListener;
    VideoListener videoListener;
    /**
     * Construction time in epoch milliseconds; isValid and getCacheTime both measure the ad's age
     * from it.
     */
    private long createTime = 0;
    /**
     * Slot passed to UnionAdLoader.preloadDrawAdWf each time a network reports the ad shown, so an
     * impression of this ad starts loading the next draw ad for the same slot.
     */
    UnionAdSlot adSlot;


    /**
     * tt native variant. It is the one constructor that reads the scene from the slot, so a null
     * slot throws here; the scene later decides between the scene 1–3 layout and the default
     * layout in setInteractionListener.
     */
    public UnionDrawVideoAdImpl(TTDrawFeedAd ttDrawFeedAd, UnifiedAdInfo adInfo, UnionAdSlot unionAdSlot) {
        source = "tt";
        this.ttDrawFeedAd = ttDrawFeedAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = unionAdSlot;
        this.scene = unionAdSlot.getScene();
    }

    /**
     * tt express variant: scene keeps its default 0 and the network renders its own view, which
     * getDrawView takes from getExpressAdView.
     */
    public UnionDrawVideoAdImpl(TTNativeExpressAd ttDrawFeedAd, UnifiedAdInfo adInfo, UnionAdSlot unionAdSlot) {
        source = "tt";
        this.ttExpressAd = ttDrawFeedAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = unionAdSlot;
    }

    /**
     * ks variant: the scene is passed in rather than read from the slot, and the network supplies
     * the view itself through getDrawView.
     */
    public UnionDrawVideoAdImpl(KsDrawAd ksDrawAd, UnifiedAdInfo adInfo,int unionScene, UnionAdSlot unionAdSlot) {
        source = "ks";
        this.ksDrawAd = ksDrawAd;
        this.adInfo = adInfo;
        this.scene = unionScene;
        this.createTime = System.currentTimeMillis();
        this.adSlot = unionAdSlot;
    }
    /**
     * adx variant: scene stays 0, and the adx ad object supplies its own view, id, title and
     * duration.
     */
    public UnionDrawVideoAdImpl(LiquidDrawVideoAd adxDrawAd, UnifiedAdInfo adInfo, UnionAdSlot unionAdSlot) {
        source = "adx";
        this.adxDrawAd = adxDrawAd;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
        this.adSlot = unionAdSlot;
    }

    /**
     * gdt variant: the scene passed in controls which parts of the gdt layout createGdtView shows.
     */
    public UnionDrawVideoAdImpl(NativeUnifiedADData gdtNativeAd, UnifiedAdInfo adInfo,int sence, UnionAdSlot unionAdSlot) {
        source = "gdt";
        this.gdtAd = gdtNativeAd;
        this.adInfo = adInfo;
        this.scene = sence;
        this.adSlot = unionAdSlot;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Calls destroy on the gdt ad and the tt native ad only; release is the separate path that
     * destroys the adx and tt express ads and clears listeners, views and timers.
     */
    @Override
    public void destroy() {
        if (gdtAd != null) {
            gdtAd.destroy();
        }
        if(ttDrawFeedAd != null){
            ttDrawFeedAd.destroy();
        }

    }

    @Override
    public UnifiedAdInfo getAdInfo() {
        return adInfo;
    }


    /**
     * Age of the ad in whole seconds as a string, truncated by integer division: an ad created
     * 65,432 ms ago gives "65".
     */
    @Override
    public String getCacheTime() {
        return ((System.currentTimeMillis() - createTime) / 1000) + "";
    }

    /**
     * Falls back to "0" when no adInfo is set, so callers always get a parseable string.
     */
    @Override
    public String getCpm() {
        return adInfo != null ? adInfo.cpm : "0";
    }

    /**
     * For tt native and gdt this returns adView, which stays null until setInteractionListener has
     * built it and becomes null again after release; the ks view is requested for whichever
     * activity is current at call time; null when no branch matches.
     */
    @Override
    public View getDrawView() {

        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            return this.adxDrawAd.getView();
        }

        if ("tt".equalsIgnoreCase(this.source)&& this.ttDrawFeedAd != null) {
            return adView;
        }
        if ("tt".equalsIgnoreCase(this.source)&& this.ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }
        if ("ks".equalsIgnoreCase(this.source)&& this.ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }
        if ("gdt".equalsIgnoreCase(this.source)&& this.gdtAd != null) {
            return adView;
        }
        return null;
    }

    /**
     * adx ads report their own id; the other networks report adInfo.packageName. The tt branch
     * tests adInfo rather than the ad field, so a tt express ad with adInfo also gets the package
     * name; "" when nothing matches.
     */
    @Override
    public String getId() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            return this.adxDrawAd.getId();


        }
       if ("tt".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.packageName;
       }
        if ("ks".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.packageName;
        }
        if ("gdt".equalsIgnoreCase(this.source) && this.adInfo != null) {
            return this.adInfo.packageName;
        }
        return "";
    }

    /**
     * Returns -1 as the sentinel when no adInfo is set.
     */
    @Override
    public int getProType() {
        return adInfo != null ? adInfo.proType : -1;
    }

    @Override
    public String getSource() {
        return this.source;
    }

    /**
     * Only adx takes the title from the ad object; tt, ks and gdt read the title stored in adInfo,
     * and "" is the fallback.
     */
    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            return this.adxDrawAd.getTitle();
        }
        if ("tt".equalsIgnoreCase(this.source)&& this.adInfo != null) {
            return this.adInfo.title;
        }
        if ("ks".equalsIgnoreCase(this.source)&& this.adInfo != null) {
            return this.adInfo.title;
        }
        if ("gdt".equalsIgnoreCase(this.source)&& this.adInfo != null) {
            return this.adInfo.title;
        }

        return "";
    }

    /**
     * adx duration is returned as the ad reports it; the other networks convert
     * adInfo.videoDuration from milliseconds to seconds, e.g. 15000 becomes 15.0; 0 when no branch
     * matches.
     */
    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {
            return this.adxDrawAd.getDuration();
        }
        if ("tt".equalsIgnoreCase(this.source)&& this.adInfo != null) {
            return this.adInfo.videoDuration / 1000d;
        }
        if ("ks".equalsIgnoreCase(this.source)&& this.adInfo != null) {
            return this.adInfo.videoDuration / 1000d;
        }
        if ("gdt".equalsIgnoreCase(this.source)&& this.adInfo != null) {
            return this.adInfo.videoDuration / 1000d;
        }

        return 0;
    }

    @Override
    public String getWfSort() {
        return adInfo != null ? adInfo.wfSort : "";
    }

    /**
     * True while the ad's age is below its lifetime, measured from createTime.
     */
    @Override
    public boolean isValid() {
        // Default lifetime of 20 minutes: 20 × 60 × 1000 = 1,200,000 ms; an ad created 10 minutes
        // ago (600,000 ms) is still valid.
        long validTime = 20 * 60 * 1000;
        // A positive adInfo.validTime replaces the default, while zero or negative keeps 20
        // minutes. Example: validTime 300000 with an age of 360000 ms makes isValid return false.
        if (adInfo != null && adInfo.validTime > 0) {
            validTime = adInfo.validTime;
        }
        return ((System.currentTimeMillis() - createTime) < validTime);
    }

    /**
     * Tears down what the instance holds so it can be dropped; after this getDrawView returns null
     * for tt native and gdt because adView is cleared.
     */
    @Override
    public void release() {
        if(this.adxDrawAd != null){
            this.adxDrawAd.destroy();
            this.adxDrawAd = null;
        }
        // The tt native ad is only dereferenced here; destroy() is the method that calls its
        // destroy.
        if(this.ttDrawFeedAd != null){

            this.ttDrawFeedAd = null;
        }
        if(this.ttExpressAd != null){
            this.ttExpressAd.destroy();
        }
        if(this.ksDrawAd != null){
            this.ksDrawAd = null;
        }
        // Dropping the holders and adView releases the inflated layouts; ttViewHolder is not
        // cleared here.
        this.drawViewHolder = null;
        this.gdtViewHolder = null;
        this.adView = null;
        // Cancelling the detail-card animator and the countdown timer stops their pending
        // callbacks, which write into the view holders.
        if(animator != null){
            animator.cancel();
            animator = null;
        }

        if(videoTimer!=null){
            videoTimer.cancel();
            videoTimer= null;
        }
        // With the listeners null, later network callbacks skip forwarding at their null checks,
        // and setInteractionListener will accept a new listener again because its guard sees null.
        this.interactionListener = null;
        this.videoListener = null;
        this.customItemClickListener = null;

    }

    /**
     * Layout selector for the tt native and gdt views: 3 hides the info container, 1 shows the
     * countdown label and reward text, 0 shows the gdt detail card, and render skips its intro
     * animation for 1, 2 and 3.
     */
    int scene;


    /**
     * Rounds dp to the nearest pixel by adding 0.5 before truncation: with density 2.75, 28 dp
     * gives 28 × 2.75 + 0.5 = 77.5, cast to 77 px.
     */
    private static int dpToPx(Context context,float value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return(int) (value * scale + 0.5f);
    }

    /**
     * Inflates the gdt layout, fills it according to scene, registers clickable and creative views
     * with bindAdToView, binds the media player for pattern type 2 and installs the event
     * listener; returns the inflated root, which setInteractionListener stores as adView.
     */
    private View createGdtView(final NativeUnifiedADData gdtAd) {
        if (gdtAd == null)
            return null;
        // Inflation and Glide use the context held by AdUnionTool's tool rather than an activity.
        final Context context = AdUnionTool.getAdTool().getContext();
        // Inflated with no parent, so the root's XML layout params are not applied until the
        // caller adds it to a container.
        final View listitem_ad_express_draw_video=LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);

        // Kept in a field so the status-change listener and the countdown timer can update labels
        // long after this method returns.
        gdtViewHolder = new GDTDrawVideoAdViewHolder(listitem_ad_express_draw_video);

        try {
            // scene 3 hides the info container, scene 1 shows it, and scene 0 hides it again
            // further down in favour of the detail card.
            if(scene == 3){
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            // In scene 1 the time label is visible only when adInfo has a positive duration, the
            // same condition onVideoStart uses to start the countdown that fills it.
            if(scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if(adInfo!=null&&adInfo.videoDuration>0){
                    this.gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                }else{
                    this.gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            }else{
                this.gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(gdtAd.getTitle());
            }
            // Filled differently per branch below and passed to bindAdToView at the end of the try
            // block.
            List<View> clickableViews = new ArrayList<>();
            List<View> creativeViews = new ArrayList<>();

            // scene 0 shows the detail card with app name, title, icon and action button instead
            // of the info container.
            if(scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                String appName = "";
                // Prefers the app name from getAppMiitInfo and falls back to adInfo.appName when
                // that is missing or empty.
                if (gdtAd.getAppMiitInfo() != null) {
                    appName = gdtAd.getAppMiitInfo().getAppName();
                }
                if(TextUtils.isEmpty(appName)&&adInfo!=null){
                    appName = adInfo.appName;
                }
                gdtViewHolder.tv_app_name.setText(appName);
                gdtViewHolder.tv_app_desc.setText(gdtAd.getTitle());
                gdtViewHolder.tv_video_ad_action.setText(gdtAd.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // The icon becomes a creative view and the action label a clickable view for
                // bindAdToView.
                creativeViews.add(gdtViewHolder.iv_app_icon);
                clickableViews.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(gdtAd.getIconUrl()).into(gdtViewHolder.iv_app_icon);

                // Closing only hides the card; the ad stays bound and the video keeps playing.
                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });

            } else {

                // Every scene other than 0 uses the title row and the action row.
                gdtViewHolder.ad_title.setText(gdtAd.getTitle());
                gdtViewHolder.ad_action.setText(gdtAd.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // Writes the icon URL into adInfo before adInfo is handed to the download dialog
                // below, so scenes other than 0 need a non-null adInfo.
                adInfo.appLogo = gdtAd.getIconUrl();
                // A non-app ad registers the title row as a creative view; an app ad instead makes
                // the title row open a download confirmation dialog.
                if (!gdtAd.isAppAd()){
                    creativeViews.add(gdtViewHolder.layoutTitle);

                }else{
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onDownload() {
                                    // A confirmed download is routed through layoutAction, the
                                    // view registered as clickable below, then reported to the
                                    // custom listener.
                                    UnionDrawVideoAdImpl.this.gdtViewHolder.layoutAction.performClick();
                                    if (UnionDrawVideoAdImpl.this.customItemClickListener != null) {
                                        UnionDrawVideoAdImpl.this.customItemClickListener.onDownload();
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (UnionDrawVideoAdImpl.this.customItemClickListener != null) {
                                        UnionDrawVideoAdImpl.this.customItemClickListener.onCancel();
                                    }
                                }
                            }, adInfo);
                            // onTitleClick is reported on every title click, even when the dialog
                            // is not shown because no live activity is current.
                            if (UnionDrawVideoAdImpl.this.customItemClickListener != null) {
                                UnionDrawVideoAdImpl.this.customItemClickListener.onTitleClick(gdtAd.getAdPatternType());
                            }

                            // The dialog is shown only when a current activity exists and is
                            // neither destroyed nor finishing.
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                dialog.show();
                            }
                        }
                    });
                }

                clickableViews.add(gdtViewHolder.layoutAction);
            }
            // Hands the container plus the clickable and creative lists to the gdt ad so it can
            // attach its own click handling.
            gdtAd.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickableViews, creativeViews);

        }catch (Exception ex){
            // Any exception during view setup is caught here, leaving a partly filled view, and
            // execution continues to the media binding and event listener below.
            new StringBuilder().append("gdtAdViewHolder.exception=").append(ex.getMessage());
        }

        // Only pattern type 2 gets a media view bound into video_layout and the video callbacks
        // that drive timing and reports.
        if (gdtAd.getAdPatternType() == 2) {
            // Plays with sound in the feed, mutes on the detail page and hides the network's
            // progress bar; the autoplay policy value is passed as given.
            VideoOption.Builder builder = new VideoOption.Builder();
            builder.setAutoPlayPolicy(1);
            builder.setAutoPlayMuted(false);
            builder.setDetailPageMuted(true);
            builder.setNeedProgressBar(false);
            gdtAd.bindMediaView(gdtViewHolder.video_layout, builder.build(), new NativeADMediaListener() {
                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    // Forwards the load event; the duration argument is not used, since the
                    // countdown reads adInfo.videoDuration.
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    // Start time recorded so the next pause can report how long this play lasted.
                    playStartTime = System.currentTimeMillis();
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                    // The countdown runs only in scene 1 with a positive duration; any earlier
                    // timer is cancelled first so two never update the label at once.
                    if(scene == 1&&adInfo!=null&&adInfo.videoDuration>0){
                        if(videoTimer!=null){
                            videoTimer.cancel();
                            videoTimer = null;
                        }
                        // remainingTime starts at the full duration in milliseconds, e.g. 15000
                        // for a 15-second video.
                        remainingTime = (long) adInfo.videoDuration;
                        BLogger.d("UAD_LOG", "onVideoStart");
                        // Ticks every 1000 ms; each tick subtracts 1000 from remainingTime, the
                        // value onVideoResume restarts from, and shows l/1000 whole seconds, so
                        // 9400 ms left shows "9s".
                        videoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long l) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if(l<0){
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    }else{
                                        gdtViewHolder.ad_video_time.setText(l/1000+"s");
                                    }
                                }catch (Exception ex){

                                }

                                BLogger.d("UAD_LOG", "downTime=" + l);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        videoTimer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    // Reports watched time for this play span: started at t and paused 8 s later
                    // gives reportExposure(adInfo, 8000).
                    if(playStartTime >0){
                        AdEventReporter.reportExposure(adInfo, (System.currentTimeMillis() - playStartTime));
                    }
                    // Reset to 0 so a second pause without a new start reports nothing.
                    playStartTime = 0;
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    // The timer is cancelled but remainingTime is kept, so a pause after 5 ticks
                    // of a 15000 ms video leaves 10000 ms for onVideoResume to count down.
                    if(videoTimer!=null){
                        videoTimer.cancel();
                    }

                }

                @Override
                public void onVideoCompleted() {
                    // Completion is reported before the listener is told, and the label is then
                    // forced to "0s" wherever the countdown stood.
                    AdEventReporter.reportAdComplete(adInfo);
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                    if(gdtViewHolder.ad_video_time != null){
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                @Override
                public void onVideoError(AdError adError) {
                    if (videoListener != null) {
                        videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                    }
                    // Error is reported under the fixed code 60009 with "errorCode:errorMsg" as
                    // the detail; this line needs adInfo to be non-null.
                    AdEventReporter.reportAdError(adInfo.slotId, "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());

                }

                @Override
                public void onVideoClicked() {

                }

                // Restarts the countdown from the saved remainingTime; outside scene 1, or with no
                // duration, remainingTime stays 0 and no timer is created.
                @Override
                public void onVideoResume() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }

                    BLogger.d("UAD_LOG", "onVideoResume");
                    if(videoTimer!=null){
                        videoTimer.cancel();
                        videoTimer = null;
                    }
                    if(remainingTime>0){
                        videoTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long l) {
                                try {
                                    remainingTime = remainingTime - 1000;
                                    if(l<0){
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    }else{
                                        gdtViewHolder.ad_video_time.setText(l/1000+"s");
                                    }
                                }catch (Exception ex){
                                }
                                BLogger.d("UAD_LOG", "downTime=" + l);
                            }

                            @Override
                            public void onFinish() {

                            }
                        };
                        videoTimer.start();
                    }
                }

                @Override
                public void onVideoStop() {

                }
            });
        }
        // Installed for every pattern type; forwards exposure, click and error and keeps the
        // action labels in step with the app download status.
        gdtAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // gdt gives no view here, so the listener receives null and 0.
                if (interactionListener != null) {
                    interactionListener.onAdShow(null, 0);
                }


                // Show and impress are both reported on exposure, then the next draw ad for the
                // slot is preloaded.
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportImpress(adInfo);

                UnionAdLoader.getInstance().preloadDrawAdWf(adSlot);

                RelativeLayout relativeLayout = null;

                if(gdtViewHolder != null){
                    relativeLayout = gdtViewHolder.adInfoContainer;
                }
                final RelativeLayout container = relativeLayout;
                try {
                    // In scene 3, 3 s after exposure the info container slides down 150 dp; a
                    // repeat count of 3 runs the slide four times, RESTART jumps back to 0 before
                    // each run, and on end a 300 ms animation brings it back up.
                    if (container != null && scene == 3) {
                        container.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ObjectAnimator animator = null;
                                // A local animator, separate from the animator field, so release
                                // and render do not cancel it.
                                animator = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, 0, UIUtils.dp2px(AdUnionTool.getAdTool().getContext(), 150));
                                animator.setRepeatCount(3);
                                animator.setRepeatMode(ValueAnimator.RESTART);
                                animator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        ObjectAnimator animator2 = ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, UIUtils.dp2px(AdUnionTool.getAdTool().getContext(), 150), 0);
                                        animator2.setDuration(300);
                                        animator2.start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                animator.start();
                            }
                        }, 3000);
                    }
                }catch (Exception ex){

                }
            }

            @Override
            public void onADClicked() {
                if (interactionListener != null) {
                    interactionListener.onAdClick(null, 0);
                }


                AdEventReporter.reportClick(adInfo);
            }

            @Override
            public void onADError(AdError adError) {

                // Render failure is forwarded with the gdt message and code; nothing is reported
                // through AdEventReporter here.
                if (interactionListener != null) {
                    interactionListener.onRenderFail(null, adError.getErrorMsg(), adError.getErrorCode());
                }
            }

            // For app ads both action labels follow getAppStatus: 0 and 32 show the download text,
            // 1 the open text, 4 the progress percent (e.g. 37 gives "下载37%"), 8 and 16 fixed
            // texts, and anything else the landing text; non-app ads only reset ad_action.
            @Override
            public void onADStatusChanged() {
                try {
                    if (gdtAd.isAppAd()) {
                        switch (gdtAd.getAppStatus()) {
                            case 0:
                            case 32:
                            {
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            }
                            break;
                            case 1:
                            {
                                gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            }
                            break;
                            case 4:
                            {
                                gdtViewHolder.ad_action.setText("下载" + gdtAd.getProgress() + "%");
                                gdtViewHolder.tv_video_ad_action.setText("下载" + gdtAd.getProgress() + "%");
                            }
                            break;
                            case 8:
                            {
                                gdtViewHolder.ad_action.setText("安装");
                                gdtViewHolder.tv_video_ad_action.setText("安装");
                            }
                            break;
                            case 16:
                            {
                                gdtViewHolder.ad_action.setText("下载失败，重新下载");
                                gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            }
                            break;
                            default:
                            {
                                gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                                gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            }
                            break;
                        }
                    } else {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);

                    }
                } catch (Exception ex) {

                }
            }
        });

        return listitem_ad_express_draw_video;
    }

    /**
     * Holder for the default tt native layout, built in setInteractionListener and used by render
     * and the close-button animation.
     */
    DrawVideoAdViewHolder drawViewHolder;
    /**
     * Holder for the gdt layout built by createGdtView; status changes and the countdown write
     * into it.
     */
    private GDTDrawVideoAdViewHolder gdtViewHolder;
    /**
     * Root view built for tt native and gdt, returned by getDrawView.
     */
    private View adView;
    KSDrawVideoAdViewHolder ksViewHolder;
    /**
     * Holder for the tt native layout used in scenes 1, 2 and 3, written to by its countdown
     * timer.
     */
    TTDrawVideoAdViewHolder ttViewHolder;
    /**
     * Detail-card animator shared by render and the close button; render cancels the previous one
     * before starting a new one.
     */
    private Animator animator;

    /**
     * The single countdown shared by the gdt and tt native callbacks; each start or resume cancels
     * the old one first.
     */
    CountDownTimer videoTimer;
    /**
     * Milliseconds left on the countdown, kept across pause so resume can continue from it.
     */
    long remainingTime;

    /**
     * 0 means no play span is open; set on play start and cleared on pause after reporting.
     */
    long playStartTime =0;
    /**
     * Starts adx playback, or replays the detail-card intro for tt native in the default layout;
     * it does nothing for the other sources or for tt native scenes 1–3.
     */
    @Override
    public void render() {
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {//adxDrawAd
            // Posted to the main looper so render can be called from any thread before the adx ad
            // starts its video.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    UnionDrawVideoAdImpl.this.adxDrawAd.startVideo();
                }
            });

            return;
        }

        if ("tt".equalsIgnoreCase(source) && this.ttDrawFeedAd != null) {

            // drawViewHolder is built only outside scenes 1–3, so those scenes return before
            // touching it.
            if(scene == 1 || scene == 2 || scene == 3){
                return;
            }
            // Cancels a running intro so repeated render calls never drive two animators on the
            // same views.
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            // Resets the card to hidden, 1000 px to the left, and the detail row to 0, so each
            // render starts the intro from the same state.
            this.drawViewHolder.btn_video_ad_action.setVisibility(View.GONE);
            this.drawViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
            this.drawViewHolder.rl_ad_detail_card.setTranslationX(-1000);
            this.drawViewHolder.rl_ad_detail_card.clearAnimation();
            this.drawViewHolder.ll_ad_detail.setTranslationX(0);
            this.drawViewHolder.ll_ad_detail.clearAnimation();
            this.drawViewHolder.btn_video_ad_action.setSelected(false);
            // The inflated animator targets ll_ad_detail; its start shows the card and its end
            // reveals the action button.
            animator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
            animator.setTarget(this.drawViewHolder.ll_ad_detail);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    UnionDrawVideoAdImpl.this.drawViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    UnionDrawVideoAdImpl.this.drawViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);

                    UnionDrawVideoAdImpl.this.drawViewHolder.btn_video_ad_action.setSelected(false);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();

        }
    }

    @Override
    public void resume() {
        if (gdtAd != null) {
            gdtAd.resume();
        }
    }

    @Override
    public void setAdInfo(UnifiedAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener itemClickListener) {
        this.customItemClickListener = itemClickListener;
    }

    UnionDrawVideoAd.CustomItemClickListener customItemClickListener;
    /**
     * Only the first non-null listener is taken; later calls return without effect until release
     * clears it, so view building and callback hookup happen once per listener.
     */
    @Override
    public void setInteractionListener(UnionDrawVideoAd.InteractionListener interactionListener) {
        if (this.interactionListener != null) {
            return;
        }
        this.interactionListener = interactionListener;

        // adx forwards only render success to the interaction listener, then asks the adx ad to
        // render once the wrapper is in place.
        if ("adx".equalsIgnoreCase(this.source) && this.adxDrawAd != null) {//adxDrawAd
            this.adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    interactionListener.onRenderSuccess(view,v,v);
                }

                @Override
                public void onRenderFail(View view, String s, int i) {

                }

                @Override
                public void onAdShow(View view, int i) {

                }

                @Override
                public void onAdClicked(View view, int i) {

                }
            });
            this.adxDrawAd.render();

            return;
        }

        // tt native builds its own view here: scenes 1–3 use the tt layout with optional
        // countdown, and every other scene uses the default layout with detail card and progress
        // bar.
        if ("tt".equalsIgnoreCase(this.source) && this.ttDrawFeedAd != null) {
            View listitem_ad_express_draw_video = null;
            if(scene == 1 || scene == 2 || scene == 3) {
                if (ttDrawFeedAd != null) {
                    final Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);

                      listitem_ad_express_draw_video = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);

                    // The holder is stored in a field because the countdown timer and completion
                    // callback write into it later.
                    ttViewHolder = new TTDrawVideoAdViewHolder(listitem_ad_express_draw_video);
                    if (scene == 3) {
                        ttViewHolder.adInfoContainer.setVisibility(View.GONE);
                    } else {
                        ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                    }
                    ttViewHolder.video_layout.setVisibility(View.VISIBLE);
                    // The network's video view, added into video_layout at the end of this branch.
                    View adView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);
                    // The cover image loads only when both the cover and its URL exist.
                    if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
                    }
                    ttViewHolder.ad_title.setText(ttDrawFeedAd.getTitle());
                    // interaction type 4 is a download ad
                    ttViewHolder.ad_action.setText(ttDrawFeedAd.getInteractionType() == 4 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                    // In scene 1 the time label shows only with a positive duration, matching the
                    // condition in onVideoAdStartPlay.
                    if(scene == 1) {
                        if(adInfo!=null&&adInfo.videoDuration>0){
                            this.ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                        }else{
                            this.ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        }
                        ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
                    }else{
                        this.ttViewHolder.ad_video_time.setVisibility(View.GONE);
                        ttViewHolder.tv_ad_desc.setText(ttDrawFeedAd.getTitle());
                    }
                    //可以被点击的view, 也可以把convertView放进来意味item可被点击
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(ttViewHolder.layout_container_ad);
                    //触发创意广告的view（点击下载或拨打电话）
                    ArrayList<View> creativeViews = new ArrayList<>();
                    // A non-download ad makes the title row clickable; a download ad makes the
                    // title open a confirmation dialog whose confirm clicks layoutAction.
                    if (ttDrawFeedAd.getInteractionType() != 4) {
                        clickViews.add(ttViewHolder.layoutTitle);
                    } else {
                        ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                    @Override
                                    public void onDownload() {
                                        UnionDrawVideoAdImpl.this.ttViewHolder.layoutAction.performClick();
                                        if(customItemClickListener != null){
                                            customItemClickListener.onDownload();
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if(customItemClickListener != null){
                                            customItemClickListener.onCancel();
                                        }
                                    }
                                },adInfo);
                                if(customItemClickListener != null){
                                    // Reports the title click with the ad's advertisement type
                                    // before the dialog is shown, whether or not it is.
                                    customItemClickListener.onTitleClick(ttDrawFeedAd.getAdvertisementType ());
                                }
                                if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity ().isFinishing()) {
                                    dialog.show();
                                }
                            }
                        });
                    }

                    clickViews.add(ttViewHolder.layoutAction);
                    // Both click callbacks report the same click and forward it; the container,
                    // title and action rows are the registered views.
                    ttDrawFeedAd.registerViewForInteraction(ttViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            AdEventReporter.reportClick(adInfo);
                            if (UnionDrawVideoAdImpl.this.interactionListener != null) {
                                UnionDrawVideoAdImpl.this.interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdEventReporter.reportClick(adInfo);
                            if (UnionDrawVideoAdImpl.this.interactionListener != null) {
                                UnionDrawVideoAdImpl.this.interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(View view, TTNativeAd ad) {
                            // Impress and show are reported, the next ad for the slot is
                            // preloaded, then the listener is told.
                            AdEventReporter.reportImpress(adInfo);

                            AdEventReporter.reportShow(adInfo);

                            UnionAdLoader.getInstance().preloadDrawAdWf(adSlot);


                            if (UnionDrawVideoAdImpl.this.interactionListener != null) {
                                UnionDrawVideoAdImpl.this.interactionListener.onAdShow(view, 0);
                            }
                        }
                    });

                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ttFeedAd) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int i, int i1) {
                            if (UnionDrawVideoAdImpl.this.videoListener != null) {
                                UnionDrawVideoAdImpl.this.videoListener.onVideoError(i, i1);
                            }
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                            // Same countdown logic as the gdt player: record the start time, and
                            // in scene 1 with a duration restart the timer from the full length.
                            playStartTime = System.currentTimeMillis();
                            if(UnionDrawVideoAdImpl.this.videoListener != null){
                                UnionDrawVideoAdImpl.this.videoListener.onVideoAdStartPlay();
                            }
                            if(scene == 1&&adInfo!=null&&adInfo.videoDuration>0){
                                if(videoTimer!=null){
                                    videoTimer.cancel();
                                    videoTimer = null;
                                }
                                remainingTime = (long) adInfo.videoDuration;
                                BLogger.d("UAD_LOG", "onVideoStart");
                                videoTimer = new CountDownTimer(remainingTime, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        try {
                                            remainingTime = remainingTime - 1000;
                                            if(l<0){
                                                ttViewHolder.ad_video_time.setText("0s");
                                            }else{
                                                ttViewHolder.ad_video_time.setText(l/1000+"s");
                                            }
                                        }catch (Exception ex){

                                        }

                                        BLogger.d("UAD_LOG", "downTime=" + l);
                                    }

                                    @Override
                                    public void onFinish() {

                                    }
                                };
                                videoTimer.start();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                            // Exposure is reported only if a start was seen, then the start time
                            // is cleared.
                            if(playStartTime >0){
                                AdEventReporter.reportExposure(adInfo, (System.currentTimeMillis()-playStartTime));
                            }
                            playStartTime =0;
                            if (UnionDrawVideoAdImpl.this.videoListener != null) {
                                UnionDrawVideoAdImpl.this.videoListener.onVideoAdPaused();
                            }

                            // Only scene 1 runs a countdown, so only scene 1 cancels it on pause.
                            if(scene == 1){
                                BLogger.d("UAD_LOG", "onVideoPause");
                                if(videoTimer!=null){
                                    videoTimer.cancel();
                                }
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                            if (UnionDrawVideoAdImpl.this.videoListener != null) {
                                UnionDrawVideoAdImpl.this.videoListener.onVideoAdContinuePlay();
                            }
                            // Resume rebuilds the timer from the saved remainingTime in scene 1,
                            // so a 15000 ms video paused with 10000 ms left resumes at "10s".
                            if(scene == 1){
                                BLogger.d("UAD_LOG", "onVideoResume");
                                if(videoTimer!=null){
                                    videoTimer.cancel();
                                    videoTimer = null;
                                }
                                if(remainingTime>0){
                                    videoTimer = new CountDownTimer(remainingTime, 1000) {
                                        @Override
                                        public void onTick(long l) {
                                            try {
                                                remainingTime = remainingTime - 1000;
                                                if(l<0){
                                                    ttViewHolder.ad_video_time.setText("0s");
                                                }else{
                                                    ttViewHolder.ad_video_time.setText(l/1000+"s");
                                                }
                                            }catch (Exception ex){
                                            }
                                            BLogger.d("UAD_LOG", "downTime=" + l);
                                        }

                                        @Override
                                        public void onFinish() {

                                        }
                                    };
                                    videoTimer.start();
                                }

                            }
                        }

                        @Override
                        public void onProgressUpdate(long l, long l1) {

                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                            AdEventReporter.reportAdComplete(adInfo);

                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                            // Forces the label to "0s" in all three scenes, though it is visible
                            // only in scene 1.
                            if(ttViewHolder.ad_video_time != null){
                                ttViewHolder.ad_video_time.setText("0s");
                            }
                        }
                    });

                    // Download listener only for interaction type 4; it logs each state and
                    // reports download failures with the context and adInfo.
                    if (ttDrawFeedAd.getInteractionType() == 4) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                BLogger.e("ad", "idle");
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                BLogger.e("ad", "download active");
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                BLogger.e("ad", "download paused");
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                BLogger.e("ad", "download failed");
                                AdEventReporter.reportDownloadError(context, adInfo);
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                BLogger.e("ad:", "" + appName);
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                BLogger.e("ad:", "" + appName);
                            }
                        });
                    }
                    // Clearing first ensures the container holds only the network's view.
                    ttViewHolder.video_layout.removeAllViews();
                    ttViewHolder.video_layout.addView(adView);
                }
            }else{
                if (ttDrawFeedAd != null) {
                    final Context context = AdUnionTool.getAdTool().getContext();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);

                    // Default layout for tt native scenes other than 1, 2 and 3; render later
                    // plays its detail-card intro.
                    listitem_ad_express_draw_video = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
                    drawViewHolder = new DrawVideoAdViewHolder(listitem_ad_express_draw_video);
                    drawViewHolder.video_layout.setVisibility(View.VISIBLE);
                    View adView = ttDrawFeedAd.getAdView();
                    ttDrawFeedAd.setCanInterruptVideoPlay(true);

                    // Uses the icon URL for both icons when present, otherwise the network's ad
                    // logo bitmap.
                    if (ttDrawFeedAd.getIcon() != null && ttDrawFeedAd.getIcon().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_head_icon);
                        Glide.with(context).load(ttDrawFeedAd.getIcon().getImageUrl()).into(drawViewHolder.iv_app_icon);
                    } else {
                        drawViewHolder.iv_head_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                        drawViewHolder.iv_app_icon.setImageBitmap(ttDrawFeedAd.getAdLogo());
                    }
                    if (ttDrawFeedAd.getVideoCoverImage() != null && ttDrawFeedAd.getVideoCoverImage().getImageUrl() != null) {
                        Glide.with(context).load(ttDrawFeedAd.getVideoCoverImage().getImageUrl()).into(drawViewHolder.img_thumb);
                    }
                    // The title fills both the nickname and app name, and the description fills
                    // both description views.
                    drawViewHolder.user_nick_name.setText(ttDrawFeedAd.getTitle());
                    drawViewHolder.tv_app_name.setText(ttDrawFeedAd.getTitle());
                    drawViewHolder.tv_desc.setText(ttDrawFeedAd.getDescription());
                    drawViewHolder.tv_app_desc.setText(ttDrawFeedAd.getDescription());
                    // ImageSpan draws its drawable at the drawable's bounds, so the logo is sized
                    // to 28×16 dp first, e.g. 84×48 px at density 3.
                    Drawable logoDrawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
                    logoDrawable.setBounds(0, 0, dpToPx(context,28), dpToPx(context,16));
                    ImageSpan span;
                    span = new ImageSpan(logoDrawable);
                    SpannableString spanString = new SpannableString(" ad");
                    // Characters 1 to 3 of " ad" are replaced by the logo, with the leading space
                    // separating it from the description it is appended to.
                    spanString.setSpan(span, 1, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    drawViewHolder.tv_desc.append(spanString);
                    drawViewHolder.video_layout.removeAllViews();
                    drawViewHolder.video_layout.addView(adView);
                    // The bar's maximum is the duration times 1000; onProgressUpdate writes
                    // current straight in, so a 15.0 duration gives a maximum of 15000.
                    drawViewHolder.pb_ad.setMax((int) (ttDrawFeedAd.getVideoDuration() * 1000));
                    // Closing replays the detail animation, hides the action button while it runs,
                    // and at the end hides the card and shows the button again.
                    drawViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
                            animator.setTarget(UnionDrawVideoAdImpl.this.drawViewHolder.ll_ad_detail);
                            animator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    UnionDrawVideoAdImpl.this.drawViewHolder.btn_video_ad_action.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    UnionDrawVideoAdImpl.this.drawViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                                    UnionDrawVideoAdImpl.this.drawViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                                    UnionDrawVideoAdImpl.this.drawViewHolder.btn_video_ad_action.setSelected(false);


                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {


                                }
                            });
                            animator.start();
                        }
                    });
                    drawViewHolder.tv_video_ad_action.setSelected(true);
                    // When the network's button text equals the view_detail string, both buttons
                    // get " >" appended; otherwise the text is used as given.
                    if (context.getResources().getString(R.string.view_detail).equals(ttDrawFeedAd.getButtonText())) {
                        drawViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                        drawViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText() + " >");
                    } else {
                        drawViewHolder.btn_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                        drawViewHolder.tv_video_ad_action.setText(ttDrawFeedAd.getButtonText());
                    }
                    //可以被点击的view, 也可以把convertView放进来意味item可被点击
                    List<View> clickViews = new ArrayList<>();
                    // The container and both action labels are clickable; no creative views are
                    // registered for this layout.
                    clickViews.add(drawViewHolder.layout_container_ad);
                    //触发创意广告的view（点击下载或拨打电话）
                    ArrayList<View> creativeViews = new ArrayList<>();
                    clickViews.add(drawViewHolder.btn_video_ad_action);
                    clickViews.add(drawViewHolder.tv_video_ad_action);
                    ttDrawFeedAd.registerViewForInteraction(drawViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, TTNativeAd ad) {
                            AdEventReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdCreativeClick(View view, TTNativeAd ad) {
                            AdEventReporter.reportClick(adInfo);
                            if (interactionListener != null) {
                                interactionListener.onAdClick(view, 0);
                            }
                        }

                        @Override
                        public void onAdShow(View view, TTNativeAd ad) {
                            AdEventReporter.reportImpress(adInfo);

                            AdEventReporter.reportShow(adInfo);
                            UnionAdLoader.getInstance().preloadDrawAdWf(adSlot);
                            if (interactionListener != null) {
                                interactionListener.onAdShow(view, 0);
                            }
                        }
                    });
                    ttDrawFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                        @Override
                        public void onVideoLoad(TTFeedAd ttFeedAd) {
                            if (videoListener != null) {
                                videoListener.onVideoLoad();
                            }
                        }

                        @Override
                        public void onVideoError(int i, int i1) {
                            if (videoListener != null) {
                                videoListener.onVideoError(i, i1);
                            }
                        }

                        @Override
                        public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                            // The default layout has no countdown; remaining time comes from
                            // onProgressUpdate instead.
                            playStartTime = System.currentTimeMillis();
                            if (videoListener != null) {
                                videoListener.onVideoAdStartPlay();
                            }
                        }

                        @Override
                        public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                            // Reports the played span, then clears the start so a repeated pause
                            // does not report twice.
                            if(playStartTime >0){
                                AdEventReporter.reportExposure(adInfo, (System.currentTimeMillis()-playStartTime));
                            }

                            playStartTime = 0;
                            if (videoListener != null) {
                                videoListener.onVideoAdPaused();
                            }
                        }

                        @Override
                        public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                            if (videoListener != null) {
                                videoListener.onVideoAdContinuePlay();
                            }
                        }

                        // Drives the bar and the time label: with current 6000 and duration 15000
                        // the bar reads 6000 of 15000 and the label shows "9s ｜ ".
                        @Override
                        public void onProgressUpdate(long current, long duration) {
                            drawViewHolder.pb_ad.setProgress((int) (current));
                            drawViewHolder.tv_ad_time.setText((int) ((duration - current) / 1000) + "s ｜ ");
                        }

                        @Override
                        public void onVideoAdComplete(TTFeedAd ttFeedAd) {

                            AdEventReporter.reportAdComplete(adInfo);

                            if (videoListener != null) {
                                videoListener.onVideoAdComplete();
                            }
                        }
                    });
                    // Same download-state logging and failure reporting as the scene 1–3 branch,
                    // attached only for interaction type 4.
                    if (ttDrawFeedAd.getInteractionType() == 4) {
                        ttDrawFeedAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                BLogger.e("ad", "idle");

                            }

                            @Override
                            public void onDownloadActive(long l, long l1, String s, String s1) {
                                BLogger.e("ad", "download active");

                            }

                            @Override
                            public void onDownloadPaused(long l, long l1, String s, String s1) {
                                BLogger.e("ad", "paused");

                            }

                            @Override
                            public void onDownloadFailed(long l, long l1, String s, String s1) {
                                BLogger.e("ad", "download failed");
                                AdEventReporter.reportDownloadError(context, adInfo);

                            }

                            @Override
                            public void onDownloadFinished(long l, String s, String s1) {
                                BLogger.e("ad:", "" + s1);


                            }

                            @Override
                            public void onInstalled(String s, String s1) {
                                BLogger.e("ad:", "" + s1);

                            }
                        });
                    }
                }
            }



            // Both tt native layouts end here: the root is stored for getDrawView and success is
            // reported immediately with zero width and height.
            this.adView = listitem_ad_express_draw_video;
            interactionListener.onRenderSuccess(listitem_ad_express_draw_video,0,0);
            return;
        }
        // The gdt view is built synchronously, stored and reported as rendered with zero size.
        if ("gdt".equalsIgnoreCase(this.source) && this.gdtAd != null) {
            final View listitem_ad_express_draw_video = createGdtView(gdtAd);
            this.adView = listitem_ad_express_draw_video;
            interactionListener.onRenderSuccess(listitem_ad_express_draw_video,0,0);
            return;
        }
        // tt express: the network renders its own view, so the listeners are hooked first and
        // render() runs last, with results forwarded through onRenderSuccess or onRenderFail.
        if ("tt".equalsIgnoreCase(this.source) && this.ttExpressAd != null) {
            ttExpressAd.setCanInterruptVideoPlay( true);
            ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    // 第三方广告点击事件上报

                    AdEventReporter.reportClick(adInfo);
                    if (interactionListener != null) {
                        interactionListener.onAdClick(view, type);
                    }

                }

                @Override
                public void onAdShow(View view, int type) {
                    // Preloads the next draw ad for the slot before reporting show and impress.
                    UnionAdLoader.getInstance().preloadDrawAdWf(adSlot);

                    // 第三方广告展示事件上报
                    AdEventReporter.reportShow(adInfo);

                    AdEventReporter.reportImpress(adInfo);

                    if (interactionListener != null) {
                        interactionListener.onAdShow(view, type);
                    }

                }

                @Override
                public void onRenderFail(View view, String s, int i) {


                    if (interactionListener != null) {
                        // The message is concatenated with "" so a null message reaches the
                        // listener as "null".
                        interactionListener.onRenderFail(view, s + "", i);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float v, float v1) {
                    if (interactionListener != null) {
                        interactionListener.onRenderSuccess(view, v, v1);
                    }
                }
            });
            ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if (videoListener != null) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (videoListener != null) {
                        videoListener.onVideoError(errorCode, extraCode);
                    }

                    // ecpmLevel defaults to "0" before the error is reported; adInfo must be
                    // non-null here.
                    if (TextUtils.isEmpty(adInfo.ecpmLevel)) {
                        adInfo.ecpmLevel = "0";
                    }

                    // Detail string joins both codes, e.g. errorCode 3 and extraCode 2 give
                    // "3_2:unknown", under the fixed code 60009.
                    AdEventReporter.reportAdError(adInfo.slotId, "tt", 60009, (errorCode + "_" + extraCode + ":unknown"));
                }

                @Override
                public void onVideoAdStartPlay() {
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    if (videoListener != null) {
                        videoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }
            });

            if (ttExpressAd.getInteractionType() == 4) {

                ttExpressAd.setDownloadListener(new TTAppDownloadListener() {

                    // Last recorded progress per file name, owned by this listener instance and
                    // cleared on idle.
                    ConcurrentHashMap<String, Integer> cmap = new ConcurrentHashMap<String, Integer>();

                    @Override
                    public void onIdle() {
                        cmap.clear();
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        if (!cmap.containsKey(fileName)) {
                            cmap.put(fileName, 0);
                        }
                        BLogger.e("ad", "====onDownloadActive" + currBytes + "/" + totalBytes);
                        // Progress as a whole percent: 5,000,000 of 20,000,000 bytes gives 25.
                        // With totalBytes 0 the float division yields infinity, or NaN when
                        // currBytes is also 0, which the int cast turns into Integer.MAX_VALUE or
                        // 0.
                        int progress = (int) (currBytes * 100f / totalBytes);
                        // A new value is stored only when it is more than 10 points above the
                        // last: from 0, 11 is stored, 20 is not (needs above 21), 22 is.
                        if ((progress > (cmap.get(fileName) + 10))) {
                            cmap.put(fileName, progress);
                        } else {
                            return;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                        BLogger.e("ad", "====onDownloadPaused" + currBytes + "/" + totalBytes);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        BLogger.e("ad", "====onDownloadFailed=" + currBytes + "/" + totalBytes + ":appName=" + appName);
                        // Failures are reported with the tool's context rather than an activity.
                        AdEventReporter.reportDownloadError(AdUnionTool.getAdTool().getContext(), adInfo);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        // Finish is logged only when the app name is empty.
                        if (TextUtils.isEmpty(appName)) {
                            BLogger.e("ad_download", "====onDownloadFinished" + "/" + totalBytes + "fileName:" + fileName + ":appName=" + appName);
                        }
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        BLogger.e("ad_download", "====onInstalled" + ":fileName=" + fileName + ":appName=" + appName);
                    }
                });
            }

            // Render is requested only after every listener is attached, so no early callback is
            // missed.
            ttExpressAd.render();
        } else if ("ks".equalsIgnoreCase(this.source) && this.ksDrawAd != null) {
            if (interactionListener != null) {
                float width = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());

                interactionListener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), width, height);
            }
            // ks callbacks map play start, pause, complete and error onto the video listener; show
            // reports and preloads, click forwards then reports.
            ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    if (interactionListener != null) {

                        interactionListener.onAdClick(null, 0);
                    }


                    AdEventReporter.reportClick(adInfo);
                }


                @Override
                public void onAdShow() {
                    AdEventReporter.reportShow(adInfo);

                    AdEventReporter.reportImpress(adInfo);

                    if (interactionListener != null) {
                        interactionListener.onAdShow(null, 0);
                    }
                    UnionAdLoader.getInstance().preloadDrawAdWf(adSlot);

                }

                @Override
                public void onDislikeClicked() {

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

                @Override
                public void onVideoPlayStart() {
                    if (videoListener != null) {
                        videoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoPlayPause() {
                    if (videoListener != null) {
                        videoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoPlayComplete() {
                    if (videoListener != null) {
                        videoListener.onVideoAdComplete();
                    }
                }

                @Override
                public void onVideoPlayError(int i, int i1) {
                    if (videoListener != null) {
                        videoListener.onVideoError(i, i1);
                    }
                }
            });
        }
    }


    /**
     * Only stores the listener; the network callbacks read the field at event time, so it can be
     * set before or after setInteractionListener.
     */
    @Override
    public void setVideoListener(final UnionDrawVideoAd.VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Reads the source recorded in adInfo, or null without it, unlike getSource, which returns the
     * constructor's tag.
     */
    @Override
    public String source() {
        return adInfo != null ? adInfo.source : null;
    }
}
