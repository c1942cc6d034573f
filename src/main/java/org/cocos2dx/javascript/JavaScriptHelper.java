package org.cocos2dx.javascript;

import com.appbox.baseutils.LogUtils;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.cocos2dx.javascript.box.utils.WxUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

// The bridge between the game's script and the app: the script calls the static methods
// (jsb.reflection.callStaticMethod), the app hands scripts to the engine on its GL thread
public class JavaScriptHelper {
    private static final String TAG = "JavaScriptHelper";
    private static final JavaScriptHelper instance = new JavaScriptHelper();
    /**
     * Static, but set through the instance's setContext. Every static method below uses it and
     * throws NullPointerException if it is not yet set.
     */
    private static Cocos2dxActivity mActivity;

    // 1: the back key first offers GDT's dialog of the apps its ads downloaded
    public static int isShowGdtDialog = 0;

    public static JavaScriptHelper getInstance() {
        return instance;
    }

    public void setContext(Cocos2dxActivity activity) {
        mActivity = activity;
    }

    public static void onCocosCallAndroid(final String js) {
        LogUtils.log(TAG, "onCocosCallAndroid: " + js);
        // The engine's script state belongs to the GL thread, so evaluation is posted there, not
        // run on the caller's thread.
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    // caches the ads of the feed ad id's waterfall ahead of the script's showAdImg
    public static void preLoadImgAd(int adId) {
        AdUnionTool.getAdTool().getAdManager().preloadFeedWf(
                new UnionAdSlot.Builder().setSlotId(adId).setAdCount(1).build());
    }

    // the script's calls of AppActivity's instance methods, run on its UI thread
    public static void initSdk() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppActivity) mActivity).initSdk();
            }
        });
    }

    public static void loadNewSplash(final int isHotStart, final int bottom) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((AppActivity) mActivity).loadNewSplash(isHotStart, bottom);
            }
        });
    }

    // WeChat login; the WXEntryActivity callback answers with the code (broadcast "wx_login")
    public static void wxLogin(String from) {
        // Set before the request is sent; a second login overwrites it.
        Constants.mWXFrom = from;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in ms, so each request carries a different state.
        req.state = String.valueOf(System.currentTimeMillis());
        // sent only tells whether the request reached WeChat, not whether login succeeded.
        boolean sent = new WxUtils(mActivity).getApi().sendReq(req);
        LogUtils.log(TAG, "wxLogin from " + from + " sent: " + sent);
    }
}
