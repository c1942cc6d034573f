/*
 * Shared base for native ad network integrations. It builds each loaded ad's product map from
 * server config: render template, shake style, click, slide and extended-touch services, plus any
 * material fields a subclass supplies. It also keeps per-adapter video players, progress timers
 * and image layouts, and releases them in destroyMediaView and destroy. The constructor fixes the
 * starting mute state and registers a lifecycle holder with ActivityLifecycleDispatcher, and
 * destroy removes that holder. View binding may be deferred through ThreadUtil.postDelayed. A
 * shake view made by getShakeView gets its callback in registerViewForInteractionPost and is
 * started in onAdStart. Player listeners route events to the notify methods, which post the app
 * callback and report an event code.
 */
package com.elravo.sdk.business.adn;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.adn.base.utils.CommonUtils;
import com.elravo.adn.extend.ShakeParams;
import com.elravo.api.AdError;
import com.elravo.api.AdRenderParam;
import com.elravo.api.IDynamicRenderService;
import com.elravo.api.INativeAdImageLayout;
import com.elravo.api.ISdkExTouchAreaService;
import com.elravo.api.ISdkViewTouchService;
import com.elravo.api.MediaViewInfo;
import com.elravo.api.SdkDebugEnvoy;
import com.elravo.api.SdkRenderRequestInfo;
import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.api.delegate.SimpleImageDecodeListener;
import com.elravo.baseutil.LogUtil;
import com.elravo.baseutil.StringUtil;
import com.elravo.baseutil.ThreadUtil;
import com.elravo.common.Image;
import com.elravo.logger.util.RunLog;
import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.ad.ActivityLifecycleDispatcher;
import com.elravo.sdk.business.ad.MediaViewDecorator;
import com.elravo.sdk.business.ad.NativeAssetsWrapper;
import com.elravo.sdk.business.adn.adapter.BaseAdnAdapter;
import com.elravo.sdk.business.adn.adapter.NativeAdnAdapter;
import com.elravo.sdk.business.adn.AdnLoader.LoadCallback;
import com.elravo.sdk.business.cache.AdCache;
import com.elravo.sdk.business.cache.AdCacheHelper;
import com.elravo.sdk.business.cache.AdCacheManager;
import com.elravo.sdk.business.cache.AdCacheManager2;
import com.elravo.sdk.business.cache.AdRecycler;
import com.elravo.sdk.business.cache.CacheEntry;
import com.elravo.sdk.business.cache.CacheKeyHelper;
import com.elravo.sdk.business.cache.CachedAd;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.config.server.ConfigStore;
import com.elravo.sdk.business.downgrade.DowngradeManager;
import com.elravo.sdk.business.engine.AdRequest;
import com.elravo.sdk.business.engine.AdSdkBase;
import com.elravo.sdk.business.monitor.MonitorManager;
import com.elravo.sdk.business.render.view.ImageLayoutView;
import com.elravo.sdk.common.glide.SdkImgLoader;
import com.elravo.sdk.constant.AdClickType;
import com.elravo.sdk.player.PlayerTimer;
import com.elravo.sdk.player.SdkVideoPlayer;
import com.elravo.sdk.player.VideoPlayer;
import com.elravo.sdk.service.AdContextProvider;
import com.elravo.sdk.service.AdMatchParams;
import com.elravo.sdk.service.AdsReceiveCallback;
import com.elravo.sdk.service.ClickServiceResult;
import com.elravo.sdk.service.ExTouchAreaService;
import com.elravo.sdk.service.NativeShakeView;
import com.elravo.sdk.service.ServiceBootstrap;
import com.elravo.sdk.service.ShakeTouchHelper;
import com.elravo.sdk.service.SlideTouchService;
import com.elravo.sdk.service.SuggestShowConfig;
import com.elravo.sdk.service.VideoAutoPlayHelper;
import com.elravo.sdk.ui.ShakeFallbackView;
import com.elravo.sdk.util.AdTypeChecker;
import com.elravo.sdk.util.CounterStore;
import com.elravo.sdk.util.ImagePreloader;
import com.elravo.sdk.util.NetUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 原生广告 adn 的通用基类：摇一摇/滑动交互、视频播放器管理与缓存回收。
 */
public abstract class NativeAdnBase<T> extends BaseAdn<T> implements NativeAdn {

    private static final String TAG = "NativeAdn";
    /**
     * Layouts made by createImageLayout through the render service, keyed by adapter, so
     * destroyMediaView and a later createImageLayout call can destroy them; the field is not
     * final, so destroyMediaView null-checks it.
     */
    protected Map<BaseAdnAdapter, INativeAdImageLayout> imageLayouts = new HashMap<>();
    /**
     * Ad per adapter, read by recycleRerankAd and updateCacheShell; destroy removes the adapter's
     * entry.
     */
    protected final Map<BaseAdnAdapter, T> adsByAdapter = new HashMap<>();
    /**
     * One player per adapter; play, pause, replay, setMute and stopPlayer do nothing when an
     * adapter has no entry, and destroyMediaView and destroy release the player and remove it.
     */
    protected final Map<BaseAdnAdapter, SdkVideoPlayer> players = new HashMap<>();
    /**
     * Progress timer per adapter; stopped when a video starts or completes, and dropped in
     * destroy.
     */
    protected final Map<BaseAdnAdapter, PlayerTimer.ProgressTimer> progressTimers = new HashMap<>();
    /**
     * Current mute preference; createPlayerConfig copies it into new players and setMute reapplies
     * it, and force_video_mute equal to 1 pins it to true.
     */
    protected boolean muted;
    /**
     * One callback for the whole instance, whatever adapter setVideoLifeCallback receives; the
     * notify methods read each adapter's own callback instead. destroy nulls it.
     */
    protected IVideoLifeCallback videoLifeCallback;
    /**
     * Fallback ad for recycleRerankAd when the adapter has no entry in adsByAdapter; destroy
     * clears it.
     */
    protected T cachedAd;

    /**
     * 记录广告所属层，0：原始请求、1：重试请求
     */
    protected int retryState;
    /**
     * At most one shake view exists at a time: createNoahShakeView hides and recycles the previous
     * one before creating the next.
     */
    private NativeShakeView shakeView;
    /**
     * Container from the latest registerViewForInteractionPost call; handleShake needs it to find
     * and perform the touch, and onAdClicked uses it to hide the slide background.
     */
    protected ViewGroup adContainer;
    /**
     * Registered with the dispatcher in the constructor and removed once in destroy, which nulls
     * the field so repeated destroy calls skip the removal.
     */
    private ActivityLifecycleHolder activityCallback;

