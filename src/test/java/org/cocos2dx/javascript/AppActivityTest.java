/*
 * Launches AppActivity as the launcher does, through AppTestEnv.launch. It checks the view tree,
 * how each lifecycle step reaches the game script and SDKWrapper's services, the back key, the
 * WeChat login answer and notification relaunches. Scripts handed to the engine are read from
 * Cocos2dxJavascriptJavaBridge.scripts. Report events are read from the tracker cache, where
 * events go while the report engine is not started.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cshyl.suqkl.R;
import com.tencent.mm.WeChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The game shell launched as Android launches it, without the SDK init: its layout, lifecycle, keys and intents.
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    // what any thread of this JVM (the app's process for this class's tests) left uncaught
    private static final List<Throwable> UNCAUGHT = new CopyOnWriteArrayList<Throwable>();

    static {
        // Installed once when the class loads, replacing any earlier default handler for the rest
        // of the JVM's run; it is never restored.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> UNCAUGHT.add(e));
    }

    @After
    public void tearDown() {
        AppTestEnv.finish();
    }

    @Test
    public void launchLaysTheAdOverlayOverTheGlViewAndHandsTheLifecycleOn() throws Exception {
        AppActivity activity = AppTestEnv.launch();

        ViewGroup frame = (ViewGroup) activity.getGLSurfaceView().getParent();
        View overlay = activity.findViewById(R.id.root_view);
        assertSame(frame, overlay.getParent());
        // The overlay is the frame's second child, after the GL view, so it draws over the game;
        // the splash view lives inside it.
        assertEquals(1, frame.indexOfChild(overlay));
        assertSame(overlay, activity.findViewById(R.id.splash_view).getParent());
        AppTestEnv.awaitScript("window.callAndroid.onAppResume()");
        // Resume has reached the script, and the page-enter event names the activity.
        assertEquals("AppActivity", AppTestEnv.cachedEvent("b_enter_page").getString("page_id"));

        AppTestEnv.launched.pause().stop().destroy();
        AppTestEnv.awaitScript("window.callAndroid.onAppDestory()");
        assertEquals(Arrays.asList("window.callAndroid.onAppStart()", "window.callAndroid.onAppResume()",
                "window.callAndroid.onAppPause()", "window.callAndroid.onAppStop()",
                "window.callAndroid.onAppDestory()"), new ArrayList<String>(Cocos2dxJavascriptJavaBridge.scripts));
        // AppTestEnv replaced SDKWrapper's services with one proxy that records method names, so
        // these are the calls the activity handed SDKWrapper, in order.
        assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onDestroy"), AppTestEnv.SDK_CALLS);
        assertEquals("AppActivity", AppTestEnv.cachedEvent("b_leave_page").getString("page_id"));
        // paused before the script's initSdk: the report engine is not started, and no thread throws
        Thread.sleep(1000);
        // The wait gives late background work time to fail, and the test then asserts that no
        // thread left an exception uncaught.
        assertEquals(new ArrayList<Throwable>(), UNCAUGHT);
    }

    @Test
    public void backKeyOffersGdtsDialogThenToastsAndASecondPressWithin1500MsGoesHome() throws Exception {
        AppActivity activity = AppTestEnv.launch();
        // Set after launch, since launch resets it to 0; a value of 1 makes the back press record
        // install_app_dialog_gdt_show.
        JavaScriptHelper.isShowGdtDialog = 1;

        pressBack(activity);
        assertNotNull(AppTestEnv.cachedEvent("install_app_dialog_gdt_show"));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // the game's GL view takes the key: it does not fall through to the activity's onBackPressed
        assertFalse(AppTestEnv.SDK_CALLS.contains("onBackPressed"));
        // 1600 ms is past the 1500 ms window, so the next press counts as a first press again: a
        // second toast and no home intent.
        Thread.sleep(1600);
        pressBack(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // This press comes within 1500 ms of the last one, so it tells the script onBackPressed
        // and starts the home screen without a third toast.
        pressBack(activity);
        AppTestEnv.awaitScript("window.callAndroid.onBackPressed()");
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void weChatLoginCodeReachesTheScript() throws Exception {
        AppTestEnv.launch();
        // The from tag given here comes back as mWXFrom in the wx_login_status event.
        JavaScriptHelper.wxLogin("game");

        // WeChat's answer, at the app's own package's page (an alias of a WXEntryActivity)
        SendAuth.Resp login = new SendAuth.Resp();
        // The code holds a single quote, which the script call must escape: the awaited script
        // reads 'wx-code-\'7'.
        login.code = "wx-code-'7";
        assertTrue(WeChat.answer(AppTestEnv.app(), "com.cshyl.suqkl.wxapi.WXEntryActivity", login));
        Intent answer = shadowOf(AppTestEnv.app()).getNextStartedActivity();
        // The answer's component is an alias, so the activity to build is its targetActivity, as
        // the system would resolve it.
        String page = AppTestEnv.app().getPackageManager().getActivityInfo(answer.getComponent(), 0).targetActivity;
        Robolectric.buildActivity((Class<Activity>) Class.forName(page), answer).create();

        AppTestEnv.awaitScript("window.callAndroid.onGetWechatCode('wx-code-\\'7');");
        assertEquals("game", AppTestEnv.cachedEvent("wx_login_status").getString("mWXFrom"));
    }

    @Test
    public void notificationRelaunchCountsTheDaysClicks() throws Exception {
        AppTestEnv.launch();

        AppActivity.startMainActivity(AppTestEnv.app(), "start_home");
        Intent relaunch = shadowOf(AppTestEnv.app()).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());
        // singleTask: the running game gets the intent
        AppTestEnv.launched.newIntent(relaunch);
        // Each relaunch intent delivered to the running game raises the click count by one: 1,
        // then 2.
        assertTrue(AppActivity.isNotificationClick);
        assertEquals("1", AppTestEnv.cachedEvent("u_click_notification").getString("count"));
        AppTestEnv.launched.newIntent(relaunch);
        assertEquals("2", AppTestEnv.cachedEvent("u_click_notification").getString("count"));
    }

    private static void pressBack(AppActivity activity) {
        // A whole press: the down event and then the up event, as a hardware key sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
