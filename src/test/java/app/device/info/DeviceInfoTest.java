/*
 * Robolectric tests of DeviceInfo and the facts com.g.is.DeviceInfo hands out: a UUID kept in
 * d_data preferences, the Android id, the carrier code and the screen size. Each test replaces
 * InstanceHolder.instance with a fresh DeviceInfo, so facts are read after setUp has fixed the
 * Android id and carrier. Without a kept UUID, one is derived from the Android id and written
 * back. Without a context, getInstance throws.
 */
package app.device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.g.is.ContextProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import app.deviceid.util.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // What ReportEngine.init sets before the device facts are read.
        ContextProvider.init(app);
        AppContextHolder.context = app;
        com.g.is.DeviceInfo.setContext(app);
        // A fixed Android id keeps the UUID derived in the second test the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // 46000 is the carrier code that the first test expects to map to "yd".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("46000");
        DeviceInfo.initialized = false;
    }

    @Test
    public void reportsTheDeviceFactsAndKeepsTheUuidFromPreferences() {
        String kept = "0f8fad5b-d9cb-469f-a165-70867728950e";
        app.getSharedPreferences("d_data", Context.MODE_PRIVATE).edit().putString("key_device_id", kept).commit();
        // A fresh instance reads the preference just written instead of state from an earlier
        // test.
        DeviceInfo.InstanceHolder.instance = new DeviceInfo();

        DeviceInfo info = DeviceInfo.getInstance();
        assertEquals(kept, info.deviceUuid.toString());
        assertEquals("a1b2c3d4e5f60708", info.androidId);
        assertEquals("46000", info.networkOperator);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels + "x"
                + app.getResources().getDisplayMetrics().heightPixels, info.resolution);

        assertEquals(kept, com.g.is.DeviceInfo.getDeviceIdText());
        // As asserted here, the channel id equals the Android id set in setUp.
        assertEquals("a1b2c3d4e5f60708", com.g.is.DeviceInfo.getChannelId());
        assertEquals("yd", com.g.is.DeviceInfo.getOperatorName());
        assertEquals(Build.MODEL, com.g.is.DeviceInfo.getModel());
        assertEquals(Build.BRAND, com.g.is.DeviceInfo.getBrand());
        assertFalse(com.g.is.DeviceInfo.getTotalStorageSize(app).isEmpty());
    }

    @Test
    public void withoutAKeptUuidOneIsMadeFromTheAndroidIdAndKept() {
        app.getSharedPreferences("d_data", Context.MODE_PRIVATE).edit().clear().commit();
        DeviceInfo.InstanceHolder.instance = new DeviceInfo();

        // Concatenating null appends the text "null", so the name is a1b2c3d4e5f60708null;
        // nameUUIDFromBytes makes an MD5-based type 3 UUID from it.
        UUID expected = UUID.nameUUIDFromBytes(("a1b2c3d4e5f60708" + null).getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, DeviceInfo.getInstance().deviceUuid);
        // The derived UUID must also be saved, so the next start reads it back instead of deriving
        // it again.
        assertEquals(expected.toString(), app.getSharedPreferences("d_data", Context.MODE_PRIVATE)
                .getString("key_device_id", null));
    }

    @Test
    public void operatorTagFollowsTheCarrierCode() {
        DeviceInfo.InstanceHolder.instance = new DeviceInfo();
        DeviceInfo info = DeviceInfo.getInstance();
        // Each pair is a carrier code and its expected tag; 31026 has no tag and gives an empty
        // string.
        String[][] cases = {{"46002", "yd"}, {"46007", "yd"}, {"46001", "lt"}, {"46006", "lt"}, {"46003", "dx"}, {"31026", ""}};
        for (String[] c : cases) {
            info.networkOperator = c[0];
            // c[0] is the failure message, so a failing case names its carrier code.
            assertEquals(c[0], c[1], com.g.is.DeviceInfo.getOperatorName());
        }
    }

    @Test
    public void factsNeedTheContextFirst() {
        Context kept = DeviceInfo.context;
        // With the static context cleared, getInstance is expected to throw a RuntimeException
        // that mentions setContext.
        DeviceInfo.context = null;
        try {
            DeviceInfo.getInstance();
            // Reached only if getInstance did not throw.
            assertTrue("getInstance without a context", false);
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("setContext"));
        } finally {
            // Restored in finally, so later tests keep the context even when an assertion fails.
            DeviceInfo.context = kept;
        }
    }
}
