/*
 * Drives each package's WXEntryActivity with a WeChat response and checks what the page does. A
 * login code goes out as a local wx_login broadcast, a share answer shows a toast, a failed login
 * sends nothing, and each page finishes. With ReportUtils.isInit false, tracked events land in the
 * file_user_data preference cache, which the tests read back as a JSON array. The receiver
 * collects codes in arrival order, so each loop takes the first code once its page has run.
 */
package com.draritia.yf.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.WeChat;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.cocos2dx.javascript.box.boxtracker.ReportUtils;
import org.cocos2dx.javascript.box.boxtracker.config.Constants;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

// The WeChat app (stand-in com.tencent.mm.WeChat) answers through the OpenSDK's message channel: it starts
// <package>.wxapi.WXEntryActivity with the response, which the OpenSDK's IWXAPI.handleIntent reads.
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivitiesTest {
    /**
     * Packages whose wxapi.WXEntryActivity must all behave alike; each test loops over all 14.
     */
    private static final String[] ACTIVITIES = {"com.alvavio.lsds", "com.bribetra.market", "com.brivania.linkup",
            "com.draritia.yf", "com.evmeto.challenge", "com.galrorio.hkmy", "com.jalderio.sgbwz", "com.jaldevo.textbook",
            "com.lordelor.lcfk", "com.mivetix.fysx", "com.sylerio.cgwzq", "com.talrino.lgqgi", "com.valralin.llyl",
            "com.velrara.yf"};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Codes from wx_login broadcasts, in arrival order.
     */
    private final List<String> codes = new ArrayList<String>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            codes.add(intent.getStringExtra("code"));
        }
    };

    @Before
    public void setUp() {
        // Forces tracked events into the preference cache so the tests can read them back.
        ReportUtils.isInit = false;
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("wx_login"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    @Test
    public void loginCodeIsBroadcastAndEachStepTracked() throws Exception {
        for (String pkg : ACTIVITIES) {
            // Set before each page, so the status event carries it and the test can check it is
            // cleared after destroy.
            Constants.mWXFrom = "game";
            SendAuth.Resp login = new SendAuth.Resp();
            login.code = "code-" + pkg;
            ActivityController<Activity> page = start(pkg, login);
            // Runs posted main-thread work, such as the broadcast delivery, before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pkg, page.get().isFinishing());
            // Removing the code keeps the list lined up with the next package.
            assertEquals(pkg, "code-" + pkg, codes.remove(0));
            page.destroy();
            // mWXFrom is expected back at "" only once the page has been destroyed.
            assertEquals("", Constants.mWXFrom);
        }
        JSONArray cache = trackerCache();
        // Each page tracks two events, wx_login_page then wx_login_status, so 14 packages give 28
        // entries.
        assertEquals(2 * ACTIVITIES.length, cache.length());
        assertEquals("wx_login_page", cache.getJSONObject(0).getString("event_name"));
        JSONObject status = cache.getJSONObject(1);
        assertEquals("wx_login_status", status.getString("event_name"));
        JSONObject params = status.getJSONObject("params");
        // Params are cached as strings, so errCode 0 and type 1 read back as "0" and "1".
        assertEquals("0", params.getString("errCode"));
        assertEquals("1", params.getString("type"));
        assertEquals("game", params.getString("mWXFrom"));
    }

    @Test
    public void shareAnswerFinishesWithItsToastAndSendsNoCode() {
        for (String pkg : ACTIVITIES) {
            ShadowToast.reset();
            ActivityController<Activity> page = start(pkg, new SendMessageToWX.Resp());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pkg, page.get().isFinishing());
            // The expected toast text means "shared successfully".
            assertEquals(pkg, "分享成功", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(codes.isEmpty());
    }

    @Test
    public void failedOrCancelledLoginFinishesAndSendsNothing() throws Exception {
        for (String pkg : ACTIVITIES) {
            SendAuth.Resp login = new SendAuth.Resp();
            // ERR_USER_CANCEL is -2, the value the cached errCode shows below.
            login.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            login.errStr = "cancel";
            ActivityController<Activity> page = start(pkg, login);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pkg, page.get().isFinishing());
        }
        assertTrue(codes.isEmpty());
        // No toast at all is shown, not even an error message.
        assertNull(ShadowToast.getLatestToast());
        // Entry 1 is the first page's status event; entry 0 is its page event.
        JSONObject params = trackerCache().getJSONObject(1).getJSONObject("params");
        assertEquals("-2", params.getString("errCode"));
        assertEquals("cancel", params.getString("errStr"));
    }

    @SuppressWarnings("unchecked")
    private ActivityController<Activity> start(String pkg, BaseResp resp) {
        // WeChat.answer reports whether the response went out; the intent it started is then taken
        // from the shadow application.
        assertTrue(WeChat.answer(app, pkg + ".wxapi.WXEntryActivity", resp));
        Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            // The activity class is loaded by the name in the intent, and create runs that
            // package's onCreate with the intent.
            Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity((Class<Activity>) activity, intent).create();
        } catch (ClassNotFoundException e) {
            // A package without its WXEntryActivity class fails the test.
            throw new AssertionError(e);
        }
    }

    private JSONArray trackerCache() throws Exception {
        // These are the same file and key as Constants.FILE_USER_DATA and KEY_TRACKER_CACHE; an
        // absent cache makes new JSONArray("") throw.
        return new JSONArray(app.getSharedPreferences("file_user_data", Context.MODE_PRIVATE)
                .getString("key_tracker_cache", ""));
    }
}
