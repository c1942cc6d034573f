/*
 * Hosts the Cocos2d-x game surface and lays a native layout with feed-ad, banner and splash
 * containers over it, with the GL surface made transparent. Static bridge methods let the script
 * show, hide or remove those ads; each one re-posts itself to the UI thread when called from
 * another thread. At startup, whenever initSdk runs, two racing OAID paths (a config callback and
 * a 1500 ms fallback runnable) bring up ads, the X5 web core, crash reporting and the
 * customer-service SDK, replay cached tracker events and fetch remote config, which switches on
 * more SDKs. Lifecycle, back-key, notification and broadcast events go to SDKWrapper, to trackers,
 * and to the script through evalString on the GL thread. Views are held in static fields, so
 * creatrView must run before any ad method.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.shuzilm.core.Main;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.appbox.baseutils.CacheManager;
import com.appbox.baseutils.GlobalConfig;
import com.appbox.baseutils.LogUtils;
import com.appbox.baseutils.PrefsUtil;
import com.appbox.baseutils.UserProfile;
import com.cshyl.suqkl.R;
import com.g.is.ChannelUtils;
import com.g.is.DeviceInfo;
import com.gyf.immersionbar.ImmersionBar;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.qq.e.ads.dfa.GDTAppDialogClickListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.ad.AdManager;
import org.cocos2dx.javascript.ad.WeakHandler;
import org.cocos2dx.javascript.box.ThreadPriorityFactory;
import org.cocos2dx.javascript.box.appconfig.AppConfigManager;
import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;
import org.cocos2dx.javascript.box.boxtracker.ReportUtils;
import org.cocos2dx.javascript.box.utils.APKUpdateUtils;
import org.cocos2dx.javascript.box.utils.ConfigHelper;
import org.cocos2dx.javascript.box.utils.MSGUtils;
import org.cocos2dx.javascript.box.utils.OAIDUtils;
import org.cocos2dx.javascript.box.utils.RetrofitUtils;
import org.cocos2dx.javascript.box.utils.SensorBdEventUtil;
import org.cocos2dx.javascript.box.utils.TTSafeSDKUtils;
import org.cocos2dx.javascript.box.utils.Utils;
import org.cocos2dx.javascript.box.utils.YSDKUtils;
import org.cocos2dx.javascript.box.utils.ZFBAuthHelper;
import org.cocos2dx.javascript.box.utils.permission.PhonePermissionUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Implements WeakHandler.IHandler so that messages sent through mAdHandler reach handleMsg. Most
 * state is static because the bridge methods the script calls are static and reach the views and
 * flags only through these fields.
 */
public class AppActivity extends Cocos2dxActivity implements WeakHandler.IHandler {

    /**
     * Filled in by onAttachedToWindow. Before that it stays false.
     */
    public static boolean hasNotchInScreen;
    /**
     * Registered in onCreate and unregistered in onDestroy. Both steps happen only in the instance
     * that is the root of its task.
     */
    private WxReceiver wxReceicer;
    private static final String TAG = "AppActivity";
    public static final int PHONESTATUS_PERMISSION_REQUEST_CODE = 4113;
    public static final int BASIC_PERMISSION_REQUEST_CODE = 110;

    /**
     * Set at the very start of onCreate. postToUiThread uses it to reach the UI thread, so a
     * static bridge call made off the main thread before any onCreate has no activity to post to.
     */
    private static AppActivity mContext;
    private Cocos2dxGLSurfaceView glSurfaceView;
    /**
     * The four containers are looked up in creatrView and stay null until then. The remove and
     * hide methods check for null; the show methods do not.
     */
    private static RelativeLayout express_container_banner;
    private static RelativeLayout express_container_img;
    private static RelativeLayout root_view;
    private static RelativeLayout splash_view;
    /**
     * When true, a feed ad that arrives after a remove or hide is not added to the container. Each
     * new showAdImg or showAdImg2 request resets it to false.
     */
    private static Boolean isRemoveImgAd = false;
    /**
     * Holds 52 only until onAttachedToWindow replaces it with the system status_bar_height
     * dimension, or with 0 if that resource is missing.
     */
    public static int statusBarHeight = 52;
    /**
     * Same role as isRemoveImgAd, for the banner: when true, a banner delivered later is hidden
     * instead of added.
     */
    private static Boolean isRemoveBanner = false;
    private static int mScreenWidth;
    private static int mScreenHeight;
    private static int mSelfTotalWidth;

    /**
     * Static, so it survives for the life of the process. Only the two OAID paths in initSdk and
     * oaidRunnable set it to true. The delayed check in onCreate reads it.
     */
    public static boolean isAdInit = false;
    /**
     * Set when the activity is reopened with the "start_home" action.
     */
    public static boolean isNotificationClick = false;
    public static boolean isInit = false;
    public static String black_box = "";
    /**
     * Set by initSM just before the SDK call, so it is true even if Main.init then throws.
     */
    public static boolean isSMInit = false;
    /**
     * The only message id handleMsg acts on. loadNewSplash sends it as a 5 s timeout that hides
     * the splash container.
     */
    private static final int MSG_GO_MAIN = 1;
    /**
     * Set when the user dismisses a feed ad shown by showAdImg2. After that, the no-argument
     * showAdImg reloads a fresh ad at mTop instead of just making the old container visible.
     */
    private static boolean isSelected;
    private static String[] permissionList = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public String pageId = "AppActivity";
    /**
     * Bound to the main looper. It carries the 800 ms startup check and the 1500 ms oaidRunnable
     * fallback, which the first OAID path cancels.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The handler holds the activity only weakly and delivers to handleMsg. loadNewSplash empties
     * it with removeCallbacksAndMessages(null), which drops every pending message, not only
     * MSG_GO_MAIN.
     */
    private WeakHandler mAdHandler = new WeakHandler(this);
    /**
     * Guards the two OAID paths so that whichever reports first runs the SDK bring-up and the
     * other returns at once.
     */
    private boolean isOaidInit = false;

