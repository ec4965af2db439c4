/*
 * Maps the logged-in user to the user table through the ORM annotations. It keeps the id, user
 * name, passwd, email, mobile, a public key and a login status. Fields are wrapper or reference
 * types with plain accessors, so unset columns read back as null.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

import org.jalvovel.android.orm.DataType;
import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Id;
import org.jalvovel.android.orm.annotation.Table;

/**
 * 登录用户，保存在 user.db；status 1 为已登录，0 为已登出
 */
@Table("user")
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id(value = "id", dataType = DataType.INTEGER)
    private Long id;

    @Column(value = "uname", dataType = DataType.VARCHAR)
    private String uname;

    @Column(value = "passwd", dataType = DataType.VARCHAR)
    private String passwd;

    @Column(value = "email", dataType = DataType.VARCHAR)
    private String email;

    @Column(value = "mobile", dataType = DataType.VARCHAR)
    private String mobile;

    /**
     * The only column here typed TEXT rather than VARCHAR.
     */
    @Column(value = "public_key", dataType = DataType.TEXT)
    private String publicKey;

    /**
     * Integer, so a row with no status reads back as null, which is neither 1 nor 0. Compare with
     * Integer.valueOf(1).equals(status), or check for null before unboxing.
     */
    @Column(value = "status", dataType = DataType.INTEGER)
    private Integer status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
