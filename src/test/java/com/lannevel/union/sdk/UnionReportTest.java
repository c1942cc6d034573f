/*
 * Checks the events the union sends to the report engine, which UnionTestEnv collects from its log
 * service. The first test plays a reward video and checks that every step's event carries the ad's
 * title, source, slot id and cpm, read through the field names in the rfx config. The second test
 * checks that a unit with repeated no-fills is swapped for the replacement listed in
 * drop_replace_id. The third checks that a network's error is reported as ad_drop_thrid only as
 * the ermr rules allow.
 */
package com.lannevel.union.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adnetworks.AdBook;

/** What the union reports to ReportHandler, and the reports' rules (error filter, unit drop). */
@RunWith(RobolectricTestRunner.class)
public class UnionReportTest {

    @Test
    public void eachStepsEventCarriesTheAdsFieldsReadThroughTheConfiguredFieldNames() throws Exception {
        // the exchange's config names the fields the ad's facts are read from: here the CSJ stand-in's
        UnionTestEnv.init(UnionTestEnv.settings(UnionTestEnv.slot(231, UnionTestEnv.layer("tt", "tt-231", "30")))
                .fluentPut("rfx", new JSONObject().fluentPut("sh", true).fluentPut("tt", new JSONObject()
                        .fluentPut("rd", new JSONObject().fluentPut("oj", "booked").fluentPut("oj2", "ad"))
                        .fluentPut("cn", new JSONObject().fluentPut("te", "title").fluentPut("dc", "description")))));
        // The title asserted in every event below is this booked "TT reward", so it can only come
        // from the ad through the rfx field names.
        AdBook.book("tt", "tt-231", "TT reward", 3000);

        // play() returns only after the close callback, so all six steps have run before the
        // events are checked.
        UnionTestEnv.play((UnionRewardVideoAd) UnionTestEnv.loadRewardVideo(231));

        // awaitEvent still polls until each step's event for unit tt-231 shows up.
        for (String step : new String[]{"ad_fill", "ad_show", "ad_impress", "ad_complete", "ad_reward", "ad_close"}) {
            org.json.JSONObject event = UnionTestEnv.awaitEvent(step, "unitId", "tt-231");
            // The step name is the assertion message, so a failure names the step whose event was
            // wrong.
            assertEquals(step, "TT reward", event.getString("title"));
            assertEquals(step, "tt", event.getString("source"));
            assertEquals(step, "231", event.getString("slot_id"));
            assertEquals(step, "30", event.getString("cpm"));
        }
    }

    @Test
    public void aUnitThatKeepsFailingIsSwappedForItsReplacement() throws Exception {
        // Slots 232 and 236 both have dp_cnt 2, but only tt-232 lists a replacement unit
        // (tt-232b).
        UnionTestEnv.init(UnionTestEnv.settings(UnionTestEnv.slot(232, UnionTestEnv.layer("tt", "tt-232", "30")),
                UnionTestEnv.slot(236, UnionTestEnv.layer("tt", "tt-236", "30")))
                .fluentPut("drop_switch", true).fluentPut("drop_replace_id", UnionTestEnv.list(new JSONObject()
                        .fluentPut("si", "tt-232").fluentPut("sil", UnionTestEnv.list("tt-232b")).fluentPut("dp_cnt", 2),
                        new JSONObject().fluentPut("si", "tt-236").fluentPut("sil", UnionTestEnv.list()).fluentPut("dp_cnt", 2))));
        // Only the replacement unit is booked, so tt-232 itself can never fill.
        AdBook.book("tt", "tt-232b", "TT replacement", 3000);

        // the no-fill is a reported error (ad_drop_thrid) and counts a drop; the next request makes dp_cnt
        assertEquals("20001:no ad", UnionTestEnv.loadRewardVideo(232));
        // The second request for slot 232 is served by tt-232b, as the ad's AdInfo shows.
        assertEquals("tt-232b", ((UnionBaseAd) UnionTestEnv.loadRewardVideo(232)).getAdInfo().unitId);
        // a unit with no replacement listed keeps its own
        assertEquals("20001:no ad", UnionTestEnv.loadRewardVideo(236));
        // tt-236 failed just once. Once it is booked, it serves the slot under its own unit id.
        AdBook.book("tt", "tt-236", "TT reward", 3000);
        assertEquals("tt-236", ((UnionBaseAd) UnionTestEnv.loadRewardVideo(236)).getAdInfo().unitId);
    }

    @Test
    public void aNetworksErrorIsReportedOnlyWhenItsRuleListsTheCodeAndNotTheMessage() throws Exception {
        // ermr holds per-network rules: gdt lists code 5004 together with the message "no ad", tt
        // lists only code 20001, and ks has no entry.
        UnionTestEnv.init(UnionTestEnv.settings(UnionTestEnv.slot(233, UnionTestEnv.layer("ks", "4033", "30")),
                UnionTestEnv.slot(234, UnionTestEnv.layer("gdt", "gdt-234", "30")),
                UnionTestEnv.slot(235, UnionTestEnv.layer("tt", "tt-235", "30")))
                .fluentPut("ermr", new JSONObject()
                        .fluentPut("gdt", new JSONObject().fluentPut("er_cd", UnionTestEnv.list("5004"))
                                .fluentPut("er_ms", UnionTestEnv.list("no ad")))
                        .fluentPut("tt", new JSONObject().fluentPut("er_cd", UnionTestEnv.list("20001")))));

        // no rule for ks and a code outside the default ones; gdt's rule excludes the message; tt's lists the code
        for (long slotId : new long[]{233, 234, 235}) {
            // The results are ignored. Only the reported events matter here.
            UnionTestEnv.loadRewardVideo(slotId);
        }

        // The test first waits for tt's report, so the next check does not pass just because no
        // event has arrived yet.
        UnionTestEnv.awaitEvent("ad_drop_thrid", "unitId", "tt-235", "error_code", "20001");
        for (org.json.JSONObject event : UnionTestEnv.events("ad_drop_thrid")) {
            // Neither the ks slot (233) nor the gdt slot (234) may have produced any ad_drop_thrid
            // event.
            assertFalse(event.toString(), event.getString("slot_id").matches("233|234"));
        }
    }
}
