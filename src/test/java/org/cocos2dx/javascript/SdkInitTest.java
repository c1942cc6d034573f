/*
 * Drives AppTestEnv through one or two launches of the app under Robolectric and checks what
 * AppTestEnv.initSdk leaves behind: static state in the libraries it starts, calls made on the
 * script bridge, and events that UnionTestEnv captures. Each test starts the app with the union
 * settings and the names of the config flags to turn on. Each test then waits, with awaitScript or
 * awaitEvent, for the call or event that marks a step before checking what that step set. tearDown
 * ends each launch with AppTestEnv.finish.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.shuzilm.core.Main;

import com.g.is.LogService;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionTestEnv;
import com.tencent.smtt.sdk.QbSdk;

import org.cocos2dx.javascript.box.appconfig.AppConfigManager;
import org.cocos2dx.javascript.box.boxtracker.ReportUtils;
import org.cocos2dx.javascript.box.utils.SensorBdEventUtil;
import org.cocos2dx.javascript.box.utils.YSDKUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import device.identity.ReflectionHelper;

// The script's initSdk on the launched game: the device's OAID, the reports, the ad stack, X5, the config server's
// control flags, Bugly and MeiQia from the second start; and what it does when the OAID or the config server does
// not answer.
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    /**
     * Every test begins with AppTestEnv.start or launch, and AppTestEnv.finish here ends that
     * launch after every test, including failed ones.
     */
    @After
    public void tearDown() {
        AppTestEnv.finish();
    }

    @Test
    public void initSdkStartsReportsAdsX5AndWhatTheConfigFlagsName() throws Throwable {
        // Six flags are turned on here; the checks after get_config_success look for the effects
        // these flags name, such as the Shuzilm key, YSDKUtils and the u_dir_report event.
        AppTestEnv.start(UnionTestEnv.settings(),
                "sm_flag", "hs_flag", "tly_flag", "ysdk_flag", "use_ysdk", "dir_flag");
        SensorManager sensors = (SensorManager) AppTestEnv.app().getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope is added to the shadow SensorManager before initSdk, so SensorBdEventUtil
        // has a sensor to register on; the hasListener check later depends on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        AppTestEnv.initSdk();

        // ReportUtils.isInit and the OAID are checked only once the bridge has seen onGetOAID,
        // which marks the end of the OAID step.
        AppTestEnv.awaitScript("window.callAndroid.onGetOAID()");
        assertTrue(ReportUtils.isInit);
        assertEquals(AppTestEnv.OAID, GlobalConfig.getOAID());
        // the events tracked before the reports started, replayed with the OAID
        JSONObject replayed = UnionTestEnv.awaitEvent("b_enter_page", "page_id", "AppActivity");
        assertEquals(AppTestEnv.OAID, replayed.getString("oaid"));
        // An empty tracker cache shows that the replayed events were taken out of it and not kept
        // a second time.
        assertEquals(0, AppTestEnv.trackerCache().length());
        assertSame(AppTestEnv.app(), AdUnionTool.getAdTool().getContext());
        assertTrue(QbSdk.getIsInitX5Environment());

        UnionTestEnv.awaitEvent("get_config_success", "sm_flag", "true");
        assertEquals(AppConfigManager.SM_KEY, Main.key);
        // The same call with the same arguments gives the package name in the test without the
        // config server too, so this check does not depend on the config answer.
        assertEquals(AppTestEnv.app().getPackageName(), ReflectionHelper.call(65537, 0, 0L, null, null));
        assertTrue(shadowOf(sensors).hasListener(SensorBdEventUtil.instance()));
        assertTrue(YSDKUtils.isInit);
        // The identity request path includes its trailing space, just as VerifyNoUtilsTest expects
        // it as the server's first request.
        assertTrue(AppTestEnv.confme.requests.contains("/identity_a/n "));
        // u_dir_report is awaited only after AppTestEnv.idle(15000) has run.
        AppTestEnv.idle(15000);
        UnionTestEnv.awaitEvent("u_dir_report");

        // nothing kept: the reports fetched their log token from the token server, and the events of a pause and a
        // resume go with the credentials it served
        LogService.awaitToken(AppTestEnv.app());
        // A pause followed by a resume of the launched activity gives b_leave_page and then
        // b_enter_page, and each is matched against the token that LogService served.
        AppTestEnv.launched.pause().resume();
        UnionTestEnv.awaitEvent("b_leave_page", "page_id", "AppActivity", "x-acs-security-token", LogService.TOKEN);
        UnionTestEnv.awaitEvent("b_enter_page", "page_id", "AppActivity", "x-acs-security-token", LogService.TOKEN);
    }

    @Test
    public void buglyAndMeiQiaStartFromTheSecondStart() throws Throwable {
        // On a first start nothing is kept, so neither log line appears; logged searches ShadowLog
        // by tag and by message prefix.
        AppTestEnv.start(UnionTestEnv.settings());
        AppTestEnv.initSdk();
        assertFalse(logged("test_start", "appboxapplication initBugLy--------------end"));
        assertFalse(logged("onSuccess", "clientId："));

        // the app's next process, with the preferences the first one kept
        AppTestEnv.launched.pause().stop().destroy();
        // A new launch in the same JVM, with the SharedPreferences the first run wrote still
        // present, acts as the second start that turns both on.
        AppTestEnv.launch();
        AppTestEnv.initSdk();
        assertTrue(logged("test_start", "appboxapplication initBugLy--------------end"));
        assertTrue(logged("onSuccess", "clientId："));
    }

    @Test
    public void touchIsReportedWhenTheConfigTurnsCkFlagOn() throws Throwable {
        // The get_config_success wait makes sure ck_flag has been applied before any touch is
        // dispatched.
        AppActivity activity = AppTestEnv.start(UnionTestEnv.settings(), "ck_flag");
        AppTestEnv.initSdk();
        UnionTestEnv.awaitEvent("get_config_success");

        // All three events share the down time t and are 10 ms apart. adx and ady come from the
        // down point (100, 200), aux and auy from the up point (120, 220), and the single move
        // point becomes the one-element arrays [110] and [210].
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 110, 210, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 220, 0));

        JSONObject touch = UnionTestEnv.awaitEvent("u_on_touch",
                "adx", "100", "ady", "200", "aux", "120", "auy", "220");
        assertEquals("[110]", touch.getString("amx"));
        assertEquals("[210]", touch.getString("amy"));
    }

    @Test
    public void withoutTheConfigServerShuzilmAndTheSafeSdkStillStart() throws Throwable {
        // Both YSDK flags are named, but confme is stopped before initSdk, so get_config_error
        // comes instead. The Shuzilm key and the ReflectionHelper result are still set, while
        // YSDKUtils stays uninitialised.
        AppTestEnv.start(UnionTestEnv.settings(), "ysdk_flag", "use_ysdk");
        AppTestEnv.confme.stop();
        AppTestEnv.initSdk();

        UnionTestEnv.awaitEvent("get_config_error");
        assertEquals(AppConfigManager.SM_KEY, Main.key);
        assertEquals(AppTestEnv.app().getPackageName(), ReflectionHelper.call(65537, 0, 0L, null, null));
        assertFalse(YSDKUtils.isInit);
    }

    @Test
    public void withoutAnOaidAnswerTheKeptOaidGoesOnAfter1500Ms() throws Throwable {
        AppTestEnv.start(UnionTestEnv.settings());
        // The manufacturer "Acme" and an OAID kept in file_user_data give a start whose OAID
        // request gets no answer. initSdk returns only after at least 1500 ms of uptime, and then
        // carries on with the kept value.
        ShadowBuild.setManufacturer("Acme");
        AppTestEnv.app().getSharedPreferences("file_user_data", Context.MODE_PRIVATE).edit()
                .putString("key_oaid", "kept-oaid").commit();
        long start = SystemClock.uptimeMillis();
        AppTestEnv.initSdk();

        assertTrue(SystemClock.uptimeMillis() - start >= 1500);
        AppTestEnv.awaitScript("window.callAndroid.onGetOAID()");
        assertEquals("kept-oaid", GlobalConfig.getOAID());
        assertEquals("kept-oaid", UnionTestEnv.awaitEvent("b_enter_page", "page_id", "AppActivity").getString("oaid"));
    }

    /**
     * Returns true when any log under the tag starts with the message; matching on the prefix lets
     * text follow it, such as whatever comes after "clientId：".
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
