/*
 * Carries one review of a goods item: who wrote it, its text, the property choice it refers to,
 * its date and four integer ratings. All fields are wrapper or reference types with plain
 * accessors, so an unset rating reads back as null and no range is enforced here.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 商品评价：好评等级 positive 1好 2中 3差，三项1-5星
 */
public class GoodsPraise implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer gid;
    private String uname;
    private String text;
    private String props;
    private Date recdate;
    /**
     * Nothing here checks that positive stays within 1 to 3, or that the three star fields stay
     * within 1 to 5. A value of 0 or 6 is stored as given, and unboxing a null rating into int
     * throws NullPointerException.
     */
    private Integer positive;
    private Integer description;
    private Integer express;
    private Integer attitude;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getProps() {
        return props;
    }

    public void setProps(String props) {
        this.props = props;
    }

    public Date getRecdate() {
        return recdate;
    }

    public void setRecdate(Date recdate) {
        this.recdate = recdate;
    }

    public Integer getPositive() {
        return positive;
    }

    public void setPositive(Integer positive) {
        this.positive = positive;
    }

    public Integer getDescription() {
        return description;
    }

    public void setDescription(Integer description) {
        this.description = description;
    }

    public Integer getExpress() {
        return express;
    }

    public void setExpress(Integer express) {
        this.express = express;
    }

    public Integer getAttitude() {
        return attitude;
    }

    public void setAttitude(Integer attitude) {
        this.attitude = attitude;
    }
}
