/*
 * Serializable bean mapped to the "account_analyze" table that keeps a per-user type, bonus and
 * extra value, with getters and setters for each column.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

import org.jalvovel.android.orm.DataType;
import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Id;
import org.jalvovel.android.orm.annotation.Table;

@Table("account_analyze")
public class AccountAnalyze implements Serializable {

    /**
     * Declared autoIncrement, so the key is left for the storage layer to assign; it is an Integer
     * here while Account uses Long.
     */
    @Id(value = "id", dataType = DataType.INTEGER, autoIncrement = true)
    private Integer id;

    /**
     * Stored in column "uid", the same column name Account uses for its userid.
     */
    @Column(value = "uid", dataType = DataType.INTEGER)
    private Long userid;

    @Column(value = "type", dataType = DataType.INTEGER)
    private Integer type;

    @Column(value = "bonus", dataType = DataType.FLOAT)
    private Float bonus;

    @Column(value = "extra", dataType = DataType.INTEGER)
    private Integer extra;

    public AccountAnalyze() {
    }

    /**
     * Takes every column except id, which stays null until the auto-incremented key is set.
     */
    public AccountAnalyze(Long userid, Integer type, Float bonus, Integer extra) {
        this.userid = userid;
        this.type = type;
        this.bonus = bonus;
        this.extra = extra;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Float getBonus() {
        return bonus;
    }

    public void setBonus(Float bonus) {
        this.bonus = bonus;
    }

    public Integer getExtra() {
        return extra;
    }

    public void setExtra(Integer extra) {
        this.extra = extra;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
