/*
 * Tests DatasHolder as a keyed store whose entries go on remove or once they are 30 minutes old.
 * GuavaCacheProvider.advance moves cache time forward without waiting.
 */
package com.synetec.evderio.webservice.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.synetec.core.cache.GuavaCacheProvider;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DatasHolderTest {

    @Test
    public void holdsOrderDataUntilRemovedOrThirtyMinutesOld() {
        DatasHolder.put("order:1", 1L);
        DatasHolder.put("order:2", "two");
        assertEquals("two", DatasHolder.get("order:2", String.class));
        DatasHolder.remove("order:2");
        assertNull(DatasHolder.get("order:2"));

        // order:1 is still held at 29 minutes. Two more minutes make 31, past the limit, so it is
        // gone.
        GuavaCacheProvider.advance(29, TimeUnit.MINUTES);
        assertEquals(1L, DatasHolder.get("order:1"));
        GuavaCacheProvider.advance(2, TimeUnit.MINUTES);
        assertNull(DatasHolder.get("order:1"));
    }
}
