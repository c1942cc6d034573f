package device.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Each test starts a fresh Robolectric application, so the manufacturer and the bound service set
 * here do not carry over to the next test.
 */
@RunWith(RobolectricTestRunner.class)
public class RomIdentifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void vendorIdServiceAnswerReachesTheCallback() throws Exception {
        // The vendor names are blanked to "", so the device the lookup matches is one whose maker reads "".
        ShadowBuild.setManufacturer("");
        // The bound binder answers every transaction the same way, whatever code or data the
        // caller sends: no exception, then the id string.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("", ""), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("vendor-oaid-7f3e");
                return true;
            }
        });
        final BlockingQueue<String> ids = new LinkedBlockingQueue<String>();
        new RomIdentifier(new RomIdentifier.IdCallback() {
            @Override
            public void onIdResolved(String id) {
                // A null id is dropped, so the loop below keeps waiting for a real answer instead
                // of ending on a miss.
                if (id != null) {
                    ids.add(id);
                }
            }
        }).identify(app);

        String id = null;
        // At most 100 rounds of idling the main looper and then polling for 50 ms, about 5 s in
        // all. Idling lets the work the bind posted to the main looper run; polling alone would
        // not.
        for (int i = 0; i < 100 && id == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            id = ids.poll(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("vendor-oaid-7f3e", id);
    }

    @Test
    public void otherMakerFindsNoId() {
        ShadowBuild.setManufacturer("Acme");
        final List<String> ids = new ArrayList<String>();
        new RomIdentifier(new RomIdentifier.IdCallback() {
            @Override
            public void onIdResolved(String id) {
                ids.add(id);
            }
        }).identify(app);
        // For a maker with no match, the callback runs exactly once with null before identify
        // returns, so no looper idling is needed.
        assertEquals(1, ids.size());
        assertNull(ids.get(0));
    }

    @Test
    public void facadeGivesOneIdForTheProcess() {
        String id = DeviceIdFacade.getValue();
        // Two calls give the same value, and it is a lowercase UUID string whose version digit is
        // 4.
        assertEquals(id, DeviceIdFacade.getValue());
        assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
    }
}
