/*
 * Holds a user's real-name verification record: the annotated fields map through the ORM
 * annotations to columns of the user_info table, with id as the @Id key. The three @Exclude fields
 * hold the unmasked name, ID number and photo path that go with a verification request but are not
 * written to that table. Every method is a plain getter or setter with no checks, so any field may
 * be null.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

import org.jalvovel.android.orm.DataType;
import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Exclude;
import org.jalvovel.android.orm.annotation.Id;
import org.jalvovel.android.orm.annotation.Table;

/**
 * 用户扩展信息（实名认证等），保存在 user.db
 */
@Table("user_info")
public class UserInfo implements Serializable {

    /**
     * A fixed serialization version lets a serialized UserInfo still be read back after compatible
     * field changes; without it the JVM derives a version from the class shape.
     */
    private static final long serialVersionUID = 1L;

    @Id(value = "id", dataType = DataType.INTEGER)
    private Long id;

    @Column(value = "userid", dataType = DataType.INTEGER)
    private Long userid;

    @Column(value = "name", dataType = DataType.VARCHAR)
    private String name;

    @Column(value = "idcard", dataType = DataType.VARCHAR)
    private String idcard;

    @Column(value = "auth_state", dataType = DataType.INTEGER)
    private Integer authState;

    @Column(value = "auth_remark", dataType = DataType.VARCHAR)
    private String authRemark;

    @Column(value = "idcard_type", dataType = DataType.INTEGER)
    private Integer idcardType;

    /** 实名认证时提交的完整姓名、证件号与证件照片路径，只发给后台，不存本地 */
    @Exclude
    private String nameWithNoHide;

    @Exclude
    private String idcardWithNoHide;

    @Exclude
    private String path;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public Integer getAuthState() {
        return authState;
    }

    public void setAuthState(Integer authState) {
        this.authState = authState;
    }

    public String getAuthRemark() {
        return authRemark;
    }

    public void setAuthRemark(String authRemark) {
        this.authRemark = authRemark;
    }

    public Integer getIdcardType() {
        return idcardType;
    }

    public void setIdcardType(Integer idcardType) {
        this.idcardType = idcardType;
    }

    public String getNameWithNoHide() {
        return nameWithNoHide;
    }

    public void setNameWithNoHide(String nameWithNoHide) {
        this.nameWithNoHide = nameWithNoHide;
    }

    public String getIdcardWithNoHide() {
        return idcardWithNoHide;
    }

    public void setIdcardWithNoHide(String idcardWithNoHide) {
        this.idcardWithNoHide = idcardWithNoHide;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