    /**
     * Mute is decided before the lifecycle holder is registered, so the starting value only
     * depends on config. Example: force_video_mute 0 and video_mute 0 give muted false; with
     * video_mute absent the default 1 makes it true.
     */
    protected NativeAdnBase(AdnInfo adnInfo, AdRequest engine) {
        super(adnInfo, engine);
        if (isForceVideoMute()) {
            muted = true;
        } else {
            muted = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "video_mute", 1) == 1;
        }
        // The holder keeps this adn and the host activity only through weak references, so
        // registration does not hold them in memory. It is removed in destroy.
        activityCallback = new ActivityLifecycleHolder(this, getActivity());
        ActivityLifecycleDispatcher.getInstance().addListener(activityCallback);
    }

    @Override
    protected void onAdLoaded(List<T> ads) {
        super.onAdLoaded(ads);
        updateCacheShell(ads);
    }

    @Override
    protected AdError validateAds(List<T> ads) {
        if (isDynamicRenderEnabled()) {
            // 如果所有 T 都没有对应模板，则报错
            boolean hasMatchTemplate = false;
            for (T ad : ads) {
                if (findMatchTemplate(getCreateType2(ad)) != null) {
                    hasMatchTemplate = true;
                    break;
                }
            }
            if (!hasMatchTemplate) {
                // Step 102 is recorded with adn id and placement id before the template error is
                // returned.
                engine.recordStep(102, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
                return AdError.TEMPLATE_ERROR;
            }
        }
        return null;
    }

    @Override
    public CachedAd<T> recycleRerankAd(final BaseAdnAdapter adapter) {
        super.recycleRerankAd(adapter);
        T ad = adsByAdapter.get(adapter);
        if (ad == null) {
            ad = cachedAd;
        }
        if (ad != null) {
            engine.recordStep(93, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
            RunLog.i("Noah-Cache", "recycle rerank ad: " + adnInfo.getAdnId() + " " + adnInfo.getPlacementId());
            AdCache<T> cache = AdCacheManager2.getCacheForRequest(engine);
            CachedAd<T> cacheEntry = AdCacheHelper.getCachedAdForAdapter(engine, adapter, 4);
            if (cacheEntry != null) {
                // filterAds takes a list, so the single entry is wrapped in a one-element list.
                List<CachedAd<T>> needCacheAds = new ArrayList<>();
                needCacheAds.add(cacheEntry);
                cache.filterAds(needCacheAds);
                return cacheEntry;
            }
        }
        return null;
    }

    @Override
    public void registerViewForInteractionPost(final BaseAdnAdapter adapter, final ViewGroup container,
                                               final List<View> clickViews,
                                               final List<View> creativeViews,
                                               final List<View> accessViews) {
        adContainer = container;
        if (enableRegisterViewPost(adapter)) {
            ThreadUtil.postDelayed(2, new Runnable() {
                @Override
                public void run() {
                    registerViewForInteraction(adapter, container, clickViews, creativeViews, accessViews);
                }
            }, getViewPostDelay(adapter));
        } else {
            registerViewForInteraction(adapter, container, clickViews, creativeViews, accessViews);
        }
        // The callback goes to whichever shake view was created last; if getShakeView produced
        // none, no shake handling is wired.
        if (shakeView != null) {
            shakeView.setShakeCallBack(new NativeShakeView.ShakeListener() {
                @Override
                public void onShake(ShakeParams shakeParams) {
                    RunLog.i(TAG, "noah native on shake happen adnId: " + adnInfo.getAdnId());
                    handleShake(shakeParams, adapter);
                }
            });
        }
    }

    /**
     * Does nothing without a container. The work is posted to the container so the touch point is
     * found after pending layout. When no point is found, no click is simulated.
     */
    protected void handleShake(ShakeParams param, final BaseAdnAdapter adapter) {
        if (adContainer == null) {
            return;
        }
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                Point touchPoint = ShakeTouchHelper.findTouchPoint(new NativeAssetsWrapper(adapter.getAdObject())
                        , adContainer);
                if (touchPoint != null) {
                    RunLog.i(TAG, touchPoint.x + "<><><><><><>" + touchPoint.y + " " + adapter.getAdnInfo().getAdnId());
                    // Click type 4 with subtype 1 is stored on the ad object under key 1151, and
                    // the click action is set, before the synthetic touch, so the click the touch
                    // triggers carries these values.
                    AdClickType adClickType = new AdClickType(4);
                    adClickType.setSubType(1);
                    adapter.getAdObject().put(1151, adClickType);
                    adapter.setClickAction(-1, 4);
                    ShakeTouchHelper.performTouch(touchPoint.x, touchPoint.y, adapter.getAdnInfo().getAdnId(), adContainer);
                }
            }
        });
    }

    @Override
    public View getMediaViewPost(final BaseAdnAdapter adapter) {
        if (enableGetViewPost(adapter)) {
            final FrameLayout container = new FrameLayout(getContext());
            ThreadUtil.postDelayed(2, new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER;
                    View view = getMediaView(adapter);
                    if (view != null) {
                        container.addView(view, layoutParams);
                        // Only non-video media get the image layout decoration; video views are
                        // added as they are.
                        if (!adapter.isVideo2()) {
                            MediaViewDecorator.renderImageLayout(view, adapter);
                        }
                    }
                }
            }, getViewPostDelay(adapter));
            return container;
        } else {
            return getMediaView(adapter);
        }
    }

    @Override
    public View getAdChoicesView(BaseAdnAdapter adapter) {
        ImageView adChoicesView = new ImageView(mContext);
        if (adapter != null) {
            Drawable adChoiceDrawable = adapter.getAdObject().getBackground();
            if (adChoiceDrawable != null) {
                adChoicesView.setScaleType(ImageView.ScaleType.FIT_XY);
                adChoicesView.setImageDrawable(adChoiceDrawable);
                return adChoicesView;
            }
        }
        return null;
    }

    @Override
    public void setNativeAdToAdIconView(final BaseAdnAdapter adapter, final View view) {
        if (adapter == null || !(view instanceof ImageView)) {
            return;
        }

        final Image image = adapter.getAdObject().getIcon();
        if (image == null || !StringUtil.isNotEmpty(image.getUrl())) {
            return;
        }

        SdkImgLoader.getInstance().decodeNetImage(image.getUrl(), new SimpleImageDecodeListener() {
            @Override
            public void onImageDecoded(String s, boolean isRemote, Bitmap bitmap) {
                if (isRemote && bitmap != null && !bitmap.isRecycled()) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void showFromSdk(BaseAdnAdapter adapter) {
        // 保持空实现
    }

    @Override
    public void onShowFromSdk(BaseAdnAdapter adapter) {
        // 保持空实现
    }

    @Override
    public void setNativeAdToChoiceView(BaseAdnAdapter adapter, View view) {
        // 保持空实现
    }

    @Override
    public void setNativeAdToMediaView(BaseAdnAdapter adapter, View view) {
        // 保持空实现
    }

    @Override
    public void setVideoLifeCallback(BaseAdnAdapter adapter, IVideoLifeCallback callback) {
        this.videoLifeCallback = callback;
    }

    @Override
    public boolean isReadyForShowImpl() {
        return currentAdapter != null;
    }

    @Override
    public void destroyMediaView(BaseAdnAdapter adapter, View view) {
        Map<BaseAdnAdapter, INativeAdImageLayout> layouts = imageLayouts;
        if (layouts != null) {
            INativeAdImageLayout layout = layouts.remove(adapter);
            if (layout != null) {
                layout.destroy();
            }
        }
        SdkVideoPlayer player = players.get(adapter);
        if (player != null) {
            player.release();
            players.remove(adapter);
        }
    }

    @Override
    public View getAdIconView(BaseAdnAdapter adapter) {
        return new ImageView(mContext);
    }

    @Override
    public View getShakeView(BaseAdnAdapter adapter) {
        if (adapter.getAdObject().getWinStatus() <= 0) {
            View shakeView = null;
            return shakeView;
        }

        ClickServiceResult result = adapter.getAdObject().getAdStrategy();
        if (result != null) {
            return createShakeViewFromParams(adapter, result);
        } else {
            return createShakeFallbackView(adapter);
        }
    }

    /**
     * Needs the per-adn enable key to be exactly 1, and its default -1 disables it. The duration
     * in seconds must be 1 to 9. Example: the default 3 becomes a 3000 ms view, while 0 or 10
     * return null.
     */
    private View createShakeFallbackView(BaseAdnAdapter adapter) {
        boolean nativeAllowFallback = engine.getAdContext().getServerConfig().getIntOrDefault(getSlotKey(), "noah_nativeshake_enable_" + adnInfo.getAdnId(), -1) == 1;
        if (!nativeAllowFallback) {
            return null;
        }
        long fallBackTimeout = engine.getAdContext().getServerConfig().getIntOrDefault(getSlotKey(), "noah_nativeshake_duration_" + adnInfo.getAdnId(), 3);
        if (fallBackTimeout <= 0 || fallBackTimeout >= 10) {
            return null;
        }
        // The ad object is tagged under key 1098 with "shake" before the view is built.
        adapter.getAdObject().put(1098, "shake");
        return new ShakeFallbackView(mContext, fallBackTimeout * 1000L);
    }

    /**
     * A shakeSwitch of -1 means no view. Each strategy threshold wins when set, and server config
     * fills the rest. Example: a strategy angle of 0 fails the > 0 test, so
     * noah_nativeshake_angle, default 35, is used. Acceleration and time accept 0 from the
     * strategy.
     */
    protected View createShakeViewFromParams(BaseAdnAdapter adapter, ClickServiceResult result) {
        View shakeView = null;

        if (result.shakeSwitch != -1) {
            int defaultAngleThreshold = engine.getAdContext().getServerConfig().getIntOrDefault(getSlotKey(), "noah_nativeshake_angle", 35);
            long defaultTimeThreshold = engine.getAdContext().getServerConfig().getIntOrDefault(getSlotKey(), "noah_nativeshake_time", 0);
            float defaultAccThreshold = engine.getAdContext().getServerConfig().getFloatValue(getSlotKey(), "noah_nativeshake_acc", 0.0F);

            float accThreshold = result.shakeThreshold >= 0 ? result.shakeThreshold : defaultAccThreshold;
            int angleThreshold = result.angleThreshold > 0 ? result.angleThreshold : defaultAngleThreshold;
            long timeThreshold = result.timeThreshold >= 0 ? result.timeThreshold : defaultTimeThreshold;

            adapter.getAdObject().put(1098, "shake");
            shakeView = createNoahShakeView(getContext(), result.shakeSwitch, timeThreshold, angleThreshold, accThreshold, adapter.getAdObject().getAdnLevel());
        }
        return shakeView;
    }

    /**
     * The previous view is always hidden and recycled, even when the new type is 0, which returns
     * null and leaves no shake view. Types 1 to 4 pick an interaction type, and other non-zero
     * values leave config.type as ShakeConfig sets it.
     */
    public NativeShakeView createNoahShakeView(Context context, int shakeType, long timeThreshold, int angleThreshold, float accThreshold, int adnLevel) {
        if (shakeView != null) {
            shakeView.setVisibility(View.GONE);
            shakeView.recycle();
            shakeView = null;
        }

        if (shakeType != 0) {
            NativeShakeView.ShakeConfig config = new NativeShakeView.ShakeConfig();
            switch (shakeType) {
                case 1:
                    config.type = NativeShakeView.InteractionType.SHAKE;
                    break;
                case 2:
                    config.type = NativeShakeView.InteractionType.SHAKE_ROTATION_TURN;
                    break;
                case 3:
                    config.type = NativeShakeView.InteractionType.SHAKE_ROTATION_TWIST;
                    break;
                case 4:
                    config.type = NativeShakeView.InteractionType.SHAKE_ROTATION_FALL;
                    break;
            }
            config.accThreshold = accThreshold;
            config.angleThreshold = angleThreshold;
            config.accDuration = timeThreshold;
            // The ad's adn level is passed through as the config state.
            config.state = adnLevel;
            shakeView = new NativeShakeView(context);
            shakeView.setConfig(config);
        }
        return shakeView;
    }

    @Override
    public View getSlideView(BaseAdnAdapter adapter) {
        final ISdkViewTouchService viewTouchService = adapter.getAdObject().getViewTouchService();
        return viewTouchService != null ? viewTouchService.getSlideView(mContext) : null;
    }

    @Override
    public boolean play(BaseAdnAdapter adapter, View view) {
        SdkVideoPlayer player = players.get(adapter);
        if (player != null) {
            return player.startPlayback();
        }
        return false;
    }

    @Override
    public void autoPlay(BaseAdnAdapter adapter, View view) {
        if (shouldAutoPlay()) {
            play(adapter, view);
        }
    }

    @Override
    public void pause(BaseAdnAdapter adapter, View view) {
        SdkVideoPlayer player = players.get(adapter);
        if (player != null) {
            player.pauseVideo();
        }
    }

    @Override
    public void replay(BaseAdnAdapter adapter, View view) {
        SdkVideoPlayer player = players.get(adapter);
        if (player != null) {
            player.replayVideo();
        }
    }

    @Override
    public void setMute(BaseAdnAdapter adapter, View view, final boolean mute) {
        this.muted = mute;
        if (isForceVideoMute()) {
            this.muted = true;
        }
        final SdkVideoPlayer player = players.get(adapter);
        if (player != null) {
            player.setMute(this.muted);
        }
    }

    protected boolean isForceVideoMute(){
        // force_video_mute defaults to 0, so muting is only forced when the slot config sets it to
        // 1.
        return engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "force_video_mute", 0) == 1;
    }

    /**
     * Auto-play and mute are read once at creation, so later changes reach an existing player only
     * through setMute or play.
     */
    protected SdkVideoPlayer.PlayerConfig createPlayerConfig(NativeAdnAdapter adapter, final String url, final Image previewImage) {
        SdkVideoPlayer.PlayerConfig playerConfig = new SdkVideoPlayer.PlayerConfig(mContext,
                adapter.getEngine().getRequestInfo(), shouldAutoPlay(), muted, url, previewImage);
        playerConfig.mediaViewInfo = adapter.getMediaViewInfo();
        return playerConfig;
    }

    protected void stopPlayer(BaseAdnAdapter adapter) {
        SdkVideoPlayer player = players.get(adapter);
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void pauseIfNeed(BaseAdnAdapter adapter, View view, boolean needAutoPauseIfCanAutoPlay) {
        pause(adapter, view);
    }

    /**
     * Returns a type from 1 to 4 for shouldAutoPlay, checked in order. never-autoplay gives 4. A
     * non-zero request type is used if the adn id is in request_autoplay_adns, or if no list
     * exists and request_autoplay is 1. Under the helper's threshold gives 3. vd_apf forced gives
     * 3. video_auto_play 0 gives 4 and 1 gives 3. Anything else gives 1.
     */
    protected int getAutoPlayType() {
        if (engine.getRequestInfo().requireNeverAutoPlay) {
            return 4;
        }

        if (engine.getRequestInfo().autoPlayType != 0) {
            // The string "null" is the default when no allowlist is configured. Example: list
            // "3,7", adn id 7 and request type 2 return 2; adn id 5 falls through to the later
            // rules.
            String autoPlayAdns = AdContextProvider.getAdContext().getServerConfig().getStringWithDefault(adnInfo.getSlotKey(), "request_autoplay_adns", "null");
            if (!"null".equals(autoPlayAdns)) {
                try {
                    String[] autoPlays = autoPlayAdns.split(",");
                    for (String item : autoPlays) {
                        if (item.equals(String.valueOf(getAdnInfo().getAdnId()))) {
                            return engine.getRequestInfo().autoPlayType;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no allowlist, request_autoplay decides for every adn; its default 0 ignores
                // the request's type.
                boolean enableAutoPlayFromRequest = AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(adnInfo.getSlotKey(), "request_autoplay", 0) == 1;
                if (enableAutoPlayFromRequest) {
                    return engine.getRequestInfo().autoPlayType;
                }
            }
        }

        if (VideoAutoPlayHelper.isAutoPlayEnabled(adnInfo) && !VideoAutoPlayHelper.reachedAutoPlayThreshold(adnInfo)) {
            return 3;
        }

        // 自动播放开关
        boolean forceAutoPlay = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "vd_apf", 0) == 1 && adnInfo.getAdnId() != 1;
        if (forceAutoPlay) {
            return 3;
        }

        // The default 2 matches neither branch, so an unconfigured slot returns 1, which is Wi-Fi
        // only.
        int autoPlayType = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "video_auto_play", 2);
        if (autoPlayType == 0) {
            return 4;
        } else if (autoPlayType == 1) {
            return 3;
        }

        return 1;
    }

    /**
     * 根据当前网络状态判断是否可以自动播放视频
     */
    protected boolean shouldAutoPlay() {
        // Example: type 1 plays only on Wi-Fi, type 2 only off Wi-Fi, type 3 always, and type 4 or
        // any other value never.
        switch (getAutoPlayType()) {
            case 1:
                return NetUtil.isWifi();
            case 2:
                return !NetUtil.isWifi();
            case 3:
                return true;
            case 4:
            default:
                return false;
        }
    }

    /**
     * The global switch defaults to 1, so preloading is on unless config sets another value; the
     * listener ignores both success and error.
     */
    protected void preDownloadImages(List<Image> imageList) {
        //如果开关关闭，则不下载
        if (AdContextProvider.getAdContext().getServerConfig().getIntWithDefault("image_pre_download_switch", 1) != 1) {
            return;
        }
        ImagePreloader.preload(imageList, new ImagePreloader.PreloadListener() {
            @Override
            public void onLoadSuccess() {

            }

            @Override
            public void onLoadError() {

            }
        });
    }

    protected boolean isMultiImageAsSingle() {
        // Passes the request's flag through unchanged.
        return engine.getRequestInfo().useMultiImageAsSingle;
    }

    /**
     * Downgrade wins first and returns true. Otherwise a per-adn-id key is chosen, with unknown
     * ids using default_video_as_image. A failed AdTypeChecker check returns false. Example: adn
     * id 8 that passes the check with its key unset returns true, because the default is 1.
     */
    protected boolean isVideoAsImage() {
        if (DowngradeManager.getInstance().isDowngraded(engine)) {
            return true;
        }

        int adnId = getAdnInfo().getAdnId();
        String key;
        switch (adnId) {
            case 1:
                key = "hc_video_as_image";
                break;
            case 2:
                key = "bu_video_as_image";
                break;
            case 3:
                key = "tencent_video_as_image";
                break;
            case 7:
                key = "bd_video_as_image";
                break;
            case 8:
                key = "ks_video_as_image";
                break;
            case 11:
                key = "jd_video_as_image";
                break;
            case 16:
                key = "iflow_hc_video_as_image";
                break;
            case 18:
                key = "tanx_video_as_image";
                break;
            case 27:
                key = "qumeng_video_as_image";
                break;
            default:
                key = "default_video_as_image";
                break;
        }

        if (!AdTypeChecker.check(engine.getRequestInfo(), adnInfo.getAdnIdString())) {
            return false;
        }
        return 1 == engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), key, 1);
    }

    /**
     * Asks the request's cache for the first ad under this placement id.
     */
    protected CachedAd<T> getCachedAd() {
        AdCache<T> cacheManager = AdCacheManager2.getCacheForRequest(engine);
        return cacheManager.peekFirstAd(adnInfo.getPlacementId());
    }

    /**
     * All cached ads for this placement id from the request's cache.
     */
    protected List<CachedAd<T>> getCachedAds() {
        AdCache<T> cacheManager = AdCacheManager2.getCacheForRequest(engine);
        return cacheManager.getAdsForSlot(adnInfo.getPlacementId());
    }

    /**
     * CTA 文案合法性校验，需满足:
     * <ul>
     * <li>非空且不超过 6 个字符</li>
     * <li>请求开关打开</li>
     * </ul>
     *
     * @param ctaText CTA 文案
     */
    protected boolean isCtaTextValid(String ctaText) {
        // The switch is read per slot and adn id with a default of 1. Example: "Open" (4 chars)
        // passes, and "Download now" (12 chars) or an empty string fails.
        if (engine.getAdContext().getServerConfig().getIntWithFallback(adnInfo.getSlotKey(), adnInfo.getAdnId(), "noah_ctatext_fromadn", 1) == 1) {
            return StringUtil.isNotEmpty(ctaText) && ctaText.length() <= 6;
        }
        return false;
    }

    /**
     * A service template is returned only when the slot check is enabled, a render service exists
     * and it finds a match for the create type. In every other case the debug hook template is
     * returned, which may be null.
     */
    protected JSONObject findMatchTemplate(int createType) {
        ConfigStore configStore = getAdContext().getServerConfig();
        boolean isCheckEnabled = configStore.isCheckEnabled(engine.getSlotKey());
        if (isCheckEnabled) {
            IDynamicRenderService service = ServiceBootstrap.getRenderService();
            if (service != null) {
                JSONObject template = service.findMatchTemplate(configStore.getJsonArrayConfig(engine.getSlotKey()), createType);
                if (template != null) {
                    logInfo("findMatchTemplate current template type :" + createType);
                    return template;
                }
            }
        }
        return SdkDebugEnvoy.getInstance().getHookTemplate();
    }

    /**
     * With a render service, the layout is built from a render request and tracked per adapter, so
     * destroyMediaView can destroy it. Without one, a plain ImageLayoutView is returned untracked.
     * The adapter must be a NativeAdnAdapter and the layout a ViewGroup, because of the two casts.
     */
    protected ViewGroup createImageLayout(Context context, List<Image> imageList, BaseAdnAdapter adapter) {
        //同一个adapter 只保存一个imageLayout.如果有新的imageLayout创建则把原来的销毁掉
        if (imageLayouts.get(adapter) != null) {
            INativeAdImageLayout oldLayout = imageLayouts.get(adapter);
            if (oldLayout != null) {
                oldLayout.destroy();
            }
        }
        final INativeAdImageLayout layout;
        IDynamicRenderService service = ServiceBootstrap.getRenderService();
        if (service != null) {
            SdkRenderRequestInfo requestInfo = new SdkRenderRequestInfo();
            requestInfo.images = imageList;
            requestInfo.slotKey = engine.getSlotKey();
            requestInfo.createType = adapter.getAdObject().getCreateType();
            requestInfo.templateId = adapter.getAdObject().getTemplateId();
            requestInfo.adRequestInfo = engine.getRequestInfo();
            applyRenderParam(requestInfo, ((NativeAdnAdapter) adapter).getMediaViewInfo());
            layout = service.createAdImageLayout(requestInfo);
            // 将 layout 对象保存到本地缓存、方便后续 destroy
            imageLayouts.put(adapter, layout);
        } else {
            layout = new ImageLayoutView(context, imageList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return (ViewGroup) layout;
    }

    /**
     * Only the group image divider is set, and only when the media view options ask for it. An
     * existing renderParam is reused so its other settings stay. mediaView must be non-null
     * whenever that option is set.
     */
    protected void applyRenderParam(SdkRenderRequestInfo requestInfo, MediaViewInfo mediaViewInfo) {
        if (mediaViewInfo == null) {
            return;
        }
        if (mediaViewInfo.extImageBitmapOption != null && mediaViewInfo.extImageBitmapOption.needGroupImageDivider) {
            if (requestInfo.renderParam == null) {
                requestInfo.renderParam = new AdRenderParam();
            }
            // One dip in pixels for the media view's density. Example: 3 px at density 3.0.
            requestInfo.renderParam.setGroupImageDividerWidth(CommonUtils.dip2px(mediaViewInfo.mediaView.getContext(), 1.0F));
        }
    }

    protected boolean isCustomVideoPlayerAllowed() {
       // allow_custom_video_player defaults to 0, so custom players are off unless the slot config
       // sets 1.
       return engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "allow_custom_video_player", 0) == 1;
    }

    /**
     * Static listener that forwards player events to the adapter's own video life callback through
     * ThreadUtil posts and logs each event. Unlike NativeVideoListener it reports no event codes
     * and stops no timers. It only bumps the play count on play.
     */
    public static class QumengVideoListener implements VideoPlayer.PlayerListener {

        private final NativeAdnAdapter adapter;
        private final AdRequest engine;
        private final AdnInfo adnConfig;
        private final SdkVideoPlayer player;

        public QumengVideoListener(NativeAdnAdapter adapter, SdkVideoPlayer player) {
            this.adapter = adapter;
            this.engine = adapter.getEngine();
            this.adnConfig = adapter.getAdnInfo();
            this.player = player;
        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onPlay() {
            LogUtil.record("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "qumeng native ad on video start");
            // The callback is read inside the posted task, so a callback set or cleared before the
            // task runs is what gets used.
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (adapter.getVideoLifeCallback() != null) {
                        adapter.getVideoLifeCallback().onVideoStart();
                    }
                }
            });
            // The same play counter notifyVideoStart increments, keyed by the adn's slot key.
            VideoAutoPlayHelper.increaseVideoPlayCount(adnConfig.getSlotKey());
        }

        @Override
        public void onPause() {
            LogUtil.record("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "qumeng native ad on video pause");
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (adapter.getVideoLifeCallback() != null) {
                        adapter.getVideoLifeCallback().onVideoPause();
                    }
                }
            });
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onProgressUpdate() {
            LogUtil.record("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "qumeng native ad on video progress update");
            // Position and duration are read when the event fires and captured, so the posted
            // callback gets those values rather than later ones.
            final long position = player.getCurrentPosition();
            final long duration = player.getDuration();
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (adapter.getVideoLifeCallback() != null) {
                        adapter.getVideoLifeCallback().onProgress(position, duration);
                    }
                }
            });
        }

        @Override
        public void onCompletion() {
            LogUtil.record("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "qumeng native ad on video complete");
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (adapter.getVideoLifeCallback() != null) {
                        adapter.getVideoLifeCallback().onVideoEnd();
                    }
                }
            });
        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public boolean onError(final int what, final int extra) {
            LogUtil.record("Noah-Core", engine.getSessionId(), engine.getSlotKey(), TAG, "qumeng native ad on video error");
            ThreadUtil.post(2, new Runnable() {
                @Override
                public void run() {
                    if (adapter.getVideoLifeCallback() != null) {
                        adapter.getVideoLifeCallback().onVideoError();
                    }
                }
            });
            // Returning false reports the error as not handled to the player.
            return false;
        }

        @Override
        public boolean onInfo(int what, int extra) {
            return false;
        }

        @Override
        public void onBufferingUpdate(int percent) {

        }
    }

    @Override
    public void retryLoadAd() {
        logRetrySend();
        AdCache<T> cacheManager = AdCacheManager2.getCacheForRequest(engine);
        List cacheList = cacheManager.getAdData(adnInfo.getPlacementId(), adnInfo.getAdCount());
        if (cacheList != null && !cacheList.isEmpty()) {
            retryState = 1;
            onLoadedAds(cacheList);
            logRetryReceive();
        }
        RunLog.i("Noah-Cache", engine.getSlotKey() + " " + adnInfo.getPlacementId() + " native retry load: " + (cacheList != null ? cacheList.size() : 0));
    }

    /**
     * Needs a recycle service and a non-null list. Each adapter in adapterQueue that has an ad
     * contributes its cache entry (argument 5), and the resulting map, possibly empty, is handed
     * to updateShell.
     */
    protected void updateCacheShell(List<T> ads) {
        if (recycleService == null || ads == null) {
            return;
        }
        Map<BaseAdnAdapter, CachedAd<T>> caches = new HashMap<>();
        for (BaseAdnAdapter adapter : adapterQueue) {
            T ad = adsByAdapter.get(adapter);
            if (ad != null) {
                CachedAd<T> cache = AdCacheHelper.getCachedAdForAdapter(engine, adapter, 5);
                if (cache != null) {
                    caches.put(adapter, cache);
                }
            }
        }
        recycleService.updateShell(engine, adnInfo, caches);
    }

    @Override
    public void generateAdAdapterByAdEntity(CachedAd<T> cache) {
        if (null != cache) {
            T ad = cache.getAd();
            ads.remove(ad);
            ads.add(ad);
            onLoadedAds(ads);
            //仅当服务端下发开启才进行服务端结构化内容触发点的处理工作
            boolean isParseStructContentOnCacheEnable = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "parse_ad_struct_content_r2e_enable", 1) == 1;
            RunLog.d("dai-struct-service", "parse struct content when generate ad adapter by cache shell: " + isParseStructContentOnCacheEnable);
            if (isParseStructContentOnCacheEnable) {
                onAdsReceived(new AdsReceiveCallback() {
                    @Override
                    public void onAdsReceived(List<AdnProduct> adnProducts) {
                        // The base handling runs first, then the monitor report uses the adapters
                        // as they stand after it.
                        super.onAdsReceived(adnProducts);
                        MonitorManager.getInstance().reportAdsMonitor(getAdContext(), adnInfo, getAdAdapters(), monitorFlag);
                    }
                });
            }
        }
    }

    @Override
    protected void onAdInfoUpdated(LoadCallback<T> callback) {

    }

    /**
     * Called by the lifecycle holder when the activity captured at construction resumes; empty
     * here for subclasses.
     */
    protected void onResume() {

    }

    /**
     * Called by the lifecycle holder when the captured activity is destroyed; empty here for
     * subclasses.
     */
    protected void onHostDestroyed() {

    }

    @Override
    public void destroy(BaseAdnAdapter adapter) {
        engine.recordStep(71, new String[]{adnInfo.getAdnIdString(), adnInfo.getPlacementId()});
        if (activityCallback != null) {
            ActivityLifecycleDispatcher.getInstance().removeListener(activityCallback);
            activityCallback = null;
        }
        adsByAdapter.remove(adapter);
        cachedAd = null;
        videoLifeCallback = null;
        SdkVideoPlayer player = players.get(adapter);
        if (player != null) {
            player.release();
            players.remove(adapter);
        }
        progressTimers.remove(adapter);
        super.destroy(adapter);
    }

    @Override
    public void customImpression(BaseAdnAdapter adapter) {
        // 保持空实现
    }

    @Override
    public void customClick(BaseAdnAdapter adapter) {
        // 保持空实现
    }

    /**
     * Recycler supplied by the subclass, stored in each product under key 1155.
     */
    protected abstract AdRecycler<T> getAdCache();

    @Override
    protected AdnProduct buildAdProduct(T ad) {
        AdnProduct product = super.buildAdProduct(ad);
        int createType = getCreateType2(ad);

        boolean isDynamicRenderEnabled = isDynamicRenderEnabled();
        product.put(1042, isDynamicRenderEnabled ? findMatchTemplate(createType) : null);
        product.put(1043, isDynamicRenderEnabled);
        product.put(1076, retryState);
        product.put(1068, createAdDataInfo(ad));
        product.put(1155, getAdCache());
        int shakeStyle;
        // use_shaking_switch defaults to 1, so the style comes from adnInfo. Otherwise it is a
        // rule-matched config value over the product's parameters, with a default of 0.
        if (engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "use_shaking_switch", 1) == 1) {
            shakeStyle = adnInfo.getShakingSwitch();
        } else {
            shakeStyle = engine.getAdContext().getServerConfig().getIntValueOr(getSlotKey(), "noah_nativeshake_style", CacheKeyHelper.buildProductParams(product), 0);
        }
        // createSlideTouchView and createExTouchArea first ask product.getAdnSdkService() and
        // build a new click service only when that returns null.
        if (engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "get_click_service_by_rule", 1) == 1) {
            AdMatchParams adMatchParams = createClickService(ad, product);
            adMatchParams.shakeStyle = shakeStyle;
            product.put(1150, adMatchParams);
        }
        product.put(1085, createSlideTouchView(ad, product));
        // Example: jump-out enabled with style 2 stores 2 and true; with style 0 it stores 0 and
        // false; with jump-out off it stores -1 and false.
        product.put(1086, engine.getRequestInfo().enableJumpOutBySensor ? shakeStyle : -1);
        product.put(1093, engine.getRequestInfo().enableJumpOutBySensor && shakeStyle > 0 ? true : false);
        product.put(1149, engine.getAdContext().getServerConfig().getIntOrDefault(getSlotKey(), "noah_native_shake_view_ui_" + adnInfo.getAdnId(), 1));
        boolean isExTouchAreaServiceEnabled = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "noah_extareaclick_switch", 0) == 1;
        if (isExTouchAreaServiceEnabled) {
            product.put(1102, createExTouchArea(ad, product));
        }
        AdMaterial material = getMaterial(ad);
        // Subclasses that return no material leave these keys unset.
        if (material != null) {
            product.put(401, material.getAdType());
            product.put(1012, material.getLogoBitmap());
            product.put(1116, material.getAdChoicesIcon());
            product.put(100, material.getTitle());
            product.put(101, material.getDescription());
            product.put(201, material.getIconImage());
            product.put(526, material.isVideo());
            product.put(301, material.getImages());
        }
        return product;
    }

    /**
     * Returns 0 when the app disables slide click, when slither control is on, or when slide is 0.
     * For adn id 3, noah_slideblock (default 1) must be 1 to keep the value; otherwise it is
     * forced to 1. Example: adn 3 with scroll 2 and slideblock 0 gives 1.
     */
    private int getSlideScrollType(int slide, AdMatchParams clickService) {
        if (!engine.getRequestInfo().appEnableSlidClick || engine.getRequestInfo().enableIflowSlitherControl) {
            RunLog.i(TAG, "TouchAreaService not open or IflowSlitherControl is open, return null");
            return 0;
        }
        int slideScroll = 0;

        if (slide != 0) {
            Map<String, String> mapObject = CacheKeyHelper.buildMatchParams(clickService);
            slideScroll = engine.getAdContext().getServerConfig().getIntValueByFilter(engine.getSlotKey(), "sdk_open_slide_scroll", mapObject, clickService, 0);
            if (adnInfo.getAdnId() == 3) {
                slideScroll = engine.getAdContext().getServerConfig().getIntValueByFilter(engine.getSlotKey(), "noah_slideblock", mapObject, clickService, 1) == 1 ? slideScroll : 1;
            }
        }

        return slideScroll;
    }

    /**
     * The anonymous subclass supplies the config store to the rule filters. Field order matters:
     * slideScrollType is computed after slideTouch is set, and the filters there see only the
     * fields assigned above that line.
     */
    protected AdMatchParams createClickService(T ad, AdnProduct product) {
        AdMatchParams clickService = new AdMatchParams() {
            @Override
            public ConfigStore getServerConfig() {
                return engine.getAdContext().getServerConfig();
            }
        };
        clickService.adnProduct = product;
        clickService.adnId = adnInfo.getAdnId();
        clickService.slotKey = adnInfo.getSlotKey();
        clickService.createType = getCreateType2(ad);
        clickService.hcDsp = product.getHcDsp();
        clickService.adExtraInfo = getAdExtraInfo(ad);
        clickService.adSourceType = getAdSourceType(ad);
        clickService.adStyle = getAdStyle(ad);
        clickService.adCategory = getAdCategory(ad);
        clickService.countValue = engine.getAdContext().getServerConfig().getCountValue(engine.getSlotKey());
        clickService.displayPrice = getDisplayPrice(ad);
        clickService.shakeLogo = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "noah_nativeshake_logo", 1);
        clickService.slideTouch = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "sdk_open_slide_touch", 0);
        clickService.slideScrollType = getSlideScrollType(clickService.slideTouch, clickService);
        clickService.scrollStyle = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "noah_scroll_style", 1);
        clickService.lastGiftCount = engine.getRequestInfo().lastGiftCount;
        clickService.giftBox = engine.getRequestInfo().enableIFlowGiftBox;
        clickService.giftCardInterval = AdContextProvider.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "na_gift_card_interval", 2);
        clickService.displayPrice = getDisplayPrice(ad);
        return clickService;
    }

    /**
     * Returns null under the same app gate as getSlideScrollType. Otherwise, when the filtered
     * sdk_open_slide_touch is 1, a SlideTouchService is built with the application context and the
     * filtered settings. These are scroll type (same adn 3 rule), vibrate, range (default 22),
     * left/right (default 0), scroll style, UI switch and matched cache entry.
     */
    protected ISdkViewTouchService createSlideTouchView(T ad, AdnProduct product) {
        if (!engine.getRequestInfo().appEnableSlidClick || engine.getRequestInfo().enableIflowSlitherControl) {
            RunLog.i(TAG, "TouchAreaService not open or IflowSlitherControl is open, return null");
            return null;
        }
        AdMatchParams clickService = product.getAdnSdkService();
        if (clickService == null) {
            clickService = createClickService(ad, product);
        }
        Map<String, String> mapObject = CacheKeyHelper.buildMatchParams(clickService);
        if (engine.getAdContext().getServerConfig().getIntValueByFilter(engine.getSlotKey(), "sdk_open_slide_touch", mapObject, clickService, 0) == 1) {
            int slideScrollType = engine.getAdContext().getServerConfig().getIntValueByFilter(engine.getSlotKey(), "sdk_open_slide_scroll", mapObject, clickService, 0);
            if (adnInfo.getAdnId() == 3) {
                slideScrollType = engine.getAdContext().getServerConfig().getIntValueByFilter(engine.getSlotKey(), "noah_slideblock", mapObject, clickService, 1) == 1 ? slideScrollType : 1;
            }

            boolean slideVibrateEnable = engine.getAdContext().getServerConfig().getIntValueByFilter(engine.getSlotKey(), "sdk_open_slide_vibrate", mapObject, clickService, 0) == 1;
            int clickRange = engine.getAdContext().getServerConfig().getIntValueByFilter(engine.getSlotKey(), "sdk_open_slide_range", mapObject, clickService, 22);
            int slideClickLR = engine.getAdContext().getServerConfig().getIntValueByFilter(engine.getSlotKey(), "sdk_open_slide_lr", mapObject, clickService, 0);
            int scrollStyle = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "noah_scroll_style", 1);
            int slideScrollUISwitch = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "noah_scroll_ui_switch", 1);
            CacheEntry cacheEntry = AdCacheManager.getInstance().getCachedAd(engine.getSlotKey(), mapObject, clickService);

            return new SlideTouchService(AdSdkBase.getApplicationContext(), slideScrollType, slideVibrateEnable, clickRange, slideClickLR, cacheEntry, scrollStyle, slideScrollUISwitch);
        }
        return null;
    }

    protected ISdkExTouchAreaService createExTouchArea(T ad, AdnProduct product) {
        // Reuses the product's click service when present, otherwise builds one with the same
        // inputs as buildAdProduct.
        AdMatchParams clickService = product.getAdnSdkService();
        if (clickService == null) {
            clickService = createClickService(ad, product);
        }
        return new ExTouchAreaService(clickService);
    }

    protected SuggestShowConfig createAdDataInfo(T ad) {
        // Pairs the ad's display price with the adn's slot key.
        return new SuggestShowConfig(getDisplayPrice(ad), adnInfo.getSlotKey());
    }

    protected boolean isDynamicRenderEnabled() {
        // The same slot check findMatchTemplate uses before querying the render service.
        return getAdContext().getServerConfig().isCheckEnabled(engine.getSlotKey());
    }

    /**
     * Stops the adapter's progress timer, posts onVideoStart to the adapter's callback, reports
     * code 1 and bumps the slot's play count. Adapters that are not NativeAdnAdapter get the
     * report but no callback.
     */
    protected void notifyVideoStart(final BaseAdnAdapter adapter) {
        PlayerTimer.ProgressTimer progressTimer = progressTimers.get(adapter);
        if (progressTimer != null) {
            progressTimer.stop();
        }
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof NativeAdnAdapter && ((NativeAdnAdapter) adapter).getVideoLifeCallback() != null) {
                    ((NativeAdnAdapter) adapter).getVideoLifeCallback().onVideoStart();
                }
            }
        });
        reportVideoEvent(adapter, 1, null);
        VideoAutoPlayHelper.increaseVideoPlayCount(adapter.getAdnInfo().getSlotKey());
    }

    /**
     * Posts onVideoPause to the adapter's callback and reports code 8.
     */
    protected void notifyVideoPause(final BaseAdnAdapter adapter) {
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof NativeAdnAdapter && ((NativeAdnAdapter) adapter).getVideoLifeCallback() != null) {
                    ((NativeAdnAdapter) adapter).getVideoLifeCallback().onVideoPause();
                }
            }
        });
        reportVideoEvent(adapter, 8, null);
    }

    /**
     * The ratio is position over duration. Example: 3000 of 12000 gives 0.25. A duration of zero
     * or less reports 0 instead of an infinite or NaN ratio.
     */
    protected void notifyProgress(final BaseAdnAdapter adapter, final long currentPosition, final long duration) {
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof NativeAdnAdapter && ((NativeAdnAdapter) adapter).getVideoLifeCallback() != null) {
                    ((NativeAdnAdapter) adapter).getVideoLifeCallback().onProgress(currentPosition, duration);
                }
            }
        });
        reportVideoEvent(adapter, 2, duration > 0 ? (float) currentPosition * 1f / duration : 0f);
    }

    /**
     * Posts onVideoResume to the adapter's callback and reports code 9.
     */
    protected void notifyVideoResume(final BaseAdnAdapter adapter) {
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof NativeAdnAdapter && ((NativeAdnAdapter) adapter).getVideoLifeCallback() != null) {
                    ((NativeAdnAdapter) adapter).getVideoLifeCallback().onVideoResume();
                }
            }
        });
        reportVideoEvent(adapter, 9, null);
    }

    /**
     * Stops the progress timer before the end callback is posted and code 4 is reported.
     */
    protected void notifyVideoEnd(final BaseAdnAdapter adapter) {
        PlayerTimer.ProgressTimer progressTimer = progressTimers.get(adapter);
        if (progressTimer != null) {
            progressTimer.stop();
        }
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof NativeAdnAdapter && ((NativeAdnAdapter) adapter).getVideoLifeCallback() != null) {
                    ((NativeAdnAdapter) adapter).getVideoLifeCallback().onVideoEnd();
                }
            }
        });
        reportVideoEvent(adapter, 4, null);
    }

    /**
     * Reports code 45 only; no app callback is invoked.
     */
    protected void onVideoStop(BaseAdnAdapter adapter) {
        reportVideoEvent(adapter, 45, null);
    }

    /**
     * Posts onVideoError and reports code 4. It returns false, which NativeVideoListener ignores
     * and returns false on its own.
     */
    protected boolean notifyVideoError(final BaseAdnAdapter adapter, int what, int extra) {
        ThreadUtil.post(2, new Runnable() {
            @Override
            public void run() {
                if (adapter instanceof NativeAdnAdapter && ((NativeAdnAdapter) adapter).getVideoLifeCallback() != null) {
                    ((NativeAdnAdapter) adapter).getVideoLifeCallback().onVideoError();
                }
            }
        });
        reportVideoEvent(adapter, 4, null);
        return false;
    }

    /**
     * Inner, not static, so it reaches the enclosing instance's progressTimers and notify methods;
     * each instance is bound to one adapter and one player.
     */
    public class NativeVideoListener implements VideoPlayer.PlayerListener {

        private NativeAdnAdapter adapter;
        private SdkVideoPlayer player;

        public NativeVideoListener(NativeAdnAdapter adapter, SdkVideoPlayer player) {
            this.adapter = adapter;
            this.player = player;
        }

        @Override
        public void onPrepared() {

        }

        @Override
        public void onPlay() {
            PlayerTimer.ProgressTimer progressTimer = progressTimers.get(adapter);
            if (progressTimer != null) {
                progressTimer.stop();
            }
            notifyVideoStart(adapter);
        }

        @Override
        public void onPause() {
            notifyVideoPause(adapter);
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onProgressUpdate() {
            // Position and duration are read from the player when the event fires and passed on as
            // captured values.
            notifyProgress(adapter, player.getCurrentPosition(), player.getDuration());
        }

        @Override
        public void onCompletion() {
            PlayerTimer.ProgressTimer progressTimer = progressTimers.get(adapter);
            if (progressTimer != null) {
                progressTimer.stop();
            }
            notifyVideoEnd(adapter);
        }

        @Override
        public void onSeekComplete() {

        }

        @Override
        public boolean onError(int what, int extra) {
            notifyVideoError(adapter, what, extra);
            return false;
        }

        @Override
        public boolean onInfo(int what, int extra) {
            return false;
        }

        @Override
        public void onBufferingUpdate(int percent) {

        }
    }

    @Override
    public boolean calculateFriendlyObstructions(BaseAdnAdapter adnAdapter, View container) {
        return true;
    }

    /**
     * Default of null makes buildAdProduct skip every material key; subclasses return an
     * AdMaterial to fill them.
     */
    protected AdMaterial getMaterial(T ad) {
        return null;
    }

    /**
     * Material view of one ad for buildAdProduct. Logo bitmap and AdChoices icon default to null,
     * and the other getters must be implemented.
     */
    protected abstract class AdMaterial {

        public abstract int getAdType();

        public Bitmap getLogoBitmap() {
            return null;
        }

        public Drawable getAdChoicesIcon() {
            return null;
        }

        public abstract String getTitle();

        public abstract String getDescription();

        public abstract Image getIconImage();

        public abstract List<Image> getImages();

        public abstract boolean isVideo();

    }

    /**
     * Static, so it cannot be overridden, while enableRegisterViewPost reads the same request flag
     * but can be.
     */
    public static boolean enableGetViewPost(BaseAdnAdapter adnAdapter) {
        return adnAdapter.getEngine().getRequestInfo().enableBindViewPost;
    }

    public boolean enableRegisterViewPost(BaseAdnAdapter adnAdapter) {
        return adnAdapter.getEngine().getRequestInfo().enableBindViewPost;
    }

    public static int getViewPostDelay(BaseAdnAdapter adnAdapter) {
        // Global key with no slot; defaults to 1 and is passed to ThreadUtil.postDelayed as the
        // delay.
        return adnAdapter.getEngine().getAdContext().getServerConfig().getIntWithDefault("noah_bind_view_post_delay", 1);
    }

    @Override
    public void registerViewForInteraction(BaseAdnAdapter adapter, ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, List<View> accessViews) {
        // 保持空实现
    }

    @Override
    public void unregister(BaseAdnAdapter adapter) {
        // 保持空实现
    }

    @Override
    protected void onAdStart(BaseAdnAdapter adnAdapter) {
        super.onAdStart(adnAdapter);
        if (shakeView != null) {
            final int shakeLogoStart = engine.getAdContext().getServerConfig().getIntOrDefault(getSlotKey(), "noah_nativeshake_logostart", 0);
            final int shakeViewStart = engine.getAdContext().getServerConfig().getIntOrDefault(getSlotKey(), "noah_nativeshake_start", 0);
            shakeView.start(needShowShakeLogo(adnAdapter), shakeLogoStart, shakeViewStart);
        }
    }

    @Override
    protected void onAdClicked(BaseAdnAdapter adapter) {
        super.onAdClicked(adapter);

        if (adapter != null) {
            resetSlideState(adapter, adContainer);
        }
    }

    /**
     * Marks the slide service as clicked and hides its slide view. The tagged background is hidden
     * even when the ad has no touch service.
     */
    private void resetSlideState(BaseAdnAdapter adnAdapter, ViewGroup container) {
        ISdkViewTouchService viewTouchService = adnAdapter.getAdObject().getViewTouchService();
        if (viewTouchService != null) {
            viewTouchService.setAlreadyClicked(true);
            viewTouchService.hideSlideViewIfNeed();
        }
        hideSlideBackground(container);
    }

    /**
     * Looks up the view tagged "noah_hc_slide_bg" under the container and hides it; null
     * containers or missing views are skipped.
     */
    private static void hideSlideBackground(ViewGroup container) {
        if (container != null) {
            View slideBg = container.findViewWithTag("noah_hc_slide_bg");
            if (slideBg != null) {
                slideBg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void recordAdStats(final BaseAdnAdapter adnAdapter) {
        ThreadUtil.post(3, new Runnable() {
            @Override
            public void run() {
                if (adnAdapter != null) {
                    recordShakeStat(adnAdapter);
                    recordSlideClickStat(adnAdapter);
                    recordLogoStat(adnAdapter);
                }
            }
        });
    }

    /**
     * A strategy shakeUiSwitch of 0 or more decides: 1 shows and anything else hides. Example: -1
     * falls back to noah_nativeshake_logo, whose default 1 shows the logo.
     */
    public boolean needShowShakeLogo(BaseAdnAdapter adapter) {
        boolean shakeLogoSwitch = engine.getAdContext().getServerConfig().getIntOrDefault(engine.getSlotKey(), "noah_nativeshake_logo", 1) == 1;
        ClickServiceResult result = adapter.getAdObject().getAdStrategy();
        if (result != null && result.shakeUiSwitch >= 0) {
            return result.shakeUiSwitch == 1;
        }
        return shakeLogoSwitch;
    }

    /**
     * Resets the slot's primary counter to 1 when the ad has an extend height. Otherwise it
     * increments it. Example: 4 becomes 5.
     */
    private void recordLogoStat(BaseAdnAdapter adapter) {
        if (adapter.getAdObject().getExtendHeight() > 0) {
            CounterStore.getInstance().setPrimaryCount(engine.getSlotKey(), 1);
        } else {
            int count = CounterStore.getInstance().getPrimaryCount(engine.getSlotKey());
            CounterStore.getInstance().setPrimaryCount(engine.getSlotKey(), count + 1);
        }
    }

    /**
     * Resets the slide counter to 1 when SDK slide touch is open for the ad; otherwise increments
     * it by one.
     */
    private void recordSlideClickStat(BaseAdnAdapter adnAdapter) {
        boolean sdkSlideTouch = adnAdapter.getAdObject().openSdkSlideTouch();
        if (sdkSlideTouch) {
            CounterStore.getInstance().setSlideCount(engine.getSlotKey(), 1);
        } else {
            int count = CounterStore.getInstance().getSlideCount(engine.getSlotKey());
            CounterStore.getInstance().setSlideCount(engine.getSlotKey(), count + 1);
        }
    }

    /**
     * Resets the shake counter to 1 when win status is positive, the same test getShakeView uses;
     * otherwise increments it by one.
     */
    private void recordShakeStat(BaseAdnAdapter adnAdapter) {
        boolean needShake = adnAdapter.getAdObject().getWinStatus() > 0;
        if (needShake) {
            CounterStore.getInstance().setShakeCount(engine.getSlotKey(), 1);
        } else {
            int count = CounterStore.getInstance().getShakeCount(engine.getSlotKey());
            CounterStore.getInstance().setShakeCount(engine.getSlotKey(), count + 1);
        }
    }

    @Override
    public void deleteLocal(BaseAdnAdapter adnAdapter) {

    }

    @Override
    public void notifyNativeAd(BaseAdnAdapter adnAdapter, JSONObject jsonObject) {
        //保持空实现
    }

    @Override
    public View getWinNoticeWarningView(NativeAdnAdapter nativeAdnAdapter) {
        return null;
    }

    @Override
    public ViewGroup getAdContainer(BaseAdnAdapter adnAdapter, boolean b) {
        return null;
    }

    @Override
    public void destroyAdIconView(BaseAdnAdapter adnAdapter, View view) {

    }

    /**
     * Holds both the adn and its host activity through weak references. It only forwards resume
     * and destroy events for that same activity instance, and it does nothing once either referent
     * has been collected.
     */
    private static class ActivityLifecycleHolder extends ActivityLifecycleDispatcher.LifecycleListener {
        private WeakReference<NativeAdnBase> nativeAdnRef;
        private WeakReference<Activity> activityRef;

        private ActivityLifecycleHolder(NativeAdnBase nativeAdn, Activity activity) {
            this.nativeAdnRef = new WeakReference<NativeAdnBase>(nativeAdn);
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activityRef != null) {
                Activity activityTemp = activityRef.get();
                // Identity comparison, so events from any other activity, even of the same class,
                // are ignored.
                if (activityTemp != null && activityTemp == activity) {
                    if (nativeAdnRef != null) {
                        NativeAdnBase nativeAdnTemp = nativeAdnRef.get();
                        if (nativeAdnTemp != null) {
                            nativeAdnTemp.onResume();
                        }
                    }
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activityRef != null) {
                Activity activityTemp = activityRef.get();
                // Only the activity captured at construction triggers onHostDestroyed; the holder
                // itself stays registered until destroy removes it.
                if (activityTemp != null && activityTemp == activity) {
                    if (nativeAdnRef != null) {
                        NativeAdnBase nativeAdnTemp = nativeAdnRef.get();
                        if (nativeAdnTemp != null) {
                            nativeAdnTemp.onHostDestroyed();
                        }
                    }
                }
            }
        }
    }

}
