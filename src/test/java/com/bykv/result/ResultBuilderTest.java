/*
 * Checks that ResultBuilder carries success, code, message and the very same ValueSet into the
 * Result. A builder with nothing set yields a failed Result with code -1 and a non-null value set.
 */
package com.bykv.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bykv.vk.openvk.api.proto.Result;
import com.bykv.vk.openvk.api.proto.ValueSet;

import org.junit.Test;

public class ResultBuilderTest {

    @Test
    public void buildsTheResultItWasGiven() {
        ValueSet values = ValueSetBuilder.create().build();
        Result result = ResultBuilder.create().setSuccess(true).setCode(0).setMessage("ok").setValues(values).build();

        assertTrue(result.isSuccess());
        assertEquals(0, result.code());
        assertEquals("ok", result.message());
        // assertSame checks identity: the ValueSet is passed through, not copied.
        assertSame(values, result.values());
    }

    @Test
    public void unsetResultFailsWithAnEmptyValueSet() {
        Result result = ResultBuilder.create().build();

        assertFalse(result.isSuccess());
        assertEquals(-1, result.code());
        assertNotNull(result.values());
    }
}
