/*
 * Describes one purchasable combination of a goods item: up to three chosen property items, plus
 * the price and stock for that combination. It is a serializable bean with plain accessors and no
 * logic.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;

/**
 * 商品产品：一组属性项（每组一项，未用的组为0）对应的价格和库存
 */
public class GoodsProp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;
    private Integer gid;
    /**
     * A group the goods does not use holds 0 here rather than null, so matching a user's choice
     * compares all three ids, zeros included. For example, a goods with colour and size only has
     * clsitem3Id 0.
     */
    private Integer clsitem1Id;
    private Integer clsitem2Id;
    private Integer clsitem3Id;
    private Double price;
    private Integer stock;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public Integer getClsitem1Id() {
        return clsitem1Id;
    }

    public void setClsitem1Id(Integer clsitem1Id) {
        this.clsitem1Id = clsitem1Id;
    }

    public Integer getClsitem2Id() {
        return clsitem2Id;
    }

    public void setClsitem2Id(Integer clsitem2Id) {
        this.clsitem2Id = clsitem2Id;
    }

    public Integer getClsitem3Id() {
        return clsitem3Id;
    }

    public void setClsitem3Id(Integer clsitem3Id) {
        this.clsitem3Id = clsitem3Id;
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
}
