/*
 * Renders an ad from a remotely loaded dynamic template, with optional video playback. render()
 * turns TemplateData into a key/value map. On the first call it fetches the template through
 * TemplateLoader and loads it with DynamicSdk into a RelativeLayout root; on later calls it only
 * pushes the new map into the existing template. A DynamicEngineWrapper supplies the VideoPlayer,
 * whose PlayerListener callbacks drive a spinner, a self-rescheduling progress Runnable on a
 * main-looper Handler, and the video notifications. A zero-sized VisibilityMonitorView in the root
 * turns on-screen changes into show and visibility events, and template clicks flow back through
 * actionListener into the inherited handle* methods.
 */
package com.ixtavio.mobad.template.dynamic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtavio.cmn.an.log.LogTool;
import com.ixtavio.cmn.an.ui.screen.ScreenUtils;
import com.ixtavio.mob.template.dynamic.engine.log.EngineLog;
import com.ixtavio.mob.template.dynamic.engine.log.EngineLogger;
import com.ixtavio.mob.template.dynamic.engine.player.PlayerListener;
import com.ixtavio.mob.template.dynamic.engine.player.VideoPlayer;
import com.ixtavio.mob.template.dynamic.sdk.DynamicSdk;
import com.ixtavio.mob.template.dynamic.sdk.DynamicTemplate;
import com.ixtavio.mob.template.dynamic.sdk.callback.ActionListener;
import com.ixtavio.mob.template.dynamic.sdk.callback.LoadCallback;
import com.ixtavio.mob.template.dynamic.sdk.material.Material;
import com.ixtavio.mob.template.dynamic.sdk.material.MaterialList;
import com.ixtavio.mobad.core.IAdData;
import com.ixtavio.mobad.core.config.SplashConfig;
import com.ixtavio.mobad.core.thread.TaskRunner;
import com.ixtavio.mobad.core.view.VisibilityMonitorView;
import com.ixtavio.mobad.template.TemplateLoader;
import com.ixtavio.mobad.template.base.BaseTemplate;
import com.ixtavio.mobad.template.cmn.NetworkUtils;
import com.ixtavio.mobad.template.data.CardData;
import com.ixtavio.mobad.template.data.FloatLayerData;
import com.ixtavio.mobad.template.data.ImageData;
import com.ixtavio.mobad.template.data.MaterialData;
import com.ixtavio.mobad.template.data.ShowData;
import com.ixtavio.mobad.template.data.TemplateData;
import com.ixtavio.mobad.template.data.VideoData;
import com.ixtavio.mobad.template.error.ErrorCodeMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DynamicEngineTemplate extends BaseTemplate {

    private static final String TAG = "DynamicEngineTemplate";

    private Context context;
    private RelativeLayout rootLayout;
    private TemplateLoader templateLoader;
    /**
     * Map pushed to the template by DynamicSdk.load or update; it is rebuilt from scratch on every
     * render() call.
     */
    Map<String, Object> renderData ;
    private DynamicTemplate dynamicView;
    /**
     * Created lazily in onPrepared on the main looper; onStart and onComplete post to it without a
     * null check, so they rely on onPrepared having run first.
     */
    private Handler handler;
    private DynamicEngineWrapper engineWrapper;
    /**
     * Set once playback reaches the end; after that resume() and pause() stop driving the player
     * and return false.
     */
    private boolean hasComplete;
    private VideoPlayer playerController;
    VisibilityMonitorView visibilityView;
    /**
     * Delay in milliseconds between two progress reports from progressRunnable.
     */
    int refreshInterval = 1000;
    private View progressBar;
    /**
     * Copied from the loaded view's layout params on load success; both stay 0 until then.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;


    /**
     * Bridges template events to the inherited click handlers, passing the view and its location
     * unchanged; onAction and onSoundClick also show a short Toast with the received value.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void onAdClick(View view, int[] location) {
            handleAdClick(view, location);
        }

        @Override
        public void onButtonClick(View view, int[] location) {
            handleButtonClick(view, location);
        }

        @Override
        public void onCloseClick(View view, int[] location) {
            handleCloseClick(view, location);
        }

        @Override
        public void onSkipClick(View view, int[] location) {
            handleSkipClick(view, location);
        }

        @Override
        public void onFeedbackClick(View view, int[] location) {
            handleFeedbackClick(view, location);
        }

        @Override
        public void onIconClick(View view, int[] location) {
            handleIconClick(view, location);
        }

        @Override
        public void onTitleClick(View view, int[] location) {
            handleTitleClick(view, location);
        }

        @Override
        public void onDescClick(View view, int[] location) {
            handleDescClick(view, location);
        }

        @Override
        public void onImageClick(View view, int[] location) {
            handleImageClick(view, location);
        }

        @Override
        public void onVideoClick(View view, int[] location) {
            handleVideoClick(view, location);
        }

        @Override
        public void onFloatLayerClick(View view, int[] location) {
            handleFloatLayerClick(view, location);
        }

        @Override
        public void onVipClick(View view, int[] location) {
            handleVipClick(view, location);
        }

        @Override
        public void onAction(String actionName) {
            Toast.makeText(context, "actionName" + actionName, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSoundClick(View view, int[] location, boolean isMute) {
            DynamicEngineTemplate.this.handleSoundClick(view, location, isMute);
            Toast.makeText(context, "onSoundClick + isMute " + isMute, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Translates player events into spinner visibility, progress polling and video notifications;
     * most callbacks return early once the template reports itself destroyed.
     */
    private PlayerListener engineListener = new PlayerListener() {
        @Override
        public void onPrepared() {
            if (isDestroyed()) {
                return;
            }
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            // hasVideo is set by buildRenderData, so only renders with a video URL show the
            // spinner and attach the visibility monitor here; the monitor is added through
            // runOnMainThread because it changes the view hierarchy.
            if (hasVideo) {
                showProgressBar();
                runOnMainThread(new Callable() {
                    @Override
                    public Object call() throws Exception {
                        addVisibilityView();
                        return true;
                    }
                });
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (isDestroyed()) {
                return;
            }
            notifyError(ErrorCodeMapper.fromEngineCode(code), msg);
        }

        @Override
        public void onStart() {
            // Removing before posting keeps a single progress chain alive even if onStart fires
            // more than once; the first report is forced to position 0.
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
            progressBar.setVisibility(View.GONE);
            notifyVideoProgress(0, playerController.getDuration());
        }

        @Override
        public void onComplete() {
            // The flag is set before the progress chain stops, so a later resume() or pause() sees
            // the video as finished.
            hasComplete = true;
            handler.removeCallbacks(progressRunnable);
            notifyVideoComplete();

        }

        @Override
        public void onResume() {
            if (isDestroyed()) {
                return;
            }
            if (playerController != null) {
                handler.post(progressRunnable);
                notifyVideoResume(playerController.getCurrentPosition(), playerController.getDuration());
            }
        }

        @Override
        public void onPause() {
            if (isDestroyed()) {
                return;
            }
            if (playerController != null && handler !=null) {
                handler.removeCallbacks(progressRunnable);
                notifyVideoPause(playerController.getCurrentPosition(), playerController.getDuration());
            }
        }

        @Override
        public void onBufferingStart() {
            if (isDestroyed()) {
                return;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onBufferingEnd() {
            if (isDestroyed()) {
                return;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onStop() {

        }
    };

    // Reports the playback progress periodically while the video plays.
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed()) {
                return;
            }
            if (playerController != null) {
                long currentPosition = playerController.getCurrentPosition();
                long duration = playerController.getDuration();
                notifyVideoProgress(currentPosition, duration);
                // The Runnable re-posts itself, so it keeps reporting every refreshInterval ms
                // until onPause, onComplete or destruction removes or stops it; with the default
                // of 1000, a 15 s video gives about 15 reports.
                handler.postDelayed(this, refreshInterval);
            }
        }
    };
    private ShowData showData;
    private CardData cardInfo;


    /**
     * Registers this template and installs its engine wrapper on the DynamicSdk singleton; the
     * player is taken from that wrapper, so playerController belongs to the engine created here.
     */
    public DynamicEngineTemplate(Context context, int creativeType, IAdData iAdData, SplashConfig opoSplashConfig, TemplateLoader templateLoader) {
        super(creativeType);
        // Routes engine logging into LogTool; the debug variants that carry a Throwable are logged
        // at warn level.
        EngineLog.setLogger(new EngineLogger() {
            @Override
            public void debug(String tag, String msg) {
                LogTool.debug(tag, msg);
            }

            @Override
            public void debug(String tag, String msg, Throwable tr) {
                LogTool.warn(tag, msg, tr);
            }

            @Override
            public void debug(String tag, Throwable tr) {
                LogTool.warn(tag, "", tr);
            }

            @Override
            public void verbose(String tag, String msg) {
                LogTool.verbose(tag, msg);
            }

            @Override
            public void info(String tag, String msg) {
                LogTool.info(tag, msg);
            }

            @Override
            public void warn(String tag, String msg) {
                LogTool.warn(tag, msg);
            }

        });
        this.context = context;
        TemplateRegistry.getInstance().register(context, iAdData, this);
        rootLayout =  new RelativeLayout(context);
        this.templateLoader = templateLoader;
        this.engineWrapper = new DynamicEngineWrapper(context, engineListener, opoSplashConfig);
        DynamicSdk.getInstance().setEngine(engineWrapper);
        this.playerController = engineWrapper.getPlayer();
    }


    /**
     * Yields an empty MaterialList when the image is null or has no URL, so a key always gets a
     * list even without an image.
     */
    private MaterialList toMaterial(ImageData image) {
        List<Material> materials = new ArrayList<>();
        if (image != null && !TextUtils.isEmpty(image.url)) {
            Material material = new Material(image.url, image.md5);
            materials.add(material);
        }
        MaterialList materialList = new MaterialList(materials);
        return materialList;
    }

    private MaterialList toMaterialFromUrl(String url) {
        List<Material> materials = new ArrayList<>();
        // Local resources have no checksum, so the md5 is left empty.
        Material material = new Material(url, "");
        materials.add(material);
        MaterialList materialList = new MaterialList(materials);
        return materialList;
    }

    /**
     * Expects a non-null list; unlike toMaterial it keeps every entry without checking for an
     * empty URL.
     */
    private MaterialList toMaterialList(List<ImageData> images) {
        List<Material> materials = new ArrayList<>();
        for (ImageData image : images) {
            Material material = new Material(image.url, image.md5);
            materials.add(material);
        }
        MaterialList materialList = new MaterialList(materials);
        return materialList;
    }

    /**
     * showData is still null on the first render() because render assigns it only after this call.
     * So the first call fetches the template and loads it, and any later call just updates the
     * existing view. A failed template fetch reports onRenderFail to the listener, if one is set.
     */
    private void setRenderData(TemplateData renderInfo, String url) {
        renderData = buildRenderData(renderInfo);
        if(showData == null){
            LogTool.debug(TAG, "setRenderData:"+url);
            templateLoader.load(url, new TemplateLoader.Callback() {
                @Override
                public void onResult(final boolean success, final String url) {
                    if(success){
                        // Material loading is handed to TaskRunner rather than run inside the
                        // loader callback.
                        TaskRunner.run(new Runnable() {
                            @Override
                            public void run() {
                                loadMaterial(url);
                            }
                        });
                    }else {
                        if(DynamicEngineTemplate.this.listener != null){
                            DynamicEngineTemplate.this.listener.onRenderFail(4);
                        }
                    }
                }
            });
        }else {
            updateRenderData();
        }
    }

    /**
     * Only keys whose source data is present are filled, so the template must cope with missing
     * image, video and float-layer keys. Side effects: a video sets hasVideo and configures the
     * player.
     */
    private Map<String, Object> buildRenderData(TemplateData renderInfo) {
        Map<String, Object> data = new HashMap<>();
        MaterialData ad = renderInfo.getMaterialData();
        if(ad != null){
            data.put("KEY_AD_TITLE", ad.title);
            data.put("KEY_AD_DESC", ad.desc);
            if (ad.images != null && ad.images.size() > 0) {
                data.put("KEY_AD_IMAGE", toMaterial(ad.images.get(0)));
                data.put("KEY_AD_IMAGE_LIST", toMaterialList(ad.images));
            }
            data.put("KEY_AD_ICON", toMaterial(ad.icon));

            data.put("KEY_AD_BUTTON_TEXT", ad.buttonText);
            // The app name reuses the ad title.
            data.put("KEY_APP_NAME", ad.title);
            if(ad.hostIconResId != 0){
                data.put("KEY_HOST_ICON", toMaterialFromUrl("res://"+ad.hostIconResId));
            }
            data.put("KEY_HOST_NAME", ad.hostName);
            data.put("KEY_HOST_GREETINGS", ad.hostGreetings);

            data.put("KEY_FEEDBACK_VISIBLE", ad.feedbackVisible);
            data.put("KEY_AD_LOGO_TEXT", ad.logoText);
            data.put("KEY_AD_LOGO", toMaterial(ad.logo));
            data.put("KEY_AD_LOGO_VISIBLE", ad.logoVisible);

            // The app-info block is shown only when both developer and version name are non-empty;
            // otherwise just the visibility flag false is written.
            if (ad.appInfo != null && !TextUtils.isEmpty(ad.appInfo.developer) && !TextUtils.isEmpty(ad.appInfo.versionName)) {
                data.put("KEY_SIXELEMENTE_VISIBLE", true);
                data.put("KEY_APP_VERSION_NAME", ad.appInfo.versionName);
                data.put("KEY_APP_DEVELOPER", ad.appInfo.developer);
            } else {
                data.put("KEY_SIXELEMENTE_VISIBLE", false);
            }

            // Download info needs both a count and a size; if either is empty, only the false flag
            // is written and the size and count keys are absent.
            if (TextUtils.isEmpty(ad.downloadCount) || TextUtils.isEmpty(ad.appSize)) {
                data.put("KEY_DOWNINFO_VISIBLE", false);
            } else {
                data.put("KEY_DOWNINFO_VISIBLE", true);
                data.put("KEY_APP_SIZE", ad.appSize);
                data.put("KEY_APP_DOWNLOAD_COUNT", ad.downloadCount);
            }


            data.put("KEY_SKIP_VISIBLE", true);
            String vipInfo = "";
            // vipType 1 and 2 each pick their own label and show the VIP element; any other value
            // hides it with an empty label.
            if (ad.vipType == 1) {
                vipInfo = "跳过广告";
                data.put("KEY_VIP_VISIBLE", true);
            } else if (ad.vipType == 2){
                vipInfo = "VIP免广告";
                data.put("KEY_VIP_VISIBLE", true);
            } else {
                data.put("KEY_VIP_VISIBLE", false);
            }
            data.put("KEY_VIP_INFO", vipInfo);
            data.put("KEY_NETWORK_STATUS", NetworkUtils.getNetworkStatus(context));

            data.put("KEY_MUTE_VISIBLE", ad.muteVisible);
            data.put("KEY_REWARD_TIPS", ad.rewardTips);
            data.put("KEY_CLOSE_DELAY_TIME", ad.closeDelayTime);
            data.put("KEY_CLOSE_VISIBLE",true);

            if (ad.floatLayerImages != null && ad.floatLayerImages.size() > 0) {
                data.put("KEY_FLOAT_LAYER_IMAGE_LIST", toMaterialList(ad.floatLayerImages));
            }
        }

        VideoData videoInfo = renderInfo.getVideoData();
        if(videoInfo != null && videoInfo.video != null){
            data.put("KEY_AD_VIDEO", videoInfo.video.url);
            // Both time keys carry the same showTime value.
            data.put("KEY_SHOW_SKIP_TIME", videoInfo.showTime);
            data.put("KEY_SHOW_TIME", videoInfo.showTime);

            hasVideo = true;
            // The data source is set only on the first render, so later updates keep the current
            // video; volume is applied on every render.
            if(showData == null){
                playerController.setDataSource(videoInfo.video.url, false);
            }
            // soundMode 1 plays at full volume (1.0); any other value mutes (0.0).
            playerController.setVolume(videoInfo.soundMode == 1 ? 1.0F : 0.0F);
        }

        CardData card = renderInfo.getCardData();
        if(card != null){
            // A null card leaves the previously stored card in place.
            cardInfo = card;
        }

        FloatLayerData floatInfo = renderInfo.getFloatLayerData();
        if(floatInfo != null ){
            data.put("KEY_FLOAT_ICON", toMaterial(floatInfo.icon));
            data.put("KEY_FLOAT_TITLE", floatInfo.title);
            data.put("KEY_FLOAT_DESC", floatInfo.desc);
            data.put("KEY_FLOAT_BTN_TITLE", floatInfo.buttonTitle);
        }
        return data;
    }

    private void loadMaterial(String url) {
        LogTool.debug(TAG, "loadDynamicMaterial:"+url);
        // On success the root is cleared and refilled with the template view, the click bridge is
        // attached and render success is reported. Clearing also detaches the spinner and monitor,
        // which is why they are re-added below.
        DynamicSdk.getInstance().load(context, url, 0, renderData, false,new LoadCallback() {
            @Override
            public void onSuccess(DynamicTemplate result) {
                rootLayout.removeAllViews();
                dynamicView = result;
                View view = result.getView();
                viewWidth = view.getLayoutParams().width;
                viewHeight = view.getLayoutParams().height;
                rootLayout.addView(view);
                dynamicView.setActionListener(actionListener);
                notifyRenderSuccess();
                // Without video the monitor is attached right away. With video, the spinner and
                // monitor are re-attached only if onPrepared already created them; otherwise
                // onPrepared attaches them later.
                if(!hasVideo){
                    addVisibilityView();
                } else {
                    if (progressBar != null) {
                        rootLayout.addView(progressBar);
                    }
                    if (visibilityView != null) {
                        addVisibilityView();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // A load failure is reported as an error and also shown in a Toast.
                DynamicEngineTemplate.this.notifyError(code, msg);
                Toast.makeText(context," ----onFail----"+msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Does nothing until a template has loaded; a successful update replaces dynamicView with the
     * returned instance.
     */
    private void updateRenderData() {
        if(dynamicView == null){
            return;
        }
        DynamicSdk.getInstance().update(dynamicView,renderData, new LoadCallback() {
            @Override
            public void onSuccess(DynamicTemplate result) {
                dynamicView = result;
            }

            @Override
            public void onFail(int code, String msg) {
                DynamicEngineTemplate.this.notifyError(code, msg);
            }


        });
    }

    // Tracks the template's visibility through a zero-sized child view.
    private void addVisibilityView() {
        // The monitor and its listener are created once and reused across reloads.
        if (visibilityView == null) {
            visibilityView = new VisibilityMonitorView(context);
            visibilityView.setListener(new VisibilityMonitorView.Listener() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    LogTool.debug(TAG, "visible change:" + visible);
                    // Every change to visible reports a show again and calls onViewVisible, so
                    // repeated visibility yields repeated calls.
                    if (visible) {
                        notifyShow();
                        onViewVisible();
                    } else {
                        onViewInvisible();
                    }
                }
            });
        }

        // The index check keeps the monitor from being added twice, while still allowing it back
        // after removeAllViews.
        if (rootLayout.indexOfChild(visibilityView) < 0) {
            rootLayout.addView(visibilityView, new ViewGroup.LayoutParams(0, 0));
        }
    }

    @Override
    public void render(TemplateData renderInfo) {
        ShowData adShowData = renderInfo.getShowData();
        // A render without ShowData fails immediately and builds no data.
        if (adShowData == null) {
            LogTool.debug(TAG, "adShowData is null");
            notifyRenderFail(1);
            return;
        }
        LogTool.debug(TAG, "render");
        setRenderData(renderInfo, adShowData.templateUrl);
        // The assignment must follow setRenderData; moving it earlier would make the first render
        // take the update path with no template loaded.
        this.showData = adShowData;

    }

    /**
     * The spinner is created and added once, 20x29 dp and centered; later calls do nothing even if
     * it was detached by a reload.
     */
    private void showProgressBar() {
        if (progressBar == null) {
            progressBar = new ProgressBar(context);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ScreenUtils.dipToPx(context, 20f), ScreenUtils.dipToPx(context, 29f));
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setVisibility(View.VISIBLE);
            rootLayout.addView(progressBar, param);
        }
    }

    private boolean isDestroyed() {
        // Every callback in this class uses this check to stop reacting after teardown.
        return getState() == 8;
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public boolean resume() {
        // The template is resumed even when there is no video; false is returned only when a
        // finished video is not restarted.
        DynamicSdk.getInstance().resume(dynamicView);
        if (playerController != null && hasVideo) {
            if (hasComplete) {
                LogTool.debug(TAG, "do nothing for has complete");
                return false;
            }
            playerController.start();
        }
        return true;
    }

    @Override
    public boolean pause() {
        // Mirrors resume(): the template is paused first, and a finished video leaves the player
        // untouched and returns false.
        DynamicSdk.getInstance().pause(dynamicView);
        if (playerController != null && hasVideo) {
            if (hasComplete) {
                LogTool.debug(TAG, "do nothing for has complete");
                return false;
            }
            playerController.pause();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        LogTool.debug(TAG, "destroy");
        // The player is paused before release. Then the views are cleared and the template is
        // handed to DynamicSdk for destruction, even if it never loaded.
        if (playerController != null) {
            playerController.pause();
            playerController.release();
        }
        rootLayout.removeAllViews();
        DynamicSdk.getInstance().destroy(dynamicView);
    }


}
