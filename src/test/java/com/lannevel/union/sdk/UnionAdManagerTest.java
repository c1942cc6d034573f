/*
 * Starts the union SDK with default settings and waits, for each of the seven listed networks, for
 * an ad_init event whose init_success is "1".
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The union SDK's start, as the app's AdManager calls it. */
@RunWith(RobolectricTestRunner.class)
public class UnionAdManagerTest {

    @Test
    public void initBringsEveryNetworkUpAndReportsEachInit() throws Exception {
        UnionTestEnv.init(UnionTestEnv.settings());

        // awaitEvent picks the event by name and source, so the networks may finish in any order;
        // the source doubles as the assertion message.
        for (String source : new String[]{"gdt", "tt", "ks", "ssp", "op", "smb", "noah"}) {
            JSONObject event = UnionTestEnv.awaitEvent("ad_init", "source", source);
            assertEquals(source, "1", event.getString("init_success"));
        }
    }
}
