/*
 * Serializable product holder for list rows and detail pages. Every field is a boxed type, so
 * anything unset reads as null rather than 0.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 商品：列表行和详情页读取的字段
 */
public class Goods implements Serializable {

    /**
     * An explicit id keeps serialized instances readable across field changes for as long as this
     * value stays the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Leaves every field null, for code that fills the object through setters.
     */
    public Goods() {
    }

    /**
     * Sets only the id and leaves the rest null, for when an object is needed just to identify a
     * product.
     */
    public Goods(Integer id) {
        this.id = id;
    }

    private Integer id;
    private Integer gtid;
    private Integer shopId;
    private String name;
    private String mainpic;
    /**
     * Price and freight are Doubles, so sums of them carry binary floating-point rounding.
     */
    private Double price;
    private Integer stock;
    private Double freight;
    private Integer praise;
    private Integer percent;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getGtid() {
        return gtid;
    }

    public void setGtid(Integer gtid) {
        this.gtid = gtid;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMainpic() {
        return mainpic;
    }

    public void setMainpic(String mainpic) {
        this.mainpic = mainpic;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public Double getFreight() {
        return freight;
    }

    public void setFreight(Double freight) {
        this.freight = freight;
    }

    public Integer getPraise() {
        return praise;
    }

    public void setPraise(Integer praise) {
        this.praise = praise;
    }

    public Integer getPercent() {
        return percent;
    }

    public void setPercent(Integer percent) {
        this.percent = percent;
    }

}
