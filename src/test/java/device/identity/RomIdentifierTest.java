/*
 * Robolectric tests cover RomIdentifier, ServiceBinder and DeviceIdFacade. bindServiceAnswering
 * registers a Binder that writes a fixed id into every reply. The tests cannot simply wait,
 * because the service connection is delivered on the main looper, so awaitId alternates between
 * idling that looper and polling the queue the callback fills. The tests expect a matching
 * manufacturer to receive the service's id and ServiceBinder, called from a worker thread, to
 * receive it as well. Another manufacturer should get exactly one null callback, and the facade
 * should return the same UUID-shaped id on every call.
 */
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

@RunWith(RobolectricTestRunner.class)
public class RomIdentifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void vendorIdServiceAnswerReachesTheCallback() throws Exception {
        // The vendor names are blanked to "", so the device the lookup matches is one whose maker reads "".
        ShadowBuild.setManufacturer("");
        // The fake service is registered before identify, so the binding that identify makes can
        // find it.
        bindServiceAnswering("vendor-oaid-7f3e");
        final BlockingQueue<String> ids = new LinkedBlockingQueue<String>();
        new RomIdentifier(new RomIdentifier.IdCallback() {
            @Override
            public void onIdResolved(String id) {
                // LinkedBlockingQueue rejects null elements, so a null id is skipped here instead
                // of throwing inside the callback.
                if (id != null) {
                    ids.add(id);
                }
            }
        }).identify(app);

        assertEquals("vendor-oaid-7f3e", awaitId(ids));
    }

    // The bound service's answer comes back though the connection arrives after bindService returns.
    @Test
    public void serviceBinderWaitsForTheConnectionAndPassesOnTheId() throws Exception {
        bindServiceAnswering("bound-id-51c2");
        final BlockingQueue<String> ids = new LinkedBlockingQueue<String>();
        // fetchFromService runs on its own thread, which leaves the test thread free to idle the
        // main looper in awaitId while the call waits for its connection.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ServiceBinder(app).fetchFromService(new RomIdentifier.IdCallback() {
                    @Override
                    public void onIdResolved(String id) {
                        // String.valueOf turns a null id into "null", which the queue accepts, so
                        // a failed lookup shows up as a mismatch and not as a 5 s timeout.
                        ids.add(String.valueOf(id));
                    }
                });
            }
        }).start();

        assertEquals("bound-id-51c2", awaitId(ids));
    }

    /** The vendor id service (its names blanked to "") answers the id. */
    private void bindServiceAnswering(final String id) {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("", ""), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // The reply carries a no-exception marker followed by the string, the layout a
                // Parcel reader expects before it reads a String result.
                reply.writeNoException();
                reply.writeString(id);
                return true;
            }
        });
    }

    /** The id that reaches the queue while the main looper runs the service connection, or null after 5 s. */
    private static String awaitId(BlockingQueue<String> ids) throws InterruptedException {
        String id = null;
        // With 100 rounds of 50 ms polls, the wait gives up after about 5 s.
        for (int i = 0; i < 100 && id == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            id = ids.poll(50, TimeUnit.MILLISECONDS);
        }
        return id;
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
        // A manufacturer with no match still gets exactly one callback, and that callback carries
        // null.
        assertEquals(1, ids.size());
        assertNull(ids.get(0));
    }

    @Test
    public void facadeGivesOneIdForTheProcess() {
        String id = DeviceIdFacade.getValue();
        assertEquals(id, DeviceIdFacade.getValue());
        // The pattern is 8-4-4-4-12 lowercase hex with 4 as the first digit of the third group,
        // the shape of a random UUID.
        assertTrue(id.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));
    }
}
