/*
 * Holds the fields of a software update description: whether an update is offered, whether it is
 * forced, the version code and name, a title, a description and a URL.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 软件升级信息（android-update-info.json）
 */
public class UpdateInfo implements Serializable {

    /**
     * The primitive fields default to false and 0, so a freshly built object reports no update and
     * version code 0 until its setters run.
     */
    private boolean enable;
    private boolean force;
    private int versionCode;
    private String versionName;
    private String title;
    private String desc;
    private String url;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
