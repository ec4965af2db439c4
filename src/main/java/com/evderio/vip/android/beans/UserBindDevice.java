/*
 * Serializable record of one device bound to a user, with status constants, device-type codes, and
 * matchDeviceType, which turns a platform name into the code stored in deviceType. One short
 * constructor sets only the user and the device code. A longer one adds the name, type, status,
 * address and first and last login times. id, the alias and outtime are set only through setters.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 用户有可能有多台设备，所以要有绑定的设备表
 */
public class UserBindDevice implements Serializable {
    
    /**
     * 设备状态：空闲
     */
    public static final int STATUS_IDLE =  0;
    /**
     * 绑定
     */
    public static final int STATUS_BINDED = 1;
    
    /**
     * Online and offline reuse the values 0 and 1 of STATUS_IDLE and STATUS_BINDED, so a stored
     * number alone does not show which pair it belongs to.
     */
    public static final int STATUS_OFFLINE =  0;
    public static final int STATUS_ONLINE = 1;
    
    private Long id;
    /**
     * 多个设备可以绑定一个用户
     */
    private Long userid;
    /**
     * 设备码
     */
    private String deviceId;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 见{@link #matchDeviceType(String)}
     */
    private Integer deviceType;
    /**
     * 见{@link #STATUS_IDLE}
     * 
     */
    private Integer status;
    /**
     * 本次登录IP
     */
    private String cip;
    /**
     * 本次登录的端口在哪里，例如深圳、北京
     */
    private String caddress;
    /**
     * 第一次登录
     */
    private Date intime;
    /**
     * 最后在线
     */
    private Date lastintime;
    /**
     * 退出时间
     */
    private Date outtime;
    /**
     * 设备别名
     */
    private String deviceAliasName;
    
    public UserBindDevice() {
    }
    
    /**
     * Minimal form that keys the binding by user and device code; all other fields stay null.
     */
    public UserBindDevice(Long userid, String deviceId) {
        this.userid = userid;
        this.deviceId = deviceId;
    }
    
    public UserBindDevice(Long userid, String deviceId, String deviceName,
            Integer deviceType, Integer status, String cip, String caddress,
            Date intime, Date lastintime) {
        this.userid = userid;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.status = status;
        this.cip = cip;
        this.caddress = caddress;
        this.intime = intime;
        this.lastintime = lastintime;
    }

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getUserid() {
        return userid;
    }
    public void setUserid(Long userid) {
        this.userid = userid;
    }
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
    public Integer getDeviceType() {
        return deviceType;
    }
    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }
    public Integer getStatus() {
        return status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public String getCip() {
        return cip;
    }
    public void setCip(String cip) {
        this.cip = cip;
    }
    public String getCaddress() {
        return caddress;
    }
    public void setCaddress(String caddress) {
        this.caddress = caddress;
    }
    public Date getIntime() {
        return intime;
    }
    public void setIntime(Date intime) {
        this.intime = intime;
    }
    public Date getLastintime() {
        return lastintime;
    }
    public void setLastintime(Date lastintime) {
        this.lastintime = lastintime;
    }

    public String getDeviceAliasName() {
        return deviceAliasName;
    }

    public void setDeviceAliasName(String deviceAliasName) {
        this.deviceAliasName = deviceAliasName;
    }
    
    public Date getOuttime() {
        return outtime;
    }
    
    public void setOuttime(Date outtime) {
        this.outtime = outtime;
    }
    
    /**
     * The array position is the type code: indices 1 and 2 equal DEVICE_TYPE_ANDROID and
     * DEVICE_TYPE_IOS, and index 0 is the fallback.
     */
    private static final String[] DEVICES = new String[] {"OTHER", "ANDROID", "IOS"};
    
    public static final int DEVICE_TYPE_ANDROID = 1;
    public static final int DEVICE_TYPE_IOS = 2;
    
    /**
     * Uses an exact, case-sensitive match against DEVICES: "IOS" gives 2, while "ios", "OTHER", an
     * unknown name or null all give 0, since equals on a non-null entry is false for null.
     */
    public static final int matchDeviceType(String device) {
        for (int i = 0; i < DEVICES.length; i++) {
            if (DEVICES[i].equals(device))
                return i;
        }
        return 0;
    }
}
