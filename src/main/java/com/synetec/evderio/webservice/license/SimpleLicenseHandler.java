/*
 * Builds one license from configuration: a progress name picks which property holds the license
 * string, and doGetLicenses wraps that same single license in a set of one.
 */
package com.synetec.evderio.webservice.license;

import com.synetec.core.aop.LicenseHandler;
import com.synetec.core.aop.SimpleLicense;
import com.synetec.core.util.PropertiesUtils;
import com.synetec.evderio.modules.args.Progress;

import java.util.HashSet;
import java.util.Set;

public class SimpleLicenseHandler implements LicenseHandler {
    static final String DEFAULT_PROGRESS = "snapshot";
    static final String PROPERTY = "license.progress";
    @Override
    public SimpleLicense doGetLicense() {
        // With license.progress unset, development is snapshot and the lookup below reads
        // license.snapshot.
        String development = PropertiesUtils.getProperty(PROPERTY, DEFAULT_PROGRESS);
        // Validation sees the name as configured; only after it passes is the name lowercased to
        // form the key.
        if (!Progress.isValid(development)) {
            throw new IllegalArgumentException("Invalid argument.");
        }
        String license = PropertiesUtils.getProperty("license." + development.toLowerCase());
        SimpleLicense simpleLicense = new SimpleLicense();
        simpleLicense.setLicense(license);
        simpleLicense.setCounts(1);
        return simpleLicense;
    }

    @Override
    public Set<SimpleLicense> doGetLicenses() {
        Set<SimpleLicense> licenses = new HashSet<>();
        licenses.add(doGetLicense());
        return licenses;
    }
}