    /**
     * Written only by the initControll callbacks. A later successful fetch overwrites an earlier
     * one, and an error sets isGetConfigSuccess back to false.
     */
    private static ConfigHelper.ConfigEntity configEnt;
    private static boolean isGetConfigSuccess = false;
    private static boolean isCocosCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the task-root check, so the static helpers point at the newest instance
        // even when it returns early.
        mContext = this;
        // An instance that is not the root of its task, for example a second copy started on top
        // of an existing task, skips all setup. onDestroy repeats the same check so it never
        // unregisters a receiver this instance never registered.
        if (!isTaskRoot()) {
            return;
        }
        JavaScriptHelper.getInstance().setContext(this);
        ZFBAuthHelper.getInstance().setContext(this);
        SDKWrapper.getInstance().init(this);
        initImmersionBar();
        // Must precede any ad bridge call: it fills the static container fields those methods
        // dereference.
        creatrView();

        wxReceicer = new WxReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("wx_login");
        iFilter.addAction("splash_ad_close");
        iFilter.addAction("logout");
        // The three actions are handled in WxReceiver. They are local broadcasts, so only senders
        // inside this app process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxReceicer, iFilter);

        Utils.onShortcutClickReport(getIntent());
        // After 800 ms, this does work only if ads are already up. That is possible because
        // isAdInit is static and can still be true from an earlier instance in the same process.
        // On a fresh process the OAID callbacks in initSdk do the same work instead.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdInit) {
                    JavaScriptHelper.preLoadImgAd(AdManager.getAdIdImg());
                    // The update check waits 10 s and runs only while notifications are enabled
                    // for the app. The same block appears in both OAID paths.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.log(TAG,
                                    PhonePermissionUtils.checkNotifySetting(getContext()) + "");
                            if (!PhonePermissionUtils.checkNotifySetting(getContext()))
                                return;
                            APKUpdateUtils.instance().checkUpdate(
                                    AppActivity.this, GlobalConfig.getInstance().getSdkConfig());
                        }
                    }, 10000);
                    // Entry id 1 marks this caller in the log. Paths 2 and 3 are the OAID
                    // callbacks, so config can be fetched more than once per process.
                    initControll(1);
                    OAIDUtils.instance().requestQAIDConf(false, null);
                }
            }
        }, 800);
    }

    private void initSM() {
        try {
            // The flag is set before the call, so a failed initialisation still counts as
            // initialised.
            isSMInit = true;
            LogUtils.print("initSM onSuccess");
            Main.init(UserProfile.getContext(),
                    AppConfigManager.getInstance().getSMKEY());
            // Two configuration keys are passed as "1" right after Main.init. They come after
            // init, so a throw from init skips them too.
            Main.setConfig("pkglist", "1");
            Main.setConfig("cdlmt", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        LogUtils.log(TAG, ">>>onCreateView");
        glSurfaceView = new Cocos2dxGLSurfaceView(this);

        // Asks for an RGB 5-6-5 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer. The surface gets its transparent pixel format separately, in creatrView.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);
        return glSurfaceView;
    }

    public void initImmersionBar() {
        ImmersionBar.with(this)
                .init();//全屏适配
    }

    public void creatrView() {
        // The inflated ad layout is added as a child of the engine's frame layout. Views added
        // later to a FrameLayout draw above earlier ones.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_native_express, null);
        mFrameLayout.addView(view);
        root_view = findViewById(R.id.root_view);
        express_container_img = findViewById(R.id.express_container_img);
        express_container_banner = findViewById(R.id.express_container_banner);
        splash_view = findViewById(R.id.splash_view);
        // A transparent surface format lets native views sharing the frame layout show through
        // areas the game leaves clear.
        getGLSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    // The script calls the static bridge methods on the engine's GL thread; their views change on the UI thread.
    private static boolean postToUiThread(Runnable call) {
        // On the main thread it returns false, so the caller carries on inline. From any other
        // thread it queues the same call and returns true, and the caller returns. The queued call
        // then runs on the main thread, gets false here, and does the real work, so every view
        // change ends up on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return false;
        }
        mContext.runOnUiThread(call);
        return true;
    }

    /**
     * ad_scene serves both as the container width in pixels and as the scene passed to
     * showNativeAd. For example, (0, 300, 0, 0, 600, id) gives a 600 px wide container with a 300
     * px top margin, centred because both side margins are 0.
     */
    public static void showAdImg(int left, int top, int right, int bottom, int ad_scene, int adId) {
        if (postToUiThread(() -> showAdImg(left, top, right, bottom, ad_scene, adId))) {
            return;
        }
        Log.e("AdLiquid", ">>>>>>> showAdImg ");
        // Clearing the flag lets this request's result be added. A removeAdImg or hideAdImg issued
        // before the callback sets it again and suppresses the add.
        isRemoveImgAd = false;
        express_container_img.setVisibility(View.VISIBLE);
        // The load event is logged before the request. b_ad_feed or b_ad_feed_error follows from
        // the callback.
        MultiProcessBoxTracker.onEvent("b_ad_feed_load", null);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ad_scene, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.setMargins(left, top, right, bottom);
        if (left == 0 && right == 0) {
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        express_container_img.setLayoutParams(rl);
        AdManager.getInstance().showNativeAd(ad_scene, adId, new AdManager.OnImgAdListener() {
            @Override
            public void onAdShow(UnionFeedAd unionFeedAd) {
                Log.e("AdLiquid", ">>>>>>> unionFeedAd " + unionFeedAd);
                if (unionFeedAd != null) {
                    // The previous ad is cleared as soon as any non-null ad arrives, even when the
                    // new view is then suppressed.
                    express_container_img.removeAllViews();
                    if (unionFeedAd.getView() != null && isRemoveImgAd == false) {
                        unionFeedAd.render();
                        unionFeedAd.setDislikeCallback(new UnionFeedAd.DislikeCallback() {
                            @Override
                            public void onShow() {

                            }

                            @Override
                            public void onSelected(int position, String value, boolean eenforce) {
                                // Dismissing only hides the container and keeps the ad view,
                                // unlike showAdImg2, which also clears it.
                                express_container_img.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onRefuse() {

                            }
                        });
                        express_container_img.addView(unionFeedAd.getView());
                        express_container_img.setBackgroundResource(R.color.colorWhite);
                    }
                    // Logged for every non-null ad, whether or not its view was actually added.
                    MultiProcessBoxTracker.onEvent("b_ad_feed", null);
                }
            }

            @Override
            public void onError() {
                MultiProcessBoxTracker.onEvent("b_ad_feed_error", null);
                // A failed load clears any earlier ad so no stale content stays on screen.
                removeAdImg();
            }
        });
    }

    /**
     * isHotStart equal to 2 picks the hot-start splash id; any other value keeps the cold-start
     * id. bottom becomes the container's bottom margin and is also passed to the loader, so that
     * strip stays uncovered.
     */
    public void loadNewSplash(int isHotStart,int bottom){
        int splashAdId = AdManager.getAdIdSplash();
        if (isHotStart == 2){
            splashAdId = AdManager.getHotAdIdSplash();
        }
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.setMargins(0, 0,0, bottom);
        splash_view.setLayoutParams(rl);
        splash_view.setVisibility(View.VISIBLE);
        // A 5 s fallback: if no onAdShow, onAdTimeOver or onError arrives first to clear the
        // handler, handleMsg hides the splash so the game is not blocked.
        mAdHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, 5*1000);
        Log.d("AdLiquid", "loadNewSplash isHotStart:" + isHotStart+"bottom:"+bottom);
        AdManager.loadSplashAd(splashAdId, bottom,splash_view, new AdManager.OnSplashAdListener() {
            @Override
            public void onAdShow() {
                Log.d("AdLiquid", "loadNewSplash onAdShow");
                // Once the ad is actually showing, the 5 s fallback is cancelled so it cannot cut
                // the ad off.
                mAdHandler.removeCallbacksAndMessages(null);
                MultiProcessBoxTracker.onEvent("b_ad_splash", null);
            }

            @Override
            public void onAdSkip() {
                Log.d("AdLiquid", "loadNewSplash onAdSkip");
                // Skip and finish hide the splash but leave the fallback queued. If it is still
                // pending, it later hides an already hidden view.
                splash_view.setVisibility(View.GONE);
            }

            @Override
            public void onAdFinish() {
                Log.d("AdLiquid", "loadNewSplash onAdFinish");
                splash_view.setVisibility(View.GONE);
            }

            @Override
            public void onAdTimeOver() {
                Log.d("AdLiquid", "loadNewSplash onAdTimeOver");
                mAdHandler.removeCallbacksAndMessages(null);
                splash_view.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                Log.d("AdLiquid", "loadNewSplash onError");
                mAdHandler.removeCallbacksAndMessages(null);
                MultiProcessBoxTracker.onEvent("b_ad_splash_error", null);
                splash_view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        // Any exception while handling a message is caught and ignored.
        try {
            switch (msg.what) {
                case MSG_GO_MAIN:
                    if (splash_view != null) {
                        splash_view.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e){}
    }

    /**
     * Remembers the top margin of the last showAdImg2 request, so the no-argument showAdImg can
     * reload at the same position after a dismissal.
     */
    private static int mTop = 0;
    public static void showAdImg2(int top) {
        if (postToUiThread(() -> showAdImg2(top))) {
            return;
        }
        mTop = top;
        Log.e("AdLiquid", ">>>>>>> showAdImg ");
        isRemoveImgAd = false;
        express_container_img.setVisibility(View.VISIBLE);
        MultiProcessBoxTracker.onEvent("b_ad_feed_load", null);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width minus 50 px on each side, with the top margin taken from the script. Unlike
        // showAdImg, there is no scene or id here; the overload without them is used.
        rl.setMargins(50, top, 50, 0);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.RIGHT_OF);
        express_container_img.setLayoutParams(rl);
        AdManager.getInstance().showNativeAd(new AdManager.OnImgAdListener() {
            @Override
            public void onAdShow(UnionFeedAd unionFeedAd) {
                Log.e("AdLiquid", ">>>>>>> unionFeedAd " + unionFeedAd);
                if (unionFeedAd != null) {
                    express_container_img.removeAllViews();
                    if (unionFeedAd.getView() != null && isRemoveImgAd == false) {
                        unionFeedAd.render();
                        unionFeedAd.setDislikeCallback(new UnionFeedAd.DislikeCallback() {
                            @Override
                            public void onShow() {
                            }
                            @Override
                            public void onSelected(int position, String value, boolean eenforce) {
                                // Marks the dismissal for the no-argument showAdImg. removeAdImg
                                // then clears the view and sets isRemoveImgAd, so a load still in
                                // flight is not added.
                                isSelected = true;
                                Log.e("AdLiquid",">>>>>>> onSelected ");
                                express_container_img.setVisibility(View.INVISIBLE);
                                 removeAdImg();
                            }
                            @Override
                            public void onCancel() {
                            }
                            @Override
                            public void onRefuse() {
                            }
                        });
                        express_container_img.addView(unionFeedAd.getView());
                        express_container_img.setBackgroundResource(R.color.colorWhite);
                    }
                    MultiProcessBoxTracker.onEvent("b_ad_feed", null);
                }
            }

            @Override
            public void onError() {
                MultiProcessBoxTracker.onEvent("b_ad_feed_error", null);
                removeAdImg();
            }
        });
    }

    /**
     * Clears the ad views and background but leaves visibility unchanged. Setting isRemoveImgAd
     * also stops a pending load from adding its view.
     */
    public static void removeAdImg() {
        if (postToUiThread(() -> removeAdImg())) {
            return;
        }
        isRemoveImgAd = true;
        if (express_container_img != null) {
            express_container_img.removeAllViews();
            express_container_img.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * Keeps the current ad view and only hides it, so the no-argument showAdImg can reveal the
     * same ad again without reloading.
     */
    public static void hideAdImg() {
        if (postToUiThread(() -> hideAdImg())) {
            return;
        }
        isRemoveImgAd = true;
        if (express_container_img != null) {
            express_container_img.setVisibility(View.GONE);
        }
    }

    public static void showAdImg() {
        if (postToUiThread(() -> showAdImg())) {
            return;
        }
        // After a dismissal the old view is gone, so a new ad is requested at mTop. Otherwise the
        // existing view is only made visible again. isRemoveImgAd stays true in that branch, so a
        // load still pending is discarded.
        if (isSelected){
            showAdImg2(mTop);
        }else {
            isRemoveImgAd = true;
            if (express_container_img != null) {
                express_container_img.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void showBannerAd(int left, int top, int right, int bottom, int ad_scene, int adId) {
        if (postToUiThread(() -> showBannerAd(left, top, right, bottom, ad_scene, adId))) {
            return;
        }
        System.out.println("cccyy >>>>>>showBannerAd >>> ");
        isRemoveBanner = false;
        MultiProcessBoxTracker.onEvent("b_ad_banner_load", null);

        // The existing width and height are kept and only the four margins are replaced. This
        // dereferences the container, so creatrView must already have run.
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(express_container_banner.getLayoutParams());
        marginLayoutParams.setMargins(left,top,right,bottom);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(marginLayoutParams);
        express_container_banner.setLayoutParams(rl);
        // An exception thrown synchronously by showBannerViewAd is swallowed, and no error event
        // is logged for it.
        try {
            AdManager.getInstance().showBannerViewAd(ad_scene, adId, new AdManager.OnBannerAdListener() {
                @Override
                public void onAdShow(UnionBannerAd unionBannerAd) {
                    System.out.println("cccyy >>>>>>showBannerAd unionBannerAd1 " + unionBannerAd);
                    if (unionBannerAd != null) {
                        express_container_banner.removeAllViews();
                        // No view, or a remove or hide since the request, means the container is
                        // hidden. The banner event below is still logged.
                        if (unionBannerAd.getView() == null || isRemoveBanner == true) {
                            express_container_banner.setVisibility(View.GONE);
                        } else {
                            unionBannerAd.setDislikeCallback(new UnionBannerAd.DislikeCallback() {
                                @Override
                                public void onShow() {
                                }

                                @Override
                                public void onSelected(int position, String value, boolean eenforce) {
                                    // Dismissing the banner removes it for good. A later
                                    // no-argument showBannerAd then shows an empty container.
                                    express_container_banner.removeAllViews();
                                    express_container_banner.setVisibility(View.GONE);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            unionBannerAd.setInteractionListener(new UnionBannerAd.InteractionListener() {

                                @Override
                                public void onAdShow() {
                                }

                                @Override
                                public void onAdClick() {
                                }

                                @Override
                                public void onAdClose() {
                                    express_container_banner.setVisibility(View.GONE);
                                }
                            });
                            // The view is attached before render is called. The feed-ad paths
                            // render first and attach afterwards.
                            express_container_banner.addView(unionBannerAd.getView());
                            unionBannerAd.render();
                            express_container_banner.setBackgroundResource(R.color.colorWhite);
                            express_container_banner.setVisibility(View.VISIBLE);
                        }

                        MultiProcessBoxTracker.onEvent("b_ad_banner", null);
                    }
                }

                @Override
                public void onError() {
                    MultiProcessBoxTracker.onEvent("b_ad_banner_error", null);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Clears and hides the banner. The flag stops an in-flight banner from being added when it
     * arrives.
     */
    public static void removeBannerAd() {
        if (postToUiThread(() -> removeBannerAd())) {
            return;
        }
        isRemoveBanner = true;
        if (express_container_banner != null) {
            express_container_banner.removeAllViews();
            express_container_banner.setBackgroundResource(R.color.transparent);
            express_container_banner.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the banner but keeps its view for the no-argument showBannerAd.
     */
    public static void hideBannerAd() {
        if (postToUiThread(() -> hideBannerAd())) {
            return;
        }
        isRemoveBanner = true;
        if (express_container_banner != null) {
            express_container_banner.setVisibility(View.GONE);
        }
    }

    public static void showBannerAd() {
        if (postToUiThread(() -> showBannerAd())) {
            return;
        }
        // Re-shows whatever view is already in the container and sets the flag, so a banner load
        // still pending is discarded rather than swapped in.
        isRemoveBanner = true;
        if (express_container_banner != null) {
            System.out.println("cccyy >>>>>>showBannerAd >>>express_container_banner getChildCount " + express_container_banner.getChildCount());
            express_container_banner.setVisibility(View.VISIBLE);
        }
    }

    public void initSdk() {
        // Runs only while ads are not yet initialised in this process. It starts two racing paths:
        // the config request's callback and oaidRunnable after 1500 ms. Both do the same bring-up,
        // and isOaidInit lets only the first one through.
        if (!isAdInit) {
            RetrofitUtils.init(BaseApplication.mApplication);
            OAIDUtils.instance().requestQAIDConf(
                    true, new OAIDUtils.LoadOAIDListener() {
                        @Override
                        public void onLoad() {
                            // This path marks itself done before doing any work and cancels the
                            // fallback runnable, so the duplicate block in oaidRunnable does not
                            // run as well.
                            if(isOaidInit) return;
                            isOaidInit = true;
                            ReportUtils.init();
                            handler.removeCallbacks(oaidRunnable);
                            // evalString must run on the engine's GL thread, so the script is
                            // notified of the OAID from there.
                            runOnGLThread(() -> {
                                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onGetOAID()");
                            });
                            AdManager.getInstance().init();
                            System.out.println("AppActivity>>> initAd ");
                            initX5shell();
                            // Set only after AdManager is initialised, so the onCreate check and
                            // the preload below see a ready ad manager.
                            isAdInit = true;
                            JavaScriptHelper.preLoadImgAd(AdManager.getAdIdImg());
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.log(TAG,
                                            PhonePermissionUtils.checkNotifySetting(getContext()) + "");
                                    if (!PhonePermissionUtils.checkNotifySetting(getContext()))
                                        return;
                                    APKUpdateUtils.instance().checkUpdate(
                                            AppActivity.this, GlobalConfig.getInstance().getSdkConfig());
                                }
                            }, 10000);
                            // Crash reports are uploaded from this process only when its name
                            // equals the app package name, meaning the main process.
                            initBugLy(TextUtils.equals(BaseApplication.processName, "com.cshyl.suqkl"));
                            // initBugLy and initMQ both return early on the very first launch.
                            // initMQ then clears the first-launch flag, so both initialise on
                            // later launches.
                            initMQ();
                            setTracker();
                            initControll(2);
                        }
                    }
            );

            // The fallback starts loading the OAID directly if the config callback has not arrived
            // within 1500 ms.
            handler.postDelayed(oaidRunnable, 1500);
        }
    }


    /**
     * Field initialiser, so the runnable exists from construction. It repeats the bring-up in
     * initSdk's callback but uses entry id 3.
     */
    private Runnable oaidRunnable = () -> OAIDUtils.instance().loadOAID(new OAIDUtils.LoadOAIDListener() {
        @Override
        public void onLoad() {
            // Unlike the other path, isOaidInit is set here only after ReportUtils.init and the
            // script callback have been issued.
            if(isOaidInit) return;
            ReportUtils.init();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onGetOAID()");
                }
            });
            isOaidInit = true;
            AdManager.getInstance().init();
            System.out.println("AppActivity>>> initAd ");
            initX5shell();
            isAdInit = true;
            JavaScriptHelper.preLoadImgAd(AdManager.getAdIdImg());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log(TAG,
                            PhonePermissionUtils.checkNotifySetting(getContext()) + "");
                    if (!PhonePermissionUtils.checkNotifySetting(getContext()))
                        return;
                    APKUpdateUtils.instance().checkUpdate(
                            AppActivity.this, GlobalConfig.getInstance().getSdkConfig());
                }
            }, 10000);

            initBugLy(TextUtils.equals(BaseApplication.processName, "com.cshyl.suqkl")
            );
            initMQ();
            setTracker();
            initControll(3);
        }
    });

    /**
     *
     * @param entryID  identifies the caller, only logged
     */
    private void initControll(int entryID) {
        LogUtils.print("initControll start");
        Log.e(TAG, "initControll: "+entryID);
        // 获取控制参数
        ConfigHelper.getConfigEntity(this, new ConfigHelper.ConfigCallback() {
            // When config cannot be fetched, the SM and safe SDKs still start unconditionally. On
            // success they start only when their flags allow.
            @Override
            public void onError(Exception e) {
                LogUtils.print("initControll onError:" + e.getMessage());
                HashMap<String,String> stringHashMap =  new HashMap<>();
                stringHashMap.put("error",e.getMessage());
                MultiProcessBoxTracker.onEvent("get_config_error",stringHashMap);
                initSM();
                TTSafeSDKUtils.initSafeSDK(
                        AppActivity.this, GlobalConfig.getInstance().getSdkConfig());
                isGetConfigSuccess = false;
            }

            @Override
            public void onSuccess(ConfigHelper.ConfigEntity configEntity) {
                // Stored for the rest of the process. Each later call to initControll fetches
                // again and replaces it.
                configEnt = configEntity;
                isGetConfigSuccess = true;
                LogUtils.log(TAG, "configEnt" + configEnt);
                LogUtils.print("initControll onSuccess");
                HashMap<String,String> stringHashMap =  new HashMap<>();
                stringHashMap.put("location_flag",""+configEntity.location_flag);
                stringHashMap.put("sm_flag",""+configEntity.sm_flag);
                stringHashMap.put("td_flag",""+configEntity.td_flag);
                MultiProcessBoxTracker.onEvent("get_config_success",stringHashMap);

                // YSDK starts only when both flags are set. onActivityResult, onResume and onPause
                // then act on YSDKUtils.isInit.
                if (configEntity.ysdk_flag && configEntity.use_ysdk) {
                    YSDKUtils.init();
                }
                if (configEntity.sm_flag) {
                    initSM();
                }


                if (configEntity.hs_flag) {
                    TTSafeSDKUtils.initSafeSDK(
                            AppActivity.this, GlobalConfig.getInstance().getSdkConfig());
                }
                // Creates the sensor helper and registers its listener. From then on onPause
                // unregisters it and onResume registers it again.
                if (configEntity.tly_flag) {
                    sensorInstance = SensorBdEventUtil.instance();
                    sensorInstance.initSensor(AppActivity.this);
                    sensorInstance.registerListener();
                }
                if (configEntity.dir_flag) {
                    // Math.random() returns a value in [0, 1), so after the cast the delay falls
                    // between 5000 and 14999 ms. For example, 0.3 gives 8000 ms.
                    int delayTime = (int) (Math.random() * 10000 + 5000); // [5-15]s
                    reportHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The report runs on its own thread so the main thread is not held up.
                            // onDestroy clears reportHandler, which drops the report if its delay
                            // has not yet passed.
                            ThreadPriorityFactory.newThread(
                                    "report", new Runnable() {
                                        @Override
                                        public void run() {
                                            MSGUtils.startMSGReport(AppActivity.this);
                                        }
                                    }).start();
                        }
                    }, delayTime);
                }

            }
        });

    }

    /**
     * The no-argument Handler binds to the constructing thread's looper, which for an activity is
     * the main thread.
     */
    private Handler reportHandler = new Handler();

    private void initX5shell() {
        LogUtils.log("test_start", "initX5shell--------------start");
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                LogUtils.log("X5_WebKit ui process",
                        "X5 WebKit onViewInitFinished" + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
                LogUtils.log("X5_WebKit", "X5 WebKit onCoreInitFinished");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), preInitCallback);
        LogUtils.log("test_start", "initX5shell--------------end");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        // Results go to YSDK only once it has been started by the ysdk config flags.
        if (YSDKUtils.isInit) {
            YSDKApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs here because getRootWindowInsets on the decor view is available only once the
        // window is attached. Before that it returns null.
        hasNotchInScreen = hasNotchInScreen();
        statusBarHeight = getStatusBarHeight();
    }

    public boolean hasNotchInScreen() {
        // Below API 28 the notch is detected with per-manufacturer helpers, and any other or empty
        // manufacturer counts as no notch. From API 28 a non-null display cutout counts as a
        // notch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (CacheManager.isEmpty(Build.MANUFACTURER)) {
                return false;
            } else if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                return Utils.hasNotchHw(this);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                return Utils.hasNotchXiaoMi(this);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                return Utils.hasNotchOPPO(this);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                return Utils.hasNotchVIVO(this);
            } else {
                return false;
            }
        } else {
            return getWindow()
                    .getDecorView()
                    .getRootWindowInsets()
                    .getDisplayCutout() != null;
        }
    }

    /**
     * Returns 0 when the platform dimension is not found. onAttachedToWindow stores that 0 in
     * place of the default 52.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        //获取status_bar_height资源的ID
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusBarHeight = this.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this intent instead of the launch one.
        setIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
        Utils.onShortcutClickReport(intent);

        // Counts notification clicks per day. For example, stored count 3 and last date 100 with
        // today 100 reports 3 and stores 4. The next day, 101, stores the new date, resets the
        // count, reports 1 and stores 2. The default last date of -1 always triggers the reset on
        // the first ever click.
        if ("start_home".equals(intent.getStringExtra("action"))) {
            isNotificationClick = true;
            int notificationCount = PrefsUtil.getInt(
                    "file_user_data", "key_notification_count", 1);

            int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            int lastDate = PrefsUtil.getInt(
                    "file_user_data", "key_last_update_date", -1);
            if (currentDate - lastDate != 0) {
                // 更新日期
                PrefsUtil.putInt(
                        "file_user_data", "key_last_update_date", currentDate);
                notificationCount = 1;
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("count", "" + notificationCount);
            MultiProcessBoxTracker.onEvent("u_click_notification", map);
            notificationCount ++;
            PrefsUtil.putInt(
                    "file_user_data", "key_notification_count", notificationCount);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set so this can be started from a context that is not an activity,
     * such as a service or receiver.
     */
    public static void startMainActivity(Context context, String extral) {
        Intent intent = new Intent(context, AppActivity.class);
        intent.putExtra("action", extral);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
        // Each lifecycle callback also notifies the script. The call is queued to the GL thread
        // because evalString must run there.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppStart()");
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppRestart()");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppStop()");
            }
        });
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onBackPressed()");
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press is handled, and repeats from a held key are
        // ignored. The event still goes on to the normal dispatch afterwards.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (JavaScriptHelper.isShowGdtDialog == 1) {
                    showOpenOrInstallAppDialog();
                } else {
                    onBack();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Time in milliseconds of the last back press that showed the exit toast. onBack compares
     * against it.
     */
    long lastClickBackTime = 0;

    public void onBack() {
        // Two presses within 1500 ms send the user to the home screen instead of finishing. For
        // example, a press at 10000 shows the toast, and a press at 11200 (gap 1200) goes home. A
        // press at 12000 (gap 2000) shows the toast again and resets the time. If the home intent
        // fails to start, the activity finishes and the process exits.
        if (System.currentTimeMillis() - lastClickBackTime <= 1500) {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onBackPressed()");
                }
            });
            try {
                Intent mHomeIntent = new Intent();
                mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                mHomeIntent.setAction(Intent.ACTION_MAIN);
                startActivity(mHomeIntent);
            } catch (Exception e) {
                finish();
                System.exit(0);
            }
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastClickBackTime = System.currentTimeMillis();
        }
    }

    public void showOpenOrInstallAppDialog() {
        MultiProcessBoxTracker.onEvent("install_app_dialog_gdt_show", null);
        // A return value of 0 falls through to the normal double-press exit.
        if (GDTAdSdk.getGDTAdManger()
                .showOpenOrInstallAppDialog(
                        new GDTAppDialogClickListener() {
                            @Override
                            public void onButtonClick(int buttonType)
                            {
                                Map<String, String> map = new HashMap<>();
                                map.put("buttonType", String.valueOf(buttonType));
                                MultiProcessBoxTracker.onEvent("gdt_on_button_click", map);
                                // Button type 1 keeps the user in the app; any other button sends
                                // them to the home screen.
                                if (buttonType != 1) {
                                    try {
                                        Intent mHomeIntent = new Intent();
                                        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                                        mHomeIntent.setAction(Intent.ACTION_MAIN);
                                        startActivity(mHomeIntent);
                                    } catch (Exception e) {
                                        finish();
                                        System.exit(0);
                                    }
                                }
                            }
                        }) == 0) {
            onBack();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log(TAG, ">>>onResume");
        SDKWrapper.getInstance().onResume();
        enterPage();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppResume()");
            }
        });
        if (YSDKUtils.isInit) {
            YSDKUtils.startTimer();
        }
        // The first resume only clears the flag, because the sensor is registered when config
        // enables it. Each later resume re-registers the listener that onPause removed.
        if (sensorInstance != null && !isFirstInitSensor) {
            sensorInstance.registerListener();
        }
        if (isFirstInitSensor) {
            isFirstInitSensor = false;
        }
    }

    private void enterPage() {
        // Marks when the page became visible. leavePage uses it to compute the duration.
        startTime = System.currentTimeMillis();
        LogUtils.log(TAG, "enterPage:" + pageId);
        HashMap<String, String> stringHashMap = new HashMap<>();
        MultiProcessBoxTracker.onPageResume(pageId, stringHashMap);
        LogUtils.log(TAG, stringHashMap.toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.log(TAG, ">>>onPause");
        SDKWrapper.getInstance().onPause();
        leavePage();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppPause()");
            }
        });
        if (YSDKUtils.isInit) {
            YSDKUtils.stopTimer();
        }
        if (sensorInstance != null) {
            sensorInstance.unRegisterListener(true);
        }
    }

    private void leavePage() {
        HashMap<String, String> stringHashMap = new HashMap<>();
        // For example, a resume at 1000 ms and a pause at 61000 ms report a duration of "60000".
        // The duration goes to both the box tracker and ReportHandler.
        long duration = System.currentTimeMillis() - startTime;
        LogUtils.log(TAG, "leavePage:" + pageId + "===duration==" + duration);
        stringHashMap.put("duration", String.valueOf(duration));
        MultiProcessBoxTracker.onPagePause(pageId, stringHashMap);
        LogUtils.log(TAG, stringHashMap.toString());

        HashMap<String, String> map = new HashMap<>();
        map.put("duration", String.valueOf(duration));
        map.put("page_id", pageId);
        ReportHandler.onCoreEvent("b_leave_page", map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the early return in onCreate. A non-root instance registered nothing, so there
        // is nothing to undo.
        if (!this.isTaskRoot()) {
            return;
        }
        if (reportHandler != null) {
            reportHandler.removeCallbacksAndMessages(null);
        }
        SDKWrapper.getInstance().onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceicer);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onAppDestory()");
            }
        });
    }

    private void initBugLy(boolean bundle) {
        // Skipped while the first-launch flag is still true. initMQ, which runs right after this
        // in both OAID paths, clears the flag, so crash reporting starts from the second launch
        // on.
        if (PrefsUtil.getBoolean("file_user_data", "is_first_enter", true)) {
            return;
        }
        LogUtils.log("test_start", "appboxapplication initBugLy--------------start");
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());

        // Device id and model are set in one try block, so a throw from the id lookup also skips
        // the model.
        try {
            String deviceId = DeviceInfo.getDeviceIdText();
            LogUtils.log("initBugLy", deviceId);
            strategy.setDeviceID(deviceId);
            String deviceModel = DeviceInfo.getModel();
            LogUtils.log(TAG, "initBugLy device_model:" + deviceModel);
            strategy.setDeviceModel(deviceModel);
        } catch (Exception e) {
            LogUtils.print("initBugLy exception");
        }

        try {
            strategy.setAppChannel(ChannelUtils.getChannel(getApplicationContext()));
        } catch(Exception e) {
        }

        // On each crash, the report gets the current activity's component name and X5 crash
        // information when they are available.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                if (UnionActivityUtils.getInstance().getCurrentActivity() != null) {
                    map.put("crash_activity", String.valueOf(
                            UnionActivityUtils.getInstance().getCurrentActivity().getComponentName()));
                }
                try {
                    map.put("x5crashInfo", WebView.getCrashExtraMessage(BaseApplication.getContext()));
                } catch (Exception e) {
                }
                return map;
            }
        });
        strategy.setUploadProcess(bundle);
        CrashReport.initCrashReport(getApplicationContext(),
                AppConfigManager.getInstance().getBuglyAppID(), false, strategy);

        LogUtils.log("test_start", "appboxapplication initBugLy--------------end");
    }

    /**
     * init MQ
     */
    private void initMQ() {
        // On the first launch this only clears the flag and returns. On every later launch the
        // customer-service SDK is initialised.
        if (PrefsUtil.getBoolean("file_user_data", "is_first_enter", true)) {
            PrefsUtil.putBoolean("file_user_data", "is_first_enter", false);
            return;
        }
        MQConfig.init(BaseApplication.getContext(), AppConfigManager.getInstance().getMQAppKey(), new OnInitCallback() {
            @Override
            public void onSuccess(String clientId) {
                LogUtils.log("onSuccess", "clientId：" + clientId);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtils.log("onFailure", "code：" + code + "：：：message：" + message);
            }
        });
    }

    // Replays cached tracker events and clears the cache
    private void setTracker() {
        // Runs on a background thread. The cache holds a JSON array, and each element is an object
        // with "event_name" and a "params" string that is parsed into a map. Missing params become
        // an empty map.
        ThreadPriorityFactory.newThread("tracker_cache", new Runnable() {
            @Override
            public void run() {
                String trackerCache = PrefsUtil.getString("file_user_data", "key_tracker_cache", "");
                if (!TextUtils.isEmpty(trackerCache)) {
                    JSONArray eventArray = JSONArray.parseArray(trackerCache);
                    for (int i = 0; i < eventArray.size(); i++) {
                        JSONObject eventObject = JSON.parseObject(eventArray.getString(i));
                        if (eventObject != null) {
                            String eventName = eventObject.getString("event_name");
                            Map params = JSONObject.parseObject(eventObject.getString("params"), Map.class);
                            if (params == null) {
                                params = new HashMap<>();
                            }
                            LogUtils.log("saveString", eventName + "  " + params.toString());
                            MultiProcessBoxTracker.onEvent(eventName, params);
                        }
                    }
                }
                // The cache is cleared after replay, even when it was empty. A parse exception
                // ends the thread before this line, so the cache stays as it was.
                PrefsUtil.putString("file_user_data", "key_tracker_cache", "");
            }
        }).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded only when the static config entity has ck_flag set. A down event stores the
        // start point, each move appends coordinates, and the up event adds the move lists, end
        // point, timestamp and device details, sends one u_on_touch event, then clears all three
        // collections.
        if (ConfigHelper.configEntity != null && ConfigHelper.configEntity.ck_flag) {
            // getAction is not masked, so multi-pointer actions such as a second finger's down do
            // not match any of these cases.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    bdMap.put("adx", Integer.toString(rawX));
                    bdMap.put("ady", Integer.toString(rawY));
                    break;
                case MotionEvent.ACTION_MOVE:
                    int mrawX = (int) event.getRawX();
                    int mrawY = (int) event.getRawY();
                    moveListX.add(mrawX);
                    moveListY.add(mrawY);
                    break;
                case MotionEvent.ACTION_UP:
                    bdMap.put("amx", JSONArray.parseArray(JSON.toJSONString(moveListX)).toString());
                    bdMap.put("amy", JSONArray.parseArray(JSON.toJSONString(moveListY)).toString());
                    int endrawX = (int) event.getRawX();
                    int endrawY = (int) event.getRawY();
                    bdMap.put("aux", Integer.toString(endrawX));
                    bdMap.put("auy", Integer.toString(endrawY));

                    bdMap.put("timestamp", "" + System.currentTimeMillis());
                    int actionIndex = event.getActionIndex(); // 第几个指针头的触发 0 ~ pointer_count - 1
                    bdMap.put("touch_deviceId", "" + event.getDeviceId());
                    bdMap.put("touch_source", "" + event.getSource());
                    bdMap.put("touch_size", "" + event.getSize());
                    bdMap.put("touch_pressure", "" + event.getPressure());
                    bdMap.put("touch_orientation", "" + event.getOrientation());
                    try {
                        bdMap.put("tool_type", "" + event.getToolType(actionIndex));
                        bdMap.put("major", "" + event.getTouchMajor(actionIndex));
                        bdMap.put("minor", "" + event.getTouchMinor(actionIndex));

                        // 0.update InputDevice info
                        InputDevice inputDevice = event.getDevice();
                        if (inputDevice == null) {
                            bdMap.put("inputdevice_id", "NULL");
                        } else {
                            bdMap.put(
                                    "inputdevice_id",
                                    String.format(
                                            "%s;%d;%s;%d;%d", inputDevice.getName(),
                                            inputDevice.getId(),
                                            inputDevice.getDescriptor(),
                                            inputDevice.getVendorId(),
                                            inputDevice.getProductId()
                                    )
                            );
                            bdMap.put(
                                    "inputdevice_info",
                                    String.format(
                                            "%d;%d", (inputDevice.getSources()),
                                            inputDevice.getKeyboardType()
                                    )
                            );
                            KeyCharacterMap kcMap = inputDevice.getKeyCharacterMap();
                            if (kcMap == null) {
                                bdMap.put("key_character_info", "NULL");
                            } else {
                                bdMap.put("key_character_info",
                                        String.format(
                                                "%d;%d;%d", kcMap.getKeyboardType(),
                                                kcMap.getModifierBehavior(),
                                                kcMap.describeContents()
                                        )
                                );
                            }
                            InputDevice.MotionRange touchmajor = inputDevice.getMotionRange(MotionEvent.AXIS_TOUCH_MAJOR);
                            InputDevice.MotionRange touchminor = inputDevice.getMotionRange(MotionEvent.AXIS_TOUCH_MINOR);
                            InputDevice.MotionRange size = inputDevice.getMotionRange(MotionEvent.AXIS_SIZE);
                            InputDevice.MotionRange pressure = inputDevice.getMotionRange(MotionEvent.AXIS_PRESSURE);
                            InputDevice.MotionRange orientation = inputDevice.getMotionRange(MotionEvent.AXIS_ORIENTATION);
                            // -6 fills in for any axis the input device does not report.
                            float major_min = (touchmajor == null) ? -6 : touchmajor.getMin();
                            float major_max = (touchmajor == null) ? -6 : touchmajor.getMax();
                            float minor_min = (touchminor == null) ? -6 : touchminor.getMin();
                            float minor_max = (touchminor == null) ? -6 : touchminor.getMax();
                            float size_min = (size == null) ? -6 : size.getMin();
                            float size_max = (size == null) ? -6 : size.getMax();
                            float pressure_min = (pressure == null) ? -6 : pressure.getMin();
                            float pressure_max = (pressure == null) ? -6 : pressure.getMax();
                            float orientation_min = (orientation == null) ? -6 : orientation.getMin();
                            float orientation_max = (orientation == null) ? -6 : orientation.getMax();

                            bdMap.put("axis_info",
                                    String.format(
                                            "%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f",
                                            major_min, major_max, minor_min, minor_max,
                                            size_min, size_max, pressure_min, pressure_max,
                                            orientation_min, orientation_max
                                    )
                            );
                        }
                    } catch (Exception e) {
                        // If reading device details fails, the record is still sent with
                        // inputdevice_id set to "Error".
                        bdMap.put("inputdevice_id", "Error");
                    }
                    MultiProcessBoxTracker.onEvent("u_on_touch", bdMap);
                    moveListX.clear();
                    moveListY.clear();
                    bdMap.clear();
                    break;

            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles the three local broadcasts registered in onCreate. The script is called on the GL
     * thread, and logout finishes the activity and ends the process.
     */
    private class WxReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_login".equals(intent.getAction())) {
                final String code = intent.getStringExtra("code");
                // An empty or missing code is ignored, and the script is not called.
                if (CacheManager.isNotEmpty(code)) {
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.log("cccyy", ">>>onReceive     ");
                            System.out.println("WXTest >>>>onReceive  code received");
                            // Escape the code so it stays a plain JS string literal
                            String escapedCode = code == null ? null : code.replace("\\", "\\\\").replace("'", "\\'");
                            Cocos2dxJavascriptJavaBridge.evalString("window.callAndroid.onGetWechatCode('" + escapedCode + "');");
                        }
                    });
                }
            } else if ("splash_ad_close".equals(intent.getAction())) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("WXTest >>>>splash_ad_close  ");
                        Cocos2dxJavascriptJavaBridge.evalString(" window.callAndroid.onSplashAdFinish()");
                    }
                });
            } else if ("logout".equals(intent.getAction())) {
                finish();
                System.exit(0);
            }
        }
    }

    /**
     * Coordinates gathered from move events between a down and an up. They are cleared when the
     * touch event is sent.
     */
    private List<Integer> moveListX = new ArrayList<>();
    private List<Integer> moveListY = new ArrayList<>();
    private HashMap<String, String> bdMap = new HashMap<>();

    protected long startTime = 0;
    /**
     * Stays null unless config sets tly_flag. onResume and onPause check for null before touching
     * it.
     */
    private SensorBdEventUtil sensorInstance;
    /**
     * True until the first onResume. It stops that resume from registering a listener that
     * initControll registers anyway.
     */
    private boolean isFirstInitSensor = true;

}
