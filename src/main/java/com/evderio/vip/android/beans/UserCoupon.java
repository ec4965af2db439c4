/*
 * Describes one coupon: its id, a status code, an integer face value, the release, expiry and use
 * times, the names of the giver and of the activating user, and a remark. The nested Status enum
 * names the three status codes and gives each one's int value through getNumber.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 代金券
 */
@SuppressWarnings("serial")
public class UserCoupon implements Serializable {

    /**
     * 代金券状态：未使用 0，已使用 1，已过期 -1（与 getCouponTotal 的 status0/status1/status_1 对应）
     */
    public enum Status {
        /**
         * The declared order differs from the numeric order (0, 1, -1), so ordinal() does not give
         * the code. Use getNumber() instead: STATUS_EXPIRED.ordinal() is 2, while its getNumber()
         * is -1.
         */
        STATUS_DEFAULT(0), STATUS_USED(1), STATUS_EXPIRED(-1);

        private final int number;

        Status(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }
    }

    private Long id;
    /**
     * Stored as a plain Integer, not as Status, so compare it with getNumber(); for example,
     * status 1 matches STATUS_USED. This class has no lookup from an int back to a constant.
     */
    private Integer status;
    private Integer faceValue;
    private Date releaseTime;
    private Date expireTime;
    private Date usedTime;
    private String fromUserName;
    private String activateUserName;
    private String remark;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(Integer faceValue) {
        this.faceValue = faceValue;
    }

    public Date getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(Date releaseTime) {
        this.releaseTime = releaseTime;
    }

    public Date getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(Date expireTime) {
        this.expireTime = expireTime;
    }

    public Date getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(Date usedTime) {
        this.usedTime = usedTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getActivateUserName() {
        return activateUserName;
    }

    public void setActivateUserName(String activateUserName) {
        this.activateUserName = activateUserName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
