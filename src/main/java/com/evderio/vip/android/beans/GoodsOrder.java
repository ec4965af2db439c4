/*
 * Holds one goods order as a serializable bean: the buyer, the goods and its chosen property
 * combination, the shop, the money figures, the receiver details, a tracking number and two
 * timestamps. Every field is a wrapper or reference type with a plain getter and setter, so an
 * unset value reads back as null. Nothing here validates a field or derives one field from
 * another. The static STATUS array turns the numeric status into display text.
 */
package com.evderio.vip.android.beans;

import java.io.Serializable;
import java.util.Date;

/**
 * 商品订单
 */
public class GoodsOrder implements Serializable {

    /**
     * A fixed UID keeps serialized orders readable after compatible edits to the class; changing
     * it makes older serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 状态文字，按状态码取：-1已取消（显示第0项），1待付款，2待发货，3待收货，4待评价，5已完成
     */
    public static final String[] STATUS = {"已取消", "待付款", "待发货", "待收货", "待评价", "已完成"};

    private Long id;
    private Long userid;
    private Integer gid;
    private Integer propid;
    private Integer shopId;
    private String shopName;
    private String logoPath;
    private String name;
    private String prop;
    private String mainpic;
    /**
     * Money fields are Double, so sums follow binary floating point: 0.1 + 0.2 gives
     * 0.30000000000000004, which display code has to round.
     */
    private Double price;
    private Integer quantity;
    private Double freight;
    /**
     * Stored as given: no method here computes amount from price, quantity and freight, so
     * changing one of those leaves amount as it was.
     */
    private Double amount;
    private Integer paytype;
    /**
     * For codes 1 to 5 the code equals the index into STATUS, so status 3 gives STATUS[3], "待收货".
     * Code -1 has to be mapped to index 0 by the caller, because STATUS[-1] throws
     * ArrayIndexOutOfBoundsException. Unboxing a null status throws NullPointerException.
     */
    private Integer status;
    private String recname;
    private String recphone;
    private String recaddr;
    private String remark;
    private String tracknum;
    /**
     * Date is mutable and the getters return the stored object itself, so changing a returned Date
     * also changes this order's value.
     */
    private Date createTime;
    private Date paytime;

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

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public Integer getPropid() {
        return propid;
    }

    public void setPropid(Integer propid) {
        this.propid = propid;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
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

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getFreight() {
        return freight;
    }

    public void setFreight(Double freight) {
        this.freight = freight;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getPaytype() {
        return paytype;
    }

    public void setPaytype(Integer paytype) {
        this.paytype = paytype;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRecname() {
        return recname;
    }

    public void setRecname(String recname) {
        this.recname = recname;
    }

    public String getRecphone() {
        return recphone;
    }

    public void setRecphone(String recphone) {
        this.recphone = recphone;
    }

    public String getRecaddr() {
        return recaddr;
    }

    public void setRecaddr(String recaddr) {
        this.recaddr = recaddr;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTracknum() {
        return tracknum;
    }

    public void setTracknum(String tracknum) {
        this.tracknum = tracknum;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getPaytime() {
        return paytime;
    }

    public void setPaytime(Date paytime) {
        this.paytime = paytime;
    }
}
