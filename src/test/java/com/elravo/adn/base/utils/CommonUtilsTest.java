package com.elravo.adn.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    // The feedback URLs get their event id and sub id this way: added when absent, replaced when present.
    @Test
    public void setUrlParamAddsOrReplacesTheValue() {
        assertEquals("http://127.0.0.1/track/play?sid=s1&eid=4",
                CommonUtils.setUrlParam("http://127.0.0.1/track/play?sid=s1", "eid", "4"));
        assertEquals("http://127.0.0.1/track/play?eid=6&sid=s1",
                CommonUtils.setUrlParam("http://127.0.0.1/track/play?eid=4&sid=s1", "eid", "6"));
        assertEquals("http://127.0.0.1/track/click?hc_subid=2",
                CommonUtils.setUrlParam("http://127.0.0.1/track/click", "hc_subid", "2"));
    }

    // A key is matched as a whole parameter name, and a replaced value is encoded like an added one.
    @Test
    public void setUrlParamTouchesOnlyItsOwnKeyAndEncodesTheValue() {
        assertEquals("http://127.0.0.1/track/click?sub_event=x&event=scheme",
                CommonUtils.setUrlParam("http://127.0.0.1/track/click?sub_event=x", "event", "scheme"));
        assertEquals("http://127.0.0.1/track/play?eid=a%20b%26%241&sid=s1",
                CommonUtils.setUrlParam("http://127.0.0.1/track/play?eid=4&sid=s1", "eid", "a b&$1"));
    }
}
