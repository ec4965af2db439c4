/*
 * Serializable bean that the ORM annotations map to the "account" table, one field per column,
 * with plain getters and setters. A constructor fills every column, including the key.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

import org.jalvovel.android.orm.DataType;
import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Id;
import org.jalvovel.android.orm.annotation.Table;

@Table("account")
public class Account implements Serializable {

    /**
     * Primary key; unlike AccountAnalyze it declares no autoIncrement attribute, and both the full
     * constructor and setId take the key from the caller.
     */
    @Id(value = "id", dataType = DataType.INTEGER)
    private Long id;

    /**
     * The Java name differs from the column: userid is stored in column "uid".
     */
    @Column(value = "uid", dataType = DataType.INTEGER)
    private Long userid;

    @Column(value = "type", dataType = DataType.INTEGER)
    private Integer type;

    @Column(value = "name", dataType = DataType.VARCHAR)
    private String name;

    /**
     * bonus and bcounter are both FLOAT columns held as boxed Float, so either is null on an
     * account built with the no-argument constructor until set.
     */
    @Column(value = "bonus", dataType = DataType.FLOAT)
    private Float bonus;

    @Column(value = "bcounter", dataType = DataType.FLOAT)
    private Float bcounter;

    @Column(value = "extra", dataType = DataType.INTEGER)
    private Integer extra;

    public Account() {
    }

    /**
     * Argument order follows the field order, with id first.
     */
    public Account(Long id, Long userid, Integer type, String name, Float bonus, Float bcounter, Integer extra) {
        this.id = id;
        this.userid = userid;
        this.type = type;
        this.name = name;
        this.bonus = bonus;
        this.bcounter = bcounter;
        this.extra = extra;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Float getBcounter() {
        return bcounter;
    }

    public void setBcounter(Float bcounter) {
        this.bcounter = bcounter;
    }
}
