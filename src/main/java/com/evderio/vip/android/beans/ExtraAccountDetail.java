/*
 * Serializable row for one extra account; the two money getters return formatted text rather than
 * the stored Double.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * Extra account detail row; bonus and bcounter are exposed as two-decimal strings.
 */
public class ExtraAccountDetail implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape.
     */
    private Long id;
    private String name;
    /**
     * 状态：1 停用，2 激活
     */
    private Integer state;
    private Date actdate;
    /**
     * 可用奖金
     */
    private Double bonus;
    /**
     * 累计奖金值
     */
    private Double bcounter;
    /**
     * 定单数量
     */
    private Integer quantity;

    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Integer getState() {
        return state;
    }
    public void setState(Integer state) {
        this.state = state;
    }
    public Date getActdate() {
        return actdate;
    }
    public void setActdate(Date actdate) {
        this.actdate = actdate;
    }
    /**
     * Formats to two decimals in the default locale. For example, 12.5 gives "12.50" and 3.456
     * gives "3.46"; a null bonus gives the text "null".
     */
    public String getBonus() {
        return String.format("%.2f", bonus);
    }
    public void setBonus(Double bonus) {
        this.bonus = bonus;
    }
    /**
     * Uses the same formatting as getBonus; for example, 100.0 gives "100.00".
     */
    public String getBcounter() {
        return String.format("%.2f", bcounter);
    }
    public void setBcounter(Double bcounter) {
        this.bcounter = bcounter;
    }
    public Integer getQuantity() {
        return quantity;
    }
    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }
}
