/*
 * Runs YSDKUtils.init on a launched app against a ConfigServer from AppTestEnv.startConfme that
 * has one identity registered. It checks each outcome of the real-name check: a toast and no
 * dialog when the server says no check is needed, a tips dialog followed by the form dialog
 * otherwise, and, when no readable answer comes, whatever is_need_verify the preferences kept. The
 * answers arrive asynchronously, so waitFor polls a condition up to 400 times, idling the main
 * looper and sleeping 25 ms between tries (about 10 s at most), and then asserts it. tearDown
 * stops the server and ends the launch.
 */
package org.cocos2dx.javascript.box.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cshyl.suqkl.R;

import confme.ConfigServer;

import org.cocos2dx.javascript.AppTestEnv;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

// The real-name check as YSDKUtils.init starts it on the launched game (AppActivity), against the box server
// stand-in, which the requests to confme.<base URL> reach as the JVM's HTTP proxy.
@RunWith(RobolectricTestRunner.class)
public class VerifyNoUtilsTest {
    /**
     * The texts that the latest toast is compared with exactly, and the script call whose presence
     * on the bridge marks a passed check.
     */
    private static final String ALREADY_VERIFIED = "已在防沉迷系统实名过，可直接进入游戏";
    private static final String WRONG_INPUT = "姓名/身份证号填写错误，请重试";
    private static final String LOGIN_SUCCESS = "window.callAndroid.onYSDKLoginSuccess()";

    private final Application app = RuntimeEnvironment.getApplication();
    private ConfigServer server;

    @Before
    public void setUp() throws Exception {
        // The test uses the server returned by startConfme; registerIdentity sets the name and
        // number pair that it accepts.
        server = AppTestEnv.startConfme();
        server.registerIdentity("张三", "11010119900307123X");
        AppTestEnv.launch();
        RetrofitUtils.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
        AppTestEnv.finish();
    }

    @Test
    public void verifiedUserIsToldSoWithoutADialog() throws Exception {
        // With needVerify false the server answers that no check is needed.
        server.needVerify = false;
        YSDKUtils.init();

        waitForToast();
        assertTrue(YSDKUtils.isInit);
        assertEquals(ALREADY_VERIFIED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // is_need_verify is read with a default of true, so a false result means the answer was
        // written to the preferences.
        assertFalse(prefs().getBoolean("is_need_verify", true));
        // The first request is the identity query, whose path includes a trailing space.
        assertEquals("/identity_a/n ", server.requests.get(0));
    }

    @Test
    public void registeredIdentityPassesAndTheScriptIsTold() throws Exception {
        YSDKUtils.init();
        Dialog tips = waitForDialog();
        assertTrue(((TextView) tips.findViewById(R.id.tv_content)).getText().toString().startsWith("未成年人防沉迷政策通知"));
        // Confirming closes the tips dialog, which leaves the form dialog as the latest one.
        tips.findViewById(R.id.btn_confirm).performClick();
        assertFalse(tips.isShowing());

        Dialog verify = ShadowDialog.getLatestDialog();
        submit(verify, "张三", "11010119900307123X");

        AppTestEnv.awaitScript(LOGIN_SUCCESS);
        assertFalse(verify.isShowing());
        assertFalse(prefs().getBoolean("is_need_verify", true));
        // A matching submission makes the server clear needVerify as well.
        assertFalse(server.needVerify);
    }

    @Test
    public void wrongInputIsRefusedAndTheServersRefusalHoldsTheButton20Seconds() throws Exception {
        YSDKUtils.init();
        waitForDialog().findViewById(R.id.btn_confirm).performClick();
        final Dialog verify = ShadowDialog.getLatestDialog();
        final Button submit = verify.findViewById(R.id.btn_submit);

        // the dialog's own check: no request
        submit(verify, "", "11010119900307123X");
        assertEquals(WRONG_INPUT, ShadowToast.getTextOfLatestToast());
        // An ID one character short is refused in the dialog too. Two toasts and a single request,
        // the initial query, show that neither submission reached the server.
        submit(verify, "张三", "11010119900307123");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, server.requests.size());

        // This eighteen-character number differs from the registered one, so it reaches the
        // server, and the server's refusal disables the button and starts its countdown.
        submit(verify, "张三", "110101199003071239");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !submit.isEnabled();
            }
        });
        assertEquals("20秒后重试", submit.getText().toString());
        assertEquals(WRONG_INPUT, ShadowToast.getTextOfLatestToast());
        assertTrue(verify.isShowing());
        assertFalse(Cocos2dxJavascriptJavaBridge.scripts.contains(LOGIN_SUCCESS));

        // Twenty seconds of main-looper time run the countdown out: the button is enabled again
        // with its usual label, and the server still requires verification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(submit.isEnabled());
        assertEquals("提交", submit.getText().toString());
        assertTrue(server.needVerify);
    }

    @Test
    public void withoutAReadableAnswerTheKeptPreferenceDecides() throws Exception {
        // the server down: kept "verified" lets the user in
        prefs().edit().putBoolean("is_need_verify", false).commit();
        // With the server stopped no answer comes, so the kept false decides and no dialog is
        // shown.
        server.stop();
        YSDKUtils.init();
        waitForToast();
        assertEquals(ALREADY_VERIFIED, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // an answer under another key: nothing kept, so the check is shown
        prefs().edit().clear().commit();
        // A server under another key answers, but with the preferences cleared its answer is not
        // taken, and the check dialog appears.
        server = new ConfigServer("another-key-0016");
        server.needVerify = false;
        // Setting the proxy port to the new server's port sends the app's requests to it instead
        // of to the stopped one.
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        YSDKUtils.init();
        assertTrue(waitForDialog().findViewById(R.id.btn_confirm).isShown());
    }

    /**
     * Fills both fields and clicks submit; any request this starts is left for the caller to wait
     * for.
     */
    private void submit(Dialog verify, String name, String id) {
        ((EditText) verify.findViewById(R.id.et_name)).setText(name);
        ((EditText) verify.findViewById(R.id.et_id)).setText(id);
        verify.findViewById(R.id.btn_submit).performClick();
    }

    private static void waitForToast() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
    }

    private Dialog waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each idle, so a condition that is already true costs no
        // wait; the assert after the loop turns a timeout into a test failure.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /**
     * file_user_data is the same preferences file that holds the tracker cache and the kept OAID.
     */
    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("file_user_data", Context.MODE_PRIVATE);
    }
}
