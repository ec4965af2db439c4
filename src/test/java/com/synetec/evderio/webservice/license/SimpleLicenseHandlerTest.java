/*
 * Checks the single license the handler hands out: it has no key, a count of one, and the full set
 * holds just that one.
 */
package com.synetec.evderio.webservice.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.synetec.core.aop.SimpleLicense;

import java.util.Set;

import org.junit.Test;

public class SimpleLicenseHandlerTest {

    @Test
    public void grantsNoKeyForTheShippedStageAndCountsOne() {
        SimpleLicenseHandler handler = new SimpleLicenseHandler();
        SimpleLicense license = handler.doGetLicense();
        assertNull(license.getLicense());
        assertEquals(1, license.getCounts());
        Set<SimpleLicense> all = handler.doGetLicenses();
        assertEquals(1, all.size());
    }
}
