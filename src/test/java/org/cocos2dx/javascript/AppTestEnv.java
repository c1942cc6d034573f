package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import cn.shuzilm.core.Main;

import com.alibaba.fastjson.JSONObject;
import com.elravo.api.NoahTestEnv;
import com.lannevel.union.sdk.UnionTestEnv;

import confme.ConfigServer;

import org.cocos2dx.javascript.box.appconfig.AppConfigManager;
import org.cocos2dx.javascript.box.boxtracker.ReportUtils;
import org.cocos2dx.javascript.box.utils.ConfigHelper;
import org.cocos2dx.javascript.box.utils.OAIDUtils;
import org.cocos2dx.javascript.box.utils.YSDKUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game shell as Android starts it, for the tests of its jobs and the start command (AppStart): the box server
 * stand-in (confme, reached as the JVM's HTTP proxy) with the app's AES key, the ad stack's servers and report capture
 * (UnionTestEnv) with the test's ad settings, the maker's OAID service, and AppActivity launched from the launcher's
 * intent in a new process (the app's statics as a new process has them, the kept OAID unread). The SDKWrapper
 * services named in assets/project.json (none) are replaced by one recording the calls it is handed (SDK_CALLS).
 */
public final class AppTestEnv {
    /**
     * Every maker service in these tests answers with this id. The tests compare GlobalConfig and
     * the replayed events against it.
     */
    public static final String OAID = "vendor-oaid-7f3e";
    /** The lifecycle calls SDKWrapper handed its service, in order. */
    public static final List<String> SDK_CALLS = new CopyOnWriteArrayList<String>();
    /**
     * These are static and shared by all tests in the JVM, so finish() has to run after each test.
     */
    public static ConfigServer confme;
    public static ActivityController<AppActivity> launched;

    private AppTestEnv() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the box server stand-in with the app's AES key and the JVM's HTTP proxy pointing at it. */
    public static ConfigServer startConfme() throws Exception {
        confme = new ConfigServer(AppConfigManager.AES_KEY);
        // Only the http.* proxy properties are set, so plain HTTP requests go to confme. HTTPS
        // requests read https.proxyHost, which is left unset.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // start() returns the port the server bound to.
        System.setProperty("http.proxyPort", String.valueOf(confme.start()));
        return confme;
    }

    /**
     * A new process of the app with the stand-in servers: the box server with these control flags on, the ad stack's
     * servers answering these settings (UnionTestEnv.serve: the test's slots, under the app's ad ids of AdManager),
     * the phone maker's id service answering OAID, AppActivity launched. The test may book ads (AdBook) before initSdk.
     */
    public static AppActivity start(JSONObject adSettings, String... flags) throws Exception {
        startConfme();
        // Flags are switched on before launch, so the app's first config fetch already sees them.
        for (String flag : flags) {
            confme.putFlag(flag, true);
        }
        UnionTestEnv.serve(adSettings);
        UnionTestEnv.clearEvents();
        oaidService(OAID);
        return launch();
    }

    /** The phone maker's id service (of a maker RomIdentifier binds to) answering this OAID. */
    public static void oaidService(final String oaid) {
        ShadowBuild.setManufacturer("");
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName("", ""), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString(oaid);
                return true;
            }
        });
    }

    /** A new process: AppActivity launched from the launcher's intent, then its first second (the game loading). */
    @SuppressWarnings("unchecked")
    public static AppActivity launch() throws Exception {
        // These statics survive from one test to the next in the same JVM. They are reset so the
        // launch sees them as a new process would.
        AppActivity.isAdInit = false;
        ReportUtils.isInit = false;
        ConfigHelper.configEntity = null;
        YSDKUtils.isInit = false;
        Main.key = null;
        JavaScriptHelper.isShowGdtDialog = 0;
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        SDK_CALLS.clear();
        // The field is set through reflection because it is not accessible, so the value OAIDUtils
        // holds is reset for each launch.
        Field oaid = OAIDUtils.class.getDeclaredField("oaid");
        oaid.setAccessible(true);
        oaid.set(OAIDUtils.instance(), "");
        // Launching from the launcher's intent checks that the manifest's launcher entry resolves
        // to this activity class.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launched = Robolectric.buildActivity((Class<AppActivity>) Class.forName(intent.getComponent().getClassName()),
                intent).create();
        // The service list is replaced after create() and before start(), so SDK_CALLS records
        // from onStart on, never onCreate.
        Field services = SDKWrapper.class.getDeclaredField("sdkClasses");
        services.setAccessible(true);
        services.set(SDKWrapper.getInstance(), Collections.singletonList(Proxy.newProxyInstance(
                SDKClass.class.getClassLoader(), new Class<?>[]{SDKClass.class},
                (proxy, method, args) -> {
                    SDK_CALLS.add(method.getName());
                    return null;
                })));
        // The lifecycle steps follow the order Android drives them in.
        launched.start().postCreate(null).resume().visible().topActivityResumed(true);
        // One second of main-looper time for the game's loading.
        idle(1000);
        return launched.get();
    }

    /** The script's initSdk as the engine calls it, on its GL thread; returns once the exchange's settings came. */
    public static void initSdk() throws Exception {
        launched.get().runOnGLThread(JavaScriptHelper::initSdk);
        // Wait for both the ad init flag and the exchange's settings kept in d_data.
        NoahTestEnv.awaitTrue(() -> AppActivity.isAdInit
                && app().getSharedPreferences("d_data", Context.MODE_PRIVATE).contains("liquid_ad_config"));
    }

    /** A call of the game's script as the engine makes it, on its GL thread; returns once the UI thread ran its posts. */
    public static void script(Runnable call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        launched.get().runOnGLThread(() -> {
            call.run();
            done.countDown();
        });
        // The 10 s cap makes a stuck GL thread fail the test instead of hanging it.
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the GL thread did not run the call");
        }
        // The looper is idled after the call, so the view work the call posted to the UI thread is
        // done before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the test's process: the launched activity finished and destroyed, the box server stopped. */
    public static void finish() {
        // The check skips a destroy when the test already destroyed the activity itself, or when
        // nothing was launched.
        if (launched != null && !launched.get().isDestroyed()) {
            launched.pause().stop().destroy();
        }
        if (confme != null) {
            confme.stop();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits (running the main looper) until the engine was handed this script. */
    public static void awaitScript(String script) throws Exception {
        NoahTestEnv.awaitTrue(() -> Cocos2dxJavascriptJavaBridge.scripts.contains(script));
    }

    /** The events tracked while the report engine was not started (file_user_data/key_tracker_cache). */
    public static JSONArray trackerCache() throws Exception {
        String cache = app().getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .getString("key_tracker_cache", "");
        // A missing or empty cache reads as an empty array.
        return new JSONArray(cache.isEmpty() ? "[]" : cache);
    }

    /** The params of the last cached event of that name, or null. */
    public static org.json.JSONObject cachedEvent(String name) throws Exception {
        JSONArray cache = trackerCache();
        // The search runs from the end, so the latest event of that name wins. The notification
        // count test relies on this to read 1 and then 2.
        for (int i = cache.length() - 1; i >= 0; i--) {
            if (name.equals(cache.getJSONObject(i).getString("event_name"))) {
                return cache.getJSONObject(i).getJSONObject("params");
            }
        }
        return null;
    }
}
