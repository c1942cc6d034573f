/*
 * Robolectric tests check four behaviours: probes registered by ProbeRegistry answer
 * ReflectionHelper.call with values taken from the application, copyAssets reproduces an asset
 * byte for byte, and the HTTP probe fetches only once a permission is granted. The fourth checks
 * that header collectors write into one shared JSON header, which EventBus and EventDispatcher
 * then hand to listeners. Before each test, setUp gives the Robolectric application to both
 * context holders. Each test builds its own fixtures and calls registerProbes itself when it uses
 * ReflectionHelper.call.
 */
package device.identity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bytedance.bdinstall.DeviceInfoListener;
import com.bytedance.bdinstall.InstallConfig;
import com.bytedance.bdinstall.StatsListener;
import com.bytedance.bdinstall.ud0b_2;
import com.g.is.ContextProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.deviceid.util.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class ProbeRegistryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both holders are set before every test, so the tests need not run in any particular
        // order.
        ContextProvider.init(app);
        AppContextHolder.context = app;
    }

    @Test
    public void registeredProbesAnswerFromTheContext() throws Throwable {
        // Seeds ANDROID_ID with a known value, so the probe under id 65538 has something exact to
        // return.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "f00dfeed12345678");
        // Registration comes before any lookup through ReflectionHelper.call below.
        ProbeRegistry.registerProbes();

        assertEquals(app.getPackageName(), ReflectionHelper.call(65537, 0, 0L, null, null));
        assertEquals("f00dfeed12345678", ReflectionHelper.call(65538, 0, 0L, null, null));
        // Here the fourth argument carries a system property name, and the answer is expected as
        // the SDK level in decimal text.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), ReflectionHelper.call(65539, 0, 0L, "ro.build.version.sdk", null));
        // An id with no registered probe is expected to yield null rather than throw.
        assertNull(ReflectionHelper.call(1, 0, 0L, null, null));
    }

    @Test
    public void copyAssetsWritesTheContentOfAnAssetFile() throws Exception {
        File dest = new File(app.getCacheDir(), "ad_config.json");
        assertTrue(ProbeRegistry.copyAssets(app, "ad_config.json", dest.getPath()));
        ByteArrayOutputStream asset = new ByteArrayOutputStream();
        // Reads the same asset into memory as the reference, so the comparison needs no fixed
        // expected content.
        ChecksUtil.copy(app.getAssets().open("ad_config.json"), asset);
        assertArrayEquals(asset.toByteArray(), Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void httpRequesterFetchesOnlyWithTheRequiredPermission() throws Throwable {
        // Port 0 lets the system choose a free port, and binding to loopback keeps the server
        // local; a backlog of 1 is enough for the single request.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // The 10 s accept timeout lets the thread end with an IOException, which is swallowed, if
        // no request ever arrives.
        server.setSoTimeout(10000);
        final StringBuilder requestLine = new StringBuilder();
        Thread answer = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    requestLine.append(in.readLine());
                    // Consumes header lines up to the blank line that ends the request head, so
                    // the response is written only after the full request has been read.
                    while (!in.readLine().isEmpty()) {
                        // headers: the blanked names come as ": " lines
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length 12 is the byte length of "probe-config", so the client reads
                    // exactly that body.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 12\r\nConnection: close\r\n\r\nprobe-config".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException ignored) {
                }
            }
        });
        answer.start();
        try {
            ProbeRegistry.registerProbes();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/conf";
            // The first call comes before any permission is granted and is expected to return
            // null.
            assertNull(ReflectionHelper.call(196610, 0, 0L, url, new Object[]{null, null}));

            // The permission name is blanked to "" like the other strings; the run grants that name.
            shadowOf(app).grantPermissions("");
            // The result is an array holding the status code as text at index 0 and the body bytes
            // at index 1.
            Object[] result = (Object[]) ReflectionHelper.call(196610, 0, 0L, url, new Object[]{null, null});
            assertEquals("200", result[0]);
            assertEquals("probe-config", new String((byte[]) result[1], StandardCharsets.UTF_8));
            // Joining the server thread makes sure requestLine has been written before it is read.
            answer.join(10000);
            assertEquals("GET /conf HTTP/1.1", requestLine.toString());
        } finally {
            // Closing in finally frees the port even when an assertion fails.
            server.close();
        }
    }

    @Test
    public void headerCollectorsFillTheHeaderAndTheBusDeliversIt() throws Exception {
        // Puts an app-key meta-data entry on the installed package so that AppKeyProvider has a
        // value to copy into "appkey".
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("UMENG_APPKEY", "5f1e2d3c");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("cn");

        JSONObject header = new JSONObject();
        // Every collector is expected to return true and add its own key to the same header
        // object.
        assertTrue(new AppKeyProvider(app).load(header));
        assertTrue(new SimRegionCollector(app).load(header));
        assertTrue(new RomVersionCollector().load(header));
        assertTrue(new SignatureCollector(app).load(header));
        assertTrue(new TraitCollector(app, new InstallConfig()).load(header));
        assertEquals("5f1e2d3c", header.getString("appkey"));
        assertEquals("cn", header.getString("sim_region"));
        // The expected ROM version is Build.DISPLAY with an underscore in front of it.
        assertEquals("_" + Build.DISPLAY, header.getString("rom_version"));
        assertEquals("ug_install_settings_pref", SettingsHelper.getInstallSetting(new ud0b_2(true, true, true)));

        final List<JSONObject> delivered = new ArrayList<JSONObject>();
        EventBus.register(true, new ServiceTask(new DeviceInfoListener() {
            @Override
            public void onDeviceInfo(JSONObject deviceInfo) {
                delivered.add(deviceInfo);
            }
        }));
        EventBus.post(new DeviceInfoEvent(header));
        // The listener is reached through the main looper, so idling it runs the posted delivery
        // before delivered is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        assertEquals("5f1e2d3c", delivered.get(0).getString("appkey"));

        final List<String> stats = new ArrayList<String>();
        // A single list records both onEvent overloads, so the final assertion also checks the
        // order of the calls.
        EventDispatcher.getInstance().addListener(new StatsListener() {
            @Override
            public void onEvent(String category, String action, String label) {
                stats.add(category + "/" + action + "/" + label);
            }

            @Override
            public void onEvent(boolean isSuccess, String category, String action, String appId, String channel,
                                String version, String errorMessage) {
                stats.add(isSuccess + "/" + category + "/" + errorMessage);
            }
        });
        EventDispatcher.getInstance().onEvent("install", "register", "ok");
        EventDispatcher.getInstance().onEvent(false, "install", "register", "1", "store", "1.0", "timeout");
        // The seven-argument overload keeps only isSuccess, category and errorMessage, which gives
        // "false/install/timeout".
        assertEquals("[install/register/ok, false/install/timeout]", stats.toString());
    }
}
