/*
 * Records one day's bonus as a date and an amount, with plain accessors.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * The bonus of one day.
 */
public class HistUserBonus implements Serializable {

    /**
     * With no explicit serialVersionUID, Java derives one from the class shape, so adding or
     * removing a member changes it.
     */
    private Date recdate;
    private Double bonus;

    public Date getRecdate() {
        return recdate;
    }
    public void setRecdate(Date recdate) {
        this.recdate = recdate;
    }
    public Double getBonus() {
        return bonus;
    }
    public void setBonus(Double bonus) {
        this.bonus = bonus;
    }
}
