package com.synetec.core.aop;

/**
 * Stand-in for the maker's licence value: a licence key and how many uses it grants.
 */
public class SimpleLicense {

    private String license;
    private int counts;

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
