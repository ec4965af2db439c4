package com.synetec.core.aop;

import java.util.Set;

/**
 * Stand-in for the maker's licence aspect: where the licences that @License arguments must match
 * come from.
 */
public interface LicenseHandler {

    SimpleLicense doGetLicense();

    Set<SimpleLicense> doGetLicenses();
}
