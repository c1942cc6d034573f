/*
 * Checks the two monitors that feed DefaultLogEngine. CrashHandler writes an uncaught exception as
 * a crash_info record at level 5, then passes it to the handler installed before it.
 * NetworkReceiver turns a connectivity broadcast into a Network_Info record at level 4. setUp
 * points the engine at a temporary folder and keeps the last flushed file, which line() reads back
 * as one JSON record.
 */
package com.oplus.log.report.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.oplus.log.DefaultLogEngine;
import com.oplus.log.core.LogOptions;
import com.oplus.log.util.FileUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private final DefaultLogEngine engine = new DefaultLogEngine();

    private final File[] flushed = new File[1];

    @Before
    public void setUp() {
        engine.setOptions(new LogOptions(tmp.getRoot().getPath()));
        engine.setListener((file, count) -> flushed[0] = file);
    }

    private JSONObject line() throws Exception {
        return new JSONObject(new String(FileUtils.readBytes(flushed[0]), "UTF-8").trim());
    }

    @Test
    public void crashIsWrittenAndHandedOnToThePreviousHandler() throws Exception {
        // The default handler is JVM-wide, so it is saved here and restored in finally for the
        // tests that run afterward.
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // Set before install, so this is the handler that CrashHandler hands the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            new CrashHandler(engine).install(context);
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            worker.start();
            worker.join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
        JSONObject line = line();
        assertEquals("crash_info", line.getString("t"));
        assertEquals(5, line.getInt("l"));
        // The message begins with the throwable's toString, the class name followed by the
        // message.
        assertTrue(line.getString("m").startsWith("java.lang.IllegalStateException: boom"));
        assertSame(IllegalStateException.class, handedOn[0].getClass());
    }

    @Test
    public void connectivityChangeQueuesANetworkRecord() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set directly so the record reads WIFI:CONNECTED, type name and state
        // joined by a colon.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(manager).setActiveNetworkInfo(wifi);
        new NetworkReceiver(engine).register(context);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the broadcast reaches the registered receiver.
        shadowOf(Looper.getMainLooper()).idle();

        // The record is queued rather than written at once, so the test flushes every 10 ms until
        // a file is reported or 5 seconds pass.
        long deadline = System.currentTimeMillis() + 5000;
        while (flushed[0] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            engine.flush();
        }
        JSONObject line = line();
        assertEquals("Network_Info", line.getString("t"));
        assertEquals(4, line.getInt("l"));
        assertEquals("WIFI:CONNECTED", line.getString("m"));
    }
}
